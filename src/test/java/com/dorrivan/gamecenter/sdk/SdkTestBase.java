/*
 * Base class for the SDK's Robolectric tests. Before each test it starts a fresh StandInServer
 * with an app id, keys, two pay ways, a product and three users, points the SDK's and plug-ins'
 * host properties at it, grants READ_PHONE_STATE and builds a game Activity; after each test it
 * stops the server. Helpers space out SDK calls, poll conditions while idling the main looper, and
 * find dialogs by fragment tag.
 */
package com.dorrivan.gamecenter.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** A game Activity, the SDK initialised as a game does, and the stand-in server with the manifest's keys. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, because JUnit makes a new instance per test and the spacing must hold across tests.
     */
    private static long lastCall;
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        server = new StandInServer("dyb1001", "dybkey1001", "adkey1001", "paysign1001");
        server.payWays.add("1");
        server.payWays.add("2");
        server.products.put("100元宝", "6");
        server.addUser("player1", "pass1", false);
        server.addUser("13800138000", "pass2", false);
        // Only bound1 is registered with the third argument true.
        server.addUser("bound1", "pass3", true);
        String host = server.start();
        // SdkHttpTask.initWebHttps reads this property, so it must be set before the SDK is
        // initialised.
        System.setProperty("dyb.sdk.host", host);
        System.setProperty("junhai.sdk.host", host);
        System.setProperty("junhai.sdk.game_id", "g1001");
        System.setProperty("junhai.sdk.pay_sign", "paysign1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // gameIntent can be overridden, so a subclass can launch the game with its own intent.
        activity = Robolectric.buildActivity(Activity.class, gameIntent()).setup().get();
    }

    protected Intent gameIntent() {
        return new Intent();
    }

    @After
    public void stopServer() {
        // Calls that the SDK made for the test (a plug-in's pay, say) count as calls too.
        lastCall = System.currentTimeMillis();
        // A new server is started in each startGame.
        server.stop();
    }

    protected void init() {
        DybSdkMatrix.init(activity, 0);
    }

    /** DybSdkMatrix drops a call that comes within 2 s of the last one: wait as a player would. */
    protected void sdkCall(Runnable call) {
        // Waits up to 3 s for 2.5 s to pass since the last call, a margin over the 2 s limit; the
        // result is ignored, so the call still goes ahead after 3 s.
        waitFor(() -> System.currentTimeMillis() - lastCall > 2500, 3000);
        lastCall = System.currentTimeMillis();
        call.run();
    }

    protected void waitFor(BooleanSupplier condition) {
        // Fails the test with "timed out" after 15 s.
        assertTrue("timed out", waitFor(condition, 15000));
    }

    protected boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling runs main-thread work such as onPostExecute and dialog commits, and the sleep
            // gives background threads time; the condition is checked at least once even when
            // millis is 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected DialogFragment dialog(String tag) {
        // Waits up to 3 s, then returns null if no such fragment exists, which lets tests assert
        // that a dialog is gone.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null, 3000);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected void click(String dialogTag, int viewId) {
        // Throws if the dialog or the view is absent.
        dialog(dialogTag).getView().findViewById(viewId).performClick();
    }

    protected void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    protected void waitForFeedback(String convType) {
        // trim lets a conv type with surrounding whitespace still match.
        waitFor(() -> server.feedbacks.stream().anyMatch(c -> c.trim().equals(convType)));
    }
}
