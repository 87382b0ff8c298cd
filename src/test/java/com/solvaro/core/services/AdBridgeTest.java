/*
 * Drives AdBridge through Robolectric the way the game does and checks the exact sequence of
 * iscool_* native callbacks it produces, which UnityHost's shadows record as strings in
 * UnityHost.calls. Each test starts with a fresh activity and an initialised SDK, and the ad
 * network is set to fill at 1,250,000 micros in EUR and to grant 50 coins. run() makes one bridge
 * call and then drains the main looper, so every callback that call posts has arrived before
 * assertCalls compares the list and clears it. Formats are bytes: 0 is interstitial, 1 is rewarded
 * and 2 is banner. The last showAd argument puts the banner at the top (0) or the bottom (1).
 */
package com.solvaro.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.StandInAdNetwork;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * instrumentedPackages lets Robolectric apply the shadows to AdBridge and ConsentBridge
 * themselves, so their iscool_* natives reach UnityHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { UnityHost.ShadowAdBridge.class, UnityHost.ShadowConsentBridge.class },
        instrumentedPackages = "com.solvaro.core.services")
public class AdBridgeTest {
    private static final String UNIT = "ca-app-pub-0000000000000000/1000000000";
    // This is the unit the manifest's BANNER_AD_UNIT entry is expected to hold, as the first test
    // checks.
    private static final String BANNER_UNIT = "ca-app-pub-0000000000000000/3000000000";

    private Activity activity;

    @Before
    public void startSdk() throws Exception {
        activity = UnityHost.start();
        // These are set before initializeSdk so that every test begins with a network that fills
        // and reports known impression values.
        StandInAdNetwork.fill = true;
        StandInAdNetwork.valueMicros = 1_250_000;
        StandInAdNetwork.currencyCode = "EUR";
        StandInAdNetwork.precision = AdValue.PrecisionType.PRECISE;
        StandInAdNetwork.adSourceName = "Net";
        StandInAdNetwork.rewardType = "coins";
        StandInAdNetwork.rewardAmount = 50;
        StandInAdNetwork.viewerClicks = false;
        AdBridge.initializeSdk(false);
        // Waits for the ready callback, then clears the list so each test sees only the callbacks
        // it caused.
        UnityHost.await("iscool_on_ads_sdk_ready");
        UnityHost.calls.clear();
    }

    private static void run(Runnable call) {
        call.run();
        UnityHost.idle();
    }

    // Compares the whole list in order, so an extra, missing or reordered callback fails, then
    // clears it for the next step.
    private static void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), UnityHost.calls);
        UnityHost.calls.clear();
    }

    // Returns the AdView among the decor view's direct children, or null when the banner is
    // detached.
    private View banner() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof AdView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void readsTheDeviceAndTheManifest() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AdBridge.getAndroidId());
        assertEquals("3.5.1", AdBridge.getAppVersion());
        assertTrue(AdBridge.hasMetaKey("com.solvaro.core.services.IS_DEBUG"));
        assertEquals(false, AdBridge.hasMetaKey("missing.KEY"));
        assertEquals(BANNER_UNIT, AdBridge.readMetaString("com.solvaro.core.services.BANNER_AD_UNIT"));
        // A missing key reads as an empty string and as 0, not as null or an exception.
        assertEquals("", AdBridge.readMetaString("missing.KEY"));
        assertEquals(0, AdBridge.readMetaInt("missing.KEY"));
    }

    @Test
    public void answersWithoutAnActivity() {
        // With no current activity, every read falls back (empty id, 0.0.0, false, 0, empty
        // string) and every action reports a failure with the reason "no activity".
        UnityPlayer.currentActivity = null;
        assertEquals("", AdBridge.getAndroidId());
        assertEquals("0.0.0", AdBridge.getAppVersion());
        assertEquals(false, AdBridge.hasMetaKey("com.solvaro.core.services.IS_DEBUG"));
        assertEquals(0, AdBridge.readMetaInt("com.solvaro.core.services.IS_DEBUG"));
        assertEquals("", AdBridge.readMetaString("com.solvaro.core.services.BANNER_AD_UNIT"));
        run(() -> AdBridge.initializeSdk(false));
        run(() -> AdBridge.loadAd((byte) 0));
        run(() -> AdBridge.showAd((byte) 1, "shop", (byte) 0));
        assertCalls("iscool_on_ads_sdk_failed(no activity)",
            "iscool_on_ad_load_failed(0, no activity)",
            "iscool_on_ad_show_failed(1, shop, no activity)");
    }

    @Test
    public void testModeSwapsInTheDemoUnits() throws Exception {
        // Sets AD_TEST_MODE to 1 in the package meta-data before a second initializeSdk, so the
        // displayed callback carries the unit expected in test mode instead of UNIT.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
            .applicationInfo.metaData.putInt("com.solvaro.core.services.AD_TEST_MODE", 1);
        AdBridge.initializeSdk(false);
        UnityHost.await("iscool_on_ads_sdk_ready");
        run(() -> AdBridge.loadAd((byte) 0));
        // Drops the loaded callback so that index 0 is the displayed callback.
        UnityHost.calls.clear();
        run(() -> AdBridge.showAd((byte) 0, "lobby", (byte) 0));
        assertEquals("iscool_on_ad_displayed(0, ca-app-pub-3940256099942544/1033173712, )", UnityHost.calls.get(0));
    }

    @Test
    public void playsAnInterstitialThenIsNotReady() {
        // With viewerClicks on, a clicked callback appears between the impression and the close.
        StandInAdNetwork.viewerClicks = true;
        // Showing before any load fails with "not ready".
        run(() -> AdBridge.showAd((byte) 0, "lobby", (byte) 0));
        run(() -> AdBridge.loadAd((byte) 0));
        run(() -> AdBridge.showAd((byte) 0, "lobby", (byte) 0));
        // The interstitial is single-use: once it has closed, another show fails until a new load.
        run(() -> AdBridge.showAd((byte) 0, "level_end", (byte) 0));
        // The impression's first argument is 1 for every format, while displayed and closed carry
        // the format byte; the revenue 1.25 is 1,250,000 micros divided by 1,000,000.
        assertCalls("iscool_on_ad_show_failed(0, lobby, not ready)",
            "iscool_on_ad_loaded(0)",
            "iscool_on_ad_displayed(0, " + UNIT + ", )",
            "iscool_on_ad_impression(1, " + UNIT + ", interstitial, 1.25, PRECISE, lobby, Net, , , EUR)",
            "iscool_on_ad_clicked(0)",
            "iscool_on_ad_closed(0, lobby)",
            "iscool_on_ad_show_failed(0, level_end, not ready)");
    }

    @Test
    public void playsARewardedAdWithItsReward() {
        run(() -> AdBridge.loadAd((byte) 1));
        run(() -> AdBridge.showAd((byte) 1, "double_coins", (byte) 0));
        String unit = "ca-app-pub-0000000000000000/2000000000";
        // The reward arrives after the impression and before the close, carrying the placement,
        // the reward type and the amount.
        assertCalls("iscool_on_ad_loaded(1)",
            "iscool_on_ad_displayed(1, " + unit + ", )",
            "iscool_on_ad_impression(1, " + unit + ", rewarded, 1.25, PRECISE, double_coins, Net, , , EUR)",
            "iscool_on_ad_reward_earned(double_coins, coins, 50)",
            "iscool_on_ad_closed(1, double_coins)");
    }

    @Test
    public void reportsEachPrecisionAndMissingNamesAsEmpty() {
        // 2,500,000 micros gives 2.5, and a null currency, a null source name and a null placement
        // all come out as empty strings, for each PrecisionType name.
        StandInAdNetwork.valueMicros = 2_500_000;
        StandInAdNetwork.currencyCode = null;
        StandInAdNetwork.adSourceName = null;
        for (AdValue.PrecisionType precision : AdValue.PrecisionType.values()) {
            StandInAdNetwork.precision = precision;
            run(() -> AdBridge.loadAd((byte) 0));
            run(() -> AdBridge.showAd((byte) 0, null, (byte) 0));
            // Index 2 is the impression, because loaded and displayed come before it.
            assertEquals("iscool_on_ad_impression(1, " + UNIT + ", interstitial, 2.5, " + precision.name() + ", , , , , )",
                UnityHost.calls.get(2));
            UnityHost.calls.clear();
        }
    }

    @Test
    public void forwardsALoadFailure() {
        // With fill off, each load fails with "no fill for" followed by its unit, for rewarded and
        // banner alike.
        StandInAdNetwork.fill = false;
        run(() -> AdBridge.loadAd((byte) 1));
        run(() -> AdBridge.loadAd((byte) 2));
        assertCalls("iscool_on_ad_load_failed(1, no fill for ca-app-pub-0000000000000000/2000000000)",
            "iscool_on_ad_load_failed(2, no fill for " + BANNER_UNIT + ")");
    }

    @Test
    public void refusesAFullscreenShowWithoutWindowFocus() {
        // An activity that is only set up, with no visible() and no window focus, counts as not in
        // the foreground, so the loaded interstitial is refused.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        run(() -> AdBridge.loadAd((byte) 0));
        run(() -> AdBridge.showAd((byte) 0, "lobby", (byte) 0));
        assertCalls("iscool_on_ad_loaded(0)", "iscool_on_ad_show_failed(0, lobby, app not in foreground)");
    }

    @Test
    public void showsOnceALockedScreenIsDismissedAndFailsWhenCancelled() {
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is locked, showAd waits: only the loaded callback is recorded until
        // the lock is cleared and the looper runs.
        shadowOf(keyguard).setKeyguardLocked(true);
        run(() -> AdBridge.loadAd((byte) 0));
        run(() -> AdBridge.showAd((byte) 0, "lobby", (byte) 0));
        assertCalls("iscool_on_ad_loaded(0)");
        shadowOf(keyguard).setKeyguardLocked(false);
        UnityHost.idle();
        assertEquals("iscool_on_ad_displayed(0, " + UNIT + ", )", UnityHost.calls.get(0));
        UnityHost.calls.clear();

        shadowOf(keyguard).setKeyguardLocked(true);
        run(() -> AdBridge.loadAd((byte) 0));
        run(() -> AdBridge.showAd((byte) 0, "shop", (byte) 0));
        // Setting the lock again while the show waits ends the wait as cancelled, and the bridge
        // reports that as a show failure.
        shadowOf(keyguard).setKeyguardLocked(true);
        UnityHost.idle();
        assertCalls("iscool_on_ad_loaded(0)", "iscool_on_ad_show_failed(0, shop, keyguard dismiss cancelled)");
    }

    @Test
    public void showsHidesAndReattachesTheBanner() {
        // A banner show before any load fails with "not ready", just like a fullscreen show.
        run(() -> AdBridge.showAd((byte) 2, "menu", (byte) 0));
        run(() -> AdBridge.loadAd((byte) 2));
        run(() -> AdBridge.showAd((byte) 2, "menu", (byte) 0));
        assertCalls("iscool_on_ad_show_failed(2, menu, not ready)",
            "iscool_on_ad_loaded(2)",
            "iscool_on_ad_displayed(2, " + BANNER_UNIT + ", )",
            "iscool_on_ad_impression(1, " + BANNER_UNIT + ", banner, 1.25, PRECISE, menu, Net, , , EUR)");
        // Position 0 places the banner top-centred in the decor view.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
            ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner().getVisibility());

        // hideBanner detaches the view from the decor; it does not just make it invisible.
        run(AdBridge::hideBanner);
        assertNull(banner());

        // Showing again without another load reattaches the banner loaded earlier, this time at
        // the bottom.
        run(() -> AdBridge.showAd((byte) 2, "menu", (byte) 1));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void opensTheAdInspector() {
        run(AdBridge::showMediationDebugger);
        // The bridge's call is expected to leave this message under the MobileAds tag.
        assertEquals("Ad inspector opened", ShadowLog.getLogsForTag("MobileAds").get(0).msg);
    }
}
