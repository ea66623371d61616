/*
 * Builds the onboarding card that introduces GIFs and emojis on top of the shared card layout from
 * BaseCardFragment. It adds its own body to the base card's card_specific_ui_container, sets fixed
 * text on the shared title and button, shows the completion image and hides the learn-more link.
 * Tapping the button asks the parent HomeFragment to complete the current card and logs the event.
 */
package com.example.android.softkeyboard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.R;

public class GifEmojiCardFragment extends BaseCardFragment {

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base view must be created first, because every findViewById below searches it, including
    // the container that receives the card body.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    /*
     * Inflate Card Specific UI
     */
    View cardUI = inflater.inflate(R.layout.card_fragment_gif, container, false);
    RelativeLayout cardSpecificContainer = view.findViewById(R.id.card_specific_ui_container);
    cardSpecificContainer.addView(cardUI);

    final TextView titleTxt = view.findViewById(R.id.title_label);
    titleTxt.setText("GIFs and emojis");

    final TextView learnMoreTxt = view.findViewById(R.id.know_more);
    learnMoreTxt.setText("LEARN MORE");

    final Button nextStepBtn = view.findViewById(R.id.next_button);
    nextStepBtn.setText("Got it");

    view.findViewById(R.id.decorator_2).setVisibility(View.VISIBLE);
    view.findViewById(R.id.complete_img).setVisibility(View.VISIBLE);
    ((ImageView) view.findViewById(R.id.complete_img)).setImageResource(R.drawable.ic_enable_gif);
    view.findViewById(R.id.next_button)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The cast assumes getParentFragment() is a HomeFragment. If it is null, both the card completion and
                // the event are skipped.
                HomeFragment fragment = (HomeFragment) getParentFragment();
                if (fragment != null) {
                  fragment.completeCurrentCard();
                  FirebaseEventLogger.logEvent(getContext(), "card_complete_sticker_gif");
                }
              }
            });

    // The link text set above never shows on this card, because the link is hidden before the view
    // is returned.
    view.findViewById(R.id.know_more).setVisibility(View.GONE);

    return view;
  }
}
