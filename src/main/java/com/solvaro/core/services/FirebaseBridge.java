/*
 * Forwards analytics events and non-fatal errors from the game to Firebase. Each analytics method
 * takes Unity's current activity and silently drops the event when there is none. It then builds a
 * Bundle of parameters and logs it through the FirebaseAnalytics instance for that activity.
 * initialize sets up the default FirebaseApp explicitly. recordError needs no activity and
 * swallows any exception it raises.
 */
package com.solvaro.core.services;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Firebase bridge for iscool-core. Uses the Firebase SDK directly.
 */
public class FirebaseBridge {

    private static final String TAG = "IscoolFirebase";

    /**
     * Initialize Firebase explicitly with the current activity.
     * Returns true if Firebase was successfully initialized.
     */
    public static boolean initialize() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.e(TAG, "No current activity, cannot initialize Firebase.");
            return false;
        }
        // A null return is treated as failure and logged, and callers get false.
        FirebaseApp app = FirebaseApp.initializeApp(activity);
        if (app != null) {
            Log.i(TAG, "Firebase initialized: " + app.getName());
            return true;
        }
        Log.e(TAG, "FirebaseApp.initializeApp returned null.");
        return false;
    }

    public static void logAdImpression(
        String ad_platform,
        String ad_source,
        String ad_unit_name,
        String ad_format,
        double value,
        String currency
    ) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, ad_platform);
        params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad_source);
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad_unit_name);
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad_format);
        // value is a double so that fractional revenue such as 0.0125 is kept exactly as passed.
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        FirebaseAnalytics.getInstance(activity).logEvent(
            FirebaseAnalytics.Event.AD_IMPRESSION, params
        );
    }

    public static void logEvent(String eventName, String jsonParams) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        Bundle params = new Bundle();
        // Null, empty and "{}" strings skip parsing entirely, and the event is logged with an
        // empty Bundle.
        if (jsonParams != null && !jsonParams.equals("{}") && !jsonParams.isEmpty()) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value is stored as a string, because getString coerces non-string JSON
                    // values. For example, {"level":5} yields level="5", so numeric parameters
                    // reach Analytics as text.
                    params.putString(key, json.getString(key));
                }
            } catch (Exception e) {
                // Keys copied before the failure stay in the Bundle. If the constructor itself
                // throws, the Bundle stays empty. The event is logged in both cases.
                Log.w(TAG, "Failed to parse event params: " + e.getMessage());
            }
        }
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, params);
    }

    public static void logIapRevenue(
        String item_id,
        String currency,
        double price,
        String transaction_id,
        int quantity
    ) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putDouble(FirebaseAnalytics.Param.VALUE, price);
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id);
        // The int quantity is widened to long because the Bundle entry is written with putLong.
        params.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
        FirebaseAnalytics.getInstance(activity).logEvent(
            FirebaseAnalytics.Event.PURCHASE, params
        );
    }

    /**
     * Reports a non-fatal error to Firebase Crashlytics.
     */
    public static void recordError(String message) {
        try {
            // The message is wrapped in a fresh Exception, so the stack trace recorded is this
            // method's. A null message becomes "unknown error".
            FirebaseCrashlytics.getInstance().recordException(
                new Exception(message != null ? message : "unknown error")
            );
        } catch (Exception ignored) {
            // Never crash the caller
        }
    }
}
