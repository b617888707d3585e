/*
 * Follows the app from launch to the logged-in work bench: the splash with its start ad and
 * first-run guide, the version check, login, automatic login from saved credentials, register and
 * password reset by code, and the screen shown while the backend is down. Tests seed what an
 * earlier run would have stored with earlierRun(), and edit the backend's data before Host.launch.
 * They then check the activity reached, toasts, UserInfo.T2_token, the saved preferences and the
 * server's account records.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renlero.activity.NoSignalActivity;
import backend.BackendServer;
import cn.renlero.host.Host;
import cn.renlero.myInfo.FindPasswordOrRegisterActivity;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.utils.Config;
import cn.renlero.welcome.WelcomeActivity;

import com.core.utils.UserInfo;

/**
 * Tests differ in what is seeded before launch and in the activity launched: SplashActivity for
 * the start path, LoginActivity for the version check and login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file name matches the app's main preferences.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.packageName + ".main_preferences", 0);
    }

    /** What an earlier run left: the guide seen, and the account of its last login. */
    private static void earlierRun(String phone, String password) {
        // isFirstRun is stored as the string "false", not a boolean. commit() writes at once, so
        // the values are in place before the launch that follows.
        prefs().edit().putString("isFirstRun", "false").putString("tel", phone).putString("pwd", password).commit();
    }

    /**
     * This is the version entry the Android dealer app is checked against; tests put codes and
     * versions in it as strings.
     */
    private static JSONObject appVersion(BackendServer server) throws Exception {
        return server.data.getJSONObject("appVersion").getJSONObject("android_dealer");
    }

    @Test
    public void firstRunShowsStartAdAndGuideLaterRunsTheLogin() throws Exception {
        Host h = Host.launch(SplashActivity.class);
        h.waitFor(MyGuideViewActivity.class);
        // The first run stores the start ad's absolute URL under splashTopImgStoragePath.
        assertEquals(h.server.base + "/img/ad/start1.png", prefs().getString("splashTopImgStoragePath", ""));
        h.click(R.id.guideStartBtn);
        h.waitFor(LoginActivity.class);
        h.waitForText("忘记密码？");

        // A second launch in the same test goes straight to login: the guide is not shown again,
        // and with no saved account there is no automatic login.
        h = Host.launch(SplashActivity.class);
        h.waitFor(LoginActivity.class);
    }

    @Test
    public void optionalUpdateIsOfferedAndCanBePutOff() throws Exception {
        // Only newestCode and newestVersion are raised, which gives the optional prompt;
        // lowestCode is left alone.
        appVersion(Host.backend()).put("newestCode", "2").put("newestVersion", "1.1");
        Host h = Host.launch(LoginActivity.class);
        h.waitForText("新版本号：1.1");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Here the negative button upgrades, while the positive one puts the update off.
        assertEquals("现在升级", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        h.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(d.isShowing());
        // Putting it off closes the dialog, records the offered code 2 as skipCode and leaves the
        // user on login.
        assertEquals(2, prefs().getInt("skipCode", 0));
        assertTrue(h.current() instanceof LoginActivity);
    }

    @Test
    public void forcedUpdateLeavesOnlyUpgradeOrQuit() throws Exception {
        earlierRun(Host.PHONE, Host.PASSWORD);
        // Raising lowestCode to 2 as well makes the update compulsory, even with a saved account
        // ready for automatic login.
        appVersion(Host.backend()).put("lowestCode", "2").put("lowestVersion", "1.1").put("newestCode", "2");
        Host h = Host.launch(LoginActivity.class);
        h.waitForText("最低版本号：1.1");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, and its positive button quits: no activity is left and
        // no login happened, so the token stays empty.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("退出", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        h.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(h.current());
        assertEquals("", UserInfo.T2_token);
    }

    @Test
    public void dealerLogsInAndLandsOnWorkBench() throws Exception {
        Host h = Host.launch(LoginActivity.class);
        // This uses a second dealer's account, so the welcome screen's name and the saved tel and
        // pwd all follow the account typed in.
        h.login("13800000002", "654321");
        h.waitFor(WelcomeActivity.class);
        h.waitForText("朝阳汽车服务中心");
        assertEquals(h.server.find("accounts", "phone", "13800000002").getString("token"), UserInfo.T2_token);
        assertEquals("13800000002", prefs().getString("tel", ""));
        assertEquals("654321", prefs().getString("pwd", ""));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        Host h = Host.launch(LoginActivity.class);
        h.type(R.id.phoneNo_et, Host.PHONE);
        h.click(R.id.login_tv);
        // With the password empty the app refuses the login; with a wrong one it shows the
        // server's message, and the token stays empty.
        h.waitForToast("请输入手机号或密码");
        h.type(R.id.password_et, "000000");
        h.click(R.id.login_tv);
        h.waitForToast("账号或密码错误");
        assertTrue(h.current() instanceof LoginActivity);
        assertEquals("", UserInfo.T2_token);
    }

    @Test
    public void savedAccountLogsInAutomaticallyOnStart() throws Exception {
        // A saved tel and pwd make the splash log in by itself and open the work bench without
        // passing through the login screen.
        earlierRun(Host.PHONE, Host.PASSWORD);
        Host h = Host.launch(SplashActivity.class);
        h.waitFor(WelcomeActivity.class);
        h.waitForText("北京云车4S店");
        assertEquals(h.server.find("accounts", "phone", Host.PHONE).getString("token"), UserInfo.T2_token);
    }

    @Test
    public void registerWithSmsCodeThenLogsIn() throws Exception {
        Host h = Host.launch(LoginActivity.class);
        h.click(R.id.register_tv);
        h.waitFor(FindPasswordOrRegisterActivity.class);
        h.waitForText("立即注册");
        h.type(R.id.telV, "13700000009");
        h.type(R.id.pwdV, "abcdef");
        h.type(R.id.pwdAgainV, "abcdef");
        h.click(R.id.codeBtn);
        h.waitForToast("验证码已发送");
        // The code the backend issued is read from its smsCodes map under the phone number.
        h.type(R.id.codeV, h.server.data.getJSONObject("smsCodes").getString("13700000009"));
        h.click(R.id.submit);
        h.waitFor(WelcomeActivity.class);
        JSONObject a = h.server.find("accounts", "phone", "13700000009");
        assertEquals("abcdef", a.getString("password"));
        assertEquals(a.getString("token"), UserInfo.T2_token);
    }

    @Test
    public void resetPasswordWithVoiceCodeThenLogsIn() throws Exception {
        Host h = Host.launch(LoginActivity.class);
        h.click(R.id.forgetPwd_tv);
        h.waitFor(FindPasswordOrRegisterActivity.class);
        h.waitForText("找回密码");
        h.type(R.id.telV, "13800000002");
        h.type(R.id.pwdV, "222222");
        h.type(R.id.pwdAgainV, "222222");
        // The voice code is read back from the same smsCodes map as the SMS one.
        h.click(R.id.voiceCodeBtn);
        h.waitForToast("语音验证码已拨出，请注意接听");
        h.type(R.id.codeV, h.server.data.getJSONObject("smsCodes").getString("13800000002"));
        h.click(R.id.submit);
        h.waitFor(WelcomeActivity.class);
        h.waitForText("朝阳汽车服务中心");
        assertEquals("222222", h.server.find("accounts", "phone", "13800000002").getString("password"));
        // Resetting stores the new password both on the server and in the app's saved pwd.
        assertEquals("222222", prefs().getString("pwd", ""));
    }

    @Test
    public void codeThatDoesNotMatchIsRefused() throws Exception {
        Host h = Host.launch(LoginActivity.class);
        h.click(R.id.forgetPwd_tv);
        h.waitFor(FindPasswordOrRegisterActivity.class);
        h.type(R.id.telV, Host.PHONE);
        h.type(R.id.pwdV, "222222");
        h.type(R.id.pwdAgainV, "222222");
        h.click(R.id.codeBtn);
        h.waitForToast("验证码已发送");
        // A code other than the issued one is refused: the server keeps the old password and the
        // screen stays open.
        h.type(R.id.codeV, "000000");
        h.click(R.id.submit);
        h.waitForToast("验证码错误");
        assertTrue(h.current() instanceof FindPasswordOrRegisterActivity);
        assertEquals(Host.PASSWORD, h.server.find("accounts", "phone", Host.PHONE).getString("password"));
    }

    @Test
    public void lostNetworkShowsNoSignalAndRetryReturnsToLogin() throws Exception {
        // Marking the backend down before launch sends the app to NoSignalActivity.
        Host.backend().down = true;
        Host h = Host.launch(LoginActivity.class);
        h.waitFor(NoSignalActivity.class);
        // Counting toasts before the retry lets the wait notice a new toast even if its text
        // equals an earlier one.
        final int toasts = ShadowToast.shownToastCount();
        h.click(R.id.tryBtn);
        h.await("the retry to fail", new Host.Condition() {
            public boolean met() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals("网络出错，请检查", h.toast());
        assertTrue(h.current() instanceof NoSignalActivity);
        // Once the backend is back up, one more retry leaves the no-signal screen and login
        // succeeds.
        h.server.down = false;
        h.click(R.id.tryBtn);
        h.login(Host.PHONE, Host.PASSWORD);
    }
}
