/*
 * Turns typing in the query box into suggestion work and keeps the box's trailing icon in step
 * with the text. Each text change goes from onTextChanged to refreshInput, which stores the text
 * in the static queryText and recomputes the icon. It then starts a SuggestionRunnable thread
 * through fetchSuggestions, cancels the previous SuggestionFetchTask and lets startQuery launch a
 * new one against the fragment's autocomplete URL. onTouchEvent either empties the field when the
 * clear icon is hit or, on release or cancel, starts a query and resets the fragment's query view.
 * thumbnailView is read on every touch, and resultsFragment and progressBar on some touch paths,
 * so these must be assigned from outside before touches arrive.
 */
package com.fenvetra.android.alphalibrary.view;

import app.ui.handlers.ClickHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import app.query.SuggestionFetchTask;

import app.suggest.SuggestionRunnable;

import com.google.android.material.snackbar.Snackbar;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Query field built on AppCompatAutoCompleteTextView. The trailing drawable shows an equals icon
 * when idle and a clear icon while text is being edited, and a touch on the clear icon empties the
 * input. The static queryText always holds the latest text.
 */
public class QueryInputView extends AppCompatAutoCompleteTextView {
    public QueryFragment2 resultsFragment;
    /**
     * Starts false, and setCompoundDrawablesForQueryInputView swaps the trailing drawable only
     * when this value changes, so the layout's own drawable stays until the first switch to the
     * equals icon. onTouchEvent runs its clear-touch test only while this is false.
     */
    public boolean showingEqualsIcon;
    /**
     * Recomputed on each touch as width minus both paddings, plus the thumbnail padding when the
     * thumbnail is visible; touches at or beyond this value minus the drawables gap count as
     * hitting the clear icon.
     */
    public int clearTouchThreshold;
    /**
     * Set true after a release or cancel touch starts a query, and set back to false by the back
     * key.
     */
    public boolean suppressSuggestions;
    public SuggestionFetchTask queryTask;
    public Runnable pendingRequest;
    public Runnable pendingUpdate;
    /**
     * Holds the suggestion threads started by fetchSuggestions; when the list is null, new threads
     * are still started but not tracked, so later calls cannot interrupt them.
     */
    public ArrayList threads;
    public String queryUrl;
    /**
     * Shared by every instance and written on the UI thread; volatile makes each write visible to
     * other threads. startQuery and the suggestion runnable read this field rather than the text
     * passed as an argument.
     */
    public static volatile String queryText;
    public ProgressBar progressBar;
    public ImageView thumbnailView;
    /**
     * Bound to the main looper, so the callbacks removed through it are the ones queued on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read from the application singleton when the view is built; several methods return early
     * when it is null.
     */
    public final WolframAlphaApplication application = WolframAlphaApplication.instance;
    // Set and read by QueryFragment2 and SuggestionFetchTask.
    public boolean isLoading;
    public List suggestionList;
    public Runnable focusRunnable;
    public boolean isSoftKeyboardShown;
    public String logPrefix = "";

    public QueryInputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * The caret is made visible on every call but moved to the end only when asked, so text edits
     * that pass false leave the caret where the user is typing.
     */
    private void setCursorAtEnd(boolean setCursorAtEnd) {
        this.setCursorVisible(true);
        if (setCursorAtEnd) {
            this.setSelection(this.getText().length());
        }

    }

    // Decodes the given value with a key derived from the clear-button drawable; the result is not used.
    public static void encryptQuery(String encoded) {
        WolframAlphaApplication application = WolframAlphaApplication.instance;
        byte[] drawableBytes = application.getResourcePngBytes(R.drawable.clear_button);
        String keyHex = WolframAlphaApplication.md5Hex(drawableBytes);
        byte[] key = keyHex.getBytes();
        byte[] data = WolframAlphaApplication.parseByteList(encoded);
        data = WolframAlphaApplication.xorBytes(data, key);
        new String(data, StandardCharsets.UTF_8);
    }

    /**
     * True only when a favorite's input equals the current query's input and its assumptions
     * match the last result's query assumptions element by element. With no last result, no
     * favorites or a null favorites store, the result is false.
     */
    public final boolean isFavorite() {
        if (application != null && application.favoritesManager != null) {
            for (int index = 0; index < application.favoritesManager.numFavorites(); ++index) {
                // The input is compared with getLastQuery(), while the assumptions come from the
                // query attached to the last result.
                if (application.getLastQueryResult() != null
                        && ((WAQueryResultImpl) application.getLastQueryResult()).getQuery() != null
                        && application.favoritesManager.get(index).input
                        .equals(((WAQueryParametersImpl) application.getLastQuery()).getInput())
                        && Arrays.equals(application.favoritesManager.get(index).assumptions,
                        ((WAQueryParametersImpl) ((WAQueryResultImpl) application.getLastQueryResult()).getQuery()).getAssumptions())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void showSnackbar(int messageId) {
        CharSequence message = this.getResources().getText(messageId);
        // Snackbar.make finds the closest coordinator layout, or the content frame, to host the
        // message bar, and throws IllegalArgumentException when there is none. LENGTH_LONG is the
        // bar's default duration.
        Snackbar messageBar = Snackbar.make(this, message, Snackbar.LENGTH_LONG);
        ClickHandler actionHandler = new ClickHandler(7, this);
        CharSequence actionText = this.getContext().getText(R.string.ok_label);
        // The OK action is shown only when its text is non-empty; otherwise it stays hidden with
        // no listener.
        messageBar.setAction(actionText, actionHandler);
        int color = this.application.getColor(R.color.global_orange);
        messageBar.setActionTextColor(color);
        messageBar.show();
    }

    /**
     * Runs only when the fragment exists and is added. An empty query clears the autocomplete
     * buttons instead of sending a request.
     */
    public final void startQuery() {
        if (this.application != null) {
            QueryFragment2 fragment = this.resultsFragment;
            if (fragment != null && fragment.isAdded()) {
                // queryText is dereferenced here, so it must already be non-null; refreshInput
                // sets it before calling this method.
                if (queryText.equals("")) {
                    this.resultsFragment.showAutocompleteButtons(null);
                    return;
                }

                // Reset first so that a failed encoding leaves an empty URL rather than the
                // previous one; UTF-8 is always supported, so the catch is not expected to run.
                this.queryUrl = "";

                try {
                    // The text is form-encoded and appended to the fragment's base URL: for
                    // example "2+2" becomes "2%2B2" and "x y" becomes "x+y".
                    this.queryUrl = this.resultsFragment.buildAutocompleteUrl() + URLEncoder.encode(queryText, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String url = this.queryUrl;
                String errorMessage = application.getStringRes(this.getContext(), R.string.issue_communicating_with_wolfram_alpha_server);
                // Kept in queryTask so that the next refreshInput can cancel it before a new task
                // starts.
                SuggestionFetchTask task = new SuggestionFetchTask(this, url, errorMessage);
                task.execute(new Void[0]);
                this.queryTask = task;
            }
        }

    }

    /**
     * Starts one background suggestion thread per call after stopping earlier ones. The query
     * argument only decides the empty case, which clears the fragment's preview; the runnable is
     * given the static queryText, which refreshInput sets to the same text first. Nothing happens
     * when suggestions are disabled, and no thread starts when there is no suggestion provider.
     */
    public final void fetchSuggestions(String query) {
        if (application != null && !application.suggestionsDisabled) {
            if (query.equals("")) {
                this.resultsFragment.setQueryPreview("", true);
                return;
            }

            if (this.application.suggestionProvider != null) {
                if (threads != null) {
                    // Stop any suggestion threads that are still running
                    int size = threads.size();
                    int index = 0;
                    while (index < size) {
                        Object item = threads.get(index);
                        index++;
                        Thread thread = (Thread) item;
                        this.threads.remove(thread);
                        if (thread != null) {
                            thread.interrupt();
                            handler.removeCallbacks(this.pendingUpdate);
                            handler.removeCallbacks(this.pendingRequest);
                        }
                    }
                }

                Thread thread = new Thread(new SuggestionRunnable(this, queryText, 6, false));
                thread.start();
                ArrayList runningThreads = this.threads;
                if (runningThreads != null) {
                    runningThreads.add(thread);
                }
            }
        }

    }

    /**
     * Returning false, when the application is missing or text editing is off, tells the input
     * framework that this view is not a text editor, so the system soft keyboard is not brought up
     * for it automatically.
     */
    @Override
    public final boolean onCheckIsTextEditor() {
        return application != null && application.textEditorEnabled;
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the back key with the system keyboard is handled. The fragment leaves input mode,
        // the icon is recomputed with the cursor at the end, suggestions are cleared and the
        // overlay is hidden.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || this.application.shouldUseCustomKeyboard()) {
            // With the custom keyboard active, the back key is left entirely to normal handling.
            return false;
        } else {
            this.suppressSuggestions = false;
            QueryFragment2 fragment = this.resultsFragment;
            if (fragment != null) {
                fragment.resetKeyboard();
                QueryInputView inputView = fragment.getQueryInputView();
                if (inputView != null) {
                    inputView.setCompoundDrawablesForQueryInputView(true);
                }

                ViewGroup suggestions = fragment.getAutocompleteLayout();
                if (suggestions != null) {
                    suggestions.removeAllViews();
                }

                fragment.setQueryPreview("", false);
            }

            fragment = this.resultsFragment;
            if (fragment != null) {
                View overlay = fragment.getKeyboardContainer();
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
            }

            // Returning false leaves the back key unconsumed, so the IME and the activity still
            // handle it as usual after the cleanup above.
            return false;
        }
    }

    /**
     * Every text change, including the setText("") call in onTouchEvent, is routed into
     * refreshInput after the base class has updated its own state.
     */
    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        this.refreshInput(text.toString());
    }

    /**
     * The text-change work of onTextChanged; QueryFragment2 also runs it when the query screen is
     * reset.
     */
    public final void refreshInput(String text) {
        // Stored first, because the suggestion runnable and startQuery read this static field
        // rather than an argument.
        queryText = text;
        QueryFragment2 fragment = this.resultsFragment;
        // Without a fragment, only queryText is updated.
        if (fragment != null) {
            // Passing false keeps the caret where the edit happened while the icon is recomputed.
            this.setCompoundDrawablesForQueryInputView(false);
            this.fetchSuggestions(text);
            // cancel(true) also interrupts the earlier task's worker thread if it is running,
            // before startQuery replaces the task.
            AsyncTask task = this.queryTask;
            if (task != null) {
                task.cancel(true);
            }

            if (!this.application.suggestionsDisabled) {
                this.startQuery();
            }
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int thumbnailPadding;
        if (this.thumbnailView.getVisibility() == View.VISIBLE) {
            thumbnailPadding = (int) this.getResources().getDimension(R.dimen.query_input_with_progressbar_or_thumbnail_padding_start);
        } else {
            thumbnailPadding = 0;
        }

        // Example: a width of 1080, paddingStart 48, paddingEnd 48 and no thumbnail give 984; with
        // a 24-pixel drawables gap, any touch at x ≥ 960 counts as hitting the clear icon.
        this.clearTouchThreshold = this.getWidth() - this.getPaddingEnd() - this.getPaddingStart() + thumbnailPadding;
        clearTouch: {
            // Actions 1 and 0 are ACTION_UP and ACTION_DOWN: a release always qualifies, while a
            // press qualifies only when the fragment's keyboard container is visible, so the field
            // can clear without waiting for the release there.
            if (!this.showingEqualsIcon && (event.getAction() == 1
                    || event.getAction() == 0 && this.resultsFragment.getKeyboardContainer().getVisibility() == View.VISIBLE)) {
                // A touch on the trailing clear drawable empties the input
                if (this.getText().length() > 0 && event.getX()
                        >= this.clearTouchThreshold - this.getResources().getDimension(R.dimen.query_input_view_drawables_drawablesGap)) {
                    // setText("") itself reaches refreshInput through onTextChanged. Resetting the
                    // preview, hiding the progress bar and thumbnail, and setting the start
                    // padding back to the end padding undo what setProgressBarVisibility and
                    // setUploadedImageThumbnail added.
                    this.setText("");
                    queryText = "";
                    QueryFragment2 fragment = this.resultsFragment;
                    if (fragment != null) {
                        fragment.setQueryPreview("", false);
                    }

                    this.progressBar.setVisibility(View.GONE);
                    this.thumbnailView.setVisibility(View.GONE);
                    this.setPadding(this.getPaddingEnd(), this.getPaddingTop(), this.getPaddingEnd(), this.getPaddingBottom());
                    // Leaving the block here skips the query start below, so a clear tap does not
                    // also send a request.
                    break clearTouch;
                }
            }

            // Action 3 is ACTION_CANCEL. Any other release or cancel starts a query, marks
            // suggestions suppressed, resets the fragment's query view and recomputes the icon
            // without moving the caret.
            if (this.resultsFragment != null && (event.getAction() == 1 || event.getAction() == 3)) {
                this.startQuery();
                this.suppressSuggestions = true;
                this.resultsFragment.resetQueryView();
                this.setCompoundDrawablesForQueryInputView(false);
            }
        }

        try {
            // Exceptions from the base handling are swallowed, and the method returns true in
            // every case, so the event always counts as consumed.
            super.onTouchEvent(event);
        } catch (Exception ignored) {
        }

        // Runs after the base handling, which can raise the system keyboard on a tap, so when the
        // custom keyboard is in use that system keyboard is hidden again.
        if (this.application.shouldUseCustomKeyboard()) {
            WolframAlphaApplication.hideKeyboard(this.resultsFragment.getActivity(), this);
        }
        return true;
    }

    /**
     * The equals icon shows when the text is empty, or when the fragment exists with its keyboard
     * hidden; the clear icon shows only for non-empty text with the keyboard shown or with no
     * fragment. For example, "2+2" while typing gives the clear icon, and the same text after the
     * keyboard closes gives equals. The start drawable is kept, and the top and bottom slots are
     * set to null.
     */
    public void setCompoundDrawablesForQueryInputView(boolean setCursor) {
        if (this.application != null) {
            boolean wasShowingEqualsIcon = this.showingEqualsIcon;
            QueryFragment2 fragment = this.resultsFragment;
            boolean showEquals = true;
            boolean inputInactive = fragment != null && !fragment.isKeyboardShown();
            if (this.getText().length() != 0 && !inputInactive) {
                showEquals = false;
            }

            this.showingEqualsIcon = showEquals;
            if (wasShowingEqualsIcon != showEquals) {
                if (showEquals) {
                    this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[0], null,
                            this.getContext().getDrawable(R.drawable.wolfram_alpha_equals_vector_drawable), null);
                } else {
                    this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[0], null,
                            this.getContext().getDrawable(R.drawable.clear_input_vector_drawable), null);
                }
            }

            this.setCursorAtEnd(setCursor);
        }

    }

    /**
     * Scales the bitmap to a square of the thumbnail dimension without filtering, ignoring its
     * aspect ratio, then hands the result to setUploadedImageThumbnail.
     */
    public void setImageThumbnailInQueryInputView(Bitmap bitmap) {
        int size = (int) this.getResources().getDimension(R.dimen.query_input_view_thumbnail_image_widthHeight);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), scaledBitmap);
        this.setUploadedImageThumbnail(drawable);
    }

    /**
     * The progress bar and the thumbnail share the start slot, so this widens the start padding
     * and hides the thumbnail; the wider padding is applied even when the given visibility hides
     * the bar.
     */
    public void setProgressBarVisibility(int visibility) {
        int paddingStart = (int) this.getResources().getDimension(R.dimen.query_input_with_progressbar_or_thumbnail_padding_start);
        this.setPadding(paddingStart, this.getPaddingTop(), this.getPaddingEnd(), this.getPaddingBottom());
        this.progressBar.setVisibility(visibility);
        this.thumbnailView.setVisibility(View.GONE);
    }

    /**
     * Puts the image into the query_input_thumbnail layer of a freshly loaded layer drawable. If
     * either the layer drawable or the image is null, nothing changes; otherwise the padding,
     * visibilities and icon are updated and the caret moves to the end.
     */
    public void setUploadedImageThumbnail(Drawable bitmapDrawable) {
        Context context = this.getContext();
        LayerDrawable drawableImage = (LayerDrawable) context.getDrawable(R.drawable.query_input_view_thumbnail_image_drawable);
        if (drawableImage != null && bitmapDrawable != null) {
            drawableImage.setDrawableByLayerId(R.id.query_input_thumbnail, bitmapDrawable);
            int paddingStart = (int) this.getResources().getDimension(R.dimen.query_input_with_progressbar_or_thumbnail_padding_start);
            this.setPadding(paddingStart, this.getPaddingTop(), this.getPaddingEnd(), this.getPaddingBottom());
            this.progressBar.setVisibility(View.GONE);
            this.thumbnailView.setVisibility(View.VISIBLE);
            this.thumbnailView.setImageDrawable(drawableImage);
            this.setCompoundDrawablesForQueryInputView(true);
        }

    }
}
