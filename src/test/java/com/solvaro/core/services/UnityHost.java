/*
 * Plays Unity's part for the example and the tests, and no more: starts a resumed, visible activity
 * with window focus as UnityPlayer.currentActivity, and stands in for the game's native library by
 * receiving the bridges' iscool_* natives through Robolectric shadows, printing and keeping each.
 */
package com.solvaro.core.services;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class UnityHost {
    /**
     * Holds every native call in arrival order, formatted as name(arg, arg). It is a
     * synchronizedList, so code that iterates it, as await does, must hold its lock.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private UnityHost() {}

    /** Starts the game's activity; the bridges' loaded ads from an earlier start are dropped. */
    public static Activity start() throws Exception {
        // The bridge keeps its loaded ads in static fields that persist from one start to the
        // next, so they are nulled by reflection. These names must match AdBridge's fields, or
        // getDeclaredField throws.
        for (String name : new String[] { "sInterstitialAd", "sRewardedAd", "sBannerView" }) {
            Field field = AdBridge.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Setting up the activity, making it visible and giving it window focus lets it count as
        // in the foreground for fullscreen shows.
        Activity activity = Robolectric.buildActivity(Activity.class)
            .setup().visible().windowFocusChanged(true).get();
        // The manifest's normal permissions, granted at install on a device.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        // The bridges find the activity through this static field; a test may set it to null
        // afterwards to reach the no-activity paths.
        UnityPlayer.currentActivity = activity;
        calls.clear();
        return activity;
    }

    /** Runs the main looper until a native call starting with prefix has arrived, or 5 seconds. */
    public static void await(String prefix) throws InterruptedException {
        // 500 rounds of 10 ms make the 5 seconds; on timeout it returns without error and leaves
        // the failure to the caller's assertions.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Streaming a synchronizedList requires holding its lock, because another thread may
            // add a call meanwhile.
            synchronized (calls) {
                if (calls.stream().anyMatch(call -> call.startsWith(prefix))) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    public static void idle() {
        // Runs only the tasks due now on the main looper; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int receive(String name, Object... args) {
        // Each argument goes through String.valueOf, so null prints as null, a byte as its number
        // (0, 1, 2) and a double as Java prints it, such as 1.25.
        String call = name + "(" + Arrays.stream(args).map(String::valueOf)
            .collect(Collectors.joining(", ")) + ")";
        System.out.println("  native " + call);
        calls.add(call);
        // Returns 0 as the answer of every native.
        return 0;
    }

    @Implements(AdBridge.class)
    public static class ShadowAdBridge {
        @Implementation
        protected static int iscool_on_ads_sdk_ready() {
            return receive("iscool_on_ads_sdk_ready");
        }

        @Implementation
        protected static int iscool_on_ads_sdk_failed(String reason) {
            return receive("iscool_on_ads_sdk_failed", reason);
        }

        @Implementation
        protected static int iscool_on_ad_loaded(byte format) {
            return receive("iscool_on_ad_loaded", format);
        }

        @Implementation
        protected static int iscool_on_ad_load_failed(byte format, String reason) {
            return receive("iscool_on_ad_load_failed", format, reason);
        }

        @Implementation
        protected static int iscool_on_ad_displayed(byte format, String adUnit, String placement) {
            return receive("iscool_on_ad_displayed", format, adUnit, placement);
        }

        @Implementation
        protected static int iscool_on_ad_closed(byte format, String placement) {
            return receive("iscool_on_ad_closed", format, placement);
        }

        @Implementation
        protected static int iscool_on_ad_clicked(byte format) {
            return receive("iscool_on_ad_clicked", format);
        }

        @Implementation
        protected static int iscool_on_ad_show_failed(byte format, String placement, String reason) {
            return receive("iscool_on_ad_show_failed", format, placement, reason);
        }

        @Implementation
        protected static int iscool_on_ad_reward_earned(String placement, String rewardType, long amount) {
            return receive("iscool_on_ad_reward_earned", placement, rewardType, amount);
        }

        @Implementation
        protected static int iscool_on_ad_impression(byte mediationId, String adUnit, String format,
                double revenue, String precision, String placement, String networkName,
                String impressionId, String networkPlacement, String currencyCode) {
            // The argument order here fixes the field order that the tests expect in the
            // impression string.
            return receive("iscool_on_ad_impression", mediationId, adUnit, format, revenue, precision,
                placement, networkName, impressionId, networkPlacement, currencyCode);
        }
    }

    /**
     * Replaces ConsentBridge's two natives in the same way, passing the int result or status
     * through unchanged.
     */
    @Implements(ConsentBridge.class)
    public static class ShadowConsentBridge {
        @Implementation
        protected static int iscool_set_consent_result(int result) {
            return receive("iscool_set_consent_result", result);
        }

        @Implementation
        protected static int iscool_set_privacy_options_status(int status) {
            return receive("iscool_set_privacy_options_status", status);
        }
    }
}
