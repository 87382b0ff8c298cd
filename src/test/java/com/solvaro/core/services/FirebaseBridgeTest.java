/*
 * Tests FirebaseBridge in two ways. End to end, it waits for Crashlytics to write the logged event
 * and the recorded error into the app's files. With ShadowFirebaseAnalytics,
 * FirebaseAnalytics.logEvent is replaced so the exact event names and Bundles can be read back.
 * The shadow's lists are static and are cleared before each test, and the analytics package is
 * instrumented only in the tests that install the shadow.
 */
package com.solvaro.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvaro.core.services")
public class FirebaseBridgeTest {
    private Activity activity;

    /** Keeps what the bridge hands to Firebase Analytics, in the tests that shadow it. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * These are static because Robolectric runs the shadow on each analytics instance, and
         * they are cleared in startGame.
         */
        static final List<String> names = new ArrayList<>();
        static final List<Bundle> params = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle bundle) {
            names.add(name);
            params.add(bundle);
        }
    }

    @Before
    public void startGame() throws Exception {
        activity = UnityHost.start();
        ShadowFirebaseAnalytics.names.clear();
        ShadowFirebaseAnalytics.params.clear();
    }

    /** Waits for Crashlytics' disk worker until its persisted files hold text. */
    private boolean persisted(String text) throws Exception {
        // Runs up to 200 rounds 50 ms apart (about 10 seconds), each draining the main looper and
        // scanning every regular file under the files directory.
        for (int i = 0; i < 200; i++) {
            UnityHost.idle();
            try (Stream<Path> files = Files.walk(activity.getFilesDir().toPath())) {
                if (files.filter(Files::isRegularFile).anyMatch(file -> read(file).contains(text))) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static String read(Path file) {
        try {
            // ISO-8859-1 maps each byte to one char, so binary files read without decoding errors
            // and any ASCII text inside them stays searchable.
            return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            // A file that cannot be read counts as not matching instead of failing the walk.
            return "";
        }
    }

    @Test
    public void startsFirebaseLogsAnEventAndRecordsAnError() throws Exception {
        assertTrue(FirebaseBridge.initialize());
        assertEquals(FirebaseApp.DEFAULT_APP_NAME, FirebaseApp.getInstance().getName());
        FirebaseBridge.logEvent("level_complete", "{\"level\":5}");
        // The numeric level 5 is expected as the string "5", with an _o parameter of app alongside
        // it.
        assertTrue(persisted("{\"name\":\"level_complete\",\"parameters\":{\"_o\":\"app\",\"level\":\"5\"}}"));
        // A null message is recorded with the reason "unknown error".
        FirebaseBridge.recordError(null);
        assertTrue(persisted("\"reason\":\"unknown error\""));
    }

    @Test
    @Config(shadows = ShadowFirebaseAnalytics.class,
            instrumentedPackages = { "com.solvaro.core.services", "com.google.firebase.analytics" })
    public void buildsEachEventsParameters() {
        FirebaseBridge.logAdImpression("admob", "Net", "unit", "banner", 0.0125, "EUR");
        FirebaseBridge.logIapRevenue("gems", "USD", 4.99, "T1", 2);
        FirebaseBridge.logEvent("level", "{\"level\":5,\"mode\":\"hard\"}");
        // Null, empty, {} and malformed JSON each still log the event, with an empty Bundle, as
        // checked below.
        for (String params : new String[] { null, "", "{}", "{oops" }) {
            FirebaseBridge.logEvent("plain", params);
        }
        List<String> names = ShadowFirebaseAnalytics.names;
        List<Bundle> params = ShadowFirebaseAnalytics.params;
        assertEquals(Arrays.asList(FirebaseAnalytics.Event.AD_IMPRESSION, FirebaseAnalytics.Event.PURCHASE,
            "level", "plain", "plain", "plain", "plain"), names);
        assertEquals("admob", params.get(0).getString(FirebaseAnalytics.Param.AD_PLATFORM));
        assertEquals("Net", params.get(0).getString(FirebaseAnalytics.Param.AD_SOURCE));
        assertEquals("unit", params.get(0).getString(FirebaseAnalytics.Param.AD_UNIT_NAME));
        assertEquals("banner", params.get(0).getString(FirebaseAnalytics.Param.AD_FORMAT));
        assertEquals(0.0125, params.get(0).getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals("EUR", params.get(0).getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals("gems", params.get(1).getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("USD", params.get(1).getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals(4.99, params.get(1).getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals("T1", params.get(1).getString(FirebaseAnalytics.Param.TRANSACTION_ID));
        // The quantity is stored as a long, so it is compared with 2L.
        assertEquals(2L, params.get(1).get(FirebaseAnalytics.Param.QUANTITY));
        // JSON numbers arrive in the Bundle as strings.
        assertEquals("5", params.get(2).get("level"));
        assertEquals("hard", params.get(2).get("mode"));
        for (int i = 3; i < 7; i++) {
            assertTrue(params.get(i).isEmpty());
        }
    }

    @Test
    @Config(shadows = ShadowFirebaseAnalytics.class,
            instrumentedPackages = { "com.solvaro.core.services", "com.google.firebase.analytics" })
    public void logsNothingWithoutAnActivity() {
        // Without an activity, initialize returns false and no log call reaches FirebaseAnalytics.
        UnityPlayer.currentActivity = null;
        assertFalse(FirebaseBridge.initialize());
        FirebaseBridge.logAdImpression("admob", "Net", "unit", "banner", 1, "EUR");
        FirebaseBridge.logEvent("level", "{}");
        FirebaseBridge.logIapRevenue("gems", "USD", 4.99, "T1", 2);
        assertTrue(ShadowFirebaseAnalytics.names.isEmpty());
    }
}
