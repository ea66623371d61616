/*
 * Builds the home screen. onCreateView inflates the layout and fills in each header card's icon
 * and title. It hides the premium card when isHMSOnlyBuild() is true and hides the voice card when
 * voice typing is unsupported. Each card is wired to log an event and then either open an activity
 * or call back into the host HomeActivity. Finally the setup-card pager is attached and jumped to
 * the page that SetupProgress reports. onResume re-queries the purchase state every time the
 * screen returns and restyles the premium card. Child cards in the pager reach this fragment as
 * their parent and drive it through scrollContentTo, completeCurrentCard and focusEditor.
 */
package com.example.android.softkeyboard.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.EasyConfig;
import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.Activities.KeyboardExplainerActivity;
import com.example.android.softkeyboard.Activities.PremiumfeaturesActivity;
import com.example.android.softkeyboard.Activities.VoiceTypingExplainerActivity;
import com.example.android.softkeyboard.Activities.WebViewActivity;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.Helpers.SetupProgress;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.adapters.SetupCardPagerAdapter;

public class HomeFragment extends Fragment {

    private View rootView;
    /**
     * Setup-card pager. It is null until onCreateView runs, which is why completeCurrentCard
     * checks for it.
     */
    private ViewPager pager;
    ScrollView scrollView;
    /**
     * Premium card views are looked up in onCreateView and restyled by the purchase callback in
     * onResume.
     */
    private View premiumBadge;
    TextView premiumTitle;
    ImageView premiumIcon;

    /**
     * Opens the setup screen and is used by focusEditor when this keyboard is not the default
     * input method. Every Intent built in this class passes referring_screen 0.
     */
    private void openEasyConfig(){
        Intent intent = new Intent(getContext(), EasyConfig.class);
        // CLEAR_TOP closes activities above an EasyConfig already in the task, and NEW_TASK allows
        // starting it in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("referring_screen", 0);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        View headerView = rootView.findViewById(R.id.header_themes);
        ((ImageView) headerView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_home_themes);
        ((TextView) headerView.findViewById(R.id.title)).setText("Themes");

        scrollView = rootView.findViewById(R.id.scrollview);
        CardView headerVoiceTyping = rootView.findViewById(R.id.header_voice_typing);
        View headerSettings = rootView.findViewById(R.id.header_settings);
        View headerKeyboardExplainer = rootView.findViewById(R.id.header_typing);
        View headerHelp = rootView.findViewById(R.id.header_help);


        // When the card is hidden this way, its title, icon and badge are still looked up and
        // updated in onResume on the hidden view.
        boolean hms = Settings.getInstance().isHMSOnlyBuild();
        rootView.findViewById(R.id.header_premium).setVisibility(hms ? View.GONE : View.VISIBLE);

        premiumTitle = rootView.findViewById(R.id.header_premium).findViewById(R.id.title);
        premiumIcon = rootView.findViewById(R.id.header_premium).findViewById(R.id.icon);
        premiumBadge = rootView.findViewById(R.id.header_premium).findViewById(R.id.badge);

        // Without voice-typing support the card is GONE and keeps its layout defaults. Its click
        // listener is still set below, but a GONE view receives no clicks.
        if (Settings.getInstance().shouldSupportVoiceTyping()) {
            ((ImageView) rootView.findViewById(R.id.header_voice_typing).findViewById(R.id.icon)).setImageResource(R.drawable.ic_home_voice);
            ((TextView) rootView.findViewById(R.id.header_voice_typing).findViewById(R.id.title)).setText("Voice Typing");
        } else {
            headerVoiceTyping.setVisibility(View.GONE);
        }

        ((ImageView) headerSettings.findViewById(R.id.icon)).setImageResource(R.drawable.ic_home_settings);
        ((TextView) headerSettings.findViewById(R.id.title)).setText("Settings");

        ((ImageView) headerKeyboardExplainer.findViewById(R.id.icon)).setImageResource(R.drawable.ic_home_how_to_use);
        ((TextView) headerKeyboardExplainer.findViewById(R.id.title)).setText("How to Use");

        // The badge shows until the purchase check in onResume answers, which always hides it.
        premiumBadge.setVisibility(View.VISIBLE);

        ((ImageView) headerHelp.findViewById(R.id.icon)).setImageResource(R.drawable.ic_home_help);
        ((TextView) headerHelp.findViewById(R.id.title)).setText("Help");

        // Each listener logs its own analytics event before navigating. The themes and settings
        // cards cast the host to HomeActivity, so this fragment must be hosted by one.
        rootView.findViewById(R.id.header_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEvent(getContext(),"home_card_themes_clicked");
                ((HomeActivity) HomeFragment.this.getActivity()).openThemeSelect(0);
            }
        });
        rootView.findViewById(R.id.header_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEvent(getContext(),"home_card_premium_clicked");
                Intent i = new Intent(view.getContext(), PremiumfeaturesActivity.class);
                i.putExtra("referring_screen", 0);
                view.getContext().startActivity(i);
            }
        });
        rootView.findViewById(R.id.header_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEvent(getContext(),"faq_home_opened");
                // faq_base_url is a format string filled with a fixed language argument. The about
                // page is then selected through a query parameter.
                String url = getString(R.string.faq_base_url, "vietnamese");
                url = url + "?page=about";
                Intent i = new Intent(view.getContext(), WebViewActivity.class);
                i.putExtra("referring_screen", 0);
                i.putExtra("show_action_bar", true);
                i.putExtra("go_back", true);
                i.putExtra("title_text", "Help");
                i.putExtra("url", url);
                view.getContext().startActivity(i);
            }
        });
        rootView.findViewById(R.id.header_voice_typing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEvent(getContext(),"home_card_voice_clicked");
                Intent i = new Intent(view.getContext(), VoiceTypingExplainerActivity.class);
                i.putExtra("referring_screen", 0);
                view.getContext().startActivity(i);
            }
        });
        rootView.findViewById(R.id.header_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEvent(getContext(),"home_card_settings_clicked");
                ((HomeActivity) HomeFragment.this.getActivity()).showSettingsTab();
            }
        });
        rootView.findViewById(R.id.header_typing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEvent(getContext(),"home_card_typing_clicked");
                Intent i = new Intent(view.getContext(), KeyboardExplainerActivity.class);
                i.putExtra("referring_screen", 0);
                view.getContext().startActivity(i);
            }
        });

        // The adapter uses the child fragment manager, so each card's getParentFragment() is this
        // fragment, which the cards cast and call back into.
        pager = rootView.findViewById(R.id.themes);
        pager.setAdapter(new SetupCardPagerAdapter(getChildFragmentManager()));
        // Must follow setAdapter, because ViewPager cannot select a page without an adapter.
        restorePage();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the premium screen re-checks the purchase and
        // refreshes the card.
        Settings.getInstance().checkIAP(new Settings.IAPStatusListener() {
            @Override
            public void onResult(boolean isUnlocked) {
                // The purchase result can arrive after the fragment is detached; getActivity() being null
                // means there is no activity, so no views are updated.
                if (!(HomeFragment.this.getActivity() == null)) {
                    premiumBadge.setVisibility(View.GONE);
                    // The unlocked icon needs both a positive purchase result and
                    // isPlayStoreActivated(). Any other combination shows the default premium
                    // icon, and the title is set in either case.
                    if (isUnlocked &&
                            Settings.getInstance().isPlayStoreActivated()) {
                        premiumIcon.setImageResource(R.drawable.ic_home_premium_unlocked);
                        premiumTitle.setText(getString(R.string.home_premium_title));
                    } else {
                        premiumIcon.setImageResource(R.drawable.ic_home_premium);
                    }
                    premiumTitle.setText(getString(R.string.home_premium_title));
                }
            }
        });
    }

    /**
     * Scrolls the home content vertically to y pixels. The theme card passes 150 when a theme is
     * tapped and 0 after Done. Needs scrollView from onCreateView.
     */
    public final void scrollContentTo(int y) {
        scrollView.scrollTo(0, y);
    }

    /**
     * Marks the pager's current step done in SetupProgress and moves to the page completeStep
     * returns. Does nothing before the pager exists.
     */
    public void completeCurrentCard(){
        if(pager!=null) {
            SetupProgress setupProgress = SetupProgress.getInstance(getContext());
            int nextPage=setupProgress.completeStep(pager.getCurrentItem());
            pager.setCurrentItem(nextPage);
        }
    }

    /**
     * Selects the page returned by SetupProgress.computeProgress(). It is called from onCreateView
     * after the adapter is set, and pager must already be assigned.
     */
    public void restorePage() {
        SetupProgress setupProgress=SetupProgress.getInstance(getContext());
        int lastPage=setupProgress.computeProgress();
        pager.setCurrentItem(lastPage);
    }


    /**
     * Launches EasyConfig first when this keyboard is not the default, then still hides any open
     * soft input, focuses the field and forces the soft input to show for it. Needs an attached
     * fragment, since getContext() and getActivity() are dereferenced.
     */
    public void focusEditor(EditText focusField) {
        if(!EasyConfig.isDefaultInputMethod(getContext().getApplicationContext())){
            openEasyConfig();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focusField.getApplicationWindowToken(), 0);
        focusField.requestFocus();
        inputMethodManager.showSoftInput(focusField, InputMethodManager.SHOW_FORCED);
    }
}
