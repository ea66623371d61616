/*
 * Shows a rate-and-share card. The rate button opens the store page for this app's own package
 * through LinkUtils. The share button sends a plain-text message followed by the app share link.
 * The card text is built from HTML string resources, and each button logs an analytics event
 * before acting.
 */
package com.example.android.softkeyboard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.text.HtmlCompat;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.Helpers.LinkUtils;
import com.example.android.softkeyboard.R;

public class RateShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_fragment_rate_share, container, false);

        view.findViewById(R.id.rate_us_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEvent(getContext(),"card_rate_us_clicked");
                LinkUtils.openPlayStore(getContext(), getContext().getPackageName(), null, false);
            }
        });

        view.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEvent(getContext(),"card_share_clicked");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The message and the link from getAppShareLink() are separated by a blank line.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_message)
                        + "\n\n" + Settings.getInstance().getAppShareLink());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);

            }
        });


        // rate_share_text is a format string that takes the highlight text as its argument. The
        // result is parsed as HTML with flag 0, the legacy mode, so its markup renders as styled
        // spans.
        Spanned text = HtmlCompat.fromHtml(getString(R.string.rate_share_text, getString(R.string.rate_share_highlight)), 0);
        TextView textView = view.findViewById(R.id.rateshare_text);
        textView.setText(text);

        return view;
    }
}
