/*
 * Collects a feedback message and details about the sender for the last query, and sends them to
 * the server. onCreateView inflates rootView, and onViewCreated, which reads it, finds the six
 * EditTexts, prefills email and name from Pro account data, styles the labels and wires the clear
 * and send buttons. Sending builds a GET URL, shows FeedbackProgressDialogFragment and enqueues an
 * OkHttp call stored in controller. The callbacks run off the main thread and hand the outcome
 * back through mainHandler to onFeedbackPostExecute. Cancelling the dialog sends a fragment
 * result, which the listener registered in onCreate turns into controller.cancel().
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.Toast;

import okhttp3.Call;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.data.CompleteProData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Feedback form whose six fields survive recreation. onSaveInstanceState saves them under fixed keys, onCreate copies
 * them into the saved* fields, and onViewCreated writes back the non-empty ones.
 */
public class FeedbackFragment extends BaseWolframFragment {

    public View rootView;
    /**
     * The pending feedback call. It is assigned only when a send starts and is cancelled by the
     * fragment-result listener set in onCreate.
     */
    public Call controller;
    public WolframAlphaActivity activity;
    /**
     * OkHttp runs its callbacks on its own threads, so every UI step of a send is posted through
     * this handler to the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public EditText feedbackText;
    public EditText emailInput;
    public EditText nameInput;
    public EditText occupationInput;
    public EditText organizationInput;
    public EditText countryInput;
    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    /**
     * The saved fields default to empty, so on a fresh start onViewCreated leaves the form as laid
     * out. The null checks there cover keys missing from the Bundle, for which getString returns
     * null.
     */
    public String savedFeedback = "";
    public String savedEmail = "";
    public String savedName = "";
    public String savedOccupation = "";
    public String savedOrganization = "";
    public String savedCountry = "";
    public FeedbackProgressDialogFragment progressDialog;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Needs the EditTexts that onViewCreated assigns. If this runs before onViewCreated, it throws
        // NullPointerException.
        outState.putString("feedback", this.feedbackText.getText().toString());
        outState.putString("email", this.emailInput.getText().toString());
        outState.putString("name", this.nameInput.getText().toString());
        outState.putString("occupation", this.occupationInput.getText().toString());
        outState.putString("organization", this.organizationInput.getText().toString());
        outState.putString("country", this.countryInput.getText().toString());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.activity = (WolframAlphaActivity) this.getActivity();
        if (this.app.useCustomKeyboard) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets this window interact with the system input
            // method, so the standard keyboard can serve the form's EditTexts.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        WolframAlphaActivity.setActionBarTitle(this.app.getStringRes(getActivity(), R.string.feedback), this.activity);

        TextView inputLabel = this.rootView.findViewById(R.id.frag_feedback_input);
        TextView clearCommentsTextView = this.rootView.findViewById(R.id.frag_feedback_clear_comments_button);
        this.feedbackText = this.rootView.findViewById(R.id.frag_feedback_user_feedback_text);
        TextView aboutYouLabel = this.rootView.findViewById(R.id.frag_about_you_label);
        this.emailInput = this.rootView.findViewById(R.id.frag_feedback_user_email);
        this.nameInput = this.rootView.findViewById(R.id.frag_feedback_user_name);

        CompleteProData completeProData = this.app.proData;
        // Prefill happens only for a Pro user with a non-empty username; savedEmail and savedName,
        // applied further down, overwrite it when they are non-empty.
        if (completeProData != null && !completeProData.getUsername().isEmpty()) {
            this.emailInput.setText(completeProData.getProAccountUserDetails().getFullUserEmail());
            this.nameInput.setText(completeProData.getProAccountUserDetails().getFullUsername());
        }

        this.occupationInput = this.rootView.findViewById(R.id.frag_feedback_user_occupation);
        this.organizationInput = this.rootView.findViewById(R.id.frag_feedback_user_organization);
        this.countryInput = this.rootView.findViewById(R.id.frag_feedback_user_country);

        // Style 3 is Typeface.BOLD_ITALIC and style 2 is Typeface.ITALIC. Flag 33, used below, is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at a span's edge does not extend it.
        StyleSpan spanBoldItalic = new StyleSpan(3);
        StyleSpan spanItalic = new StyleSpan(2);
        // Requires a last query result; the label's own text is followed by that query's input.
        // Example: a 6-character label and the input pi give 8 characters, italic over 0 to 6 and
        // bold italic over 6 to 8.
        SpannableString inputLabelSpanString = new SpannableString(inputLabel.getText().toString() + ((WAQueryParametersImpl) ((WAQueryResultImpl) this.app.getLastQueryResult()).getQuery()).getInput());
        try {
            inputLabelSpanString.setSpan(spanItalic, 0, inputLabel.getText().length(), 33);
            inputLabelSpanString.setSpan(spanBoldItalic, 0 + inputLabel.getText().length(), inputLabelSpanString.length(), 33);
        } catch (Exception e) {
        }

        inputLabel.setText(inputLabelSpanString);
        if (this.savedFeedback != null && !this.savedFeedback.isEmpty()) {
            this.feedbackText.setText(this.savedFeedback);
        }

        synchronized (this.app) {
        }
        // Clears only the comment box; the five detail fields keep their text.
        clearCommentsTextView.setOnClickListener(v -> this.feedbackText.setText(""));
        SpannableString aboutYouLabelSpanString = new SpannableString(aboutYouLabel.getText());
        WolframAlphaApplication app = this.app;
        // Only the English label is styled, italic from index 9 to one before the end, so it needs
        // at least 10 characters or setSpan throws. Example: a 20-character label gets italic on
        // characters 9 to 18.
        if (WolframAlphaApplication.getLanguage2(getActivity(), app.languageIndex).equals("en")) {
            aboutYouLabelSpanString.setSpan(spanItalic, 9, aboutYouLabelSpanString.length() - 1, 33);
        }

        aboutYouLabel.setText(aboutYouLabelSpanString);
        if (this.savedEmail != null && !this.savedEmail.isEmpty()) {
            this.emailInput.setText(this.savedEmail);
        }

        if (this.savedName != null && !this.savedName.isEmpty()) {
            this.nameInput.setText(this.savedName);
        }

        if (this.savedOccupation != null && !this.savedOccupation.isEmpty()) {
            this.occupationInput.setText(this.savedOccupation);
        }

        if (this.savedOrganization != null && !this.savedOrganization.isEmpty()) {
            this.organizationInput.setText(this.savedOrganization);
        }

        if (this.savedCountry != null && !this.savedCountry.isEmpty()) {
            this.countryInput.setText(this.savedCountry);
        }
        // The send button goes straight to building and sending the request; empty fields are sent
        // as empty values.
        this.rootView.findViewById(R.id.frag_feedback_send_button).setOnClickListener(v -> createFeedbackUrlStringAndSendFeedback());

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This key string must stay identical to the one FeedbackProgressDialogFragment.onCancel
        // passes to setFragmentResult.
        getParentFragmentManager().setFragmentResultListener("FeedbackProgress Dialog Fragment Request Key", this, (requestKey, result) -> this.controller.cancel());

        // The "feedback" key stands for all six, because onSaveInstanceState always writes them together.
        if (savedInstanceState != null && savedInstanceState.containsKey("feedback")) {
            this.savedFeedback = savedInstanceState.getString("feedback");
            this.savedEmail = savedInstanceState.getString("email");
            this.savedName = savedInstanceState.getString("name");
            this.savedOccupation = savedInstanceState.getString("occupation");
            this.savedOrganization = savedInstanceState.getString("organization");
            this.savedCountry = savedInstanceState.getString("country");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frag_feedback, container, false);
        return this.rootView;
    }

    /**
     * The send step of the older feedback screen: the form and the query it is about go to the
     * server's input/sendmessage.jsp through the app's connection; offline, the no-connection
     * dialog shows instead.
     */
    public final void createFeedbackUrlStringAndSendFeedback() {
        // The keyboard is hidden first, so it is gone whether the send goes ahead or the offline
        // dialog shows.
        WolframAlphaApplication.hideKeyboard(this.activity, null);
        WAQuery query = this.app.getLastQueryResult().getQuery();
        // The path is joined with no separator, so it forms its own path segment only if
        // getServerUrl(true) ends with a slash.
        StringBuilder feedbackUrlBuilder = new StringBuilder(this.app.getServerUrl(true) + "input/sendmessage.jsp");
        try {
            // Each value is URL-encoded; the assumptions are joined with "," and the query's
            // parameter string loses its leading "&".
            feedbackUrlBuilder.append("?i=").append(URLEncoder.encode(query.getInput(), "UTF-8"));
            feedbackUrlBuilder.append("&rawAssumptions=");
            String[] assumptions = query.getAssumptions();
            // Example: assumptions {"A", "B,C"} become A,B%2CC, so commas inside a value are
            // encoded and the separators are not.
            for (int i = 0; i < assumptions.length; i++) {
                feedbackUrlBuilder.append(i > 0 ? "," : "").append(URLEncoder.encode(assumptions[i], "UTF-8"));
            }
            feedbackUrlBuilder.append("&Url=").append(URLEncoder.encode(query.toString().substring(1), "UTF-8"));
            feedbackUrlBuilder.append("&Name=").append(URLEncoder.encode(this.nameInput.getText().toString(), "UTF-8"));
            feedbackUrlBuilder.append("&Email=").append(URLEncoder.encode(this.emailInput.getText().toString(), "UTF-8"));
            feedbackUrlBuilder.append("&Country=").append(URLEncoder.encode(this.countryInput.getText().toString(), "UTF-8"));
            feedbackUrlBuilder.append("&Occupation=").append(URLEncoder.encode(this.occupationInput.getText().toString(), "UTF-8"));
            feedbackUrlBuilder.append("&Organization=").append(URLEncoder.encode(this.organizationInput.getText().toString(), "UTF-8"));
            feedbackUrlBuilder.append("&Message=").append(URLEncoder.encode(this.feedbackText.getText().toString(), "UTF-8"));
            // The version name is appended without encoding, unlike the other values.
            feedbackUrlBuilder.append("&Source=Android-").append(this.app.getAppVersionName());
            // The key Android version is encoded to Android+version, and its value is the numeric
            // API level.
            feedbackUrlBuilder.append("&").append(URLEncoder.encode("Android version", "UTF-8")).append("=").append(Build.VERSION.SDK_INT);
            // Concatenating an empty string turns a null Build field into the text null instead of
            // passing null to encode.
            feedbackUrlBuilder.append("&Manufacturer=").append(URLEncoder.encode(Build.MANUFACTURER + "", "UTF-8"));
            feedbackUrlBuilder.append("&Model=").append(URLEncoder.encode(Build.MODEL + "", "UTF-8"));
            feedbackUrlBuilder.append("&Device=").append(URLEncoder.encode(Build.DEVICE + "", "UTF-8"));
            feedbackUrlBuilder.append("&Product=").append(URLEncoder.encode(Build.PRODUCT + "", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (this.app.isNetworkAvailable()) {
            // The progress dialog is up while the request is pending; cancelling it cancels the call.
            this.progressDialog = new FeedbackProgressDialogFragment();
            this.progressDialog.show(getParentFragmentManager(), "FeedbackProgressDialogFragment");
            // The call reuses the OkHttpClient held by the query service, and the request is a
            // plain GET, which is Request.Builder's default.
            this.controller = ((OkHttpClient) this.app.getQueryService().getClient()).newCall(new Request.Builder().url(feedbackUrlBuilder.toString()).build());
            // enqueue returns at once, and exactly one of the two callbacks later runs on an
            // OkHttp thread; cancelling controller also ends in onFailure.
            this.controller.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed or cancelled call only closes the dialog and logs;
                    // onFeedbackPostExecute is not called, so the screen stays as it is.
                    mainHandler.post(() -> progressDialog.dismissAllowingStateLoss());
                    Log.e("Wolfram|Alpha", "WolframAlphaConnection Sending Feedback Exception: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, off the main thread; an unsuccessful answer is
                    // handled as an empty one.
                    try {
                        final String feedbackResult = response.isSuccessful() ? response.body().string() : "";
                        mainHandler.post(() -> onFeedbackPostExecute(feedbackResult));
                    } finally {
                        // Closing in finally releases the connection even when reading the body
                        // throws.
                        response.close();
                    }
                }
            });
        } else {
            WolframAlphaActivity.showNoConnectionDialog(getParentFragmentManager(), true, this.activity);
        }
    }

    /** An empty answer shows the error dialog; any other thanks the user and leaves the screen. */
    public final void onFeedbackPostExecute(String feedbackResult) {
        // dismissAllowingStateLoss also works after the activity has saved its state, when a plain
        // dismiss would throw.
        this.progressDialog.dismissAllowingStateLoss();
        // If the fragment has been detached in the meantime, only the dialog is closed.
        if (getActivity() != null) {
            if (feedbackResult.equals("")) {
                // Same dialog as in the offline case, but passed false instead of true as its
                // second argument.
                WolframAlphaActivity.showNoConnectionDialog(getParentFragmentManager(), false, this.activity);
            } else {
                Toast.makeText(getActivity(), R.string.feedback_success_message, Toast.LENGTH_SHORT).show();
                this.activity.onFeedbackSent(true);
            }
        }
    }
}
