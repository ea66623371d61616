/*
 * Builds the voice-typing onboarding card on top of BaseCardFragment's shared layout, adding its
 * own body to card_specific_ui_container and filling the title, description and button. The Enable
 * button requests RECORD_AUDIO at runtime through the Permissions library. Only a granted result
 * completes the card in the parent HomeFragment and logs it. The learn-more link opens the voice
 * typing explainer.
 */
package com.example.android.softkeyboard.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.softkeyboard.Activities.VoiceTypingExplainerActivity;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.R;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

public class VoiceTypingCardFragment extends BaseCardFragment {

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    /*
     * Inflate Card Specific UI
     */
    View cardUI = inflater.inflate(R.layout.card_fragment_voice_typing, container, false);
    RelativeLayout cardSpecificContainer = view.findViewById(R.id.card_specific_ui_container);
    cardSpecificContainer.addView(cardUI);

    final TextView titleTxt = view.findViewById(R.id.title_label);
    titleTxt.setText("Voice typing");

    final TextView learnMoreTxt = view.findViewById(R.id.know_more);
    learnMoreTxt.setText("LEARN MORE");

    final TextView descLabelTxt = view.findViewById(R.id.voice_instruction);
    // voice_card_desc has the keyboard label formatted into it.
    descLabelTxt.setText(getString(R.string.voice_card_desc, getString(R.string.SKB_label)));

    final Button nextStepBtn = view.findViewById(R.id.next_button);
    nextStepBtn.setText("Enable");

    // The second decorator and the completion image are shown, with the voice icon set as the
    // image.
    view.findViewById(R.id.decorator_2).setVisibility(View.VISIBLE);
    view.findViewById(R.id.complete_img).setVisibility(View.VISIBLE);
    ((ImageView) view.findViewById(R.id.complete_img)).setImageResource(R.drawable.ic_enable_voice);

    view.findViewById(R.id.next_button)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // The options only set the titles of the library's rationale and settings dialogs
                // and turn on its new-task flag. The rationale message argument below is null.
                Permissions.Options options = new Permissions.Options();
                options.setRationaleDialogTitle("Info");
                options.setCreateNewTask(true);
                options.setSettingsDialogTitle("Warning");
                String[] permission = {Manifest.permission.RECORD_AUDIO};
                // The onClick parameter named view shadows the outer view, so the context comes
                // from the clicked button.
                Permissions.check(
                    view.getContext(),
                    permission,
                    null,
                    options,
                    new PermissionHandler() {
                      @Override
                      public void onGranted() {
                        // getParentFragment() is looked up when permission is granted, not when the button is
                        // clicked, so a null here skips both steps.
                        HomeFragment fragment = (HomeFragment) getParentFragment();
                        if (fragment != null) {
                          fragment.completeCurrentCard();
                          FirebaseEventLogger.logEvent(getContext(), "card_complete_voice_permission");
                        }
                      }

                      // Denial does nothing: the card stays current, and pressing the button again
                      // repeats the request.
                      @Override
                      public void onDenied(Context context, ArrayList<String> deniedPermissions) {}
                    });
              }
            });

    // The explainer is started from the clicked view's context, and the event is logged after the
    // launch.
    view.findViewById(R.id.know_more)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), VoiceTypingExplainerActivity.class);
                // referring_screen 0 matches the try-typing card's explainer launch. The settings
                // screen uses 1.
                intent.putExtra("referring_screen", 0);
                view.getContext().startActivity(intent);
                FirebaseEventLogger.logEvent(getContext(), "additional_action_voice_permission");
              }
            });
    return view;
  }
}
