package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import cn.renlero.host.Host;
import cn.renlero.T2.myinfo.T2CityListActivity;
import cn.renlero.T2.myinfo.T2MyCarDetailActivity;
import cn.renlero.index.IndexActivity;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.myInfo.FindPasswordOrRegisterActivity;
import cn.renlero.myInfo.MyTicketActivity;
import cn.renlero.order.OrderBuyCommonActivity;
import cn.renlero.order.OrderBuyListActivity;
import cn.renlero.order.OrderBuySpecialActivity;
import cn.renlero.order.OrderMagDetailActivity;
import cn.renlero.order.OrderMagListActivity;
import cn.renlero.order.OrderPingjiaDetailActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.web.Web4SignActivity;
import cn.renlero.web.WebBridgeActivity;

import cn.renlero.welcome.WelcomeActivity;
import cn.renlero.welcome.WelcomeBuyOrderActivity;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.easemob.chatuidemomag.ui.ChatActivity;
import com.zxing.activity.CaptureActivity;

/**
 * Web containers and customer orders: H5 pages driving the app through the JS bridge,
 * legacy pages driving it with app:// links, and the customer's orders.
 * No JavaScript runs under Robolectric: a test sends what a page would send through the web view's
 * client, and reads what the app sends to the page from the URLs the web view is asked to load.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = WebTest.PageWebView.class)
public class WebTest {

    /**
     * Prefix of each recorded load that carries an app-to-page message. messages() strips it and
     * the trailing two characters ");", leaving a quoted JavaScript string. For example, a load of
     * ...Native("{\"responseId\":\"cb_1\"}"); leaves "{\"responseId\":\"cb_1\"}", which unquotes
     * to the JSON object.
     */
    private static final String TO_PAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";

    /** Keeps every URL a web view is asked to load: the app's messages to the page among them. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static, so loads from every web view land in one list in load order, including a second
         * bridge window. This is why the log must be cleared between tests.
         */
        static final List<String> LOADED = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // Records the URL before delegating, so the base shadow still tracks the last loaded
            // URL and headers that the tests read through shadowOf.
            LOADED.add(url);
            super.loadUrl(url, headers);
        }
    }

    @Before
    public void clearPageLog() {
        // Without this, a message left over from an earlier test, such as an old answer to "cb_1",
        // would satisfy last() or awaitAnswer at once.
        PageWebView.LOADED.clear();
    }

    // ---- H5 pages and the JS bridge

    @Test
    public void h5PageOpensWithTokenAndDrivesTheApp() throws Exception {
        Host h = Host.loggedIn();
        // as the app's screens open a named page (about us, the grid's services, an inquiry ...)
        new CommonUtils(h.current()).openWebBridgeCommon("保养套餐", null);
        h.waitFor(WebBridgeActivity.class);
        WebView v = h.view(R.id.webView1);
        ShadowWebView page = shadowOf(v);
        // A named page opens at URLH5 plus "named/" plus the URI-encoded name.
        assertEquals(Config.URLH5 + "named/" + Uri.encode("保养套餐"), page.getLastLoadedUrl());
        // The token issued by the fake server for the logged-in account must reach the page as a
        // request header.
        String token = h.server.find("accounts", "phone", Host.PHONE).getString("token");
        assertEquals(token, page.getLastAdditionalHttpHeaders().get("EMPLOYEE-ACCESS-TOKEN"));
        // Replays the page request with the same headers to show that the header alone makes the
        // server recognise the account.
        assertTrue(fetch(page.getLastLoadedUrl(), page.getLastAdditionalHttpHeaders()).contains("当前账号：王强（北京云车4S店）"));

        // Once start and finish have fired, the newest message to the page is a windowFocus event.
        loaded(h, v);
        assertEquals("windowFocus", event(last()));

        // YC_SetHeader sets the title bar and a right button. The button's "event" value is what a
        // tap sends back to the page.
        fromPage(h, v, "cb_1", "YC_SetHeader", new JSONObject().put("title", "保养套餐详情")
                .put("right", new JSONObject().put("title", "刷新").put("event", "refresh").put("data", new JSONObject())));
        assertEquals("保养套餐详情", ((TextView) h.view(R.id.titleTV)).getText().toString());
        // This answer is sent before fromPage returns, so last() is enough. Calls that wait on the
        // network or another screen use awaitAnswer instead.
        assertEquals(200, answer(last(), "cb_1").getInt("responseCode"));
        h.click(R.id.rightLayout);
        assertEquals("refresh", event(last()));

        fromPage(h, v, "cb_2", "YC_GetUserInfo", new JSONObject());
        assertEquals(Host.PHONE, answer(last(), "cb_2").getJSONObject("responseData").getString("phone"));

        // The app makes this request itself and returns the server's reply as responseData, so the
        // test waits for the answer.
        fromPage(h, v, "cb_3", "YC_HTTPRequest", new JSONObject().put("type", "GET")
                .put("url", Config.URLNew + "open/app-version?type=android_dealer"));
        JSONObject version = awaitAnswer(h, "cb_3");
        assertEquals(200, version.getInt("responseCode"));
        assertEquals("1.0", version.getJSONObject("responseData").getString("newestVersion"));

        fromPage(h, v, "cb_4", "YC_callNumber", new JSONObject().put("number", "4008001234"));
        // h.outside holds the intents that left the app; the newest one is the dial request.
        assertEquals(Uri.parse("tel:4008001234"), h.outside.get(h.outside.size() - 1).getData());
        fromPage(h, v, "cb_5", "YC_ContactDealer", new JSONObject().put("jpushAlias", "emp2").put("displayName", "李娜")
                .put("dealerId", "2").put("dealerName", "朝阳汽车服务中心").put("avatarUrl", ""));
        h.waitFor(ChatActivity.class);
        h.waitForText("李娜");
    }

    @Test
    public void bridgeAnswersThatComeLaterReachThePage() throws Exception {
        Host h = Host.loggedIn();
        new CommonUtils(h.current()).openWebBridgeCommon("签到有礼", null);
        h.waitFor(WebBridgeActivity.class);
        WebView v = h.view(R.id.webView1);
        loaded(h, v);

        fromPage(h, v, "cb_1", "YC_CodeScan", new JSONObject());
        // The scan screen returns the decoded text, and the answer reaches the page only after
        // that.
        h.waitFor(CaptureActivity.class).handleDecode("QD-2048");
        assertEquals("QD-2048", awaitAnswer(h, "cb_1").getJSONObject("responseData").getString("code"));

        fromPage(h, v, "cb_2", "YC_Share", new JSONObject().put("title", "签到有礼").put("description", "每天签到领积分")
                .put("imgurl", "").put("weburl", Config.URLH5 + "named/qd"));
        // Sharing goes out as a chooser intent, and the page's answer follows once the share is
        // reported.
        assertEquals(Intent.ACTION_CHOOSER, h.outside.get(h.outside.size() - 1).getAction());
        assertEquals("分享成功", awaitAnswer(h, "cb_2").getString("responseData"));

        fromPage(h, v, "cb_3", "YC_GotoLoginPage", new JSONObject());
        // With a user already logged in, the app stays on the bridge screen and sends a
        // LoginSuccess event. Its data is a JSON string, so it is parsed a second time to reach
        // the employee.
        JSONObject login = awaitEvent(h, "LoginSuccess");
        assertTrue(h.current() instanceof WebBridgeActivity);
        assertEquals("王强", new JSONObject(login.getString("data")).getJSONObject("responseData").getJSONObject("data")
                .getJSONObject("employee").getString("displayName"));

        // Adding a car answers 200 and then opens the car screen pre-filled with the series name.
        fromPage(h, v, "cb_4", "YC_GotoAddCar", new JSONObject().put("seriesId", "102").put("seriesName", "迈腾"));
        assertEquals(200, awaitAnswer(h, "cb_4").getInt("responseCode"));
        h.waitFor(T2MyCarDetailActivity.class);
        assertEquals("迈腾", ((TextView) h.view(R.id.cxNameTV)).getText().toString());
        h.click(R.id.cityLayout);
        h.waitFor(T2CityListActivity.class);
        // The city picker has two lists, and each needs a pick before the car screen comes back.
        pickRow(h, R.id.cityListView1, "北京市");
        pickRow(h, R.id.cityListView2, "北京市");
        h.waitFor(T2MyCarDetailActivity.class);
        // The plate is typed in lower case. The saved plate is upper case with the picked city's
        // prefix, as the asserts below show.
        h.type(R.id.car_no, "a88m66");
        h.click(R.id.right_tv);
        h.waitForToast("添加成功");
        h.waitFor(WebBridgeActivity.class);
        // After saving, the app returns to the bridge screen and tells the page with an
        // AddCarSuccess event carrying the stored plate.
        JSONObject data = new JSONObject(awaitEvent(h, "AddCarSuccess").getString("data")).getJSONObject("responseData").getJSONObject("data");
        assertEquals("京A88M66", data.getString("carcode"));
        JSONObject car = h.server.find("carOwners", "carLicense", "京A88M66");
        // The series id becomes the car's brand id on the server, and the region id comes from the
        // city picked above.
        assertEquals(102, car.getJSONObject("brand").getInt("id"));
        assertEquals(110100, car.getJSONObject("region").getInt("id"));
    }

    @Test
    public void bridgeWindowsOpenListAndCloseByName() throws Exception {
        Host h = Host.loggedIn();
        new CommonUtils(h.current()).openWebBridgeCommon("车型库", null);
        WebBridgeActivity first = h.waitFor(WebBridgeActivity.class);
        WebView v = h.view(R.id.webView1);
        loaded(h, v);
        fromPage(h, v, "cb_1", "YC_OpenWindow", new JSONObject().put("url", "named/cars"));
        // YC_OpenWindow starts another bridge screen, so the test waits for a WebBridgeActivity
        // that is not the first one.
        h.await("second window", new Host.Condition() {
            public boolean met() {
                return h.current() instanceof WebBridgeActivity && h.current() != first;
            }
        });
        WebView v2 = h.view(R.id.webView1);
        // The new window has its own web view, which must be loaded before it takes bridge calls.
        loaded(h, v2);
        fromPage(h, v2, "cb_2", "YC_GetWindowsList", new JSONObject());
        JSONArray windows = answer(last(), "cb_2").getJSONArray("responseData");
        // The list is newest first: the window just opened, then the first window's named page
        // URL.
        assertEquals(new JSONArray().put(Config.URLH5 + "named/cars").put(Config.URLH5 + "named/" + Uri.encode("车型库"))
                .toString(), windows.toString());

        // Going back to the older window's name closes the newer one synchronously, leaving the
        // first screen on top.
        fromPage(h, v2, "cb_3", "YC_BackToName", new JSONObject().put("name", windows.getString(1)));
        assertTrue(h.current() == first);
        // Uses the first window's web view, since that window is current now, and goes back to the
        // screen under the bridge windows.
        fromPage(h, v, "cb_4", "YC_BackToRoot", new JSONObject());
        h.waitFor(WelcomeBuyOrderActivity.class);
    }

    @Test
    public void bridgeErrorsAnswerThePageWithTheirCode() throws Exception {
        Host h = Host.loggedIn();
        new CommonUtils(h.current()).openWebBridgeCommon("车型库", null);
        h.waitFor(WebBridgeActivity.class);
        WebView v = h.view(R.id.webView1);
        loaded(h, v);

        // An unknown window name gets code 400 with a message, not an exception.
        fromPage(h, v, "cb_1", "YC_BackToName", new JSONObject().put("name", "no-such-window"));
        JSONObject a = answer(last(), "cb_1");
        assertEquals(400, a.getInt("responseCode"));
        assertEquals("name不存在", a.getString("responseData"));

        // A series id that is not a number is refused with 400, and no car screen opens.
        fromPage(h, v, "cb_2", "YC_GotoAddCar", new JSONObject().put("seriesId", "x").put("seriesName", "速腾"));
        assertEquals(400, answer(last(), "cb_2").getInt("responseCode"));
        assertTrue(h.current() instanceof WebBridgeActivity);

        // A failing server call passes its status and body through to the page unchanged.
        fromPage(h, v, "cb_3", "YC_HTTPRequest", new JSONObject().put("type", "GET").put("url", Config.URLNew + "dealer/nothing"));
        JSONObject failed = awaitAnswer(h, "cb_3");
        assertEquals(404, failed.getInt("responseCode"));
        assertEquals("没有这个接口：dealer/nothing", failed.getString("responseData"));

        // the same server under another host name gets no user token
        String otherHost = Config.URLNew.replace(Uri.parse(Config.URLNew).getHost(), "localhost");
        fromPage(h, v, "cb_4", "YC_HTTPRequest", new JSONObject().put("type", "GET").put("url", otherHost + "user/car-owners"));
        assertEquals(401, awaitAnswer(h, "cb_4").getInt("responseCode"));
    }

    // ---- legacy pages and their app:// links

    @Test
    public void legacyPageLinksDriveTheApp() throws Exception {
        Host h = Host.loggedIn();
        // as the home grid's 出险助手 opens it
        Intent in = new Intent(h.current(), Web4SignActivity.class);
        // Legacy pages take their address in "site", and the caller's "type" decides the screen's
        // extras, such as its right button.
        in.putExtra("site", Config.ip + "?app_act=cxzs/do_index");
        in.putExtra("type", "getOutOfDangerAidIntent");
        h.current().startActivity(in);
        Web4SignActivity web = h.waitFor(Web4SignActivity.class);
        WebView v = h.view(R.id.webView1);
        // The app appends the user id and a va parameter to the site before loading it.
        assertTrue(shadowOf(v).getLastLoadedUrl().startsWith(Config.ip + "?app_act=cxzs/do_index&uid=1&va="));
        h.click(R.id.right_tv);
        // The right button opens the quick service page in another Web4SignActivity, whose load
        // URL carries a "/?" path.
        h.await("quick service", new Host.Condition() {
            public boolean met() {
                return h.current() != web && shadowOf((WebView) h.view(R.id.webView1)).getLastLoadedUrl()
                        .startsWith(Config.ip + "/?app_act=cxzs/service&uid=1");
            }
        });
        h.back();
        assertTrue(h.current() == web);

        link(h, v, "tel:4008001234");
        assertEquals(Uri.parse("tel:4008001234"), h.outside.get(h.outside.size() - 1).getData());

        String weburl = Config.ip + "?app_act=qd/qding";
        // showshare splits its fields on "&&" and each key from its value on "==". The title is
        // URL-encoded, and the subject shows it decoded.
        link(h, v, "app://showshare&&title==" + URLEncoder.encode("云车签到", "UTF-8") + "&&des==每天签到&&imgurl==share.png&&weburl==" + weburl);
        Intent share = h.outside.get(h.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("云车签到", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(weburl + "&va="));
        // After the share, the first page reloads with fx=2.
        h.await("signed in after sharing", new Host.Condition() {
            public boolean met() {
                return shadowOf(v).getLastLoadedUrl().startsWith(Config.ip + "/?app_act=qd/qding&fx=2&uid=1");
            }
        });

        // gotoqrcode uses a single "=" for its url. The scanned text is appended as code,
        // form-encoded, so "QD 7" becomes QD+7.
        link(h, v, "app://gotoqrcode&&url=?app_act=qd/scan");
        h.waitFor(CaptureActivity.class).handleDecode("QD 7");
        h.await("scanned page", new Host.Condition() {
            public boolean met() {
                return h.current() instanceof Web4SignActivity && h.current() != web;
            }
        });
        assertTrue(shadowOf((WebView) h.view(R.id.webView1)).getLastLoadedUrl()
                .startsWith(Config.ip + "?app_act=qd/scan&code=QD+7&uid=1"));
        // gobackapp closes the scanned page and returns to the first page.
        link(h, (WebView) h.view(R.id.webView1), "app://gobackapp");
        assertTrue(h.current() == web);

        link(h, v, "app://gotoreg&&url=?app_act=qd/qding");
        FindPasswordOrRegisterActivity reg = h.waitFor(FindPasswordOrRegisterActivity.class);
        // The register screen opens in mode 1 for this link.
        assertEquals(1, reg.getIntent().getIntExtra("type", 0));
    }

    /** The grid's 零等待 lists its dealers and coupons; it opens the user's coupons, is shared, registers a customer. */
    @Test
    public void zeroWaitPageLinksDriveTheApp() throws Exception {
        Host h = CatalogueTest.grid();
        h.click(R.id.activity_bt);
        h.waitFor(Web4SignActivity.class);
        // The page is read once. Later follows reuse it, including after the page is opened again
        // below.
        String page = h.page();
        assertTrue(page.contains("北京云车4S店：保养工时八折券"));
        h.follow(page, "我的票券");
        h.waitFor(MyTicketActivity.class);
        h.waitForText("保养抵用券");
        h.back();
        h.follow(page, "分享给好友");
        Intent share = h.outside.get(h.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("零等待保养", share.getStringExtra(Intent.EXTRA_SUBJECT));
        h.follow(page, "帮客户注册");
        assertEquals(1, h.waitFor(FindPasswordOrRegisterActivity.class).getIntent().getIntExtra("type", 0));
        h.back();
        // Leaving the page returns to the home grid. The second opening is then left through the
        // home link, which lands on the welcome screen instead.
        h.follow(page, "返回");
        h.waitFor(IndexActivity.class);
        h.click(R.id.activity_bt);
        h.waitFor(Web4SignActivity.class);
        h.follow(page, "回到首页");
        h.waitFor(WelcomeActivity.class);
    }

    /** 出险助手 calls its dealers, scans one's code into the quick service, and shows one on the map. */
    @Test
    public void outOfDangerAidCallsScansAndMaps() throws Exception {
        final Host h = CatalogueTest.grid();
        h.click(R.id.getOutOfDangerAid);
        final Web4SignActivity aid = h.waitFor(Web4SignActivity.class);
        String page = h.page();
        h.follow(page, "致电北京云车4S店");
        assertEquals(Uri.parse("tel:010-65550001"), h.outside.get(h.outside.size() - 1).getData());
        h.follow(page, "扫码找服务商");
        // Scanning a dealer's code opens the quick service page for that dealer in a new
        // Web4SignActivity.
        h.waitFor(CaptureActivity.class).handleDecode("1");
        h.await("the quick service", new Host.Condition() {
            public boolean met() {
                return h.current() instanceof Web4SignActivity && h.current() != aid;
            }
        });
        String service = h.page();
        assertTrue(service.contains("北京市东城区东长安街18号"));
        // This link closes the service page and returns to the aid page that opened it.
        h.follow(service, "返回出险助手");
        assertTrue(h.current() == aid);
        h.follow(page, "北京云车4S店位置");
        h.waitFor(AroundMapActivity.class);
        assertMarker(h, "北京云车4S店", "北京市东城区东长安街18号", 39.9152, 116.404);
    }

    /** An H5 page (YC_GotoMap) and a legacy page (app://gotomap) show their place on the map. */
    @Test
    public void pagesShowTheirPlaceOnTheMap() throws Exception {
        Host h = Host.loggedIn();
        new CommonUtils(h.current()).openWebBridgeCommon("门店", null);
        h.waitFor(WebBridgeActivity.class);
        WebView v = h.view(R.id.webView1);
        loaded(h, v);
        // The bridge's map call takes its coordinates as strings, and the marker shows them as
        // doubles.
        fromPage(h, v, "cb_1", "YC_GotoMap", new JSONObject().put("name", "北京云车4S店").put("addr", "北京市朝阳区望京街1号")
                .put("longitude", "116.4801").put("latitude", "39.9961"));
        assertEquals(200, awaitAnswer(h, "cb_1").getInt("responseCode"));
        AroundMapActivity map = h.waitFor(AroundMapActivity.class);
        assertMarker(h, "北京云车4S店", "北京市朝阳区望京街1号", 39.9961, 116.4801);

        // the legacy store page, opened over the map as the booking screens open it
        openLegacyPage(h, "SubscribeActivity");
        // The legacy map link names its coordinates deslatitude and deslongitude and URL-encodes
        // the name.
        link(h, (WebView) h.view(R.id.webView1), "app://gotomap&&name==" + URLEncoder.encode("朝阳汽车服务中心", "UTF-8")
                + "&&addr==朝阳路21号&&deslatitude==39.9203&&deslongitude==116.5112");
        // The link opens a new map screen rather than reusing the one below.
        assertTrue(h.waitFor(AroundMapActivity.class) != map);
        assertMarker(h, "朝阳汽车服务中心", "朝阳路21号", 39.9203, 116.5112);
    }

    // ---- customer orders

    @Test
    public void acceptingADealersBidMakesAnOrdinaryOrder() throws Exception {
        Host h = Host.loggedIn();
        openLegacyPage(h, null);
        // The order success link turns the page's right button into the "my orders" entry.
        link(h, (WebView) h.view(R.id.webView1), Config.ip + "?app_act=orderSubmit/success&oid=B20001");
        assertEquals("我的订单", ((TextView) h.view(R.id.right_tv)).getText().toString());
        h.click(R.id.right_tv);
        OrderBuyListActivity list = h.waitFor(OrderBuyListActivity.class);
        h.waitForText("2家经销商报价");
        // Row 0 is the newest buy order, which has two dealer bids.
        tapRow(h, list.mListView, 0);
        OrderBuySpecialActivity bid = h.waitFor(OrderBuySpecialActivity.class);
        h.waitForText("报价13.98万元");
        assertTrue(h.shows("朝阳汽车服务中心"));
        // Confirms the first bid listed, the one at 13.98万元.
        h.click(bid.containerV.getChildAt(0).findViewById(R.id.rightV));
        h.waitForToast("确认成功，此订单已转为普通订单");
        h.waitFor(OrderBuyListActivity.class);
        h.waitForText("13.98万元");

        // Confirming converts the order on the server: extension_code is cleared, and the dealer
        // and price in yuan are stored. 13.98万 × 10000 gives 139800.
        JSONObject order = h.server.data.getJSONObject("web").getJSONArray("buyOrders").getJSONObject(0);
        assertEquals("", order.getString("extension_code"));
        assertEquals("北京云车4S店", order.getString("dealer"));
        assertEquals("139800", order.getString("price2"));

        tapRow(h, list.mListView, 0);
        h.waitFor(OrderBuyCommonActivity.class);
        h.waitForText("张伟");
        assertTrue(h.shows("已确认"));
    }

    @Test
    public void acceptingABidAlreadySettledShowsTheServersAnswer() throws Exception {
        Host h = Host.loggedIn();
        openLegacyPage(h, null);
        link(h, (WebView) h.view(R.id.webView1), Config.ip + "?app_act=orderSubmit/success&oid=B20001");
        h.click(R.id.right_tv);
        OrderBuyListActivity list = h.waitFor(OrderBuyListActivity.class);
        h.waitForText("2家经销商报价");
        tapRow(h, list.mListView, 0);
        OrderBuySpecialActivity bid = h.waitFor(OrderBuySpecialActivity.class);
        h.waitForText("报价13.98万元");
        // Clearing extension_code on the server before the tap makes the order look confirmed
        // already. The app then shows the server's refusal and stays on the bid screen.
        h.server.data.getJSONObject("web").getJSONArray("buyOrders").getJSONObject(0).put("extension_code", "");
        h.click(bid.containerV.getChildAt(1).findViewById(R.id.rightV));
        h.waitForToast("该订单已确认过报价");
        assertTrue(h.current() == bid);
    }

    @Test
    public void ratingAFinishedMaintenanceOrder() throws Exception {
        Host h = Host.loggedIn();
        // as SubscribeActivity opens the booking result page
        openLegacyPage(h, "SubscribeActivity");
        h.click(R.id.right_tv);
        OrderMagListActivity list = h.waitFor(OrderMagListActivity.class);
        h.waitForText("订单号：M30001");
        // Rows are counted from 0 below the list header, so this taps the second order.
        tapRow(h, list.mListView, 1);
        h.waitFor(OrderMagDetailActivity.class);
        h.waitForText("服务顾问：李明");
        assertTrue(h.shows("8.5折"));
        h.click(R.id.btnPingjia);
        h.waitFor(OrderPingjiaDetailActivity.class);
        h.waitForText("北京云车4S店");

        // Submitting with a note but no rating is refused with a toast, and the screen stays open.
        h.type(R.id.inputEditText, "师傅很专业");
        h.click(R.id.btnPingjiaSubmit);
        h.waitForToast("请选择好评或差评");
        assertTrue(h.current() instanceof OrderPingjiaDetailActivity);

        // A good rating is stored as type "0" together with the note.
        h.view(R.id.pingjiaGood).performClick();
        h.click(R.id.btnPingjiaSubmit);
        h.waitForToast("评价成功，谢谢");
        h.waitFor(OrderMagDetailActivity.class);
        JSONObject rated = h.server.data.getJSONObject("web").getJSONArray("maintainOrders").getJSONObject(0);
        assertEquals("0", rated.getJSONObject("evaluation").getString("type"));
        assertEquals("师傅很专业", rated.getJSONObject("evaluation").getString("note"));
    }

    // ---- helpers

    /** A legacy page opened by a caller that passes the given type, as the legacy callers do. */
    private static Web4SignActivity openLegacyPage(Host h, String type) throws Exception {
        // Without a type, the intent carries no "type" extra at all, rather than an empty or null
        // one.
        Intent in = new Intent(h.current(), Web4SignActivity.class);
        in.putExtra("site", Config.ip + "?app_act=qd/qding");
        if (type != null) {
            in.putExtra("type", type);
        }
        h.current().startActivity(in);
        return h.waitFor(Web4SignActivity.class);
    }

    /** The user taps a link on the shown page. */
    private static void link(Host h, WebView v, String url) throws Exception {
        // Passes the URL to the app's WebViewClient as a tapped link would, ignoring whether it
        // was consumed. The idle lets any work the app posts run before the test looks.
        shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, url);
        h.idle();
    }

    /** A row of a pull-down list is tapped: the rows follow the list's header. */
    private static void tapRow(Host h, ListView lv, int row) throws Exception {
        // Position 0 of a pull-down list is its header. Row 0 is fetched and clicked at position
        // and id 1, row 1 at 2.
        View item = lv.getAdapter().getView(row + 1, null, lv);
        lv.performItemClick(item, row + 1, row + 1);
        h.idle();
    }

    /** The shown map: its title and its one marker. */
    private static void assertMarker(Host h, String name, String address, double lat, double lng) {
        assertEquals(name, ((TextView) h.view(R.id.title_tv)).getText().toString());
        List<Marker> markers = ((MapView) h.view(R.id.map)).getMap().getMapScreenMarkers();
        // Exactly one marker must be on the map. Coordinates are compared with delta 0, so they
        // must match exactly.
        assertEquals(1, markers.size());
        assertEquals(name, markers.get(0).getTitle());
        assertEquals(address, markers.get(0).getSnippet());
        assertEquals(lat, markers.get(0).getPosition().latitude, 0);
        assertEquals(lng, markers.get(0).getPosition().longitude, 0);
    }

    /** Taps the row of a plain list that shows the text, once it is there. */
    private static void pickRow(Host h, int listId, final String text) throws Exception {
        final ListView lv = h.view(listId);
        final int[] at = {-1};
        h.await(text + " in the list", new Host.Condition() {
            public boolean met() {
                // The loop stops once a row matches. While nothing matches, at[0] stays -1 and
                // each retry rescans from the top, because the rows may still be loading.
                for (int i = 0; at[0] < 0 && i < lv.getCount(); i++) {
                    at[0] = Host.texts(lv.getAdapter().getView(i, null, lv)).contains(text) ? i : -1;
                }
                return at[0] >= 0;
            }
        });
        // Clicks at the matched index, with the index also as id, since this list has no header.
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
        h.idle();
    }

    /** The web view has loaded its page: the bridge's page side is in. */
    private static void loaded(Host h, WebView v) throws Exception {
        String url = shadowOf(v).getLastLoadedUrl();
        // Fires page start and page finish in order, idling after each so that the bridge's setup
        // and its first message to the page can run.
        shadowOf(v).getWebViewClient().onPageStarted(v, url, null);
        h.idle();
        shadowOf(v).getWebViewClient().onPageFinished(v, url);
        h.idle();
    }

    /** The page calls JsToAppHandler with {method, data}, as WebViewJavascriptBridge.callHandler sends it. */
    private static void fromPage(Host h, WebView v, String callbackId, String method, JSONObject data) throws Exception {
        // The bridge message's data is itself a JSON string holding {method, data}, so the app
        // parses it twice.
        JSONObject message = new JSONObject().put("handlerName", "JsToAppHandler").put("callbackId", callbackId)
                .put("data", new JSONObject().put("method", method).put("data", data).toString());
        String queue = URLEncoder.encode(new JSONArray().put(message).toString(), "UTF-8");
        // Two steps, as the bridge protocol works. This link makes the app ask the page for its
        // queue, and the assert proves it did. The second link is the page's reply, carrying the
        // URL-encoded message array.
        link(h, v, "yy://__QUEUE_MESSAGE__/");
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(v).getLastLoadedUrl());
        link(h, v, "yy://return/_fetchQueue/" + queue);
    }

    /** The app's messages to the page, oldest first. */
    private static List<JSONObject> messages() {
        List<JSONObject> out = new ArrayList<>();
        try {
            // Iterates a copy of the log, oldest first, and skips loads that are not messages to
            // the page.
            for (String url : new ArrayList<>(PageWebView.LOADED)) {
                if (url.startsWith(TO_PAGE)) {
                    // Percent signs escaped as %25 inside the javascript: URL are turned back
                    // before the quoted string is parsed.
                    String quoted = url.substring(TO_PAGE.length(), url.length() - 2).replace("%25", "%");
                    out.add(new JSONObject((String) new JSONTokener(quoted).nextValue()));
                }
            }
        } catch (Exception e) {
            // Any load that does not parse fails the test outright.
            throw new AssertionError(e);
        }
        return out;
    }

    private static JSONObject last() {
        List<JSONObject> m = messages();
        // With no messages it returns an empty object, so event() gives null and answer() fails on
        // the missing responseId instead of an index error.
        return m.isEmpty() ? new JSONObject() : m.get(m.size() - 1);
    }

    /** The event an AppToJsHandler message tells the page of. */
    private static String event(JSONObject message) {
        // Answers to page calls carry no handlerName, so they give null here and never match an
        // event name.
        if (!"AppToJsHandler".equals(message.optString("handlerName"))) {
            return null;
        }
        try {
            // The message's data is a JSON string whose responseData holds the event name. A
            // missing event gives "".
            return new JSONObject(message.getString("data")).getJSONObject("responseData").optString("event");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The answer to the page's call: {responseData, responseCode}. */
    private static JSONObject answer(JSONObject message, String callbackId) throws Exception {
        // Fails when the newest message answers a different call. responseData is a JSON string
        // holding {responseData, responseCode}.
        assertEquals(callbackId, message.getString("responseId"));
        return new JSONObject(message.getString("responseData"));
    }

    private static JSONObject awaitAnswer(Host h, final String callbackId) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        h.await("answer " + callbackId, new Host.Condition() {
            public boolean met() {
                // Takes the first message answering this id. Ids are reused across tests but not
                // within one, and the log is cleared between tests.
                for (JSONObject m : messages()) {
                    if (callbackId.equals(m.optString("responseId"))) {
                        found[0] = m;
                        return true;
                    }
                }
                return false;
            }
        });
        return answer(found[0], callbackId);
    }

    /** The app's message to the page that tells it of the event, once sent. */
    private static JSONObject awaitEvent(Host h, final String name) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        h.await(name + " sent", new Host.Condition() {
            public boolean met() {
                // There is no break, so the newest message with this event wins when the event has
                // been sent more than once.
                for (JSONObject m : messages()) {
                    if (name.equals(event(m))) {
                        found[0] = m;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static String fetch(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Copies the page's extra headers, such as the access token, onto the request, so it
        // reaches the server as the web view's load would.
        for (Map.Entry<String, String> e : headers.entrySet()) {
            c.setRequestProperty(e.getKey(), e.getValue());
        }
        return Host.read(c);
    }
}
