/*
 * Robolectric tests of DybSdkMatrix login flows against the test server set up by SdkTestBase. The
 * listener records each success as "uin sessionId flag", so tests count entries and check the
 * trailing flag. The flows covered are quick-start registration with no saved account, the
 * saved-account screen whose switch button counts down before an automatic login, the login
 * dialog's save and error paths, and a login attempted before init.
 */
package com.dorrivan.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.listener.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.test.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Saved account with its countdown, first login with quick start, the login dialog. */
public class LoginTest extends SdkTestBase {
    /**
     * One entry per onSuccess, so the list size counts completed logins.
     */
    private final List<String> logins = new ArrayList<>();
    private final DybSdkUserListener listener = new DybSdkUserListener() {
        @Override
        public void onSuccess(long uin, String sessionId, boolean isFirstLoginToday) {
            logins.add(uin + " " + sessionId + " " + isFirstLoginToday);
        }
    };

    private void login() {
        // Goes through sdkCall so the SDK's spacing between calls is respected.
        sdkCall(() -> DybSdkMatrix.executeLogin(activity, listener));
    }

    private void loginDialog(String name, String pwd) {
        // DIALOG_LOGIN opens userLoginDlg directly, even when an account is saved.
        sdkCall(() -> DybSdkMatrix.executeLogin(activity, listener, DybSdkMatrix.DIALOG_LOGIN));
        ((EditText) dialog("userLoginDlg").getView().findViewById(R.id.et_input_name)).setText(name);
        ((EditText) dialog("userLoginDlg").getView().findViewById(R.id.et_input_password)).setText(pwd);
        click("userLoginDlg", R.id.dyb_login);
    }

    private void countDown() {
        // Advances the main looper by five seconds of clock time, longer than the countdown seen
        // in the tests (3 or 4), so the timer finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void firstLoginQuickStartRegistersSavesAndReportsFirstLogin() {
        init();
        // No account is saved yet, so the switch-login dialog appears.
        login();
        click("userSwitchLoginDlg", R.id.img_quick_start);

        waitFor(() -> logins.size() == 1);
        // The quick-start account is new, so the flag is true.
        assertTrue(logins.get(0).endsWith(" true"));
        // Waits until the test server has received an MOBILEAPP_REG feedback.
        waitForFeedback("MOBILEAPP_REG");
        // Reloads from storage, so the assertions check what was written and not only the
        // in-memory list.
        DataUtil.init();
        assertTrue(DataUtil.getUserName(0).startsWith("dyb"));
        assertFalse(DataUtil.getUserPwd(0).isEmpty());
    }

    @Test
    public void accountLoginButtonOpensTheLoginDialog() {
        init();
        login();
        click("userSwitchLoginDlg", R.id.img_user_register);

        assertNotNull(dialog("userLoginDlg"));
        // The login dialog replaces the switch dialog.
        assertNull(dialog("userSwitchLoginDlg"));
    }

    @Test
    public void savedAccountCountsDownThenShowsTheBindTip() {
        init();
        // init runs first because DataUtil reaches storage through DybSdkMatrix's activity; saving
        // before login makes the saved-account screen appear.
        DataUtil.saveUser("player1", "pass1");
        login();

        assertEquals("账号:player1", ((TextView) dialog("signInDlg").getView().findViewById(R.id.tv_user)).getText().toString());
        Button switchButton = dialog("signInDlg").getView().findViewById(R.id.btn_switch);
        String before = switchButton.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Index 5 is the digit inside "切换账号(n)"; one second later it has dropped by one, e.g. from
        // 4 to 3.
        assertEquals(before.charAt(5) - 1, switchButton.getText().toString().charAt(5));
        // Accepts 3 or 4, allowing for a tick that has already fired.
        assertTrue(before.matches("切换账号\\([34]\\)"));
        countDown();

        // When the countdown ends, the screen closes; player1 is unbound and not a phone number,
        // so the bind tip follows.
        assertNull(dialog("signInDlg"));
        click("userBindTipDlg", R.id.dyb_enter_game);
        waitFor(() -> logins.size() == 1);
        // player1 already exists, so this is not a first login.
        assertTrue(logins.get(0).endsWith(" false"));
        waitForFeedback("MOBILEAPP_LOGIN");
    }

    @Test
    public void phoneNameAndBoundAccountLogInWithoutTheBindTip() {
        init();
        // A phone-number name skips the bind tip, even though the server registers this account as
        // unbound.
        DataUtil.saveUser("13800138000", "pass2");
        login();
        countDown();
        waitFor(() -> logins.size() == 1);

        // bound1 is registered as bound; the dialog login also makes it the first saved account.
        loginDialog("bound1", "pass3");
        waitFor(() -> logins.size() == 2);
        login();
        // The saved-account screen now shows the most recent login.
        assertEquals("账号:bound1", ((TextView) dialog("signInDlg").getView().findViewById(R.id.tv_user)).getText().toString());
        countDown();
        waitFor(() -> logins.size() == 3);

        // Neither automatic login showed the bind tip.
        assertNull(dialog("userBindTipDlg"));
        assertTrue(logins.get(2).endsWith(" false"));
    }

    @Test
    public void savedPasswordThatTheServerRefusesEndsInItsMessage() {
        init();
        // The server refuses this password, so the automatic login ends with the server's message
        // and no onSuccess.
        DataUtil.saveUser("13800138000", "wrong");
        login();
        countDown();

        waitForToast("密码错误");
        assertTrue(logins.isEmpty());
    }

    @Test
    public void switchAccountOpensTheLoginDialogAndStopsTheCountdown() {
        init();
        DataUtil.saveUser("13800138000", "pass2");
        login();
        // Switching stops the timer, so the countdown below must not log anyone in.
        click("signInDlg", R.id.btn_switch);
        countDown();

        assertNotNull(dialog("userLoginDlg"));
        assertNull(dialog("signInDlg"));
        // Waits only one second, and false means no login happened.
        assertFalse(waitFor(() -> !logins.isEmpty(), 1000));
    }

    @Test
    public void loginDialogLogsInAndSavesTheAccountFirst() {
        init();
        DataUtil.saveUser("13800138000", "pass2");
        loginDialog("player1", "pass1");

        waitFor(() -> logins.size() == 1);
        assertTrue(logins.get(0).endsWith(" false"));
        assertNull(dialog("userLoginDlg"));
        DataUtil.init();
        // The new account comes first, and the earlier one moves to second.
        assertEquals("player1", DataUtil.getUserName(0));
        assertEquals("13800138000", DataUtil.getUserName(1));
    }

    @Test
    public void loginDialogRefusesEmptyFieldsUnknownUsersAndWrongPasswords() {
        init();
        loginDialog("player1", "");
        // An empty field is refused at once without a request, so the toast is read without
        // waiting.
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        // nobody is not registered on the server.
        loginDialog("nobody", "pass1");
        waitForToast("用户不存在");
        loginDialog("player1", "bad");
        waitForToast("密码错误");
        assertTrue(logins.isEmpty());
        // The dialog stays open after each failure.
        assertNotNull(dialog("userLoginDlg"));
    }

    @Test
    public void loginBeforeInitTips() {
        // Makes sure the SDK counts as not initialised, whatever earlier tests left behind.
        DybSdkMatrix.destroy();
        login();

        assertEquals("SDK登录错误：尚未初始化SDK", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("userSwitchLoginDlg"));
    }
}
