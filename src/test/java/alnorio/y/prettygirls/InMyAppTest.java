/*
 * Robolectric tests of InMyApp, the purchase screen, with the billing service bound in-process.
 * open makes the bind intent resolve and maps its component to a given binder, so the activity
 * talks either to play's binder or to an inline IInAppBillingService.Stub. It then idles the
 * looper so the connection is made before any click. Tests click the buy and update buttons, pass
 * purchase results to onActivityResult, and check the "upgrade" value in default shared
 * preferences, the toast text, and whether a purchase intent sender was started.
 */
package alnorio.y.prettygirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceStandIn;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InMyAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Built but never bound by the activity directly: its onBind binder is handed to open, and
     * recordPurchase on it makes a purchase exist.
     */
    private final InAppBillingServiceStandIn play = Robolectric.buildService(InAppBillingServiceStandIn.class).create().get();

    /** Does the host's part: Play's billing service is found and bound, then the screen opens. */
    private InMyApp open(IBinder billing) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo found = new ResolveInfo();
        found.serviceInfo = new ServiceInfo();
        found.serviceInfo.packageName = "com.android.vending";
        found.serviceInfo.name = InAppBillingServiceStandIn.class.getName();
        // Both registrations are needed: the first lets the bind intent resolve to this component,
        // and the second supplies the binder that bindService delivers for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, found);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name), billing);
        InMyApp activity = Robolectric.setupActivity(InMyApp.class);
        // Lets the service connection callback, which runs on the main looper, complete before the
        // test clicks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Builds the extras of a finished purchase: response code 0 and purchase data whose JSON holds
     * only productId, e.g. {"productId":"upgrade"}.
     */
    private static Intent purchaseResult(String productId) {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
    }

    @Test
    public void buyWhileUnpaidStartsThePurchaseAndItsResultUpgrades() {
        InMyApp activity = open(play.onBind(null));
        activity.findViewById(R.id.P_Button01).performClick();
        // The same request code is passed back to onActivityResult below, as the activity expects
        // for its purchase flow.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertFalse(prefs.contains("upgrade"));

        // A cancelled result, and an OK result for another product, must both leave the preference
        // unset; only an OK result naming upgrade sets it to 1 and shows the toast.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, purchaseResult("upgrade"));
        activity.onActivityResult(1001, Activity.RESULT_OK, purchaseResult("other"));
        assertFalse(prefs.contains("upgrade"));
        activity.onActivityResult(1001, Activity.RESULT_OK, purchaseResult("upgrade"));
        assertEquals(1, prefs.getInt("upgrade", 0));
        assertEquals("アップグレードしました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAndBuyUpgradeOnlyAfterAPurchase() throws Exception {
        InMyApp activity = open(play.onBind(null));
        activity.findViewById(R.id.P_Button02).performClick();
        // With no purchase recorded, update only shows a toast.
        assertEquals("アップグレードされていません", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("upgrade"));

        // Once the service reports the purchase, update stores upgrade as 1.
        play.recordPurchase(app.getPackageName(), "upgrade");
        activity.findViewById(R.id.P_Button02).performClick();
        assertEquals(1, prefs.getInt("upgrade", 0));

        // Resetting to 0 shows that buy checks owned purchases first: it upgrades without starting
        // a purchase intent.
        prefs.edit().putInt("upgrade", 0).commit();
        activity.findViewById(R.id.P_Button01).performClick();
        assertEquals(1, prefs.getInt("upgrade", 0));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void buyWhenTheDetailsFailShowsTheCodePlusSeven() {
        // getPurchases answers with an empty list, so buy goes on to getSkuDetails, which answers
        // code 2; the toast then shows 9, the code plus seven.
        final Bundle noPurchases = new Bundle();
        noPurchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        final Bundle unavailable = new Bundle();
        unavailable.putInt("RESPONSE_CODE", 2);
        InMyApp activity = open(new IInAppBillingService.Stub() {
            public Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) { return unavailable; }
            // Never reached, since the test asserts that no intent sender is started.
            public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) { return null; }
            public Bundle getPurchases(int version, String pkg, String type, String token) { return noPurchases; }
        });
        activity.findViewById(R.id.P_Button01).performClick();
        assertEquals("アップグレードできません(9)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }
}
