/*
 * Chooses at most one promotion to show from a JSON list in Firebase Remote Config, runs the
 * action that promotion asks for, and logs each user interaction against its tracking id. One
 * process-wide instance is built on the application context and holds a private SharedPreferences
 * file where dismissed promotions are recorded. findPromotedItem skips any promotion that
 * markDismissed has recorded, so a dismissal lasts across sessions. The report* methods only log
 * events and change no state, so markDismissed is the only call that affects which item a later
 * findPromotedItem returns.
 */
package com.example.android.softkeyboard.promotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.Activities.PremiumfeaturesActivity;
import com.example.android.softkeyboard.Activities.ThemeSelect;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.Helpers.LinkUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PromotedItemManager
{
    /**
     * Created lazily by getInstance and then shared for the life of the process.
     */
    private static PromotedItemManager instance;
    /**
     * Keys are Promotion.toString() values and a true value means dismissed; isDismissed and
     * markDismissed must build the key the same way.
     */
    private SharedPreferences preferences;
    private Context context;
    private final PackageManager packageManager;

    private PromotedItemManager( Context context )
    {
        this.preferences = context.getSharedPreferences( "promoted_items", Context.MODE_PRIVATE );
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Asks for the package info with no flags and returns true when it is found; the
     * NameNotFoundException that getPackageInfo throws for an unknown package becomes false.
     */
    public static boolean isPackageInstalled( String packageName, PackageManager packageManager )
    {
        try
        {
            packageManager.getPackageInfo( packageName, 0 );
            return true;
        }catch( PackageManager.NameNotFoundException e )
        {
            return false;
        }
    }

    /**
     * synchronized so two threads calling at once cannot build two instances. The application
     * context is kept rather than the caller's, so a passed-in activity or service is not held by
     * the singleton; later calls ignore their context argument.
     */
    public static synchronized PromotedItemManager getInstance( Context context )
    {
        if( instance == null )
            instance = new PromotedItemManager( context.getApplicationContext() );
        return instance;
    }

    /**
     * An item counts as dismissed only if markDismissed stored true under the same toString() key;
     * an item whose toString result changes is treated as new.
     */
    private boolean isDismissed( Promotion item )
    {
        return preferences.getBoolean( item.toString(), false );
    }

    /**
     * Exactly one action runs, in priority order: a URL wins over a package name, which wins over
     * an activity name. An item with none of these does nothing.
     */
    public void handleAction( Promotion item )
    {
        if( item.getUrl() != null )
        {
            if( item.isCustomTab() )
                LinkUtils.openCustomTab( context, item.getUrl() );
            else
                LinkUtils.openUrl( context, item.getUrl() );
        }else if( item.hasPackageName() )
        {
            LinkUtils.openPlayStore( context, item.getPackageName(), item.getReferrer(), true );
        }
        else if( item.hasActivityName() )
        {
            Intent i;
            // Maps the activity key to a screen; any unknown key falls back to HomeActivity, the
            // same as "home".
            switch( item.getActivityName() )
            {
                case "home":
                    i = new Intent( context, HomeActivity.class );
                    break;
                case "premium":
                    i = new Intent( context, PremiumfeaturesActivity.class );
                    break;
                case "themes":
                    i = new Intent( context, ThemeSelect.class );
                    break;
                case "settings":
                    i = new Intent( context, HomeActivity.class );
                    // "settings" reuses HomeActivity and adds the extra referring_screen = 1,
                    // which is what separates it from a plain "home" launch.
                    i.putExtra( "referring_screen", 1 );
                    break;
                default:
                    i = new Intent( context, HomeActivity.class );
            }
            // NEW_TASK is needed because context is the application context, which has no task of
            // its own to start an activity in.
            context.startActivity( i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
        }
    }

    public void reportCloseClicked( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_close_clicked", item.getTrackingId() );
    }

    public void reportNoRetryClicked( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_noretry_clicked", item.getTrackingId() );
    }

    /**
     * Parses the remote-config JSON and returns the first item that passes every filter below, in
     * list order, after logging promoted_item_requested for it. Returns null when parsing fails or
     * no item passes.
     */
    public Promotion findPromotedItem( EditorInfo editorInfo )
    {
        Type listType = new TypeToken<ArrayList<Promotion>>()
        {
        }.getType();
        String json = FirebaseRemoteConfig.getInstance().getString( "promoted_items" );
        ArrayList<Promotion> promotionList = null;
        try
        {
            // A parse failure is recorded to Crashlytics and leaves promotionList null, so a bad
            // config shows nothing instead of crashing.
            promotionList = new Gson().fromJson( json, listType );
        }
        catch( Exception e )
        {
            FirebaseCrashlytics.getInstance().recordException( e );
            e.printStackTrace();
        }
        if( promotionList != null )
            for( int i = 0; i < promotionList.size(); i++ )
            {
                // The fixed value 670 is tested against the item's inclusive range: minVersion 600
                // with maxVersion 700 passes, and maxVersion 650 is skipped.
                int currentAppVersion = 670;
                Promotion currentItem = promotionList.get( i );
                if( currentAppVersion < currentItem.getMinVersion() || currentAppVersion > currentItem.getMaxVersion() )
                    continue;
                // When hasPurchased is true, only items flagged isShowToPremiumUsers are eligible.
                if( Settings.getInstance().hasPurchased() && !currentItem.isShowToPremiumUsers() )
                    continue;
                if( !currentItem.isValid() )
                    continue;
                if( this.isDismissed( currentItem ) )
                    continue;
                // An app promotion is skipped once its package is installed, so the store is never
                // opened for an app the user already has.
                if( currentItem.hasPackageName() && isPackageInstalled( currentItem.getPackageName(), packageManager ) )
                    continue;
                // The remaining three filters depend on the current editor field and on which
                // other packages are installed.
                if( !currentItem.matchesEditor( editorInfo ) )
                    continue;

                if( !currentItem.matchesInstalled( packageManager ) )
                    continue;

                if( currentItem.isBlockedByInstalled( packageManager ) )
                    continue;

                FirebaseEventLogger.logVariantEvent( context, "promoted_item_requested", currentItem.getTrackingId() );
                return currentItem;
            }

        return null;
    }

    public void reportIconClicked( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_icon_clicked", item.getTrackingId() );
    }

    public void reportImageFailed( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_image_failed", item.getTrackingId() );
    }

    public void reportImageLoaded( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_image_success", item.getTrackingId() );
    }

    public void reportNoClicked( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_no_clicked", item.getTrackingId() );
    }

    public void reportRetryClicked( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_retry_clicked", item.getTrackingId() );
    }

    public void reportShown( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_shown", item.getTrackingId() );
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences see the flag at once,
     * so the next findPromotedItem already skips the item.
     */
    public void markDismissed( Promotion item )
    {
        preferences.edit().putBoolean( item.toString(), true ).apply();
    }

    public void reportYesClicked( Promotion item )
    {
        FirebaseEventLogger.logVariantEvent( context, "promoted_item_yes_clicked", item.getTrackingId() );
    }
}
