/*
 * Robolectric tests of choosing a new car (by brand and series or by a condition filter) and of
 * the low-price inquiry. Every test starts through chooseCar, which logs in and keeps the Host in
 * the field h that all helpers use. The inquiry basket lives in static T2DataContainer fields, so
 * @Before empties it, and each test fills its own through inquire after series has waited for the
 * region's dealer count. The inquiry form is a web page in a WebView. The test plays the page's
 * side itself, calling the app's bridge handler with fromPage and posting the form with post, then
 * checks the inquiries and shares kept in h.server.data.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renlero.T2.index.basePriceQueryCar.T2BasePriceQueryCarActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2CarConfigurationActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2CarListDetailActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseAgencyActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseCarActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseCarFilterResultActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseDistributorListActivity;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.host.Host;
import cn.renlero.index.IndexActivity;
import cn.renlero.utils.Config;
import cn.renlero.web.WebBridgeActivity;


/** New car choice and the low-price inquiry. A tall screen keeps the list rows laid out. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1400dp")
public class CarChoiceTest {

    /**
     * This field is set by chooseCar, which every test reaches, directly or through basket, before
     * using any other helper.
     */
    private Host h;

    @Before
    public void emptyBasket() {

        // Static fields keep their values from one test to the next in the same JVM. Without this
        // reset, a previous basket would count toward the three-model limit and the dealer
        // choices.
        T2DataContainer.selectedMaps.clear();
        T2DataContainer.dealersByCarSelected.clear();
        T2DataContainer.dealersByCXSelected.clear();
        T2DataContainer.regionResponse = null;
        T2DataContainer.advertisementResponse = null;
    }

    /** The car choice, opened from the home grid's (tab 1) low-price inquiry. */
    private void chooseCar() throws Exception {
        h = Host.loggedIn();
        h.click(R.id.btn1);
        h.waitFor(IndexActivity.class);
        // btn1 opens tab 1, and btnT1 there opens the car choice; the 热门品牌 heading shows the brand
        // list has loaded.
        h.click(R.id.btnT1);
        h.waitFor(T2ChooseCarActivity.class);
        h.waitForText("热门品牌");
    }

    /** Brand, then series: the series' models by year. */
    private T2CarListDetailActivity series(String brand, String series) throws Exception {
        h.tap(brand);
        h.waitForText(series);
        h.tap(series);
        final T2CarListDetailActivity d = h.waitFor(T2CarListDetailActivity.class);
        // The screen fills dealersLen once the region's dealers have loaded, and tests wait for it
        // before inquiring.
        h.await("dealers of the region", new Host.Condition() {
            public boolean met() {
                return d.dealersLen != null;
            }
        });
        return d;
    }

    /** The list row that shows the text. */
    private View row(String text) throws Exception {
        h.waitForText(text);
        View v = Host.find(h.current().getWindow().getDecorView(), text);
        // The text must sit inside a row of an AdapterView. The climb stops at the row whose
        // parent is the list.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private void inquire(String model) throws Exception {
        // llV3 is the inquiry control of a model row; llV2 opens the model's configuration.
        h.click(row(model).findViewById(R.id.llV3));
    }

    /** Collects models of 速腾 in the inquiry basket and opens it. */
    private T2BasePriceQueryCarActivity basket(String... models) throws Exception {
        chooseCar();
        series("大众", "速腾");
        // The 2016 models are listed only after the 2016款 year is picked.
        h.tap("2016款");
        for (String m : models) {
            inquire(m);
        }
        h.click(R.id.fetchPriceV);
        return h.waitFor(T2BasePriceQueryCarActivity.class);
    }

    @Test
    public void chooseByBrandAndSeriesOrByPriceAndLevel() throws Exception {
        chooseCar();
        h.tap("大众");
        h.waitForText("一汽-大众");
        h.waitForText("12.88万-16.98万");
        h.tap("速腾");
        // 速腾 opens as series 101 and 途观 as series 104.
        assertEquals("101", h.waitFor(T2CarListDetailActivity.class).cxid);
        h.back();
        h.waitFor(T2ChooseCarActivity.class);

        h.tap("按条件");
        // With no condition set all 16 series match. The price 15-25万 together with SUV leaves 2,
        // and tipV opens them.
        h.waitForText("已经为您找到16个车型");
        h.tap("15-25万");
        h.tap("SUV");
        h.waitForText("已经为您找到2个车型");
        h.click(R.id.tipV);
        final T2ChooseCarFilterResultActivity r = h.waitFor(T2ChooseCarFilterResultActivity.class);
        h.waitForText("17.98万-23.98万");
        h.tap("价格最低");
        h.await("cheapest first", new Host.Condition() {
            public boolean met() {
                // Checking the size as well avoids passing on a list that has not loaded fully.
                // RAV4 first shows the cheapest-first order.
                return r.dataMapList.size() == 2 && r.dataMapList.get(0).get("name").equals("RAV4");
            }
        });
        assertTrue(h.shows("途观"));
        h.tap("途观");
        assertEquals("104", h.waitFor(T2CarListDetailActivity.class).cxid);
    }

    @Test
    public void filterWithoutMatchFindsNothingToOpen() throws Exception {
        chooseCar();
        h.tap("按条件");
        h.waitForText("已经为您找到16个车型");
        h.tap("MPV");
        // With 0 matches, tipV only shows a toast and the choice screen stays open.
        h.waitForText("已经为您找到0个车型");
        h.click(R.id.tipV);
        h.waitForToast("没有找到车型，选重条件试试");
        assertTrue(h.current() instanceof T2ChooseCarActivity);
    }

    @Test
    public void seriesModelsByYearAndModelConfiguration() throws Exception {
        chooseCar();
        series("大众", "速腾");
        assertEquals(3, ((LinearLayout) h.view(R.id.pointLinear)).getChildCount());
        h.tap("2015款");
        h.waitForText("速腾 2015款 230TSI 自动豪华型");
        h.tap("2016款");
        h.waitForText("速腾 2016款 1.6L 自动舒适型");
        // The 2016 tab lists engine and gearbox details and none of the 2015 models.
        assertTrue(h.shows("1.4T") && h.shows("前置前驱 6挡手自一体") && !h.shows("速腾 2015款"));
        h.click(row("速腾 2016款 1.6L 自动舒适型").findViewById(R.id.llV2));
        h.waitFor(T2CarConfigurationActivity.class);
        h.waitForText("13.98万元");
        assertTrue(h.shows("发动机") && h.shows("1.6L 110马力 L4") && h.shows("4644×1778×1482mm"));
    }

    @Test
    public void collectModelsWithDealersAndSendLowPriceInquiry() throws Exception {
        basket("速腾 2016款 1.6L 自动舒适型", "速腾 2016款 230TSI 自动豪华型");
        h.waitForText("速腾 2016款 230TSI 自动豪华型");
        // The basket shows the guide price and the 2 dealers of the region that will quote.
        assertTrue(h.shows("指导价：13.98万") && h.shows("2家经销商为您报价"));
        h.waitForText("底价询车 三家比价");

        // 提交询价 opens the inquiry page; its script takes the basket from the app through the
        // bridge into the form, which the dealer's customer sends.
        h.click(R.id.btnNextLayout);
        h.waitFor(WebBridgeActivity.class);
        WebView v = h.view(R.id.webView1);
        String page = shadowOf(v).getLastLoadedUrl();
        // The inquiry page is opened by name under Config.URLH5, with the name URL-encoded.
        assertEquals(Config.URLH5 + "named/" + Uri.encode("询价-创建"), page);
        // The page is fetched with the same headers the WebView sent. The server then fills in the
        // phone of the logged-in account, 13800000001.
        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        for (Map.Entry<String, String> e : shadowOf(v).getLastAdditionalHttpHeaders().entrySet()) {
            get.setRequestProperty(e.getKey(), e.getValue());
        }
        assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("value=\"13800000001\""));
        // The page is not run here, so the page events are fired by hand to let the app do what it
        // does once a page has loaded.
        shadowOf(v).getWebViewClient().onPageStarted(v, page, null);
        shadowOf(v).getWebViewClient().onPageFinished(v, page);
        h.idle();
        // The bridge handler YC_GetSeekCars returns the basket, whose cars the form sends in the
        // field cars.
        JSONObject basket = fromPage(v, "YC_GetSeekCars");
        // The form is posted the way the page would post it.
        String done = post(page, "name=" + URLEncoder.encode("王强", "UTF-8") + "&phone=13800000001&cars="
                + URLEncoder.encode(basket.getJSONArray("responseData").toString(), "UTF-8"));
        assertTrue(done, done.contains("询价已提交"));
        // YC_ClearSeekCars empties the basket in the app once the inquiry has been sent.
        fromPage(v, "YC_ClearSeekCars");
        assertEquals(0, T2DataContainer.selectedMaps.size());

        // the inquiries join those the dealers' work bench lists
        JSONArray all = h.server.data.getJSONObject("workBench").getJSONArray("inquiries");
        // The server started with three inquiries, and the two new ones, for cars 10102 and 10103
        // in either order, come last to make five. Each new inquiry carries quotes from dealers 1
        // and 4 and the sender's phone.
        JSONArray inquiries = new JSONArray().put(all.get(all.length() - 2)).put(all.get(all.length() - 1));
        assertEquals(5, all.length());
        assertEquals(new HashSet<Integer>(Arrays.asList(10102, 10103)), new HashSet<Integer>(Arrays.asList(
                inquiries.getJSONObject(0).getJSONObject("car").getInt("id"), inquiries.getJSONObject(1).getJSONObject("car").getInt("id"))));
        JSONArray quotes = inquiries.getJSONObject(0).getJSONArray("quotes");
        assertEquals(1, quotes.getJSONObject(0).getInt("dealer"));
        assertEquals(4, quotes.getJSONObject(1).getInt("dealer"));
        assertEquals("13800000001", inquiries.getJSONObject(0).getString("phone"));
    }

    /** The page calls the app's bridge handler (as WebViewJavascriptBridge.callHandler sends it) and gets its answer. */
    private JSONObject fromPage(WebView v, String method) throws Exception {
        // The call is a message queue like the one WebViewJavascriptBridge hands over: an array of
        // one message with the handler name, a callback id and, as a JSON string, the method with
        // empty data.
        String call = new JSONArray().put(new JSONObject().put("handlerName", "JsToAppHandler").put("callbackId", "cb_" + method)
                .put("data", new JSONObject().put("method", method).put("data", "{}").toString())).toString();
        shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "yy://return/_fetchQueue/" + URLEncoder.encode(call, "UTF-8"));
        // Each %25 is turned back into %, so that the answer inside the loaded script can be read
        // as JSON.
        String js = shadowOf(v).getLastLoadedUrl().replace("%25", "%");
        h.idle();
        // The reply is the string argument of the script call, found between its first '(' and its
        // last ')'. JSONTokener reads that quoted string, which is then parsed as the message.
        JSONObject message = new JSONObject((String) new JSONTokener(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).nextValue());
        // The reply's responseId must match the callbackId sent, which shows the reply answers
        // this call.
        assertEquals("cb_" + method, message.getString("responseId"));
        return new JSONObject(message.getString("responseData"));
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is the URL-encoded form in UTF-8, and the server's response page is returned as
        // text.
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void inquiryTakesAtMostThreeModelsAndNeedsDealers() throws Exception {
        chooseCar();
        series("大众", "速腾");
        h.tap("2016款");
        inquire("速腾 2016款 1.6L 手动时尚型");
        inquire("速腾 2016款 1.6L 自动舒适型");
        inquire("速腾 2016款 230TSI 自动豪华型");
        h.tap("2015款");
        // A fourth model is refused with a toast, even from another year, and the basket keeps its
        // 3 models.
        inquire("速腾 2015款 230TSI 自动豪华型");
        h.waitForToast("您一次最多可询价3辆车");
        assertEquals(3, T2DataContainer.selectedMaps.size());

        // Two backs return to the brand list.
        h.back();
        h.back();
        h.tap("吉利");
        h.waitForText("帝豪");
        h.tap("帝豪");
        final T2CarListDetailActivity d = h.waitFor(T2CarListDetailActivity.class);
        h.await("dealers of the region", new Host.Condition() {
            public boolean met() {
                // 帝豪 has no dealer in the region. The basket is emptied first so that the
                // three-model limit is not what refuses the model, and inquiring then asks for a
                // dealer and adds nothing.
                return "0".equals(d.dealersLen);
            }
        });
        T2DataContainer.selectedMaps.clear();
        inquire("帝豪 2016款 1.5L CVT 豪华型");
        h.waitForToast("请选择销售商");
        assertEquals(0, T2DataContainer.selectedMaps.size());
    }

    @Test
    public void friendsHelpToChooseThroughSharedComparison() throws Exception {
        basket("速腾 2016款 1.6L 自动舒适型", "速腾 2016款 1.6L 手动时尚型");
        h.waitForText("2家经销商为您报价");
        h.click(R.id.right_tv);
        // The chooser is sent only after the comparison has been saved on the server, so the test
        // waits for it.
        h.await("the share sheet", new Host.Condition() {
            public boolean met() {
                return !h.outside.isEmpty();
            }
        });
        Intent send = h.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link points at comparison 1, the first share the server records, saved for
        // account 1 with the two car ids.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/h5/compare/1"));
        assertEquals("帮我选车：速腾选哪款？", send.getStringExtra(Intent.EXTRA_SUBJECT));
        JSONObject share = h.server.data.getJSONObject("carChoice").getJSONArray("compareShares").getJSONObject(0);
        assertEquals(1, share.getInt("account"));
        assertEquals(new HashSet<String>(Arrays.asList("10101", "10102")), new HashSet<String>(Arrays.asList(
                share.getJSONArray("cars").getString(0), share.getJSONArray("cars").getString(1))));
    }

    @Test
    public void chooseDealersOfOtherRegionsByHand() throws Exception {
        chooseCar();
        series("大众", "速腾");
        h.tap("2016款");
        // Tapping the model row itself, rather than llV3, opens the dealer choice for the model.
        h.tap("速腾 2016款 1.6L 自动舒适型");
        h.waitFor(T2ChooseAgencyActivity.class);
        h.waitForText("北京市共有2家经销商为您报价");
        h.click(R.id.distributorV);
        h.waitFor(T2ChooseDistributorListActivity.class);
        h.waitForText("北京亦庄大众4S店");
        // tabMidBtnLayout switches to browsing by region. Adding the Nanjing dealer to the 2 in
        // Beijing makes 3.
        h.click(R.id.tabMidBtnLayout);
        h.tap("江苏省");
        h.tap("南京市");
        h.click(row("南京大众4S店").findViewById(R.id.imgCheckedV));
        h.click(R.id.btnConfirm);
        h.waitFor(T2ChooseAgencyActivity.class);
        h.waitForText("您选择了3家经销商");
        h.click(R.id.btnConfirm);
        h.waitFor(T2CarListDetailActivity.class);
        h.waitForText("取消选择");
        // The basket is keyed by car id, and the dealer count is kept there as a string.
        assertEquals("3", T2DataContainer.selectedMaps.get("10102").get("dealersLen"));
        h.click(R.id.fetchPriceV);
        h.waitFor(T2BasePriceQueryCarActivity.class);
        h.waitForText("3家经销商为您报价");
    }
}
