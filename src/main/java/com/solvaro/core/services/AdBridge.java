/*
 * Connects a Unity game to the Google Mobile Ads SDK: the game calls the public static methods,
 * and results come back through the native callbacks declared below. initializeSdk reads ad unit
 * IDs and flags from manifest meta-data, swaps in the demo units when test mode is set, and starts
 * SDK initialization on a worker thread that then reports ready or failed. loadAd and showAd post
 * their work to the main thread. Loaded interstitial and rewarded ads wait in static fields until
 * shown and are cleared on dismissal, while a single banner view is created at load and attached
 * to the window's decor view when shown. The placement for each format is kept in a shared array
 * so that later event callbacks can report it, and loads depend on initializeSdk having filled the
 * ad unit fields.
 */
package com.solvaro.core.services;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdSourceResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;
import com.unity3d.player.UnityPlayer;

/**
 * All state is static, so one interstitial, one rewarded ad and one banner view are shared by the
 * whole process.
 */
public class AdBridge {

    // IscoolAds:: Some constants
    private static final String TAG = "IscoolAds";

    /**
     * Banner anchor values passed as the position argument of showAd; any value other than
     * POSITION_TOP anchors the banner to the bottom.
     */
    private static final byte POSITION_TOP    = 0;
    private static final byte POSITION_BOTTOM = 1;

    /**
     * Format codes exchanged with native code; they also index sPlacements, so they must stay in
     * the range 0 to 2 to match that array's length.
     */
    private static final byte FORMAT_INTERSTITIAL = 0;
    private static final byte FORMAT_REWARDED     = 1;
    private static final byte FORMAT_BANNER       = 2;

    /**
     * Mediation id sent as the first argument of every impression report from
     * reportAdMobImpression.
     */
    private static final byte MEDIATION_ADMOB = 1;

    // IscoolAds:: AdMob demo ad units
    private static final String TEST_INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_REWARDED_AD_UNIT     = "ca-app-pub-3940256099942544/5224354917";
    private static final String TEST_BANNER_AD_UNIT       = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Unit IDs and flags filled only by initializeSdk from manifest meta-data; they stay null or
     * false until then, which is why the displayed and paid callbacks map a null unit ID to an
     * empty string.
     */
    private static String   sInterstitialAdUnit;
    private static String   sRewardedAdUnit;
    private static String   sBannerAdUnit;
    private static boolean  sIsDebug;
    private static boolean  sTestMode;

    /**
     * Last placement per format, indexed by format code; it is written when a show is requested
     * and read later by the closed, reward, failure and paid callbacks, so each report carries the
     * most recent placement for that format.
     */
    private static final String[] sPlacements = { "", "", "" };

    /**
     * A non-null ad here means a loaded ad that has not been shown yet; load callbacks set it and
     * dismissal clears it.
     */
    private static InterstitialAd sInterstitialAd;
    private static RewardedAd     sRewardedAd;
    /**
     * The one reusable banner view, created on the first banner load and kept across hide and
     * show.
     */
    private static AdView         sBannerView;

    // IscoolAds:: Banner position (0=top, 1=bottom), default to bottom
    private static byte sBannerPosition = POSITION_BOTTOM;

    /**
     * Handler on the main looper; view changes and ad loads and shows are posted here so that
     * calls arriving on the Unity thread never touch views off the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    // IscoolAds:: Native functions
    private static native int iscool_on_ads_sdk_ready();

    /**
     * Native callbacks; their int return values are ignored at every call site in this class.
     */
    private static native int iscool_on_ads_sdk_failed(String reason);

    private static native int iscool_on_ad_loaded(byte format);

    private static native int iscool_on_ad_load_failed(byte format, String reason);

    private static native int iscool_on_ad_displayed(byte format, String adUnit, String placement);

    private static native int iscool_on_ad_closed(byte format, String placement);

    private static native int iscool_on_ad_clicked(byte format);

    private static native int iscool_on_ad_show_failed(byte format, String placement, String reason);

    private static native int iscool_on_ad_reward_earned(String placement, String rewardType, long amount);

    /**
     * Revenue report; reportAdMobImpression passes revenue in whole currency units and precision
     * as a string name, and always sends the impression id and network placement as empty strings.
     */
    private static native int iscool_on_ad_impression(
        byte   mediationId,
        String adUnit,
        String format,
        double revenue,
        String precision,
        String placement,
        String networkName,
        String impressionId,
        String networkPlacement,
        String currencyCode);

    // IscoolAds:: Get Android ID
    public static String getAndroidId()
    {
        // Reads ANDROID_ID through the current Unity activity; any exception, including one caused
        // by a null activity, yields an empty string.
        try
        {
            return Settings.Secure.getString(
                UnityPlayer.currentActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    // IscoolAds:: Get app version from PackageManager
    public static String getAppVersion()
    {
        // Returned unchanged when the package lookup throws or when versionName is null.
        String version = "0.0.0";

        try
        {
            PackageInfo pInfo = UnityPlayer.currentActivity
                .getPackageManager()
                .getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);

            if (pInfo.versionName != null)
            {
                version = pInfo.versionName;
            }
        }
        catch (Exception e)
        {
            // IscoolAds:: Return default version if package info not found
        }

        return version;
    }

    // IscoolAds:: Check if a meta-data key exists (for optional config)
    public static boolean hasMetaKey(String key)
    {
        try
        {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            // The result is true only when the meta-data bundle exists and contains the key,
            // whatever the value's type; a failed lookup returns false.
            ApplicationInfo ai = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            // IscoolAds:: Key exists in metadata if it's not null
            return ai.metaData != null && ai.metaData.containsKey(key);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    // IscoolAds:: Hide banner
    public static void hideBanner()
    {
        if (sIsDebug) Log.d(TAG, "Hiding banner");
        // Removal runs on the main thread, and the view object stays in sBannerView, so a later
        // banner showAd can re-attach it without loading again.
        sMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (sBannerView != null)
                {
                    sBannerView.setVisibility(View.GONE);
                    // IscoolAds:: Remove from parent
                    ViewGroup parent = (ViewGroup) sBannerView.getParent();
                    if (parent != null)
                    {
                        // The view is detached rather than only hidden, so showBanner always adds
                        // a view that has no parent.
                        parent.removeView(sBannerView);
                    }
                }
            }
        });
    }

    // IscoolAds:: Initialize AdMob SDK
    public static void initializeSdk(boolean isDebug)
    {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
        {
            // With no activity the failure is reported at once, before any meta-data is read.
            iscool_on_ads_sdk_failed("no activity");
            return;
        }

        String admobAppId = "";

        try
        {
            Bundle meta = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                .metaData;

            if (meta != null)
            {
                // Missing keys default to empty strings and 0; a null bundle leaves the fields as
                // they were, which is null or false on the first call.
                sInterstitialAdUnit = meta.getString("com.solvaro.core.services.INTERSTITIAL_AD_UNIT", "");
                sRewardedAdUnit     = meta.getString("com.solvaro.core.services.REWARDED_AD_UNIT", "");
                sBannerAdUnit       = meta.getString("com.solvaro.core.services.BANNER_AD_UNIT", "");
                admobAppId          = meta.getString("com.google.android.gms.ads.APPLICATION_ID", "");
                // Debug logging and test mode are switched by int meta-data values, where any
                // nonzero value means on.
                sIsDebug            = meta.getInt("com.solvaro.core.services.IS_DEBUG", 0) != 0;
                sTestMode           = meta.getInt("com.solvaro.core.services.AD_TEST_MODE", 0) != 0;
            }

            // IscoolAds:: Override with AdMob demo ad units when test mode is ON
            if (sTestMode)
            {
                // Because these assignments come after the manifest read, test mode replaces all
                // three manifest unit IDs with the demo constants.
                sInterstitialAdUnit = TEST_INTERSTITIAL_AD_UNIT;
                sRewardedAdUnit     = TEST_REWARDED_AD_UNIT;
                sBannerAdUnit       = TEST_BANNER_AD_UNIT;
                Log.i(TAG, "AdMob test mode ON — using demo ad units");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Only a package-not-found error is caught here; it is reported to native code and the
            // SDK is never started.
            iscool_on_ads_sdk_failed("manifest meta-data not found: " + e.getMessage());
            return;
        }

        if (sIsDebug) Log.d(TAG, "Initializing AdMob SDK (debug mode)");

        final String appId = admobAppId;
        // Initialization runs on a new background thread; the completion lambda reports ready, and
        // an exception thrown while starting reports failed with its message.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The app ID comes from the APPLICATION_ID meta-data key, or is empty when
                    // that key is absent.
                    InitializationConfig config = new InitializationConfig.Builder(appId).build();
                    MobileAds.initialize(activity, config, status ->
                    {
                        if (sIsDebug) Log.d(TAG, "AdMob SDK initialized");
                        iscool_on_ads_sdk_ready();
                    });
                }
                catch (Exception e)
                {
                    Log.e(TAG, "AdMob SDK init failed: " + e.getMessage());
                    iscool_on_ads_sdk_failed(e.getMessage());
                }
            }
        }).start();
    }

    // IscoolAds:: Load ad (dispatches to format-specific loader)
    public static void loadAd(final byte format)
    {
        if (sIsDebug) Log.d(TAG, "Loading ad (format=" + format + ")");

        final Activity activity = UnityPlayer.currentActivity;
        // The activity is captured on the caller's thread; if it is null the load fails at once
        // and nothing is posted.
        if (activity == null)
        {
            iscool_on_ad_load_failed(format, "no activity");
            return;
        }

        sMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A format value outside the three codes matches no case, so nothing loads and no
                // callback fires.
                switch (format)
                {
                    case FORMAT_INTERSTITIAL:
                        loadInterstitial(activity);
                        break;
                    case FORMAT_REWARDED:
                        loadRewarded(activity);
                        break;
                    case FORMAT_BANNER:
                        loadBanner(activity);
                        break;
                }
            }
        });
    }

    // IscoolAds:: Load banner
    private static void loadBanner(final Activity activity)
    {
        // The view is created only once and reused; it stays GONE until showBanner attaches it.
        if (sBannerView == null)
        {
            sBannerView = new AdView(activity);
            sBannerView.setVisibility(View.GONE);
        }

        AdSize adSize;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixel width divided by density gives the width in dp, e.g. 1080 px at density 2.625
        // gives 411 dp, which sizes the adaptive banner request.
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

        BannerAdRequest request = new BannerAdRequest.Builder(sBannerAdUnit, adSize).build();

        sBannerView.loadAd(request, new AdLoadCallback<BannerAd>()
        {
            @Override
            public void onAdLoaded(BannerAd ad)
            {
                if (sIsDebug) Log.d(TAG, "Banner loaded");

                // Event callbacks are attached to the loaded BannerAd, so impressions, clicks and
                // paid events from this banner reach native code.
                ad.setAdEventCallback(new BannerAdEventCallback()
                {
                    @Override
                    public void onAdImpression()
                    {
                        // For banners, displayed is reported on impression rather than on load,
                        // and always with an empty placement.
                        iscool_on_ad_displayed(FORMAT_BANNER, sBannerAdUnit != null ? sBannerAdUnit : "", "");
                    }

                    @Override
                    public void onAdClicked()
                    {
                        iscool_on_ad_clicked(FORMAT_BANNER);
                    }

                    @Override
                    public void onAdPaid(AdValue adValue)
                    {
                        // The placement comes from sPlacements, which holds the placement of the
                        // most recent banner showAd.
                        reportAdMobImpression(sBannerAdUnit, "banner", sPlacements[FORMAT_BANNER], ad.getResponseInfo(), adValue);
                    }
                });

                iscool_on_ad_loaded(FORMAT_BANNER);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                Log.e(TAG, "Banner load failed: " + error.getMessage());
                iscool_on_ad_load_failed(FORMAT_BANNER, error.getMessage());
            }
        });
    }

    // IscoolAds:: Load interstitial
    private static void loadInterstitial(final Activity activity)
    {
        // The loaded ad is stored for showFullscreenAd and replaces any earlier interstitial that
        // was never shown.
        AdRequest request = new AdRequest.Builder(sInterstitialAdUnit).build();
        InterstitialAd.load(request, new AdLoadCallback<InterstitialAd>()
        {
            @Override
            public void onAdLoaded(InterstitialAd ad)
            {
                if (sIsDebug) Log.d(TAG, "Interstitial loaded");
                sInterstitialAd = ad;
                iscool_on_ad_loaded(FORMAT_INTERSTITIAL);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                Log.e(TAG, "Interstitial load failed: " + error.getMessage());
                iscool_on_ad_load_failed(FORMAT_INTERSTITIAL, error.getMessage());
            }
        });
    }

    // IscoolAds:: Load rewarded
    private static void loadRewarded(final Activity activity)
    {
        // Works like loadInterstitial: a successful load stores the ad in sRewardedAd and replaces
        // any unshown one.
        AdRequest request = new AdRequest.Builder(sRewardedAdUnit).build();
        RewardedAd.load(request, new AdLoadCallback<RewardedAd>()
        {
            @Override
            public void onAdLoaded(RewardedAd ad)
            {
                if (sIsDebug) Log.d(TAG, "Rewarded loaded");
                sRewardedAd = ad;
                iscool_on_ad_loaded(FORMAT_REWARDED);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                Log.e(TAG, "Rewarded load failed: " + error.getMessage());
                iscool_on_ad_load_failed(FORMAT_REWARDED, error.getMessage());
            }
        });
    }

    // IscoolAds:: Read int from manifest meta-data key
    public static int readMetaInt(String key)
    {
        try
        {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing bundle, a missing key and a failed lookup all return 0.
            return ai.metaData == null ? 0 : ai.metaData.getInt(key, 0);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    // IscoolAds:: Read string from manifest meta-data key
    public static String readMetaString(String key)
    {
        try
        {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            // getString gives null for a missing key or a non-string value, and that null is
            // mapped to an empty string.
            String value = ai.metaData == null ? null : ai.metaData.getString(key);
            return value != null ? value : "";
        }
        catch (Exception e)
        {
            return "";
        }
    }

    // IscoolAds:: Report AdMob paid event (ad revenue tracking)
    // Converts micro-currency to decimal and maps precision type for reporting
    private static void reportAdMobImpression(
        String adUnit,
        String format,
        String placement,
        ResponseInfo responseInfo,
        AdValue adValue)
    {
        // Converts micros to currency units, e.g. 1,250,000 micros becomes 1.25.
        double revenue = adValue.getValueMicros() / 1_000_000.0;

        String precision;
        // Known precision types map to fixed names, and any other value is reported as UNKNOWN.
        switch (adValue.getPrecisionType())
        {
            case ESTIMATED:
                precision = "ESTIMATED";
                break;
            case PUBLISHER_PROVIDED:
                precision = "PUBLISHER_PROVIDED";
                break;
            case PRECISE:
                precision = "PRECISE";
                break;
            default:
                precision = "UNKNOWN";
                break;
        }

        // IscoolAds:: Get network name from response info
        String networkName = "";
        // The network name is the loaded ad source's name when the response info provides one;
        // otherwise it stays empty.
        if (responseInfo != null)
        {
            AdSourceResponseInfo loadedSourceInfo =
                responseInfo.getLoadedAdSourceResponseInfo();
            if (loadedSourceInfo != null && loadedSourceInfo.getName() != null)
            {
                networkName = loadedSourceInfo.getName();
            }
        }

        // A null ad unit or currency code is sent as an empty string.
        iscool_on_ad_impression(
            MEDIATION_ADMOB,
            adUnit       != null ? adUnit       : "",
            format,
            revenue,
            precision,
            placement,
            networkName,
            "",
            "",
            adValue.getCurrencyCode() != null ? adValue.getCurrencyCode() : "");
    }

    // IscoolAds:: Show ad (dispatches to format-specific display)
    public static void showAd(final byte format, final String placement, final byte position)
    {
        if (sIsDebug) Log.d(TAG, "Showing ad (format=" + format + ", placement=" + placement + ", position=" + position + ")");

        // All show logic, including the activity lookup, runs on the main thread, and each failure
        // goes to iscool_on_ad_show_failed with the caller's placement.
        sMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Activity activity = UnityPlayer.currentActivity;
                if (activity == null)
                {
                    iscool_on_ad_show_failed(format, placement, "no activity");
                    return;
                }

                // IscoolAds:: Check if device is locked / app not in foreground
                if (format != FORMAT_BANNER)
                {
                    // Only fullscreen formats are checked for a locked screen and window focus;
                    // banners skip both checks.
                    KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                    if (km != null && km.isKeyguardLocked())
                    {
                        if (sIsDebug) Log.d(TAG, "Device locked, requesting keyguard dismiss");

                        // IscoolAds:: Dismiss keyguard on API 26+ before showing fullscreen ads
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            // On API 26 and later the system is asked to dismiss the keyguard;
                            // only on success is the show posted again, going straight to
                            // showFullscreenAd without the focus check, while an error or a cancel
                            // reports a show failure.
                            km.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback()
                            {
                                @Override
                                public void onDismissSucceeded()
                                {
                                    sMainHandler.post(() ->
                                    {
                                        showFullscreenAd(format, placement, activity);
                                    });
                                }

                                @Override
                                public void onDismissError()
                                {
                                    iscool_on_ad_show_failed(format, placement, "keyguard dismiss error");
                                }

                                @Override
                                public void onDismissCancelled()
                                {
                                    iscool_on_ad_show_failed(format, placement, "keyguard dismiss cancelled");
                                }
                            });
                            // Returning here means nothing is shown while the dismiss request is
                            // still pending.
                            return;
                        }
                        else
                        {
                            // IscoolAds:: Pre-API 26 fallback, just fail
                            iscool_on_ad_show_failed(format, placement, "device locked");
                            return;
                        }
                    }

                    // IscoolAds:: Check if app has window focus
                    if (!activity.hasWindowFocus())
                    {
                        // An unlocked screen without window focus also fails, because the activity
                        // is not in front.
                        iscool_on_ad_show_failed(format, placement, "app not in foreground");
                        return;
                    }
                }

                // IscoolAds:: Store placement and delegate
                sPlacements[format] = placement != null ? placement : "";

                // The placement is stored before dispatch, and a null placement becomes an empty
                // string.
                if (format == FORMAT_BANNER)
                {
                    // IscoolAds:: Store position and show banner
                    sBannerPosition = position;
                    // The position is saved before showBanner runs because showBanner reads
                    // sBannerPosition for gravity and margins.
                    showBanner(activity);
                }
                else
                {
                    showFullscreenAd(format, placement, activity);
                }
            }
        });
    }

    // IscoolAds:: Show banner
    private static void showBanner(final Activity activity)
    {
        // sBannerView stays null until a banner loadAd has run on the main thread, so a show before
        // any banner load fails with not ready.
        if (sBannerView == null)
        {
            iscool_on_ad_show_failed(FORMAT_BANNER, sPlacements[FORMAT_BANNER], "not ready");
            return;
        }

        // IscoolAds:: If already in hierarchy, remove first
        if (sBannerView.getParent() != null)
        {
            ((ViewGroup) sBannerView.getParent()).removeView(sBannerView);
        }

        // IscoolAds:: Create adaptive size based on screen width
        AdSize adSize;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        // The same adaptive size as in loadBanner is computed again here, so the container height
        // matches the current width.
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

        // IscoolAds:: Convert dp height to pixels
        // Converts the dp height to pixels, truncating, e.g. 50 dp at density 2.625 gives 131 px.
        int heightPx = (int) (adSize.getHeight() * metrics.density);

        // IscoolAds:: Set Layout gravity: top or bottom + center horizontally
        int gravity = Gravity.CENTER_HORIZONTAL;
        // Any position other than 0 is treated as bottom.
        if (sBannerPosition == POSITION_TOP)
        {
            gravity |= Gravity.TOP;
        }
        else
        {
            gravity |= Gravity.BOTTOM;
        }

        // IscoolAds:: Setup layout params
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, heightPx, gravity);

        // IscoolAds:: Add edge-to-edge margins for notches/status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // On API 30 and later, the margin on the anchored edge equals the system bar and
            // display cutout inset, keeping the banner clear of those bars; if the insets are not
            // available yet, no margin is added.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null)
            {
                Insets safeInsets = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                if (sBannerPosition == POSITION_TOP)
                {
                    layoutParams.topMargin = safeInsets.top;
                }
                else
                {
                    layoutParams.bottomMargin = safeInsets.bottom;
                }
            }
        }

        // IscoolAds:: Add to activity decor view
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view is a FrameLayout, so the FrameLayout params, gravity included, position
        // the banner over the whole window.
        decorView.addView(sBannerView, layoutParams);
        sBannerView.setVisibility(View.VISIBLE);
    }

    // IscoolAds:: Show fullscreen ad
    private static void showFullscreenAd(byte format, String placement, Activity activity)
    {
        // The placement is stored again because the keyguard success path reaches this method
        // without going through the store in showAd.
        sPlacements[format] = placement != null ? placement : "";

        switch (format)
        {
            case FORMAT_INTERSTITIAL:
                if (sInterstitialAd == null)
                {
                    iscool_on_ad_show_failed(format, placement, "not ready");
                    return;
                }
                // The final copy lets the paid callback read this ad's response info even after
                // sInterstitialAd is cleared on dismissal.
                final InterstitialAd interstitialAd = sInterstitialAd;
                sInterstitialAd.setAdEventCallback(new InterstitialAdEventCallback()
                {
                    @Override
                    public void onAdShowedFullScreenContent()
                    {
                        iscool_on_ad_displayed(FORMAT_INTERSTITIAL, sInterstitialAdUnit != null ? sInterstitialAdUnit : "", "");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(FullScreenContentError error)
                    {
                        Log.e(TAG, "Interstitial show failed: " + error);
                        // A show failure does not clear sInterstitialAd, so the same loaded ad
                        // remains the one offered for the next show.
                        iscool_on_ad_show_failed(FORMAT_INTERSTITIAL, sPlacements[FORMAT_INTERSTITIAL], error.toString());
                    }

                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        if (sIsDebug) Log.d(TAG, "Interstitial closed");
                        // The field is cleared on dismissal, so the next show fails with not ready
                        // until a new load completes; no reload starts here.
                        sInterstitialAd = null;
                        iscool_on_ad_closed(FORMAT_INTERSTITIAL, sPlacements[FORMAT_INTERSTITIAL]);
                    }

                    @Override
                    public void onAdPaid(AdValue adValue)
                    {
                        reportAdMobImpression(sInterstitialAdUnit, "interstitial", sPlacements[FORMAT_INTERSTITIAL], interstitialAd.getResponseInfo(), adValue);
                    }

                    @Override
                    public void onAdClicked()
                    {
                        iscool_on_ad_clicked(FORMAT_INTERSTITIAL);
                    }
                });
                sInterstitialAd.show(activity);
                break;

            case FORMAT_REWARDED:
                if (sRewardedAd == null)
                {
                    iscool_on_ad_show_failed(format, placement, "not ready");
                    return;
                }
                // The final copy keeps this ad's response info available to the paid callback
                // after sRewardedAd is cleared.
                final RewardedAd rewardedAd = sRewardedAd;
                sRewardedAd.setAdEventCallback(new RewardedAdEventCallback()
                {
                    @Override
                    public void onAdShowedFullScreenContent()
                    {
                        iscool_on_ad_displayed(FORMAT_REWARDED, sRewardedAdUnit != null ? sRewardedAdUnit : "", "");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(FullScreenContentError error)
                    {
                        Log.e(TAG, "Rewarded show failed: " + error);
                        iscool_on_ad_show_failed(FORMAT_REWARDED, sPlacements[FORMAT_REWARDED], error.toString());
                    }

                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        if (sIsDebug) Log.d(TAG, "Rewarded closed");
                        // The field is cleared on dismissal, so a new rewarded load must finish
                        // before the next show can succeed.
                        sRewardedAd = null;
                        iscool_on_ad_closed(FORMAT_REWARDED, sPlacements[FORMAT_REWARDED]);
                    }

                    @Override
                    public void onAdPaid(AdValue adValue)
                    {
                        reportAdMobImpression(sRewardedAdUnit, "rewarded", sPlacements[FORMAT_REWARDED], rewardedAd.getResponseInfo(), adValue);
                    }

                    @Override
                    public void onAdClicked()
                    {
                        iscool_on_ad_clicked(FORMAT_REWARDED);
                    }
                });
                // The reward listener fires separately from the closed callback and reports the
                // reward type and amount with the stored rewarded placement.
                sRewardedAd.show(activity, new OnUserEarnedRewardListener()
                {
                    @Override
                    public void onUserEarnedReward(RewardItem reward)
                    {
                        if (sIsDebug) Log.d(TAG, "Reward earned: " + reward.getType() + " x" + reward.getAmount());
                        iscool_on_ad_reward_earned(sPlacements[FORMAT_REWARDED], reward.getType(), reward.getAmount());
                    }
                });
                break;
        }
    }

    // IscoolAds:: Open AdMob ad inspector
    public static void showMediationDebugger()
    {
        sMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The ad inspector opens on the main thread, and any error it returns is
                // discarded.
                MobileAds.openAdInspector(error -> {});
            }
        });
    }
}
