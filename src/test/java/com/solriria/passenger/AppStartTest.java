/*
 * Drives a cold start under Robolectric. It checks that the launcher intent resolves to the splash
 * screen and that the splash shows the version text. It then checks that the splash opens the web
 * container after one second and finishes, and that the web container loads the passenger home
 * page into its WebView.
 */
package com.solriria.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.solriria.passenger.activity.SplashActivity;
import com.solriria.passenger.activity.WebHighActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashShowsVersionThenOpensWebHomeAfterOneSecond() {
        assertTrue(Fresco.hasBeenInitialized());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals("version 1.0.7", ((TextView) splash.findViewById(R.id.version)).getText().toString());

        // Idling 900 ms and then 200 ms brackets the one-second delay: nothing has started at 900
        // ms, and the web screen has started by 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebHighActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent the splash sent is replayed to build the web screen, so the loaded address
        // comes from that intent's extra.
        WebHighActivity activity = Robolectric.buildActivity(WebHighActivity.class, web).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://psg.example/#/?isCarOA=false&source=app-h5", shadowOf(webView).getLastLoadedUrl());
    }
}
