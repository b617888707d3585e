/*
 * Walks the older catalogue screens under Robolectric: brand and series pickers, model lists, the
 * legacy maintenance booking with day and slot choice, rent and bargain lists, search and the
 * activities page. It checks the rows shown and the records the Host's server data keeps. Tests
 * start either by launching an activity with extras, with picker building the picker's intent, or
 * from the home grid through grid and models. Lists are read through their adapters rather than
 * laid-out children: list unwraps a PullDownView, rows joins every row's texts, and row waits
 * until some position shows the text, which clickItem and clickIn then tap.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renlero.activity.ActivityIndexActivity;
import cn.renlero.host.Host;
import cn.renlero.index.IndexActivity;
import cn.renlero.index.around.AroundActivity;
import cn.renlero.index.around.AroundDetailActivity;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.index.basePriceQueryCar.BasePriceQueryCarActivity;
import cn.renlero.index.basePriceQueryCar.CarListDetailActivity;
import cn.renlero.index.basePriceQueryCar.CarListDetailActivityBackup;
import cn.renlero.index.rentcar.RentcarIndexActivity;
import cn.renlero.index.repairUpkeep.BasePriceQueryCarJXSActivity;
import cn.renlero.index.repairUpkeep.FacilitatorListActivity;
import cn.renlero.index.repairUpkeep.RepairUpkeepTimingActivity;
import cn.renlero.index.repairUpkeep.SubscribeActivity;
import cn.renlero.index.salePriceCar.SalePriceCarActivity;
import cn.renlero.index.search.SearchIndexActivity;
import cn.renlero.order.OrderBuyListActivity;
import cn.renlero.order.OrderMagListActivity;
import cn.renlero.web.Web4SignActivity;

import com.amap.api.maps.MapView;
import com.midenix.pulldown.PullDownView;

import java.util.Map;

/** Legacy catalogue, legacy maintenance booking, rent, bargains, search and activities. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** Brand, then series, then the series' models. */
    @Test
    public void pickBrandAndSeriesAndSeeModels() throws Exception {
        // With type "1" the picker opens under the 品牌找车 title.
        Host h = Host.launch(picker("1"));
        h.waitForText("品牌找车");
        // Clicking the brand row's layout fills the series list; a result above 0 means the series
        // was found and is not the first row.
        clickIn(h, R.id.list_view, "大众", R.id.layout);
        assertTrue(row(h, R.id.pullDownView, "速腾") > 0);
        clickItem(h, R.id.pullDownView, "朗逸");
        h.waitFor(CarListDetailActivity.class);
        h.waitForText("朗逸 1.6L 手动风尚版");
        assertTrue(row(h, R.id.pullDownView, "朗逸 1.4TSI 自动豪华版") > 0);
        h.screen();
    }

    /** The backup model list of a series shows its models. */
    @Test
    public void backupModelListShowsTheSeriesModels() throws Exception {
        // Launched directly with the series id and title extras the screen reads.
        Host h = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CarListDetailActivityBackup.class)
                .putExtra("cxid", "101").putExtra("title", "朗逸"));
        h.waitForText("朗逸 1.6L 手动风尚版");
        assertTrue(h.shows("2015款"));
    }

    /** The series picker (type 3) that the answers and used-car forms open hands the series back. */
    @Test
    public void seriesPickerReturnsTitleAndCxid() throws Exception {
        Host h = Host.launch(picker("3"));
        Activity picker = h.current();
        h.waitForText("请选择车系");
        clickIn(h, R.id.list_view, "别克", R.id.layout);
        clickItem(h, R.id.pullDownView, "英朗");
        // The picker finishes itself with RESULT_OK, handing back the series' title and cxid; the
        // shadow exposes them without any calling activity.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("英朗", result.getStringExtra("title"));
        assertEquals("201", result.getStringExtra("cxid"));
    }

    /**
     * The dealers for a series (the 零等待 page's 找经销商, app://gotodealers, opens the picker
     * with type 2, yh 1), a dealer's free slot, the booking form, the result page, whose 我的订单 lists
     * the booking; the slot is then taken.
     */
    @Test
    public void bookMaintenanceTheLegacyWay() throws Exception {
        final Host h = grid();
        h.click(R.id.activity_bt);
        h.waitFor(Web4SignActivity.class);
        // The current page's 找经销商 link opens the picker for maintenance.
        h.follow(h.page(), "找经销商");
        h.waitForText("维修保养");
        clickIn(h, R.id.list_view, "大众", R.id.layout);
        clickItem(h, R.id.pullDownView, "朗逸");
        h.waitFor(FacilitatorListActivity.class);
        row(h, R.id.pullDownView, "北京云车4S店");
        // The first dealer is only awaited; a dealer that does not serve the series must be
        // missing from every adapter row.
        assertFalse(rows(h, R.id.pullDownView).contains("朝阳汽车服务中心"));
        clickIn(h, R.id.pullDownView, "北京云车4S店", R.id.query_sale);
        RepairUpkeepTimingActivity timing = slots(h);
        // The first day's date and first slot id are kept to compare with the booking the server
        // stores.
        String date = timing.dataMapList1.get(0).get("date");
        String slot = timing.dataMapList2.get(0).get("id");
        assertTrue(rows(h, R.id.nlist).contains("09:00-11:00\n"));
        // One free station here; after the booking the slot must show zero and refuse a second
        // tap.
        assertTrue(rows(h, R.id.nlist).contains("剩余1个工位"));
        h.screen();
        tapFirstSlot(h);
        h.waitFor(SubscribeActivity.class);
        h.waitForText(date + " 09:00-11:00");
        assertTrue(h.shows("朗逸"));
        h.click(R.id.car_no_beforeV);
        // The hu key gives the prefix 沪, so the stored plate is 沪A12345.
        h.click(R.id.carNoBefore_hu);
        h.type(R.id.car_no, "A12345");
        h.type(R.id.cname, "王强");
        h.screen();
        h.click(R.id.subBtn);
        h.await("the result page", new Host.Condition() {
            public boolean met() {
                // The result page is a web screen whose site extra ends with the result action for
                // booking id 1.
                return String.valueOf(h.current().getIntent().getStringExtra("site")).endsWith("?app_act=mfby/result&id=1");
            }
        });
        JSONObject booking = h.server.data.getJSONObject("catalogue").getJSONArray("bookings").getJSONObject(0);
        assertEquals("沪A12345", booking.getString("car_no"));
        // cxname holds the series id, not its name.
        assertEquals("101", booking.getString("cxname"));
        assertEquals(date, booking.getString("date"));
        assertEquals(slot, booking.getString("dateid"));
        h.click(R.id.right_tv);
        h.waitFor(OrderMagListActivity.class);
        h.waitForText("预约时间：" + date + " 09:00-11:00");
        assertTrue(h.shows("车牌号：沪A12345") && h.shows("北京云车4S店"));
        // Two backs lead to the dealer list, where the slot is checked again.
        h.back();
        h.back();
        h.waitFor(FacilitatorListActivity.class);
        clickIn(h, R.id.pullDownView, "北京云车4S店", R.id.query_sale);
        slots(h);
        assertTrue(rows(h, R.id.nlist).contains("剩余0个工位"));
        // With no station left, the tap keeps the timing screen instead of opening the form.
        tapFirstSlot(h);
        h.waitFor(RepairUpkeepTimingActivity.class);
    }

    /** A booking from a merchant of the home grid: the form wants a series (the dealer's own brands) and a plate. */
    @Test
    public void bookingFormWantsSeriesAndPlate() throws Exception {
        Host h = grid();
        h.click(R.id.around);
        h.waitFor(AroundActivity.class);
        clickIn(h, R.id.pullDownView, "北京云车4S店", R.id.ll1);
        h.waitFor(AroundDetailActivity.class);
        h.waitForText("东城区东长安街18号");
        // The merchant's subscribe button opens the same timing screen.
        h.click(R.id.subscribe);
        slots(h);
        tapFirstSlot(h);
        h.waitFor(SubscribeActivity.class);
        // Opened from a merchant, the form starts with no series and asks for one.
        h.waitForText("请输入车系");
        h.type(R.id.car_no, "A12345");
        h.click(R.id.subBtn);
        h.waitForToast("请输入车系");
        h.click(R.id.cxname);
        h.waitFor(BasePriceQueryCarJXSActivity.class);
        row(h, R.id.list_view, "别克");
        // The series picker lists only the dealer's own brands.
        assertFalse(rows(h, R.id.list_view).contains("奥迪"));
        clickIn(h, R.id.list_view, "别克", R.id.layout);
        clickItem(h, R.id.pullDownView, "英朗");
        h.waitFor(SubscribeActivity.class);
        h.waitForText("英朗");
        // Clearing the plate checks the second rule; neither refusal stores a booking.
        h.type(R.id.car_no, "");
        h.click(R.id.subBtn);
        h.waitForToast("请输入车牌号");
        assertEquals(0, h.server.data.getJSONObject("catalogue").getJSONArray("bookings").length());
    }

    /** A tapped day of the strip is marked and shows its own slots, and its date goes to the booking. */
    @Test
    public void anotherDayShowsItsSlots() throws Exception {
        Host h = grid();
        h.click(R.id.around);
        h.waitFor(AroundActivity.class);
        clickIn(h, R.id.pullDownView, "北京云车4S店", R.id.ll1);
        h.waitFor(AroundDetailActivity.class);
        h.waitForText("东城区东长安街18号");
        h.click(R.id.subscribe);
        RepairUpkeepTimingActivity timing = slots(h);
        // Read before the tap: the second day's date and its slots, held as a JSON string under
        // nlist.
        Map<String, String> day = timing.dataMapList1.get(1);
        AdapterView<?> days = list(h, R.id.weekday);
        // The row view is built from the adapter; performItemClick needs only a view, position and
        // id.
        days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
        h.idle();
        // The day adapter marks position 1, and dataMapList2 now holds that day's slots, its first
        // id equal to the first id in the day's nlist.
        assertEquals(1, timing.myAdapter1.getSelectPostion());
        assertEquals(new JSONArray(day.get("nlist")).getJSONObject(0).getString("id"), timing.dataMapList2.get(0).get("id"));
        tapFirstSlot(h);
        h.waitFor(SubscribeActivity.class);
        h.waitForText(day.get("date") + " 09:00-11:00");
    }

    /** Waits for the dealer's days and slots, and hands back the screen. */
    static RepairUpkeepTimingActivity slots(Host h) throws Exception {
        final RepairUpkeepTimingActivity timing = h.waitFor(RepairUpkeepTimingActivity.class);
        h.await("the slots", new Host.Condition() {
            public boolean met() {
                return timing.dataMapList2.size() > 0;
            }
        });
        return timing;
    }

    static void tapFirstSlot(Host h) throws Exception {
        // Builds row 0 from the adapter and taps it, so the list must already hold a slot, as
        // slots ensures.
        AdapterView<?> slots = list(h, R.id.nlist);
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        h.idle();
    }

    /** Rent cars, by kind of rent and with the filter panel. */
    @Test
    public void rentCarsWithFilters() throws Exception {
        Host h = grid();
        h.click(R.id.rentcar_bt);
        h.waitFor(RentcarIndexActivity.class);
        h.waitForText("租赁服务");
        row(h, R.id.pullDownView, "别克GL8 商务车");
        // tv2 switches the kind of rent, replacing the list's rows.
        h.click(R.id.tv2);
        h.waitForText("丰田卡罗拉 1.6L");
        assertFalse(rows(h, R.id.pullDownView).contains("别克GL8"));
        // tv4 opens the filter panel; a brand in gridView1 plus set applies the filter.
        h.click(R.id.tv4);
        clickIn(h, R.id.gridView1, "丰田", R.id.name);
        h.click(R.id.set);
        h.await("one rent car", new Host.Condition() {
            public boolean met() {
                String rows = rows(h, R.id.pullDownView);
                return rows.contains("丰田卡罗拉 1.6L") && !rows.contains("大众帕萨特");
            }
        });
        h.screen();
        clickIn(h, R.id.pullDownView, "丰田卡罗拉 1.6L", R.id.ll3);
        // ll3 of the row opens the rent car's web page for car id 3.
        assertTrue(h.waitFor(Web4SignActivity.class).getIntent().getStringExtra("site").endsWith("?app_act=rent/info&id=3"));
        String page = h.page();
        // The page's phone link becomes a tel: intent outside the app; its location link opens the
        // map with the store's address as the first marker's snippet.
        h.follow(page, "电话预约");
        assertEquals(Uri.parse("tel:010-65123456"), h.outside.get(h.outside.size() - 1).getData());
        h.follow(page, "门店位置");
        h.waitFor(AroundMapActivity.class);
        assertEquals("北京市朝阳区朝阳路21号", ((MapView) h.view(R.id.map)).getMap().getMapScreenMarkers().get(0).getSnippet());
    }

    /** Bargain cars, sorted and filtered by brand and series. */
    @Test
    public void bargainCarsWithFilters() throws Exception {
        Host h = Host.launch(SalePriceCarActivity.class);
        h.waitForText("朗逸 1.6L 自动舒适版");
        h.click(R.id.tv2);
        // Positions in the joined row text give the order, so the cheaper model must come first.
        h.await("cheapest first", new Host.Condition() {
            public boolean met() {
                String rows = rows(h, R.id.pullDownView);
                return rows.indexOf("英朗 GT") >= 0 && rows.indexOf("英朗 GT") < rows.indexOf("朗逸 1.6L");
            }
        });
        h.click(R.id.tv4);
        clickIn(h, R.id.gridView1, "大众", R.id.name);
        // Brand in gridView1, then series in gridView2, narrow the bargain list.
        clickIn(h, R.id.gridView2, "帕萨特", R.id.name);
        h.click(R.id.set);
        h.await("one bargain car", new Host.Condition() {
            public boolean met() {
                String rows = rows(h, R.id.pullDownView);
                return rows.contains("帕萨特 1.8TSI 手动尊荣版") && !rows.contains("英朗");
            }
        });
        h.screen();
        clickItem(h, R.id.pullDownView, "帕萨特 1.8TSI 手动尊荣版");
        // The bargain car's web page opens with its pid.
        assertTrue(h.waitFor(Web4SignActivity.class).getIntent().getStringExtra("site").endsWith("?app_act=cheap/info&pid=3"));
    }

    /** A model's 询底价 page sends its form: a bid order, which 我的订单 lists. */
    @Test
    public void modelPageAsksForItsFloorPrice() throws Exception {
        Host h = models();
        // llV3 of the model row opens its floor-price page, which shows the guide and floor
        // prices.
        clickIn(h, R.id.pullDownView, "朗逸 1.6L 手动风尚版", R.id.llV3);
        h.waitFor(Web4SignActivity.class);
        String page = h.page();
        assertTrue(page.contains("指导价：99900元，底价：93000元"));
        // submitForm fills cname and sends the form; the answer's 查看订单 link is followed.
        h.follow(Host.submitForm(page, "cname", "王先生"), "查看订单");
        h.click(R.id.right_tv);
        h.waitFor(OrderBuyListActivity.class);
        h.waitForText("大众 朗逸 1.6L 手动风尚版");
        // A new bid order is listed as not yet priced.
        assertTrue(h.shows("未报价"));
    }

    /** A model row's 零首付 lists the bargain cars; one is ordered from its page, and 我的订单 shows it. */
    @Test
    public void zeroDownBargainIsOrdered() throws Exception {
        Host h = models();
        // llV2 of the model row opens the zero-down bargain list.
        clickIn(h, R.id.pullDownView, "朗逸 1.6L 手动风尚版", R.id.llV2);
        h.waitFor(Web4SignActivity.class);
        h.follow(h.page(), "帕萨特 1.8TSI 手动尊荣版");
        h.follow(h.page(), "立即下单");
        // The order form is sent with no field filled in.
        h.follow(Host.submitForm(h.page(), null, null), "查看订单");
        h.click(R.id.right_tv);
        h.waitFor(OrderBuyListActivity.class);
        h.waitForText("大众 帕萨特 1.8TSI 手动尊荣版");
        assertTrue(h.shows("20.89万元"));
        // The ordered bargain car, index 2 of cheapCars, is left with num 0.
        assertEquals(0, h.server.data.getJSONObject("catalogue").getJSONArray("cheapCars").getJSONObject(2).getInt("num"));
    }

    /** Hot words, a search as you type, the series' models, and the search kept in history. */
    @Test
    public void searchCarsWithHotWordsAndHistory() throws Exception {
        Host h = grid();
        h.click(R.id.search);
        h.waitFor(SearchIndexActivity.class);
        // Hot words fill gridView1 before anything is typed.
        row(h, R.id.gridView1, "卡罗拉");
        // One character already lists the matching series as the user types.
        h.type(R.id.search_key, "朗");
        row(h, R.id.listview, "英朗");
        clickItem(h, R.id.listview, "朗逸");
        h.waitFor(CarListDetailActivity.class);
        h.waitForText("朗逸 1.6L 手动风尚版");
        h.back();
        h.waitFor(SearchIndexActivity.class);
        // del clears the box, and the history list opens the earlier series again with cxid "101".
        h.click(R.id.del);
        h.click(R.id.search_history);
        clickIn(h, R.id.gridView2, "朗逸", R.id.title);
        h.waitFor(CarListDetailActivity.class);
        assertEquals("101", h.current().getIntent().getStringExtra("cxid"));
    }

    @Test
    public void emptySearchAsksForASeries() throws Exception {
        Host h = grid();
        h.click(R.id.search);
        h.waitFor(SearchIndexActivity.class);
        ((EditText) h.view(R.id.search_key)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        h.waitForToast("请输入您要查找的车系");
        h.type(R.id.search_key, "奇瑞");
        h.waitForText("没有找到相关车系");
    }

    /** The activities page switches its tabs' pages. */
    @Test
    public void activitiesPageSwitchesTabs() throws Exception {
        Host h = Host.launch(ActivityIndexActivity.class);
        h.waitForText("优惠活动");
        WebView web = h.view(R.id.webview);
        // The first loaded URL is kept; tv3 must load a different one and move the tab marker from
        // iv1 to iv3.
        String first = shadowOf(web).getLastLoadedUrl();
        h.click(R.id.tv3);
        h.waitForToast("特惠");
        assertFalse(first.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, h.view(R.id.iv3).getVisibility());
        assertEquals(View.INVISIBLE, h.view(R.id.iv1).getVisibility());
    }

    /** Logged in, on the home grid (tab 1). */
    static Host grid() throws Exception {
        Host h = Host.loggedIn();
        h.click(R.id.btn1);
        h.waitFor(IndexActivity.class);
        return h;
    }

    /** Searched from the home grid: the models of 朗逸. */
    static Host models() throws Exception {
        Host h = grid();
        h.click(R.id.search);
        h.waitFor(SearchIndexActivity.class);
        h.type(R.id.search_key, "朗");
        clickItem(h, R.id.listview, "朗逸");
        h.waitFor(CarListDetailActivity.class);
        return h;
    }

    static Intent picker(String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BasePriceQueryCarActivity.class);
        // The mode travels as a String extra; callers pass "1" or "3".
        i.putExtra("type", type);
        return i;
    }

    /** The list a PullDownView holds, or the list view itself. */
    static AdapterView<?> list(Host h, int listId) {
        View v = h.view(listId);
        // A PullDownView wraps its list; any other id must be an AdapterView itself or the cast
        // fails.
        return v instanceof PullDownView ? ((PullDownView) v).getListView() : (AdapterView<?>) v;
    }

    /** The texts of all the list's rows. */
    static String rows(Host h, int listId) {
        AdapterView<?> lv = list(h, listId);
        StringBuilder sb = new StringBuilder();
        // Each position is built with getView(i, null, lv), so rows off screen count too; without
        // an adapter the result is empty.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            sb.append(Host.texts(lv.getAdapter().getView(i, null, lv)));
        }
        return sb.toString();
    }

    /** Waits for the list row showing the text and hands back its position. */
    static int row(final Host h, final int listId, final String text) throws Exception {
        // A one-element array lets the anonymous condition hand the position out; it is written
        // only when a row matches.
        final int[] found = {-1};
        h.await("row " + text, new Host.Condition() {
            public boolean met() {
                AdapterView<?> lv = list(h, listId);
                for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                    // As in the text lookups elsewhere, the appended newline makes the match end
                    // where a shown text ends.
                    if (Host.texts(lv.getAdapter().getView(i, null, lv)).contains(text + "\n")) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Taps the list row showing the text. */
    static void clickItem(Host h, int listId, String text) throws Exception {
        int p = row(h, listId, text);
        AdapterView<?> lv = list(h, listId);
        // The clicked view is a fresh one built by the adapter, with the adapter's own item id for
        // that position.
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
        h.idle();
    }

    /** Taps the view viewId inside the list row showing the text. */
    static void clickIn(Host h, int listId, String text, int viewId) throws Exception {
        int p = row(h, listId, text);
        AdapterView<?> lv = list(h, listId);
        // Clicks a child of a freshly built row view, which reaches listeners the adapter attaches
        // to that child when building the row.
        h.click(lv.getAdapter().getView(p, null, lv).findViewById(viewId));
    }
}
