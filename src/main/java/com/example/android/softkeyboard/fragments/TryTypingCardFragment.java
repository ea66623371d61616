/*
 * Builds the try-typing onboarding card on top of BaseCardFragment's shared layout. It adds its
 * own body to card_specific_ui_container, fills the title, link and button, and renders the
 * description from an HTML string resource. Three click handlers scroll the parent HomeFragment's
 * content, open the keyboard explainer, or complete the card and hide the keyboard. The parent
 * fragment is looked up once when the view is created and shared by all three handlers.
 */
package com.example.android.softkeyboard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.Activities.KeyboardExplainerActivity;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.R;

public class TryTypingCardFragment extends BaseCardFragment {

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    /*
     * Inflate Card Specific UI
     */
    View cardUI = inflater.inflate(R.layout.card_fragment_try_typing, container, false);
    RelativeLayout cardSpecificContainer = view.findViewById(R.id.card_specific_ui_container);
    cardSpecificContainer.addView(cardUI);

    final TextView titleTxt = view.findViewById(R.id.title_label);
    titleTxt.setText("Try it out");

    final TextView learnMoreTxt = view.findViewById(R.id.know_more);
    learnMoreTxt.setText("LEARN MORE");

    final Button nextStepBtn = view.findViewById(R.id.next_button);
    nextStepBtn.setText("Got it");

    // setup_step3_body takes the Latin and native examples as format arguments. The formatted text
    // is then parsed as HTML, so its markup shows as styling.
    final Spanned bodyText =
        HtmlCompat.fromHtml(
            getString(R.string.setup_step3_body, getString(R.string.try_typing_example_latin), getString(R.string.try_typing_example_native)),
            HtmlCompat.FROM_HTML_MODE_LEGACY);
    TextView body = view.findViewById(R.id.description_label);
    body.setText(bodyText);

    // Looked up once here, unlike the GIF and voice cards, which look it up on click. A null
    // parent makes every handler skip its scrolling and card completion.
    HomeFragment fragment = (HomeFragment) getParentFragment();
    view.findViewById(R.id.decorator_1).setVisibility(View.VISIBLE);
    // scroll to show keyboard when edit text is focused
    view.findViewById(R.id.enter_some_text)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Scrolls to 200 only when the field already has focus. A click without focus does
                // nothing.
                if (v.hasFocus()) {
                  if (fragment != null) {
                    fragment.scrollContentTo(200);
                  }
                }
              }
            });
    // learn more listener
    view.findViewById(R.id.know_more)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), KeyboardExplainerActivity.class);
                intent.putExtra("referring_screen", 0);
                v.getContext().startActivity(intent);
                if (fragment != null) {
                  // After the explainer is started, the content is scrolled back to the top.
                  fragment.scrollContentTo(0);
                }
                FirebaseEventLogger.logEvent(getContext(), "additional_action_try_typing");
              }
            });
    // got it button to proceed to next card
    view.findViewById(R.id.next_button)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (fragment != null) {
                  fragment.scrollContentTo(0);
                  fragment.completeCurrentCard();
                  FirebaseEventLogger.logEvent(getContext(), "card_complete_try_typing");
                }
                // Hiding the keyboard does not depend on the parent fragment, but it does require
                // the activity to be HomeActivity.
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) activity.hideKeyboard();
              }
            });

    return view;
  }
}
