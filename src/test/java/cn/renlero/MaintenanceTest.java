/*
 * Robolectric tests of maintenance booking and dealer chat. They go from the dealer list, through
 * region and distance choices, to a dealer's timing screen, a calendar day and a slot, and then to
 * the web booking form, whose submission is checked in the server's "workBench" data. The field h
 * is set by each test, either through maintenance() or directly, before any helper reads it. The
 * helpers row, pick and hoursOf poll with Host.await until list rows or slot data appear. Only
 * rows that are laid out are searched, which is why the tall screen qualifier matters.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.renlero.T2.index.repairUpkeep.T2CalendarActivity;
import cn.renlero.T2.index.repairUpkeep.T2Choose4UpkeepDistributorListActivity;
import cn.renlero.T2.index.repairUpkeep.T2ChooseCar4FepairUpkeepActivity;
import cn.renlero.T2.index.repairUpkeep.T2RepairUpkeepTimingActivity;
import cn.renlero.host.Host;
import cn.renlero.index.IndexActivity;
import cn.renlero.web.WebBridgeActivity;
import cn.renlero.welcome.WelcomeMagOrderActivity;

import com.easemob.chatuidemomag.ui.ChatActivity;
import com.midenix.pulldown.PullDownView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Maintenance booking and chat. The flow opens from tab 1's btnT3; until the home
 * grid is on main the tests start it from the work bench. A tall screen keeps the list rows laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MaintenanceTest {

    /**
     * Set at the start of each test; every helper reads it.
     */
    private Host h;

    /** The maintenance flow, opened from the home grid (tab 1) by the logged-in dealer employee (whose default car is 京N6M789 速腾). */
    private void maintenance() throws Exception {
        h = Host.loggedIn();
        h.click(R.id.btn1);
        h.waitFor(IndexActivity.class);
        h.click(R.id.btnT3); // the default car opens its dealers at once
    }

    @Test
    public void bookTheDefaultCarsMaintenanceAtADealerByRegionDistanceDateAndSlot() throws Exception {
        maintenance();
        // the default car opens its dealers at once
        final T2Choose4UpkeepDistributorListActivity list = h.waitFor(T2Choose4UpkeepDistributorListActivity.class);
        h.waitForText("南京大众4S店");
        // The left tab shows the chosen car, here its license.
        assertEquals("京N6M789", text(R.id.tabLeftBtn));
        h.waitForText("春季保养 工时八折");
        // tabRightLayout sorts by distance; the fifth dealer is in another city, so at least five
        // dealers are listed before the region filter.
        h.click(R.id.tabRightLayout);
        assertEquals("北京云车4S店", list.dataMapList.get(0).get("name"));
        assertEquals("上海浦东大众4S店", list.dataMapList.get(4).get("name"));
        // The region panel takes a province and then a city, after which the list reloads to that
        // city's three dealers.
        h.click(R.id.tabMidBtnLayout);
        pick(R.id.cityListView1, "北京市");
        pick(R.id.cityListView2, "北京市");
        h.await("the dealers of 北京市", new Host.Condition() {
            public boolean met() {
                return list.dataMapList.size() == 3;
            }
        });
        assertFalse(h.shows("南京大众4S店"));
        h.tap("北京云车4S店");

        final T2RepairUpkeepTimingActivity t = h.waitFor(T2RepairUpkeepTimingActivity.class);
        h.waitForText("4张图片");
        // Calendar cells are tagged with ISO dates (yyyy-MM-dd), so a day three days ahead is
        // found by its toString.
        final LocalDate day = LocalDate.now().plusDays(3);
        h.click(R.id.rl2);
        T2CalendarActivity calendar = h.waitFor(T2CalendarActivity.class);
        h.click(calendar.findViewById(R.id.calendarPickerView).findViewWithTag(day.toString()));
        h.waitFor(T2RepairUpkeepTimingActivity.class);
        hoursOf(t, day);
        // Only a row that has been laid out is found, which is why the screen is tall; its
        // subscribe button opens the web form.
        View slot = row(R.id.nlist, "11:00-13:00");
        h.click(slot.findViewById(R.id.subscribe));

        h.waitFor(WebBridgeActivity.class);
        WebView v = h.view(R.id.webView1);
        String url = shadowOf(v).getLastLoadedUrl();
        // The form URL carries the car's brand id, the UTF-8 encoded series and license, the day,
        // and the slot's start and end.
        assertTrue(url, url.endsWith("/ya/maintain-create/1?carBrandId=101&carSeries=" + URLEncoder.encode("速腾", "UTF-8")
                + "&carLicense=" + URLEncoder.encode("京N6M789", "UTF-8") + "&maintainDate=" + day + "&startTime=11:00&endTime=13:00"));
        // The page is fetched directly with the headers the web view sent, so the server sees the
        // same session.
        String page = page(url, shadowOf(v).getLastAdditionalHttpHeaders());
        assertTrue(page, page.contains("北京云车4S店") && page.contains("大众 速腾") && page.contains("value=\"王强\""));
        String done = Host.submitForm(page, null, null);
        assertTrue(done, done.contains("预约成功"));
        JSONArray maintains = h.server.data.getJSONObject("workBench").getJSONArray("maintains");
        JSONObject order = maintains.getJSONObject(maintains.length() - 1);
        assertEquals(day + " 11:00", order.getString("maintainDatetime"));
        assertEquals("京N6M789", order.getString("carLicense"));
        assertEquals(1, order.getInt("grabbedBy"));
        assertEquals(1, order.getInt("customer"));
        // Submitting the same form again is refused, because the slot is already full after one
        // booking.
        assertTrue(Host.submitForm(page, null, null).contains("该时段已约满"));

        // the slot booked is no longer free
        h.back();
        h.waitFor(T2RepairUpkeepTimingActivity.class);
        Gallery weekday = h.view(R.id.weekday);
        // Clicking the weekday that is already selected reloads that day's slots, which now mark
        // the booked one as taken.
        weekday.performItemClick(weekday.getSelectedView(), weekday.getSelectedItemPosition(), 0);
        hoursOf(t, day);
        assertTrue(Host.texts(row(R.id.nlist, "11:00-13:00")).contains("已无工位"));

        // and the order is on the dealer's work bench
        h.back();
        // Three steps back, past the web form, the timing screen and the dealer list, reach the
        // main tabs.
        h.back();
        h.back();
        h.waitFor(MainTabActivity.class);
        h.click(R.id.btn0);
        h.view(R.id.tabRightBtn).performClick();
        h.waitFor(WelcomeMagOrderActivity.class);
        h.waitForText("客户信息：大众 速腾");
    }

    @Test
    public void chooseTheCarByBrandAndSeriesOrFromMyCars() throws Exception {
        maintenance();
        h.waitFor(T2Choose4UpkeepDistributorListActivity.class);
        h.click(R.id.right_tv); // 更换车辆
        h.waitFor(T2ChooseCar4FepairUpkeepActivity.class);
        h.waitForText("京Q2B456");
        assertTrue(h.shows("认证中") && h.shows("丰田") && !h.shows("吉利")); // no dealer maintains 吉利
        h.tap("丰田");
        h.waitForText("一汽丰田");
        assertTrue(h.shows("广汽丰田") && h.shows("凯美瑞"));
        // The series is chosen from the pull-down panel, and the dealer list reopens filtered to
        // that series.
        pick(R.id.pullDownView, "卡罗拉"); // in the series panel
        T2Choose4UpkeepDistributorListActivity list = h.waitFor(T2Choose4UpkeepDistributorListActivity.class);
        h.waitForText("北京望京丰田4S店");
        assertEquals("卡罗拉", text(R.id.tabLeftBtn));
        assertEquals(2, list.dataMapList.size());
        h.click(R.id.tabMidBtnLayout);
        row(R.id.cityListView1, "北京市");
        // The province list holds 全部 plus the one province that has dealers for this series.
        assertEquals(2, ((ListView) h.view(R.id.cityListView1)).getCount()); // 全部 and the one province
        h.back(); // the region panel
        h.back();
        h.waitFor(T2ChooseCar4FepairUpkeepActivity.class);
        h.back(); // the series panel
        // Picking one of the user's own cars opens the list for that car; its series id and
        // license reach the timing screen.
        h.tap("京Q2B456");
        list = h.waitFor(T2Choose4UpkeepDistributorListActivity.class);
        h.waitForText("北京望京丰田4S店");
        assertEquals("京Q2B456", text(R.id.tabLeftBtn));
        h.tap("朝阳汽车服务中心");
        T2RepairUpkeepTimingActivity t = h.waitFor(T2RepairUpkeepTimingActivity.class);
        assertEquals("201", t.cxid);
        assertEquals("京Q2B456", t.carLicense);
    }

    @Test
    public void chatWithADealersConsultantOrWithCustomerService() throws Exception {
        h = Host.loggedIn();
        h.click(R.id.btn1);
        h.waitFor(IndexActivity.class);
        // The customer-service chat opens directly from the index.
        h.click(R.id.chatServiceLayout);
        h.waitFor(ChatActivity.class);
        h.waitForText("云车客服");
        h.back();

        h.waitFor(IndexActivity.class);
        h.click(R.id.btnT3);
        h.waitFor(T2Choose4UpkeepDistributorListActivity.class);
        h.tap("朝阳汽车服务中心");
        h.waitFor(T2RepairUpkeepTimingActivity.class);
        // A dealer with an online consultant opens a chat addressed to that employee's user id,
        // with their name shown.
        h.click(R.id.contactDealerLayout);
        ChatActivity chat = h.waitFor(ChatActivity.class);
        assertEquals("emp2", chat.getIntent().getStringExtra("userId"));
        assertTrue(h.shows("李娜"));
    }

    @Test
    public void aDealerWithNoConsultantOnlineOrADayWithNoFreeSlot() throws Exception {
        maintenance();
        h.waitFor(T2Choose4UpkeepDistributorListActivity.class);
        h.tap("北京亦庄大众4S店");
        final T2RepairUpkeepTimingActivity t = h.waitFor(T2RepairUpkeepTimingActivity.class);
        // With no consultant online, a toast is shown and the screen stays put.
        h.click(R.id.contactDealerLayout);
        h.waitForToast("商家不在线");
        assertTrue(h.current() instanceof T2RepairUpkeepTimingActivity);

        // the dealer rests on Sundays: every slot of that day is taken
        LocalDate sunday = LocalDate.now().plusDays(1);
        while (sunday.getDayOfWeek() != DayOfWeek.SUNDAY) {
            sunday = sunday.plusDays(1);
        }
        // The weekday gallery starts at tomorrow, so a day's position is its distance from today
        // minus one. For example, from a Wednesday the Sunday is 4 days ahead, at position 3.
        hoursOf(t, LocalDate.now().plusDays(1));
        Gallery weekday = h.view(R.id.weekday);
        int position = (int) (sunday.toEpochDay() - LocalDate.now().toEpochDay()) - 1;
        weekday.performItemClick(weekday.getSelectedView(), position, 0);
        hoursOf(t, sunday);
        ListView slots = h.view(R.id.nlist);
        // Every slot that day shows 已无工位 and cannot be clicked, and tapping a row does not leave
        // the screen.
        for (int i = 0; i < slots.getChildCount(); i++) {
            TextView subscribe = slots.getChildAt(i).findViewById(R.id.subscribe);
            assertEquals("已无工位", subscribe.getText().toString());
            assertFalse(subscribe.isClickable());
        }
        assertEquals(4, slots.getChildCount());
        itemClick(slots, slots.getChildAt(0));
        assertTrue(h.current() instanceof T2RepairUpkeepTimingActivity);
    }

    private String text(int id) {
        return ((TextView) h.view(id)).getText().toString();
    }

    /** Waits for the slots of that day on the timing screen. */
    private void hoursOf(final T2RepairUpkeepTimingActivity t, final LocalDate day) throws Exception {
        h.await("the slots of " + day, new Host.Condition() {
            public boolean met() {
                // Four slots whose first row carries the wanted date mean the day's data has
                // replaced the previous one.
                return t.dataMapList2.size() == 4 && t.dataMapList2.get(0).get("date").equals(day.toString());
            }
        });
    }

    private void itemClick(AdapterView<?> list, View row) throws Exception {
        // The item click uses the row's real position and id, as a user tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        h.idle();
    }

    /** Taps the row of that list that shows the text. */
    private void pick(int listId, String text) throws Exception {
        View row = row(listId, text);
        itemClick((AdapterView<?>) row.getParent(), row);
    }

    /** The row of that list (a list view, or a pull-down view's list) that shows the text. */
    private View row(final int listId, final String text) throws Exception {
        final View[] found = new View[1];
        h.await(text, new Host.Condition() {
            public boolean met() {
                View v = h.view(listId);
                // A PullDownView wraps its ListView, so the inner list is searched in that case.
                ListView list = v instanceof PullDownView ? ((PullDownView) v).getListView() : (ListView) v;
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (Host.find(list.getChildAt(i), text) != null) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The page as the web view loads it: with the headers the app sends. */
    private static String page(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            c.setRequestProperty(e.getKey(), e.getValue());
        }
        return Host.read(c);
    }
}
