/*
 * Collects a feedback message and optional details about the user for the query in the
 * application's current result, encodes them with device data into one GET URL, and sends it
 * through the application's OkHttp client. Form text survives recreation through the saved-state
 * bundle: onCreate restores it into the string fields, and initializeLayout, run from
 * onActivityCreated after the view is inflated, copies non-empty values into the edit texts.
 * createFeedbackUrlStringAndSendFeedback shows a progress dialog, builds the URL and enqueues the
 * call. The callbacks post back to the main thread through a shared Handler, where the dialog is
 * dismissed and then either a toast is shown and the screen goes back, or a server error dialog
 * appears.
 */
package com.fenvetra.android.alpha.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The FeedbackFragment class
 */
public class FeedbackFragment extends HideMenuFragment {

    /**
     * Bundle keys for the six form fields; onCreate checks only STATE_FEEDBACK as the sign that
     * all six were saved, which holds because onSaveInstanceState always writes them together.
     */
    private static final String STATE_FEEDBACK = "feedback";
    private static final String STATE_EMAIL = "email";
    private static final String STATE_NAME = "name";
    private static final String STATE_OCCUPATION = "occupation";
    private static final String STATE_ORGANIZATION = "organization";
    private static final String STATE_COUNTRY = "country";
    private View mFeedbackFragmentView;
    private EditText mUserFeedbackEditText;
    private EditText mUserEmailEditText;
    private EditText mUserNameEditText;
    private EditText mUserOccupationEditText;
    private EditText mUserOrganizationEditText;
    private EditText mUserCountryEditText;
    private WolframAlphaActivity mWolframAlphaActivity;
    private WolframAlphaApplication mWolframAlphaApplication;
    private FeedbackProgressDialogFragment mFeedbackProgressDialogFragment;
    private static final String FEEDBACK_PROGRESS_FRAGMENT_ID
            = "FeedbackProgressDialogFragment";
    /**
     * Text restored from saved state or read from the form just before sending; each starts empty,
     * so on a first start initializeLayout leaves the edit texts as the layout defines them.
     */
    private String mFeedbackText = "";
    private String mUserEmailText = "";
    private String mUserNameText = "";
    private String mUserOccupationText = "";
    private String mUserOrganizationText = "";
    private String mUserCountryText = "";

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * normally the main thread, so OkHttp callbacks posted to it can touch views and dialogs.
     */
    private Handler mHandler = new Handler();
    /**
     * The call in flight, kept so that cancelling the progress dialog can abort it.
     */
    private Call mFeedbackRequest;

    /**
     * The application singleton is taken at construction, so it is available before any lifecycle
     * callback runs.
     */
    public FeedbackFragment() {
        mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, and the string fields then keep their empty defaults.
        if((savedInstanceState != null)
                && savedInstanceState.containsKey(STATE_FEEDBACK)) {
            mFeedbackText = savedInstanceState.getString(STATE_FEEDBACK);
            mUserEmailText = savedInstanceState.getString(STATE_EMAIL);
            mUserNameText = savedInstanceState.getString(STATE_NAME);
            mUserOccupationText = savedInstanceState.getString(STATE_OCCUPATION);
            mUserOrganizationText = savedInstanceState.getString(STATE_ORGANIZATION);
            mUserCountryText = savedInstanceState.getString(STATE_COUNTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Reads the edit texts rather than the string fields, because the fields only change when
        // feedback is sent; this needs initializeLayout to have run, or the edit-text references
        // are still null.
        savedInstanceState.putString(STATE_FEEDBACK, mUserFeedbackEditText.getText().toString());
        savedInstanceState.putString(STATE_EMAIL, mUserEmailEditText.getText().toString());
        savedInstanceState.putString(STATE_NAME, mUserNameEditText.getText().toString());
        savedInstanceState.putString(STATE_OCCUPATION, mUserOccupationEditText.getText().toString());
        savedInstanceState.putString(STATE_ORGANIZATION, mUserOrganizationEditText.getText().toString());
        savedInstanceState.putString(STATE_COUNTRY, mUserCountryEditText.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    // before onActivityCreated. This is where you initialize your fragment components (e.g. buttons)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // If non-null view is returned from onCreateView()
        // we are required to pass false for attachToRoot
        mFeedbackFragmentView = inflater.inflate(R.layout.frag_feedback,
                container, false);

        return mFeedbackFragmentView;
    }

    // onActivityCreated is when you initialize the rest of the activity with the fragment. Here
    // getActivity should be defined
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to this callback because initializeLayout casts and uses getActivity().
        initializeLayout(savedInstanceState);
    }

    private void initializeLayout(Bundle savedInstanceState) {

        // get the parent activity
        mWolframAlphaActivity = (WolframAlphaActivity) getActivity();

        if (mWolframAlphaApplication.isUseCustomKeyboard()) {
            mWolframAlphaApplication.showSystemKeyboardClearFlags(mWolframAlphaActivity);
        }

        mWolframAlphaActivity.setUpBackButtonAndLockNavigationDrawer();

        // Hide the Wolfram|Alpha logo and show the feedback title
        if (null != savedInstanceState) {
            mWolframAlphaActivity.hideWolframAlphaLogoAndSetActivityTitle(
                    mWolframAlphaApplication.getString(R.string.feedback));
        }

        TextView inputView = mFeedbackFragmentView.findViewById(R.id.frag_feedback_input);
        TextView clearCommentsButton = mFeedbackFragmentView.findViewById(
                R.id.frag_feedback_clear_comments_button);
        mUserFeedbackEditText = mFeedbackFragmentView.findViewById(
                R.id.frag_feedback_user_feedback_text);
        TextView aboutYouLabel = mFeedbackFragmentView.findViewById(
                R.id.frag_about_you_label);
        mUserEmailEditText = mFeedbackFragmentView.findViewById(
                R.id.frag_feedback_user_email);
        mUserNameEditText = mFeedbackFragmentView.findViewById(
                R.id.frag_feedback_user_name);
        mUserOccupationEditText = mFeedbackFragmentView.findViewById(
                R.id.frag_feedback_user_occupation);
        mUserOrganizationEditText = mFeedbackFragmentView.findViewById(
                R.id.frag_feedback_user_organization);
        mUserCountryEditText = mFeedbackFragmentView.findViewById(
                R.id.frag_feedback_user_country);

        StyleSpan boldItalicSS = new StyleSpan(Typeface.BOLD_ITALIC);
        StyleSpan italicSS = new StyleSpan(Typeface.ITALIC);

        // The layout's prefix text followed by the current query input, which requires a query
        // result to exist. For a 7-character prefix and input "pi" the string has 9 characters:
        // the span over [0,7) is italic and [7,9) is bold italic.
        String inputViewTitle = inputView.getText().toString()
                +  mWolframAlphaApplication.getWAQueryResult().getQuery().getInput();
        SpannableString spannable = new SpannableString(inputViewTitle);
        spannable.setSpan(italicSS,
                0, inputView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(boldItalicSS,
                inputView.getText().length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inputView.setText(spannable);

        // Only non-empty restored text is applied, so an empty value never overwrites what the
        // layout supplies.
        if (mFeedbackText != null && !mFeedbackText.isEmpty()) {
            mUserFeedbackEditText.setText(mFeedbackText);
        }
        // Clears only the message; the details about the user are left as entered.
        clearCommentsButton.setOnClickListener(v -> mUserFeedbackEditText.setText(""));

        SpannableString aboutYouLabelSpannable = new SpannableString(aboutYouLabel.getText());
        // Italic runs from index 9 up to but not including the last character, so the label text
        // must be longer than 9 characters or setSpan throws.
        aboutYouLabelSpannable.setSpan(italicSS,
                9, aboutYouLabelSpannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutYouLabel.setText(aboutYouLabelSpannable);
        if (mUserEmailText != null && !mUserEmailText.isEmpty()) {
            mUserEmailEditText.setText(mUserEmailText);
        }
        if (mUserNameText != null && !mUserNameText.isEmpty()) {
            mUserNameEditText.setText(mUserNameText);
        }
        if (mUserOccupationText != null && !mUserOccupationText.isEmpty()) {
            mUserOccupationEditText.setText(mUserOccupationText);
        }
        if (mUserOrganizationText != null && !mUserOrganizationText.isEmpty()) {
            mUserOrganizationEditText.setText(mUserOrganizationText);
        }
        if (mUserCountryText != null && !mUserCountryText.isEmpty()) {
            mUserCountryEditText.setText(mUserCountryText);
        }
    }

    /**
     *  Reads the user's input from the text fields, builds the feedback URL
     *  and sends it if the device is online
     */
    public void createFeedbackUrlStringAndSendFeedback() {

        // The keyboard is hidden and the progress dialog shown before anything is read; the dialog
        // stays up until a network callback or the offline branch below dismisses it.
        mWolframAlphaApplication.hideSystemKeyboard(mWolframAlphaActivity, null);

        showFeedbackProgressDialogFragment();

        // Snapshots the form into the string fields, and the URL below is built from these values.
        mUserEmailText = mUserEmailEditText.getText().toString();
        mUserNameText = mUserNameEditText.getText().toString();
        mUserOccupationText = mUserOccupationEditText.getText().toString();
        mUserOrganizationText = mUserOrganizationEditText.getText().toString();
        mUserCountryText = mUserCountryEditText.getText().toString();
        mFeedbackText = mUserFeedbackEditText.getText().toString();

        WAQuery query = mWolframAlphaApplication.getWAQueryResult().getQuery();

        // The path is appended straight to the application's non-query server URL, so that base
        // must end with a path separator.
        StringBuilder feedbackUrlBuilder = new StringBuilder(
                mWolframAlphaApplication.getApiServerUrlForNonQueries()
                        + "input/sendmessage.jsp");

        feedbackUrlBuilder.append("?i=");

        try {
            // Every free-text value is URL-encoded as UTF-8 so that spaces, ampersands and equals
            // signs cannot break the query string; URLEncoder turns a space into "+".
            feedbackUrlBuilder.append(URLEncoder.encode(query.getInput(),"UTF-8"));

            feedbackUrlBuilder.append("&rawAssumptions=");

            String[] assumptions = query.getAssumptions();
            // Each assumption is encoded and the results joined with a raw comma, e.g. {"a b",
            // "c"} becomes a+b,c. An empty array leaves rawAssumptions empty.
            for(int i = 0; i < assumptions.length; i++) {
                feedbackUrlBuilder.append(URLEncoder.encode(assumptions[i],"UTF-8"));
                if (i < assumptions.length - 1) {
                    feedbackUrlBuilder.append(",");
                }
            }

            feedbackUrlBuilder.append("&Url=");
            // The first character of the query's string form is dropped before the rest is
            // encoded.
            feedbackUrlBuilder.append(URLEncoder.encode(query.toString().substring(1),"UTF-8"));

            feedbackUrlBuilder.append("&Name=");
            feedbackUrlBuilder.append(URLEncoder.encode(mUserNameText,"UTF-8"));

            feedbackUrlBuilder.append("&Email=");
            feedbackUrlBuilder.append(URLEncoder.encode(mUserEmailText,"UTF-8"));

            feedbackUrlBuilder.append("&Country=");
            feedbackUrlBuilder.append(URLEncoder.encode(mUserCountryText,"UTF-8"));

            feedbackUrlBuilder.append("&Occupation=");
            feedbackUrlBuilder.append(URLEncoder.encode(mUserOccupationText,"UTF-8"));

            feedbackUrlBuilder.append("&Organization=");
            feedbackUrlBuilder.append(URLEncoder.encode(mUserOrganizationText,"UTF-8"));

            feedbackUrlBuilder.append("&Message=");
            feedbackUrlBuilder.append(URLEncoder.encode(mFeedbackText,"UTF-8"));

            feedbackUrlBuilder.append("&Source=Android-");
            feedbackUrlBuilder.append(mWolframAlphaApplication.getVersion());

            // The parameter name contains a space, so it is encoded as well, giving
            // Android+version= followed by the SDK integer.
            feedbackUrlBuilder.append("&" + URLEncoder.encode("Android version","UTF-8") + "=" + Build.VERSION.SDK_INT);
            feedbackUrlBuilder.append("&Manufacturer=");
            // Concatenating with an empty string turns a null Build field into the text "null"
            // before encoding.
            feedbackUrlBuilder.append(URLEncoder.encode(Build.MANUFACTURER + "","UTF-8"));
            feedbackUrlBuilder.append("&Model=");
            feedbackUrlBuilder.append(URLEncoder.encode(Build.MODEL + "","UTF-8"));
            feedbackUrlBuilder.append("&Device=");
            feedbackUrlBuilder.append(URLEncoder.encode(Build.DEVICE + "","UTF-8"));
            feedbackUrlBuilder.append("&Product=");
            feedbackUrlBuilder.append(URLEncoder.encode(Build.PRODUCT + "","UTF-8"));

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }

        // When offline, the dialog must be dismissed here because no callback will ever run. The
        // error dialog gets true here, unlike the false passed for an empty server reply.
        if (mWolframAlphaApplication.isOnline()) {
            sendFeedback(feedbackUrlBuilder.toString());
        } else {
            if (mFeedbackProgressDialogFragment != null) {
                mFeedbackProgressDialogFragment.dismissAllowingStateLoss();
            }
            WolframAlphaActivity.showServerErrorDialog(getFragmentManager(), true);
        }

    }

    private void sendFeedback(String feedbackUrl){
        // A GET request for the whole URL; OkHttp's Request.Builder.url throws
        // IllegalArgumentException for a URL it cannot parse.
        Request request = new Request.Builder().url(feedbackUrl).build();
        if (mWolframAlphaApplication.getOkHttpClient() != null) {
            mFeedbackRequest = mWolframAlphaApplication.getOkHttpClient().newCall(request);
            // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks arrive off
            // the main thread.
            mFeedbackRequest.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure, which OkHttp also reports when the call is cancelled, only the
                    // dialog is dismissed and no error dialog is shown.
                    mHandler.post(() -> {
                        if (mFeedbackProgressDialogFragment != null) {
                            mFeedbackProgressDialogFragment.dismissAllowingStateLoss();
                        }
                    });
                    Log.e("Wolfram|Alpha", "WolframAlphaConnection Sending Feedback Exception: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("Wolfram|Alpha", response.toString());
                    // A failed response reaches onFeedbackPostExecute as an empty result. The body
                    // is read here, off the main thread, because string() blocks on network I/O.
                    if (response.isSuccessful()) {
                        final String feedbackResult = Objects.requireNonNull(response.body()).string();
                        mHandler.post(() -> onFeedbackPostExecute(feedbackResult));
                    } else {
                        response.close();
                        // The body is not read on this path, so the response is closed to release
                        // its connection.
                        mHandler.post(() -> onFeedbackPostExecute(""));
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread, posted through mHandler.
     */
    private void onFeedbackPostExecute(String feedbackResult) {

        if (mFeedbackProgressDialogFragment != null) {
            mFeedbackProgressDialogFragment.dismissAllowingStateLoss();
        }

        // If nothing is returned - an error dialog is displayed.
        // Otherwise a toast tells the user their feedback was sent and the
        // Feedback screen is closed.
        if (getActivity() != null) {
            // The empty string is the only failure signal, so a successful reply with an empty
            // body is also treated as a server error.
            if (feedbackResult.equals("")) {
                WolframAlphaActivity.showServerErrorDialog(getFragmentManager(), false);
            } else {
                Toast.makeText(getActivity(), R.string.feedback_success_message,
                        Toast.LENGTH_SHORT).show();
                ((WolframAlphaActivity)getActivity()).onPressBackButtonUpButton(true);
            }
        }
    }

    private void showFeedbackProgressDialogFragment() {
        // A new dialog fragment is made for every send and the field is overwritten, so the
        // callbacks dismiss only the latest one.
        mFeedbackProgressDialogFragment = new FeedbackProgressDialogFragment();
        if (getFragmentManager() != null) {
            mFeedbackProgressDialogFragment.show(getFragmentManager(), FEEDBACK_PROGRESS_FRAGMENT_ID);
        }
    }

    /**
     * Aborts the call stored by sendFeedback; OkHttp then reports onFailure, which dismisses the
     * dialog.
     */
    public void onCancelFeedbackProgressDialogFragment() {
        mFeedbackRequest.cancel();
    }
}
