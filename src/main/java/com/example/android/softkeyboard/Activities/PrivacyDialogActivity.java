/*
 * Shows a consent dialog whose title, buttons, details and footer text all come from remote
 * config, and records the user's answer. The calling screen arrives as the extra_from intent extra
 * and prefixes every analytics event name, so the same dialog is logged separately per caller.
 * Accept and reject each store yes or no through Settings and a user property, set result 4 and
 * finish; reject also reports the caller to a URL read from remote config. A word given by a
 * string resource becomes a tappable link inside the details text, opening the privacy policy in
 * an in-app web view.
 */
package com.example.android.softkeyboard.Activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.UserDataAnalytics.UserDataManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class PrivacyDialogActivity extends AppCompatActivity {

    /**
     * Both Settings and the analytics user property receive these values, so any reader of the
     * stored consent compares against them.
     */
    public static String consentYes = "yes";
    public static String consentNo = "no";


    public void setClickableLink(String term, String string, TextView textView) {
        // Turns the two-character sequence backslash n into a real line break, since remote config
        // text can carry it escaped; this runs before the search so the link index matches the
        // text actually shown.
        string = string.replace("\\n", "\n");
        SpannableString spannableString = new SpannableString(string);

        // Only the first occurrence is linked; for the term "policy" in "Read policy" the index is
        // 5 and the span covers characters 5 up to 11. If the term is missing the index is -1 and
        // the text is shown with no link.
        int startIndexOfLink = string.indexOf(term);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.setColor(ContextCompat.getColor(PrivacyDialogActivity.this, R.color.blueIndicator));
            }

            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        };
        if (startIndexOfLink >= 0) {
            spannableString.setSpan(clickableSpan, startIndexOfLink,
                    startIndexOfLink + term.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void openPrivacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("show_action_bar", true);
        intent.putExtra("go_back", true);
        intent.putExtra("title_text", getString(R.string.privacy_policy));
        intent.putExtra("url", "https://keyboard-vendor.example/apps/privacy-policy?app=vietnamese");
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Both button handlers end with finish, so on API 21 and later closing the dialog also
        // removes its task; older versions use a plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_dialog);
        // If the extra is absent, string concatenation yields the event name null_shown.
        FirebaseEventLogger.logEvent(this, getIntent().getStringExtra("extra_from") + "_shown");

        TextView privacyTitle = findViewById(R.id.privacy_dialog_title);
        TextView privacyDetails = findViewById(R.id.privacy_dialog_details);
        TextView consentBottomText = findViewById(R.id.privacy_dialog_bottom_text);
        Button btnAccept = findViewById(R.id.btn_accept);
        Button btnReject = findViewById(R.id.btn_reject);

        privacyTitle.setText(FirebaseRemoteConfig.getInstance().getString("privacy_dialog_title"));
        btnAccept.setText(FirebaseRemoteConfig.getInstance().getString("privacy_dialog_accept_button"));
        btnReject.setText(FirebaseRemoteConfig.getInstance().getString("privacy_dialog_reject_button"));
        // The alternate style underlines the reject button and gives it a different background
        // drawable.
        if (FirebaseRemoteConfig.getInstance().getBoolean("privacy_dialog_reject_alternate_style")) {
            btnReject.setPaintFlags(btnReject.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            btnReject.setBackgroundResource(R.drawable.notification_dialog_button_alternate);
        }
        consentBottomText.setText(FirebaseRemoteConfig.getInstance().getString("consent_dialog_bottom_text"));
        setClickableLink(
                getString(R.string.privacy_policy_link_text),
                FirebaseRemoteConfig.getInstance().getString("privacy_dialog_details"),
                privacyDetails
        );

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventLogger.setUserProperty(PrivacyDialogActivity.this, "new_consent", consentYes);
                Settings.getInstance().setNewConsent(consentYes);
                FirebaseEventLogger.logEvent(PrivacyDialogActivity.this,
                        getIntent().getStringExtra("extra_from") + "_accept");
                setResult(4);
                finish();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventLogger.setUserProperty(PrivacyDialogActivity.this, "new_consent", consentNo);
                Settings.getInstance().setNewConsent(consentNo);
                FirebaseEventLogger.logEvent(PrivacyDialogActivity.this,
                        getIntent().getStringExtra("extra_from") + "_reject");

                UserDataManager.getInstance(PrivacyDialogActivity.this)
                        .reportEvent(FirebaseRemoteConfig.getInstance().getString("reject_report_url"),
                        getIntent().getStringExtra("extra_from"));
                setResult(4);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
