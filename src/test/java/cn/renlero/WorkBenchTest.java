/*
 * Exercises the work bench after Host.loggedIn(): the dealer header, the inquiry list on the first
 * tab, the maintenance order list on the second, messages, coupon scanning and a lost session.
 * Rows are found by their text in the PullDownView's list. Actions are taken either in the app or
 * in the order's web page, fetched with the dealer's token, and outcomes are checked both on
 * screen and in the backend's workBench data. Push messages are imitated by broadcasting the app's
 * receiver actions, which makes the lists reload.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.renlero.host.Host;
import cn.renlero.myInfo.MessageActivity;
import cn.renlero.myInfo.MyTicketDetailsActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.web.WebBridgeActivity;
import cn.renlero.welcome.WelcomeActivity;
import cn.renlero.welcome.WelcomeBuyOrderActivity;
import cn.renlero.welcome.WelcomeMagOrderActivity;

import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownView;
import com.zxing.activity.CaptureActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The work bench, main tab 0. A tall screen, so the lists show all their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WorkBenchTest {

    @Test
    public void headerShowsOwnSummaryFromDealerInfo() throws Exception {
        Host h = Host.loggedIn();
        h.waitFor(WelcomeActivity.class);
        h.waitForText("北京云车4S店");
        // Changing the backend's account after the header has loaded proves that the later header
        // text comes from a fresh request.
        h.server.find("accounts", "id", 1).put("credit", 1500).put("displayName", "王强强");
        // back from another screen the work bench asks dealer/info again
        h.click(R.id.rightLayout);
        h.waitFor(MessageActivity.class);
        h.back();
        // The header shows the credit as "1500 积分" along with the new display name; UserInfo keeps
        // the dealer id as the string "1".
        h.waitForText("1500 积分");
        assertTrue(h.shows("王强强"));
        assertEquals("1", UserInfo.T2_Emp_Dealer_id);
        h.screen();
    }

    @Test
    public void quotesAnInquiryOrderInItsWebPage() throws Exception {
        final Host h = Host.loggedIn();
        h.waitForText("大众 朗逸 2026款 1.5L 自动舒适版");
        // A row's combined text holds the guide price, the number of dealers who quoted and the
        // quote button's label.
        String row = Host.texts(row(h, "编号：3003"));
        assertTrue(row, row.contains("指导价：12.99万") && row.contains("已有1家经销商报价") && row.contains("抢单报价"));
        assertFalse(h.shows("本田 思域")); // sent to another dealer only
        // The row's btnFunction opens the inquiry's page in WebBridgeActivity, with the site extra
        // given as a path.
        h.click(row(h, "编号：3003").findViewById(R.id.btnFunction));
        WebBridgeActivity web = h.waitFor(WebBridgeActivity.class);
        String site = CommonUtils.getExtra(web.getIntent(), "site");
        assertEquals("/yd/inquire-order/7", site);
        // The page is fetched as the app would load it and submitted with price 126000, which then
        // appears as the first quote of the first inquiry.
        String page = page(site);
        assertTrue(page, page.contains("大众 朗逸 2026款 1.5L 自动舒适版"));
        assertTrue(Host.submitForm(page, "price", "126000").contains("报价成功"));
        assertEquals(126000, h.server.data.getJSONObject("workBench").getJSONArray("inquiries").getJSONObject(0)
                .getJSONArray("quotes").getJSONObject(0).getInt("price"));
        h.back();
        // The list updates only after going back, so the test polls until the row shows the
        // store's own quote; the dealer count then goes from 1 to 2.
        h.await("the quote in the list", new Host.Condition() {
            public boolean met() {
                return rowText(h, "编号：3003").contains("本店已报价");
            }
        });
        assertTrue(Host.texts(row(h, "编号：3003")).contains("已有2家经销商报价"));
    }

    @Test
    public void grabsMaintenanceOrdersToConfirmLaterOrNow() throws Exception {
        final Host h = Host.loggedIn();
        magTab(h);
        h.waitFor(WelcomeMagOrderActivity.class);
        h.waitForText("客户信息：大众 朗逸");
        // Rows show each order's discount: 8折 on one and 全价, full price, on the other.
        assertTrue(Host.texts(row(h, "编号：4003")).contains("8折"));
        assertTrue(Host.texts(row(h, "编号：4002")).contains("全价"));
        assertFalse(h.shows("别克 英朗")); // grabbed by another dealer
        h.click(row(h, "编号：4003").findViewById(R.id.btnFunction));
        h.waitForText("抢单成功，是否立即进行确认？");
        // Choosing 等一等 only closes the dialog. The grab is already recorded with grabbedBy 1, the
        // logged-in dealer's id from the header test.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "等一等");
        h.await("the grab in the list", new Host.Condition() {
            public boolean met() {
                return rowText(h, "编号：4003").contains("本店已抢单");
            }
        });
        assertEquals(1, order(h, 4003).getInt("grabbedBy"));

        h.click(row(h, "编号：4002").findViewById(R.id.btnFunction));
        h.waitForText("抢单成功，是否立即进行确认？");
        // 马上行动 opens the order's web page instead. Submitting it with no field confirms the order,
        // and once back the confirmed order leaves the list.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上行动");
        WebBridgeActivity web = h.waitFor(WebBridgeActivity.class);
        String page = page(CommonUtils.getExtra(web.getIntent(), "site"));
        assertTrue(page, page.contains("赵磊 13900000003"));
        assertTrue(Host.submitForm(page, null, null).contains("订单已确认"));
        assertTrue(order(h, 4002).getBoolean("confirmed"));
        h.back();
        h.await("the confirmed order off the list", new Host.Condition() {
            public boolean met() {
                return !h.shows("编号：4002");
            }
        });
    }

    @Test
    public void grabFailsWhenTheOrderIsTaken() throws Exception {
        Host h = Host.loggedIn();
        magTab(h);
        h.waitForText("客户信息：大众 朗逸");
        // The backend marks the order taken after the list has loaded, so the app still offers the
        // button and learns of the loss from the server.
        order(h, 4003).put("grabbedBy", 2); // another dealer was quicker
        h.click(row(h, "编号：4003").findViewById(R.id.btnFunction));
        h.waitForToast("该订单已被其他经销商抢走");
        // No confirm dialog may be showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(row(h, "编号：4000").findViewById(R.id.btnFunction).isClickable()); // 本店已抢单
        assertEquals(2, order(h, 4003).getInt("grabbedBy"));
    }

    @Test
    public void orderListsReloadOnPushBroadcasts() throws Exception {
        final Host h = Host.loggedIn();
        h.waitForText("大众 朗逸 2026款 1.5L 自动舒适版");
        JSONObject bench = h.server.data.getJSONObject("workBench");
        // A new inquiry, already quoted by dealer 1, is added to the backend; the broadcast alone
        // has to make the list show it.
        bench.getJSONArray("inquiries").put(new JSONObject("{\"id\": 3004, \"time\": \"2026-03-04 08:00\", \"customer\": 3,"
                + " \"car\": {\"id\": 2400, \"name\": \"奥迪 A4L 2026款\", \"price\": 321800, \"imageUrl\": \"/img/car/2400.png\"},"
                + " \"quotes\": [{\"id\": 9, \"dealer\": 1}]}"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WelcomeBuyOrderActivity.MESSAGE_RECEIVED_ACTION));
        h.waitForText("奥迪 A4L 2026款");

        magTab(h);
        final WelcomeMagOrderActivity mag = h.waitFor(WelcomeMagOrderActivity.class);
        h.waitForText("客户信息：大众 朗逸");
        // A new order for the second tab, announced with that tab's own broadcast action.
        bench.getJSONArray("maintains").put(new JSONObject("{\"id\": 4004, \"time\": \"2026-03-04 09:00\", \"customer\": 3,"
                + " \"carBrandName\": \"宝马 3系\", \"maintainDatetime\": \"2026-03-09 10:00\", \"maintainDiscount\": 9, \"grabbedBy\": 0}"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WelcomeMagOrderActivity.MESSAGE_RECEIVED_ACTION));
        h.waitForText("客户信息：宝马 3系");
        assertEquals(4, mag.dataMapList.size()); // reloaded, not appended
    }

    @Test
    public void readsMessagesAndOpensTheirPage() throws Exception {
        Host h = Host.loggedIn();
        h.click(R.id.rightLayout);
        h.waitFor(MessageActivity.class);
        h.waitForText("询价单3002报价成功，获得20积分");
        // The unread message shows its red dot; the read one shows neither dot nor arrow.
        View unread = row(h, "询价单3002报价成功，获得20积分");
        View read = row(h, "欢迎使用云车经销商工作台");
        assertEquals(View.VISIBLE, unread.findViewById(R.id.hongdianV).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.hongdianV).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.arrowIV).getVisibility());
        assertTrue(Host.texts(unread).contains("积分消息"));
        // Opening the list marks message 2 as read on the server, where it is stored as the string
        // "true".
        assertEquals("true", message(h, 2).getString("read"));
        h.screen();

        View order = row(h, "您已抢到保养订单4000");
        ListView list = (ListView) order.getParent();
        // The order message is clicked through the ListView at its own position, so the list's
        // item click handler runs.
        list.performItemClick(order, list.getPositionForView(order), 0);
        WebBridgeActivity web = h.waitFor(WebBridgeActivity.class);
        assertEquals("yd/maintain-order/4000", CommonUtils.getExtra(web.getIntent(), "site"));
    }

    @Test
    public void scansACouponAndUsesItForTheChosenService() throws Exception {
        Host h = Host.loggedIn();
        // The code is scanned in lower case while the backend's record is YC2026A001, so the check
        // has to match regardless of case.
        scan(h, "yc2026a001");
        h.waitFor(MyTicketDetailsActivity.class);
        h.waitForText("京A12345");
        assertTrue(h.shows("100元") && h.shows("已认证") && h.shows("2026-01-01-2099-12-31"));
        h.screen();
        h.click(R.id.bottomBtn); // two services: the panel asks which one
        assertEquals(View.VISIBLE, h.view(R.id.serviceLayout).getVisibility());
        ListView services = h.view(R.id.serviceListView);
        // Item 1 picks the second of the two services, stored below as WASH, and the toast names
        // both the coupon and the service.
        services.performItemClick(services.getChildAt(1), 1, 1);
        h.click(R.id.serviceSubmitBtn);
        h.waitForToast("验证成功：保养抵用券，精致洗车");
        h.waitFor(WelcomeActivity.class);
        JSONObject coupon = coupon(h, "YC2026A001");
        assertTrue(coupon.getBoolean("used"));
        assertEquals("WASH", coupon.getString("usedService"));
        // usedByDealer 1 is the logged-in dealer.
        assertEquals(1, coupon.getInt("usedByDealer"));
    }

    @Test
    public void couponCheckRefusesUnknownUsedAndExpiredCodes() throws Exception {
        Host h = Host.loggedIn();
        // Unknown, already used and expired codes are all refused, the last two only when
        // bottomBtn is pressed on the detail screen. Each back returns to the work bench, whose
        // code button starts the next scan.
        scan(h, "NOSUCHCODE");
        h.waitForToast("票券不存在");

        h.back();
        scan(h, "YC2026A002");
        h.waitForText("洗车券");
        h.click(R.id.bottomBtn);
        h.waitForToast("该票券已于2026-02-20 10:00使用");
        assertEquals(MyTicketDetailsActivity.class, h.current().getClass());

        h.back();
        scan(h, "YC2025B003");
        h.waitForText("轮胎抵用券");
        h.click(R.id.bottomBtn);
        h.waitForToast("该票券已过期");
        // The expired coupon stays unused.
        assertFalse(coupon(h, "YC2025B003").getBoolean("used"));
    }

    /** A code handed out on paper that no customer has added yet is not checked. */
    @Test
    public void anUnclaimedCouponIsRefused() throws Exception {
        Host h = Host.loggedIn();
        scan(h, "YC2026E100");
        h.waitForToast("该票券尚未被客户领取");
        assertFalse(coupon(h, "YC2026E100").getBoolean("used"));
    }

    @Test
    public void anExpiredSessionIsToldToLogIn() throws Exception {
        Host h = Host.loggedIn();
        h.waitForText("大众 朗逸 2026款 1.5L 自动舒适版");
        // Removing the token on the server makes the next reload, started by the broadcast, fail
        // with the login request.
        h.server.find("accounts", "id", 1).remove("token");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WelcomeBuyOrderActivity.MESSAGE_RECEIVED_ACTION));
        h.waitForToast("请先登录");
    }

    /** The work bench's second tab, the maintenance orders (its radio button answers by its checked state). */
    private static void magTab(Host h) throws Exception {
        // Calls performClick on the view itself and then lets queued work run, rather than going
        // through h.click.
        h.view(R.id.tabRightBtn).performClick();
        h.idle();
    }

    /** The work bench's code button, then the code typed into the scanner stand-in. */
    private static void scan(Host h, String code) throws Exception {
        h.click(R.id.code2IV);
        // The first EditText in the capture screen's content receives the code, and the 确定 button
        // submits it.
        CaptureActivity capture = h.waitFor(CaptureActivity.class);
        View root = capture.findViewById(android.R.id.content);
        ((EditText) find(root, EditText.class)).setText(code);
        clickText(root, "确定");
    }

    /** The row of the shown list that holds this text. */
    private static View row(Host h, String text) {
        // Only rows that are laid out as children are searched, which is why the class asks for a
        // tall screen. With no match, the error lists the texts the list does show.
        ListView list = ((PullDownView) h.view(R.id.pullDownView)).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + Host.texts(list));
    }

    /** The texts of that row, or "" while the list does not show it. */
    private static String rowText(Host h, String text) {
        // Turning the miss into "" lets await conditions keep polling while the list reloads.
        try {
            return Host.texts(row(h, text));
        } catch (AssertionError e) {
            return "";
        }
    }

    /**
     * Searches depth first in child order, returning the first view of the class, or null when the
     * tree holds none.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks a matching TextView and stops at it, but the loop over a group continues after a
     * child matches, so every matching view is clicked.
     */
    private static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            return;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /**
     * Ids are compared as strings through optString, so the numeric id 4003 matches "4003"; a
     * missing key reads as the empty string.
     */
    private static JSONObject order(Host h, int id) throws Exception {
        return item(h, "maintains", "id", String.valueOf(id));
    }

    private static JSONObject message(Host h, int id) throws Exception {
        return item(h, "messages", "id", String.valueOf(id));
    }

    private static JSONObject coupon(Host h, String code) throws Exception {
        return item(h, "coupons", "code", code);
    }

    /**
     * Searches one list of the backend's workBench data and fails the test when no entry matches.
     */
    private static JSONObject item(Host h, String list, String key, String value) throws Exception {
        JSONArray a = h.server.data.getJSONObject("workBench").getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + list + " " + value);
    }

    /** The page the app opened, as WebBridgeActivity loads it: with the dealer's token. */
    private static String page(String site) throws Exception {
        // The site path is turned into an absolute URL, and the dealer's token goes in the access
        // token header, as WebBridgeActivity sends it.
        HttpURLConnection c = (HttpURLConnection) new URL(CommonUtils.getAbsoluteUrlH5(site)).openConnection();
        c.setRequestProperty(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
        return Host.read(c);
    }
}
