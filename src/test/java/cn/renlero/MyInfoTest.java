/*
 * Drives the account screens opened from the work bench header through Robolectric, with Host
 * driving the app and h.server holding the backend's data. Each test starts from myInfo(), which
 * logs in and opens the profile, then taps views by id, types into fields and waits for texts,
 * toasts or activities. Results are checked in three places: the views' texts, the server's
 * account record read through me(), and the app's saved preferences and static UserInfo fields.
 * Helpers such as pickAndCrop, applyToExchange and passwordScreen bring a fresh host to the point
 * where a group of tests starts.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.renlero.host.Host;
import cn.renlero.myInfo.AboutUsActivity;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.myInfo.MyInfoActivity;
import cn.renlero.myInfo.MyInfoModifyActivity;
import cn.renlero.myInfo.PasswordUpdateActivity;
import cn.renlero.myInfo.PointApplyActivity;
import cn.renlero.myInfo.PointMagActivity;
import cn.renlero.utils.Config;
import cn.renlero.web.WebBridgeActivity;

import com.core.utils.UserInfo;

/** My info: opened from the work bench's header. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    /**
     * Opens the same preferences file the app keeps its login in, so tests can check whether tel
     * and pwd were written or cleared.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.packageName + ".main_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns only after the profile's email is on screen, so the profile request has answered and
     * fields such as nickname_tv hold server values when the caller reads them.
     */
    static Host myInfo() throws Exception {
        Host h = Host.loggedIn();
        h.click(R.id.headLayout);
        h.waitFor(MyInfoActivity.class);
        h.waitForText("wangqiang@example.com");
        return h;
    }

    /**
     * Reads the logged-in account straight from the backend's accounts list by phone, so
     * assertions see what the server stored rather than what the screen shows.
     */
    private JSONObject me(Host h) throws Exception {
        return h.server.find("accounts", "phone", Host.PHONE);
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToLogin() throws Exception {
        Host h = myInfo();
        h.click(R.id.goOutV);
        h.waitForText("确定要退出当前账户吗？");
        // Presses the confirm dialog's 退出 button by walking its view tree for that label.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
        h.waitFor(LoginActivity.class);
        h.waitForToast("注销成功");
        // After logging out, the token is the empty string, the message dot on the main tab is
        // hidden and both saved credentials are blank.
        assertEquals("", UserInfo.T2_token);
        assertEquals(View.GONE, MainTabActivity.dianTV.getVisibility());
        assertEquals("", prefs().getString("tel", ""));
        assertEquals("", prefs().getString("pwd", ""));
        h.idle();
        assertTrue(h.current() instanceof LoginActivity); // no auto-login with the cleared password
    }

    @Test
    public void profileShowsTheDealersInfo() throws Exception {
        Host h = myInfo();
        assertEquals("王强", text(h, R.id.nickname_tv));
        assertEquals(Host.PHONE, text(h, R.id.phone_no_tv));
        assertEquals("北京云车4S店", text(h, R.id.dealerNameV));
        assertEquals("销售顾问", text(h, R.id.groupNameV));
        // UserInfo.logo holds the absolute address: the server's base followed by the avatar path
        // stored in the account.
        assertEquals(h.server.base + "/img/avatar/1.png", UserInfo.logo);
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() throws Exception {
        Host h = myInfo();
        pickAndCrop(h);
        h.waitForToast("头像修改成功");
        // The server keeps the new avatar as a path under /upload/files/. That prefix is 14
        // characters long, so substring(14) is the key under which uploads holds the file's bytes.
        String avatar = me(h).getString("avatarUrl");
        assertTrue(avatar.startsWith("/upload/files/"));
        byte[] png = h.server.uploads.get(avatar.substring(14));
        // A PNG file starts with one byte followed by the letters PNG, so bytes 1 to 3 read as
        // ISO-8859-1 give "PNG".
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1")); // the app re-encodes the crop as PNG
        // The app's copy is the server base plus that stored path.
        assertEquals(h.server.base + avatar, UserInfo.T2_Emp_avatarUrl);
    }

    @Test
    public void failedUploadLeavesTheAvatar() throws Exception {
        Host h = myInfo();
        // Only the profile's uploadUrl is changed, so login and the profile load run as in the
        // successful test and the failure comes from the upload step alone.
        h.server.data.getJSONObject("profile").put("uploadUrl", "http://127.0.0.1:1/upload"); // upload host down
        pickAndCrop(h);
        h.waitForToast("网络连接失败");
        // On failure the account keeps its seeded avatar path and uploads stays empty.
        assertEquals("/img/avatar/1.png", me(h).getString("avatarUrl"));
        assertTrue(h.server.uploads.isEmpty());
    }

    /** Chooses the album, then answers as the system's picker and crop screens do. */
    private static void pickAndCrop(Host h) throws Exception {
        // The activity is taken before the dialog opens, so both results below are delivered to
        // the profile screen that sent the intents.
        Activity a = h.current();
        h.click(R.id.headPhotoRow);
        // Item 0 of the photo source dialog is the album, which makes the app send ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        h.idle();
        // The newest intent the app sent away is the last entry of h.outside.
        Intent pick = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 400 by 300 JPEG in the cache directory serves as the picked photo, and it is
        // answered with its file URI as the picker would.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        h.idle();

        // After the pick result the app asks for a crop of that same file and names an output URI
        // through EXTRA_OUTPUT.
        Intent crop = h.outside.get(h.outside.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 150 by 150 JPEG is written to that output path before answering. No idle follows, so
        // callers wait for the outcome themselves.
        ImageIO.write(new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(out));
    }

    @Test
    public void nicknameAndAlipayAreChanged() throws Exception {
        Host h = myInfo();
        // The nickname and Alipay rows open the same edit screen, prefilled with the current
        // value; right_tv saves and returns to the profile.
        h.click(R.id.nickname_tl);
        h.waitFor(MyInfoModifyActivity.class);
        assertEquals("王强", text(h, R.id.contentV));
        h.type(R.id.contentV, "强哥");
        h.click(R.id.right_tv);
        h.waitFor(MyInfoActivity.class);
        h.waitForText("强哥");
        assertEquals("强哥", me(h).getString("displayName"));

        h.click(R.id.alipayRL);
        h.waitFor(MyInfoModifyActivity.class);
        h.type(R.id.contentV, "wq@alipay.com");
        h.click(R.id.right_tv);
        h.waitFor(MyInfoActivity.class);
        h.waitForText("wq@alipay.com");
        assertEquals("wq@alipay.com", me(h).getString("alipay"));
    }

    @Test
    public void creditPointsShowTotalsLogApplicationsAndBanner() throws Exception {
        Host h = myInfo();
        h.click(R.id.creditRL);
        h.waitFor(PointMagActivity.class);
        h.waitForText("新车询价成交奖励");
        // These are the backend's totals: 1200 in all and none frozen, so all 1200 can be
        // exchanged, plus 300 exchanged earlier.
        assertEquals("1200分", text(h, R.id.integraltotalV));
        assertEquals("0分", text(h, R.id.integralfrozenV));
        assertEquals("1200分", text(h, R.id.integralexchangeV));
        assertEquals("300分", text(h, R.id.historyexchangeV));
        assertTrue(h.shows("订单编号：Q201603010042"));
        // The banner loads separately, so its text is awaited instead of read once.
        awaitText(h, R.id.tipV, "积分兑换"); // the banner's ad name
        // The right tab lists exchange applications, where the earlier 300-point one shows as
        // exchanged.
        h.click(R.id.tabRightBtn);
        h.waitForText("申请兑换：300分");
        assertTrue(h.shows("已兑换"));
    }

    /** From the credit screen, applies to exchange these points. */
    private static Host applyToExchange(String points) throws Exception {
        Host h = myInfo();
        h.click(R.id.creditRL);
        h.waitFor(PointMagActivity.class);
        // Waiting for the totals makes sure the apply screen opens only after the credit has
        // loaded.
        h.waitForText("1200分");
        h.click(R.id.rightBtnV);
        h.waitFor(PointApplyActivity.class);
        h.type(R.id.integralexNeedChangeV, points);
        h.click(R.id.iWantAnswerBtn);
        return h;
    }

    @Test
    public void exchangeApplicationLocksThePoints() throws Exception {
        Host h = applyToExchange("200");
        h.waitForToast("兑换申请已提交，请等待审核");
        h.waitFor(PointMagActivity.class);
        awaitText(h, R.id.integralfrozenV, "200分");
        // Applying for 200 of 1200 moves them to the locked total: 1200 - 200 = 1000 stay
        // exchangeable, both on screen and in the account's credit.
        assertEquals("1000分", text(h, R.id.integralexchangeV));
        assertEquals(1000, me(h).getInt("credit"));
        assertEquals(200, me(h).getInt("creditLocked"));
        h.click(R.id.tabRightBtn);
        h.waitForText("申请兑换：200分");
        assertTrue(h.shows("审核中"));
    }

    @Test
    public void exchangeAboveTheExchangeableCreditFails() throws Exception {
        // 1201 is one above the exchangeable 1200, so the app stays on the apply screen and the
        // server's credit and locked values are untouched.
        Host h = applyToExchange("1201");
        h.waitForToast("可兑换积分不足，最多可兑换1200分");
        assertTrue(h.current() instanceof PointApplyActivity);
        assertEquals(1200, me(h).getInt("credit"));
        assertEquals(0, me(h).getInt("creditLocked"));
    }

    /**
     * Opens the password screen from the profile and checks that its name field shows the
     * account's phone.
     */
    private static Host passwordScreen() throws Exception {
        Host h = myInfo();
        h.click(R.id.passwordRL);
        h.waitFor(PasswordUpdateActivity.class);
        assertEquals(Host.PHONE, text(h, R.id.name));
        return h;
    }

    @Test
    public void passwordIsChanged() throws Exception {
        Host h = passwordScreen();
        h.type(R.id.oldPwd, Host.PASSWORD);
        h.type(R.id.newPwd, "abc123");
        h.type(R.id.againPwd, "abc123");
        h.click(R.id.save);
        h.waitForToast("密码修改成功");
        h.waitFor(MyInfoActivity.class);
        // Both the server's password and the saved pwd take the new value, so a later automatic
        // login uses it.
        assertEquals("abc123", me(h).getString("password"));
        assertEquals("abc123", prefs().getString("pwd", ""));
    }

    @Test
    public void wrongOldPasswordOrRepeatIsRefused() throws Exception {
        Host h = passwordScreen();
        h.type(R.id.oldPwd, "000000");
        h.type(R.id.newPwd, "abc123");
        h.type(R.id.againPwd, "abc124");
        h.click(R.id.save);
        // The mismatch toast is read at once, with no waiting, so it must be shown during the
        // click itself.
        assertEquals("新密码和确认密码不一致", h.toast());
        h.type(R.id.againPwd, "abc123");
        h.click(R.id.save);
        // With the new fields matching, the server refuses the wrong old password; the screen
        // stays open and the stored password is unchanged.
        h.waitForToast("原密码错误");
        assertTrue(h.current() instanceof PasswordUpdateActivity);
        assertEquals(Host.PASSWORD, me(h).getString("password"));
    }

    @Test
    public void aboutUsShowsVersionCallsServiceAndOpensTheTerms() throws Exception {
        Host h = myInfo();
        h.click(R.id.aboutUsRL);
        h.waitFor(AboutUsActivity.class);
        assertEquals("V 1.0", text(h, R.id.version_no));
        h.click(R.id.phoneCall);
        // Confirming the call dialog sends a dial intent for the service number rather than
        // placing the call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.idle();
        Intent dial = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // Both links open WebBridgeActivity with a site extra of named/ plus the URL-encoded page
        // title.
        h.click(R.id.termsOfService);
        WebBridgeActivity web = h.waitFor(WebBridgeActivity.class);
        assertEquals("named/" + Uri.encode("条款-服务条款"), web.getIntent().getStringExtra("site"));
        // Leaving the first web page means the waitFor below finds the page opened by the
        // introduce link.
        h.back();
        h.click(R.id.introduce);
        web = h.waitFor(WebBridgeActivity.class);
        assertEquals("named/" + Uri.encode("条款-系统介绍"), web.getIntent().getStringExtra("site"));
    }

    /**
     * Polls through Host.await until the view's text equals the expected value; the expected text
     * doubles as the label given to await.
     */
    private static void awaitText(final Host h, final int id, final String text) throws Exception {
        h.await(text, new Host.Condition() {
            public boolean met() {
                return text.equals(text(h, id));
            }
        });
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(Host h, int id) {
        return ((TextView) h.view(id)).getText().toString();
    }

    /**
     * Walks the tree depth first and clicks TextViews whose text matches. It returns early only
     * when performClick reports that a listener ran, and the loop over a group's children goes on
     * after a match, so every matching view is clicked.
     */
    private static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.performClick()) {
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}
