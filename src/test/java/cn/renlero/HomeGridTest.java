/*
 * Robolectric tests that drive the home grid's screens through a Host: each test gets a logged-in
 * host or launches one screen, taps views by id or by shown text, and waits for activities, toasts
 * and list contents. They then check both the screen and the JSON the host's server keeps under
 * "homeGrid". The helpers work together: nearby opens the merchant list, awaitRows polls an
 * activity's dataMapList through Host.await, and clickText finds a view by its text and climbs to
 * whatever takes the tap. Lists load asynchronously, so each tap on a row is preceded by a wait
 * for its text or its rows.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.renlero.host.Host;
import cn.renlero.index.IndexActivity;
import cn.renlero.index.around.AroundActivity;
import cn.renlero.index.around.AroundDetailActivity;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.index.basePriceQueryCar.BasePriceQueryCarActivity;
import cn.renlero.index.usedCarChoose.UsedCarChooseActivity;
import cn.renlero.index.usedCarChoose.UsedCarPublishActivity;
import cn.renlero.utils.Config;
import cn.renlero.utils.gallery.GalleryUrlActivity;
import cn.renlero.web.Web4SignActivity;
import cn.renlero.web.WebBridgeActivity;

/** Home grid, main tab 1: nearby merchants and the map, used cars, the grid's web services. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

    /**
     * Merchant names, used both as the "name" of list rows and as shown texts; nearby expects them
     * in the order YUNCHE, XIDAN, CHAOYANG, WANGJING.
     */
    private static final String YUNCHE = "北京云车4S店";
    private static final String XIDAN = "西单洗车美容";
    private static final String CHAOYANG = "朝阳汽车服务中心";
    private static final String WANGJING = "望京钣金喷漆中心";

    /** Nearby merchants by distance, sort, keyword and category, on the list and on the map. */
    @Test
    public void findNearbyMerchants() throws Exception {
        Host h = Host.loggedIn();
        AroundActivity around = nearby(h);
        // The location bar and a distance label come from the configured position, before any sort
        // or filter is applied.
        assertEquals("北京市东城区东长安街", ((TextView) h.view(R.id.location)).getText().toString());
        assertTrue(h.shows("0.9KM"));

        // ll2 opens the sort choices; 评价 reorders the same four rows, which puts WANGJING first.
        h.click(R.id.ll2);
        clickText(h, "评价");
        awaitRows(h, around.dataMapList, WANGJING, YUNCHE, CHAOYANG, XIDAN);

        // A keyword search narrows the list to the one match. right_tv then brings all four back,
        // still in 评价 order, so the sort survives the search.
        h.click(R.id.search);
        h.type(R.id.search_key, "西单");
        awaitRows(h, around.dataMapList, XIDAN);
        h.click(R.id.right_tv);
        awaitRows(h, around.dataMapList, WANGJING, YUNCHE, CHAOYANG, XIDAN);

        // ll1 opens the category menu: picking 维修保养 and then its sub-category 钣金喷漆 leaves one
        // merchant, and a second pick of 洗车美容 leaves another.
        h.click(R.id.ll1);
        clickText(h, "维修保养");
        clickText(h, "钣金喷漆");
        awaitRows(h, around.dataMapList, WANGJING);
        h.click(R.id.ll1);
        clickText(h, "洗车美容");
        awaitRows(h, around.dataMapList, XIDAN);

        // The map takes over the list's current filter: with only XIDAN left, exactly one marker
        // is drawn, and it carries that title.
        h.click(R.id.map_model);
        h.waitFor(AroundMapActivity.class);
        List<Marker> markers = ((MapView) h.view(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(XIDAN, markers.get(0).getTitle());
    }

    /** A merchant's page; take its coupon, see its photos, book with it. */
    @Test
    public void viewMerchantTakeCouponOpenPhotos() throws Exception {
        Host h = Host.loggedIn();
        nearby(h);
        clickText(h, YUNCHE);
        h.waitFor(AroundDetailActivity.class);
        // The detail page fills in asynchronously, so the wait for the coupon text comes before
        // the hours, phone and photo count are checked.
        h.waitForText("保养工时费8折券");
        assertTrue(h.shows("营业时间：08:30-18:00"));
        assertTrue(h.shows("010-65550001"));
        assertTrue(h.shows("3张图片"));

        clickText(h, "保养工时费8折券");
        h.waitForToast("领券成功");
        // Taking the coupon stores a card on the server with the user's uid "1" and the coupon's
        // serial number.
        JSONObject card = h.server.data.getJSONObject("homeGrid").getJSONArray("cards").getJSONObject(0);
        assertEquals("1", card.getString("uid"));
        assertEquals("V1001", card.getString("card_sn"));

        // The logo opens the photo gallery at the first of three, matching the "3张图片" count above.
        h.click(R.id.logo);
        h.waitFor(GalleryUrlActivity.class);
        h.waitForText("1/3");
        h.back();
        h.waitFor(AroundDetailActivity.class);

        // Booking passes the merchant's id as "did" to the slot screen that CatalogueTest drives,
        // whose list offers the 09:00-11:00 slot.
        h.click(R.id.subscribe);
        assertEquals("1", CatalogueTest.slots(h).getIntent().getStringExtra("did"));
        assertTrue(CatalogueTest.rows(h, R.id.nlist).contains("09:00-11:00\n"));
    }

    /** A coupon is handed to a user once: the second take shows the server's refusal. */
    @Test
    public void takingACouponTwiceIsRefused() throws Exception {
        Host h = Host.loggedIn();
        nearby(h);
        clickText(h, YUNCHE);
        h.waitForText("免费洗车券");
        clickText(h, "免费洗车券");
        h.waitForToast("领券成功");
        // The second tap on the same coupon gets the server's refusal toast, and the stored cards
        // stay at one.
        clickText(h, "免费洗车券");
        h.waitForToast("您已领取过该优惠券");
        assertEquals(1, h.server.data.getJSONObject("homeGrid").getJSONArray("cards").length());
    }

    /** Used cars, sorted and filtered; a car opens its page. */
    @Test
    public void browseUsedCarsWithFilters() throws Exception {
        Host h = Host.loggedIn();
        h.click(R.id.btn1);
        h.waitFor(IndexActivity.class);
        h.click(R.id.usedCarChoose);
        UsedCarChooseActivity cars = h.waitFor(UsedCarChooseActivity.class);
        // The used-car list's default order; the 4 rows seeded here are also the count that
        // publishWithoutModelIsStopped expects to remain.
        awaitRows(h, cars.dataMapList, "本田飞度 2014款 1.5L 手动", "丰田卡罗拉 2018款 1.2T 双离合",
                "大众朗逸 2016款 1.6L 自动舒适版", "宝马3系 2017款 320Li 时尚型");
        assertTrue(h.shows("现价：9.5万"));
        assertTrue(h.shows("2张图片"));

        // tv2 re-sorts the list, which swaps the second and third cars.
        h.click(R.id.tv2);
        awaitRows(h, cars.dataMapList, "本田飞度 2014款 1.5L 手动", "大众朗逸 2016款 1.6L 自动舒适版",
                "丰田卡罗拉 2018款 1.2T 双离合", "宝马3系 2017款 320Li 时尚型");
        // tv4 opens the filter panel; the price band and the brand are picked, and set applies
        // them, leaving a single car.
        h.click(R.id.tv4);
        clickText(h, "5-10万");
        clickText(h, "丰田");
        h.click(R.id.set);
        awaitRows(h, cars.dataMapList, "丰田卡罗拉 2018款 1.2T 双离合");

        clickText(h, "丰田卡罗拉 2018款 1.2T 双离合");
        Web4SignActivity page = h.waitFor(Web4SignActivity.class);
        // A car's page is a Web4SignActivity whose site points at the server's usedCar action,
        // with the car's pid.
        assertEquals(Config.ip + "?app_act=usedCar/do_index&pid=2", page.getIntent().getStringExtra("site"));
    }

    /** Publish a used car with dates, cities and a photo; the list then shows it, and finds it by its brand. */
    @Test
    public void publishUsedCar() throws Exception {
        Host h = Host.loggedIn();
        h.click(R.id.btn1);
        h.waitFor(IndexActivity.class);
        h.click(R.id.usedCarChoose);
        UsedCarChooseActivity cars = h.waitFor(UsedCarChooseActivity.class);
        awaitRows(h, cars.dataMapList, "本田飞度 2014款 1.5L 手动", "丰田卡罗拉 2018款 1.2T 双离合",
                "大众朗逸 2016款 1.6L 自动舒适版", "宝马3系 2017款 320Li 时尚型");
        // right_tv on the list opens the publish form; fillForm enters every required field.
        h.click(R.id.right_tv);
        UsedCarPublishActivity publish = h.waitFor(UsedCarPublishActivity.class);
        fillForm(h);

        // Months are 0-based: 4 and 11 are stored below as "2016-5" and "2025-12".
        pick(h, R.id.cert_on_date, 2016, 4);
        pick(h, R.id.insurance_date, 2025, 11);
        // Confirming the city popup without turning it keeps its default city.
        h.click(R.id.meet_city);
        h.click(popup().getContentView().findViewById(R.id.ok));
        assertEquals("北京市", ((TextView) h.view(R.id.meet_city_c)).getText().toString());

        // the photo: picked from the album, then cropped into the file the app names
        h.click(R.id.img1V);
        // The photo row offers a menu; its first item starts an album pick, which the host records
        // in h.outside rather than leaving the app.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        h.idle();
        Intent pickIntent = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The album's answer is fed back as a content URI, and the app answers it with a crop
        // request that names its own output file.
        shadowOf(publish).receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        h.idle();
        Intent crop = h.outside.get(h.outside.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs, so the test writes a 40x30 JPEG at the path the crop request names
        // before it reports success.
        FileOutputStream photo = new FileOutputStream(new File(out.getPath()));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(out));
        h.idle();

        // right_tv submits the form; a success toast is shown and the app returns to the list.
        h.click(R.id.right_tv);
        h.waitForToast("二手车发布成功");
        h.waitFor(UsedCarChooseActivity.class);
        JSONArray held = h.server.data.getJSONObject("homeGrid").getJSONArray("usedCars");
        // The new car is appended, so it is the last entry of the server's usedCars.
        JSONObject car = held.getJSONObject(held.length() - 1);
        assertEquals("别克英朗 2015款 1.5L 自动进取型", car.getString("name"));
        assertEquals("201", car.getString("brandid2"));
        assertEquals(2, car.getInt("brandid0"));
        assertEquals("2016-5", car.getString("cert_on_date"));
        assertEquals("2025-12", car.getString("insurance_date"));
        assertEquals("自动", car.getString("biansuxiang"));
        // The registration city is stored as one name and a trailing space, while the meeting city
        // holds three parts separated by spaces.
        assertEquals("北京市 ", car.getString("cert_on_city"));
        assertEquals("北京市 北京市 东城区", car.getString("meet_city"));
        assertEquals("1", car.getString("uid"));
        assertEquals(1, car.getJSONArray("pic").length());

        // Sorting by tv1 puts the new car first, and its single photo shows as "1张图片".
        h.click(R.id.tv1);
        awaitRows(h, cars.dataMapList, "别克英朗 2015款 1.5L 自动进取型", "本田飞度 2014款 1.5L 手动",
                "丰田卡罗拉 2018款 1.2T 双离合", "大众朗逸 2016款 1.6L 自动舒适版", "宝马3系 2017款 320Li 时尚型");
        assertTrue(h.shows("1张图片"));

        // The list is reopened from the index, so the brand filter below runs against a freshly
        // loaded list.
        h.back();
        h.click(R.id.usedCarChoose);
        cars = h.waitFor(UsedCarChooseActivity.class);
        h.waitForText("别克英朗 2015款 1.5L 自动进取型");
        h.click(R.id.tv4);
        clickText(h, "别克");
        h.click(R.id.set);
        awaitRows(h, cars.dataMapList, "别克英朗 2015款 1.5L 自动进取型");
    }

    /** A publish with a required field left empty is stopped on the form; nothing is stored. */
    @Test
    public void publishWithoutModelIsStopped() throws Exception {
        // Launching the form alone, with no tab host, is enough for validation.
        Host h = Host.launch(UsedCarPublishActivity.class);
        UsedCarPublishActivity publish = h.waitFor(UsedCarPublishActivity.class);
        // With nothing filled in, the series is the first field checked.
        h.click(R.id.right_tv);
        h.waitForToast("请选择车系");
        fillForm(h);
        // Clearing the model after a full fill makes it the only missing field, so its own message
        // shows.
        h.type(R.id.goods_name, "");
        h.click(R.id.right_tv);
        h.waitForToast("请输入车型");
        // The 4 seeded cars are still all that is stored, and the form stays on top.
        assertEquals(4, h.server.data.getJSONObject("homeGrid").getJSONArray("usedCars").length());
        assertTrue(h.current() == publish);
    }

    /** The grid's web services open their pages in the web containers. */
    @Test
    public void gridOpensWebServices() throws Exception {
        final Host h = Host.loggedIn();
        h.click(R.id.btn1);
        final IndexActivity index = h.waitFor(IndexActivity.class);
        // The ad banner's indicator dots show that the index has finished loading before any tile
        // is tapped.
        h.await("the ad banner", new Host.Condition() {
            public boolean met() {
                return ((LinearLayout) index.findViewById(R.id.pointLinear)).getChildCount() == 2;
            }
        });
        // Tiles opening WebBridgeActivity get a site of "named/" plus the URI-encoded page name;
        // the Web4SignActivity tiles get full server URLs.
        assertWebPage(h, R.id.btnT4, WebBridgeActivity.class, "named/" + Uri.encode("特惠车列表页"));
        assertWebPage(h, R.id.btnB1, WebBridgeActivity.class, "named/" + Uri.encode("天天乐APP版"));
        assertWebPage(h, R.id.btnB2, WebBridgeActivity.class, "named/" + Uri.encode("二手车评估"));
        assertWebPage(h, R.id.btnB3, WebBridgeActivity.class, "named/" + Uri.encode("出险助手"));
        assertWebPage(h, R.id.usedCarAssess, Web4SignActivity.class, Config.ip + "?app_act=usedCar/pg");
        assertWebPage(h, R.id.activity_bt, Web4SignActivity.class, Config.ip + "?app_act=mobile/test_zero_wait");

        h.click(R.id.getOutOfDangerAid);
        Web4SignActivity aid = h.waitFor(Web4SignActivity.class);
        assertEquals(Config.ip + "?app_act=cxzs/do_index", aid.getIntent().getStringExtra("site"));
        // right_tv inside the aid page moves to a page whose site is relative, not prefixed by
        // Config.ip; the move is asynchronous, so it is awaited.
        h.click(R.id.right_tv);
        h.await("the quick service page", new Host.Condition() {
            public boolean met() {
                return h.current() instanceof Web4SignActivity
                        && "/?app_act=cxzs/service".equals(h.current().getIntent().getStringExtra("site"));
            }
        });
    }

    /** 二手车估值 values a brand at what its cars on sale ask; a brand with none has no estimate. */
    @Test
    public void usedCarValuationByBrand() throws Exception {
        Host h = CatalogueTest.grid();
        h.click(R.id.usedCarAssess);
        h.waitFor(Web4SignActivity.class);
        // The valuation page's HTML is read once; following a brand's link raises a dialog whose
        // message holds the estimate or the refusal.
        String page = h.page();
        h.follow(page, "丰田");
        // One 丰田 car is on sale, so the estimate is that car's asking price; 别克 has no cars on
        // sale and gets no estimate.
        assertEquals("丰田二手车估值约9.5万元（1辆在售）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        h.follow(page, "别克");
        assertEquals("暂无别克车源，无法估值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** From a merchant's page to the map; its info window hands the place to a map app. */
    @Test
    public void navigateWithMapApp() throws Exception {
        Host h = Host.loggedIn();
        nearby(h);
        clickText(h, YUNCHE);
        h.waitForText("东城区东长安街18号");
        // The merchant's position button opens the map with that merchant alone as its one marker.
        h.click(R.id.positionBtnV);
        h.waitFor(AroundMapActivity.class);
        assertTrue(h.shows(YUNCHE));
        List<Marker> markers = ((MapView) h.view(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        ((MapView) h.view(R.id.map)).getMap().performMarkerClick(markers.get(0));
        h.idle();
        assertTrue(markers.get(0).isInfoWindowShown());
        clickText(h, "导航");
        // Navigation leaves the app as an ACTION_VIEW geo: URI with the merchant's latitude and
        // longitude, recorded as the last outside intent.
        Intent nav = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("geo:39.9152,116.404", nav.getDataString());
    }

    // --- helpers ---

    /** Tab 1, then 附近: the list in distance order from the configured position. */
    private static AroundActivity nearby(Host h) throws Exception {
        // Tab 1, then the 附近 tile; waiting for both the rows and the shown text makes sure the
        // list is drawn before callers tap a row.
        h.click(R.id.btn1);
        h.waitFor(IndexActivity.class);
        h.click(R.id.around);
        AroundActivity around = h.waitFor(AroundActivity.class);
        awaitRows(h, around.dataMapList, YUNCHE, XIDAN, CHAOYANG, WANGJING);
        h.waitForText(YUNCHE);
        return around;
    }

    /**
     * Opens a tile's web page, checks the site extra, then goes back to the index so the next tile
     * can be tapped.
     */
    private static void assertWebPage(Host h, int tile, Class<? extends Activity> container, String site)
            throws Exception {
        h.click(tile);
        Activity page = h.waitFor(container);
        assertEquals(site, page.getIntent().getStringExtra("site"));
        h.back();
        h.waitFor(IndexActivity.class);
    }

    /**
     * Fills every required field of the publish form. The series is picked on the brand screen: a
     * brand in the list view, then a series in the pull-down view. The registration city popup is
     * confirmed at its default.
     */
    private static void fillForm(Host h) throws Exception {
        h.click(R.id.brandid2);
        h.waitFor(BasePriceQueryCarActivity.class);
        CatalogueTest.clickIn(h, R.id.list_view, "别克", R.id.layout);
        CatalogueTest.clickItem(h, R.id.pullDownView, "英朗");
        h.waitFor(UsedCarPublishActivity.class);
        h.type(R.id.goods_name, "别克英朗 2015款 1.5L 自动进取型");
        h.click(R.id.radio1_2);
        h.type(R.id.pailiang, "1.4T");
        h.type(R.id.paifang, "国五");
        h.type(R.id.color_name, "白色");
        h.type(R.id.size_name, "米色");
        h.type(R.id.service_life, "4.5");
        h.type(R.id.used_for, "家用");
        h.type(R.id.price, "8.8");
        h.type(R.id.name, "王强");
        h.type(R.id.mobile, "13800000001");
        h.click(R.id.cert_on);
        h.click(popup().getContentView().findViewById(R.id.ok));
    }

    /** Opens a date row's picker, turns it to the year and month (0-based) and confirms. */
    private static void pick(Host h, int row, int year, int month) throws Exception {
        h.click(row);
        PopupWindow p = popup();
        ((DatePicker) p.getContentView().findViewById(R.id.contentDateV)).updateDate(year, month, 1);
        h.click(p.getContentView().findViewById(R.id.ok));
    }

    private static PopupWindow popup() {
        // Takes the last popup the application opened; the showing check makes a popup that is
        // already closed fail the test.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(p);
        assertTrue(p.isShowing());
        return p;
    }

    /** Waits until the list holds exactly these rows (by name), in this order. */
    private static void awaitRows(Host h, final List<Map<String, String>> rows, String... names) throws Exception {
        // The match is on the rows' "name" values, in order and by count, so an extra, missing or
        // reordered row keeps the wait going.
        final List<String> want = java.util.Arrays.asList(names);
        h.await("rows " + want, new Host.Condition() {
            public boolean met() {
                List<String> got = new ArrayList<String>();
                for (Map<String, String> row : rows) {
                    got.add(row.get("name"));
                }
                return got.equals(want);
            }
        });
    }

    /** Taps the shown view with this text: the nearest view around it that takes the tap, or its list row. */
    private static void clickText(Host h, String text) throws Exception {
        View v = null;
        // The current activity is searched first, then each parent activity, so texts drawn by a
        // tab host are found too.
        for (Activity a = h.current(); v == null && a != null; a = a.getParent()) {
            v = withText(a.getWindow().getDecorView(), text);
        }
        assertNotNull("no view shows " + text, v);
        // The first view that has a click listener, climbing from the text, gets the tap. A row of
        // an AdapterView gets an item click at its position instead. Reaching the root without
        // either is a failure.
        while (v != null) {
            if (v.hasOnClickListeners()) {
                h.click(v);
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                h.idle();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        throw new AssertionError("nothing takes a tap on " + text);
    }

    private static View withText(View v, String text) {
        // Subtrees that are not VISIBLE are skipped, so hidden rows or panels holding the same
        // text never match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact, whole-text match counts, and the search is depth-first, so the first such
        // view in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
