/*
 * Shows the premium purchase screen and drives an in-app purchase through the Play Billing client,
 * which this activity owns and receives purchase results for as its listener. onCreate connects
 * the client, asks Settings whether premium is already bought, and wires the buy button, which
 * starts the billing flow only while billingConnected is true. A successful purchase whose SKU has
 * the premium prefix is stored in Settings and switches the screen to the purchased layout, which
 * also offers a group invite when remote config supplies a link. The menu adds help, which opens a
 * web FAQ, and an entry that consumes the purchase through Settings.
 */
package com.example.android.softkeyboard.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.Helpers.LinkUtils;
import com.example.android.softkeyboard.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

public class PremiumfeaturesActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    /**
     * Set true only by a setup callback with response code 0 and set back to false on disconnect;
     * the buy button reads it to choose between launching the flow and reconnecting.
     */
    private boolean billingConnected = false;

    /**
     * Called both when Settings confirms an earlier purchase and when a new purchase succeeds; it
     * swaps the buy buttons for the purchased view, plays the celebration animation and then sets
     * up the invite section.
     */
    private void showPurchasedLayout() {
        findViewById(R.id.btn_container_layout).setVisibility(View.GONE);
        findViewById(R.id.purchased_layout).setVisibility(View.VISIBLE);

        LottieAnimationView celebrationView = findViewById(R.id.celebrationView);
        celebrationView.playAnimation();

        setupWhatsAppInvite();
    }

    private void startBillingConnection() {
        // startConnection reports back through this listener later, so billingConnected is not yet
        // updated when this method returns.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                billingConnected = false;
                Log.d("InAppPurchase", "Disconnected from Google Play");
            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    billingConnected = true;
                }
            }
        });
    }

    private void setupWhatsAppInvite() {
        String inviteLink = FirebaseRemoteConfig.getInstance().getString("whatsapp_invite_group_link");
        // An empty remote config value hides the invite section, and no join button is wired in
        // that case.
        if (inviteLink.equals("")) {
            findViewById(R.id.whatsapp_invite_layout).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.whatsapp_invite_layout).setVisibility(View.VISIBLE);

        final TextView inviteTextView = findViewById(R.id.whatsapp_txt);
        inviteTextView.setText(
                FirebaseRemoteConfig.getInstance().getString("whatsapp_invite_text")
        );

        findViewById(R.id.whatsapp_join_button).setOnClickListener(v -> {
            Intent inviteIntent = new Intent(Intent.ACTION_VIEW);
            inviteIntent.setData(Uri.parse(inviteLink));
            // Setting the package limits the view intent to that one app instead of letting the
            // system choose among handlers of the link.
            inviteIntent.setPackage("com.whatsapp");
            startActivity(inviteIntent);
        });
    }

    public void launchPurchaseFlow() {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        // The product id comes from remote config, and the flow's outcome arrives in
        // onPurchasesUpdated rather than as a return value.
        builder.setSku(FirebaseRemoteConfig.getInstance().getString("premium_sku"));
        builder.setType("inapp");
        BillingFlowParams flowParams = builder.build();

        billingClient.launchBillingFlow(this, flowParams);
    }

    public void consumePurchase2() {
        // Delegates to Settings and reports the outcome as a short toast; reached from the delete
        // entry of the options menu.
        Settings.getInstance().consumePurchase(new Settings.IAPStatusListener() {
            @Override
            public void onResult(boolean success) {
                Toast.makeText(
                        PremiumfeaturesActivity.this,
                        success ? "Success" : "Failed, make sure you have an active purchase",
                        Toast.LENGTH_SHORT
                )
                        .show();
            }
        });
    }

    public void openFaq() {
        FirebaseEventLogger.logEvent(this, "faq_premium_opened");
        // The FAQ base URL is a formatted string resource filled with a language argument, with a
        // page query appended so the help page opens on its premium section.
        String url = this.getString(R.string.faq_base_url, "vietnamese") + "?page=premium";
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("referring_screen", 3);
        intent.putExtra("url", url);
        intent.putExtra("show_action_bar", true);
        intent.putExtra("go_back", true);
        intent.putExtra("title_text", "Help");
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premiumfeatures);

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        billingClient = builder.build();
        startBillingConnection();

        //checking dark mode
        if(Settings.getInstance().isMiui12()){
            if ((this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                findViewById(R.id.ic_earphones).setVisibility(View.GONE);
            }
        }

        // The purchased layout appears only when Settings reports a purchase and
        // isPlayStoreActivated is also true; otherwise the buy buttons stay as laid out.
        Settings.getInstance().checkIAP(new Settings.IAPStatusListener() {
            @Override
            public void onResult(boolean success) {
                if (success && Settings.getInstance().isPlayStoreActivated()) {
                    showPurchasedLayout();
                }
            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        findViewById(R.id.premiumQuizStartLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Every tap is logged before the connection check, whether or not a flow is
                // launched.
                FirebaseEventLogger.logEvent(PremiumfeaturesActivity.this, "premium_buy_button_clicked");

                if (billingConnected) {
                    launchPurchaseFlow();
                } else {
                    startBillingConnection();
                    if (billingConnected)
                        launchPurchaseFlow();
                    else
                        Toast.makeText(PremiumfeaturesActivity.this, "Unable to connect to Play Store",
                                Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_premium_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Settings.getInstance().endIAP();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item still falls through to the superclass call, so the method returns
        // whatever the superclass returns for that item.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_bar_help:
                openFaq();
                break;
            case R.id.action_bar_delete:
                consumePurchase2();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    public void onPurchasesUpdated(final int responseCode, final List<Purchase> purchases) {
        boolean purchased = false;
        // Only response code 0 with a non-null list is inspected; a 0 with a null list shows
        // neither toast and is only logged below.
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // The first purchase whose SKU starts with the premium prefix wins and the loop
                // stops; an empty list or one with no matching SKU ends in the invalid transaction
                // toast.
                if (purchase.getSku().startsWith(Settings.SKU_PREMIUM_PREFIX)) {
                    purchased = true;

                    showPurchasedLayout();

                    Settings.getInstance().setPurchased(true);
                    break;
                }
            }
            if (!purchased) {
                Toast.makeText(this, "Invalid Transaction", Toast.LENGTH_SHORT).show();
            }
        } else if (responseCode == 7) {
            // Item already owned
            Toast.makeText(this, "Already Owned", Toast.LENGTH_SHORT).show();
        }


        // Logged for every callback with the raw response code, whichever branch above ran.
        FirebaseEventLogger.logLongEvent(this, "premium_purchase_attempt", responseCode);

    }


    public void rate(View view) {
        FirebaseEventLogger.logEvent(this, "promotion_rateus_clicked");
        FirebaseEventLogger.logItemEventLowerCase(this, "Promotion", "RatingClicked", null);
        LinkUtils.openPlayStore(this, getApplicationContext().getPackageName(), null, false);

    }

    /**
     * Shares the app link through a send intent.
     */
    public void share(View view) {

        FirebaseEventLogger.logEvent(this, "promotion_share_clicked");
        FirebaseEventLogger.logItemEventLowerCase(this, "Promotion", "ShareClicked", null);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the promotion message, a blank line, then the app link from Settings,
        // sent as plain text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources()
                .getString(R.string.feature_promotion_message)
                + "\n\n" + Settings.getInstance().getAppShareLink());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }


}
