/*
 * Drives DiyiboChannelAPI the way the host framework does: set the channel ids, then init, login,
 * logout, buy and exit. Every IDispatcherCb answer is stored as "step code json", so a test reads
 * each answer's code and data by its position in arrival order. Buy first asks the host's
 * extra-info server, whose address the UrlInfo stub takes from junhai.sdk.host. It then pays
 * through the IAppPay stub, which answers unpaid unless payWithKey was given a key.
 */
package prj.chameleon.diyibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dorrivan.gamecenter.sdk.SdkTestBase;
import com.dorrivan.test.sdk.R;
import com.iapppay.sdk.main.IAppPay;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import prj.chameleon.channelapi.IDispatcherCb;

/** The channel plug-in driven as the host framework drives it. */
public class DiyiboChannelAPITest extends SdkTestBase {
    /**
     * Answers in arrival order; a null JSON is written as "null", for example "init 0 null".
     */
    private final List<String> answers = new ArrayList<>();
    private final DiyiboChannelAPI channel = new DiyiboChannelAPI();

    private IDispatcherCb cb(String step) {
        return (code, json) -> answers.add(step + " " + code + " " + json);
    }

    private void initAndLogin() {
        // The login answer's channel field comes from mChannelId, so these must be set before
        // init, as the host does.
        channel.mChannelId = "diyibo";
        channel.mGameChannelId = "diyibo_1001";
        channel.init(activity, false, cb("init"));
        sdkCall(() -> channel.login(activity, cb("login"), null));
        click("userSwitchLoginDlg", R.id.img_quick_start);
        // Two answers means both init and login have come back; the quick-start button on the
        // login dialog completes the login.
        waitFor(() -> answers.size() == 2);
    }

    private void buy(String product) {
        sdkCall(() -> channel.buy(activity, "cp1", "r1", "勇者", "s1", product, "p6", "", 1, 600, "http://game.example/notify", cb("buy")));
    }

    @Test
    public void initLoginAndLogoutAnswerTheHost() throws Exception {
        initAndLogin();
        channel.logout(activity, cb("logout"));

        assertEquals("init 0 null", answers.get(0));
        // Strips the "login 0 " prefix; if the code were not 0, the prefix length would cut the
        // text wrongly and parsing would throw.
        JSONObject login = new JSONObject(answers.get(1).substring("login 0 ".length()));
        assertTrue(login.getString("uid").matches("\\d+"));
        assertEquals("name", login.getString("name"));
        assertFalse(login.getString("token").isEmpty());
        assertEquals("diyibo", login.getString("channel"));
        // Logout was called directly and read at once, so it answers 22 right away, with no data.
        assertEquals("logout 22 null", answers.get(2));
    }

    @Test
    public void buyGetsTheGoodIdThenPays() {
        initAndLogin();
        try {
            // The stub now answers paid, signed with the server's platform key, which the order
            // answer hands back as platpkey. The finally block resets it to null so later buys and
            // tests see unpaid.
            IAppPay.payWithKey(server.platformKey);
            buy("100元宝");
            // A ProgressDialog is showing while the buy waits on the servers.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            waitFor(() -> answers.size() == 3);
        } finally {
            IAppPay.payWithKey(null);
        }

        assertEquals("buy 0 null", answers.get(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Now unpaid: the IAppPay stub answers PAY_CANCEL, and the channel gives the host code 11.
        buy("100元宝");
        waitFor(() -> answers.size() == 4);
        assertEquals("buy 11 null", answers.get(3));
    }

    @Test
    public void buyFailsOnARefusedOrBadReplyOrHttpError() throws Exception {
        initAndLogin();
        buy("unknown product");
        waitFor(() -> answers.size() == 3);
        Dialog progress = ShadowDialog.getLatestDialog();

        // A server whose JSON has no "ret" field. Paths under /fail get status 500; every other
        // path gets 200.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            byte[] body = "{\"msg\":\"no ret\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        // The extra-info URL becomes this host plus "/order/extra_info", which gets a 200 reply
        // with no ret.
        System.setProperty("junhai.sdk.host", "http://127.0.0.1:" + bad.getAddress().getPort());
        buy("100元宝");
        waitFor(() -> answers.size() == 4);
        // Now the URL is ".../fail/order/extra_info", so the same request gets status 500.
        System.setProperty("junhai.sdk.host", "http://127.0.0.1:" + bad.getAddress().getPort() + "/fail");
        buy("100元宝");
        waitFor(() -> answers.size() == 5);
        bad.stop(0);

        // A refused product, a reply with no ret and an HTTP error all answer 11.
        assertEquals(List.of("buy 11 null", "buy 11 null", "buy 11 null"), answers.subList(2, 5));
        // The dialog from the first failed buy is closed too, not only the latest one.
        assertFalse(progress.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitAnswersCode25AfterTheExitButton() throws Exception {
        channel.init(activity, false, cb("init"));
        sdkCall(() -> channel.exit(activity, cb("exit")));
        // Exit answers nothing until a button in the exit dialog is pressed; the one answer is
        // init's.
        assertEquals(1, answers.size());

        click("userExitGameDlg", R.id.dyb_exit_game);

        // The prefix carries code 25; the data holds msg, content and an empty extra.
        JSONObject json = new JSONObject(answers.get(1).substring("exit 25 ".length()));
        assertEquals("退出游戏", json.getString("msg"));
        assertEquals(32, json.getInt("content"));
        assertEquals("", json.getString("extra"));
        assertNull(dialog("userExitGameDlg"));
    }
}
