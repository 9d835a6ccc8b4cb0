/*
 * Runs the channel plug-in end to end under Robolectric against a local server that is set up with
 * one app, one pay way and one product. The test drives init, login, buy and exit in turn. Each
 * call gets a callback from print, which appends the step name to the shared done buffer, and the
 * test blocks in waitFor until that name appears. Dialogs the plug-in opens are found by fragment
 * tag and their buttons are clicked. Every wait idles the main looper so that posted UI and
 * callback work runs.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import com.dorrivan.test.sdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.diyibo.DiyiboChannelAPI;
import standin.StandInServer;

/**
 * The host's part: starts the stand-in server, opens a game Activity and drives the channel plug-in as the
 * host framework would (init, login with quick start, buy one product, exit), printing each callback.
 * Run it with: mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Step names in the order their callbacks fire, e.g. "initloginbuyexit". The buffer only
     * grows, so each step is checked with indexOf.
     */
    private final StringBuilder done = new StringBuilder();

    @Test
    public void play() throws Exception {
        StandInServer server = new StandInServer("dyb1001", "dybkey1001", "adkey1001", "paysign1001");
        server.payWays.add("1");
        server.products.put("100元宝", "6");
        String host = server.start();
        // The server's address is stored under both host keys, along with the game id and pay sign
        // that match the server's setup.
        System.setProperty("dyb.sdk.host", host);
        System.setProperty("junhai.sdk.host", host);
        System.setProperty("junhai.sdk.game_id", "g1001");
        System.setProperty("junhai.sdk.pay_sign", "paysign1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        DiyiboChannelAPI channel = new DiyiboChannelAPI();
        channel.mChannelId = "diyibo";
        channel.mGameChannelId = "diyibo_1001";

        channel.init(game, false, print("init"));
        channel.login(game, print("login"), null);
        // Login completes only after the quick start button in the login-choice dialog is clicked.
        // The test then waits for the login callback.
        click(game, "userSwitchLoginDlg", R.id.img_quick_start);
        waitFor(() -> done.indexOf("login") >= 0);
        channel.buy(game, "cp_order_1", "role_1", "勇者", "server_1", "100元宝", "p6", "", 1, 600, "http://game.example/notify", print("buy"));
        waitFor(() -> done.indexOf("buy") >= 0);
        channel.exit(game, print("exit"));
        click(game, "userExitGameDlg", R.id.dyb_exit_game);
        waitFor(() -> done.indexOf("exit") >= 0);
        server.stop();
    }

    /**
     * Because print(...) is evaluated as an argument, its pause runs before each SDK call. The
     * returned callback prints the step, code and JSON, then records the step.
     */
    private IDispatcherCb print(String step) {
        // The SDK takes one call each 2 s: the host waits that long before the next one.
        waitFor(() -> false, 2100);
        return (int code, JSONObject json) -> {
            System.out.println(step + " " + code + " " + json);
            done.append(step);
        };
    }

    /**
     * Waits until a dialog with this tag is attached, then clicks the view inside it. A fragment
     * under the tag that is not a DialogFragment throws ClassCastException.
     */
    private void click(Activity game, String dialogTag, int viewId) {
        waitFor(() -> game.getFragmentManager().findFragmentByTag(dialogTag) != null);
        ((DialogFragment) game.getFragmentManager().findFragmentByTag(dialogTag)).getView().findViewById(viewId).performClick();
    }

    /**
     * Fails the test if the condition does not hold within 15 s.
     */
    private void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 15000)) throw new IllegalStateException("no answer");
    }

    /**
     * Polls every 20 ms until the deadline, idling the main looper before each check so queued
     * main-thread work runs first. Returns true on the first success and false on timeout. With an
     * always-false condition it acts as a plain delay.
     */
    private boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }
}
