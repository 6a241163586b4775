package com.fenvetra.android.alphalibrary.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.b1_2;

import core.RealCall;
import ui.ClickHandler;

import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.data.CompleteProData;

/**
 * Feedback form whose six fields survive recreation. I() saves them under fixed keys, w() copies
 * them into the saved* fields, and L() writes back the non-empty ones.
 */
public class FeedbackFragment extends BaseWolframFragment {

    public View rootView;
    public RealCall controller;
    public WolframAlphaActivity activity;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public EditText feedbackText;
    public EditText emailInput;
    public EditText nameInput;
    public EditText occupationInput;
    public EditText organizationInput;
    public EditText countryInput;
    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    /**
     * The saved* fields default to "" and are applied only when non-empty. An empty saved value
     * therefore leaves the field as it is, including any pro-account prefill.
     */
    public String savedFeedback = "";
    public String savedEmail = "";
    public String savedName = "";
    public String savedOccupation = "";
    public String savedOrganization = "";
    public String savedCountry = "";
    public FeedbackProgressDialogFragment progressDialog;

    @Override
    public final void I(Bundle outState) {
        // Needs the EditTexts that L() assigns. If I() runs before L(), this throws
        // NullPointerException.
        outState.putString("feedback", this.feedbackText.getText().toString());
        outState.putString("email", this.emailInput.getText().toString());
        outState.putString("name", this.nameInput.getText().toString());
        outState.putString("occupation", this.occupationInput.getText().toString());
        outState.putString("organization", this.organizationInput.getText().toString());
        outState.putString("country", this.countryInput.getText().toString());
    }

    @Override
    public final void L(View view, Bundle savedInstanceState) {
        this.activity = (WolframAlphaActivity) this.g();
        if (this.app.shouldClearAltFocusableFlag()) {
            Activity activity = this.activity;
            // WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            activity.getWindow().clearFlags(131072);
        }

        WolframAlphaActivity.setToolbarTitle(this.app.getLocalizedString(g(), R.string.feedback), this.activity);

        TextView inputLabel = this.rootView.findViewById(R.id.frag_feedback_input);
        TextView clearCommentsTextView = this.rootView.findViewById(R.id.frag_feedback_clear_comments_button);
        this.feedbackText = this.rootView.findViewById(R.id.frag_feedback_user_feedback_text);
        TextView aboutYouLabel = this.rootView.findViewById(R.id.frag_about_you_label);
        this.emailInput = this.rootView.findViewById(R.id.frag_feedback_user_email);
        this.nameInput = this.rootView.findViewById(R.id.frag_feedback_user_name);

        CompleteProData completeProData = this.app.completeProData;
        // Prefills email and name only for a non-empty account ID. Non-empty saved values applied
        // later replace them.
        if (completeProData != null && !completeProData.getAccountId().isEmpty()) {
            this.emailInput.setText(this.app.getProAccount().getUserDetails().getEmail());
            this.nameInput.setText(this.app.getProAccount().getUserDetails().getName());
        }

        this.occupationInput = this.rootView.findViewById(R.id.frag_feedback_user_occupation);
        this.organizationInput = this.rootView.findViewById(R.id.frag_feedback_user_organization);
        this.countryInput = this.rootView.findViewById(R.id.frag_feedback_user_country);

        // Style 3 is Typeface.BOLD_ITALIC and 2 is Typeface.ITALIC. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        StyleSpan spanBoldItalic = new StyleSpan(3);
        StyleSpan spanItalic = new StyleSpan(2);
        // The label is its own text followed by a string taken from the app's query result. With a
        // 7-character label, italic covers 0–7 and bold italic runs from 7 to the end.
        SpannableString inputLabelSpanString = new SpannableString(inputLabel.getText().toString() + ((WAQueryParametersImpl) ((WAQueryResultImpl) this.app.getQueryResult()).u()).p());
        // Any exception from setSpan is swallowed. The label is still set, with whatever spans
        // succeeded.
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
        clearCommentsTextView.setOnClickListener(new ClickHandler(3, this));
        SpannableString aboutYouLabelSpanString = new SpannableString(aboutYouLabel.getText());
        WolframAlphaApplication app = this.app;
        // Only for English, italic runs from index 9 to one character before the end. A
        // 20-character label gets italic over 9–19. Labels shorter than 10 characters make setSpan
        // throw.
        if (WolframAlphaApplication.getLanguage(g(), app.languageSetting).equals("en")) {
            aboutYouLabelSpanString.setSpan(spanItalic, 9, aboutYouLabelSpanString.length() - 1, 33);
        }
        WolframAlphaApplication app2 = this.app;
        app2.applyLocale(app2.currentLocale);

        aboutYouLabel.setText(aboutYouLabelSpanString);
        if (this.savedEmail != null && !this.savedEmail.isEmpty()) {
            this.emailInput.setText(this.savedEmail);
        }

        if (this.savedName != null && !this.savedName.isEmpty()) {
            this.nameInput.setText(this.savedName);
        }

        WolframAlphaApplication app3 = this.app;
        app3.applyLocale(app3.defaultLocale);
        if (this.savedOccupation != null && !this.savedOccupation.isEmpty()) {
            this.occupationInput.setText(this.savedOccupation);
        }

        if (this.savedOrganization != null && !this.savedOrganization.isEmpty()) {
            this.organizationInput.setText(this.savedOrganization);
        }

        if (this.savedCountry != null && !this.savedCountry.isEmpty()) {
            this.countryInput.setText(this.savedCountry);
        }

    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        // This key string must stay identical to the one FeedbackProgressDialogFragment.onCancel
        // passes to k().W.
        k().X("FeedbackProgress Dialog Fragment Request Key", this, new b1_2(2, this));

        // The "feedback" key stands for all six, because I() always writes them together.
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
    public final View y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frag_feedback, container, false);
        return this.rootView;
    }
}
