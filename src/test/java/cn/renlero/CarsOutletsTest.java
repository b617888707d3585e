package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renlero.T2.dealer.T2DealerDetailsActivity;
import cn.renlero.T2.dealer.T2DealerListActivity;
import cn.renlero.host.Host;
import cn.renlero.myInfo.ViolationQueryActivity;

/** My cars, violations, service outlets (tab 3), customer coupons and legacy plates (jobs 46 to 51). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1400dp")
public class CarsOutletsTest {

    private Host h;

    /** Taps the row of the list that shows the text, as a finger would. */
    private void pick(int listId, String text) throws Exception {
        pick((AdapterView<?>) h.view(listId), text);
    }

    private void pick(final AdapterView<?> list, final String text) throws Exception {
        h.await(text + " in the list", new Host.Condition() {
            public boolean met() {
                return row(list, text) != null;
            }
        });
        View v = row(list, text);
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        h.idle();
    }

    private static View row(AdapterView<?> list, String text) {
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text + "\n")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    // ---- job 48: service outlets, tab 3

    @Test
    public void findOutletsByRegionServiceAndBrandAndViewOne() throws Exception {
        h = Host.loggedIn();
        h.view(R.id.btn3).performClick(); // the bar's radio button: checking it switches the tab
        h.idle();
        h.waitFor(T2DealerListActivity.class);
        h.waitForText("上海浦东大众4S店"); // the whole country

        h.click(R.id.tabLeftBtnLayout);
        pick(R.id.cityListView1, "北京市");
        pick(R.id.cityListView2, "北京市");
        h.waitForText("北京奥迪4S店");
        assertFalse(h.shows("上海浦东大众4S店"));

        h.click(R.id.tabMidBtnLayout);
        pick(R.id.serviceListView, "精致洗车");
        h.waitForText("朝阳汽车服务中心");
        assertTrue(h.shows("北京云车4S店") && !h.shows("北京奥迪4S店"));
        assertTrue(h.shows("服务项目：常规保养、精致洗车、更换轮胎"));
        assertFalse(h.view(R.id.tabRightLayout).isClickable()); // washing is for every brand

        h.click(R.id.tabMidBtnLayout);
        pick(R.id.serviceListView, "常规保养");
        h.click(R.id.tabRightLayout);
        pick(R.id.brandListView1, "丰田");
        pick(R.id.brandListView2, "卡罗拉");
        h.waitForText("北京望京丰田4S店");
        assertTrue(h.shows("朝阳汽车服务中心") && !h.shows("北京云车4S店"));

        pick(h.waitFor(T2DealerListActivity.class).mListView, "北京望京丰田4S店");
        h.waitFor(T2DealerDetailsActivity.class);
        h.waitForText("2张图片");
        assertTrue(h.shows("电话：010-64701234") && h.shows("服务项目：常规保养、新车销售") && h.shows("08:30-18:00"));
        h.await("the dealer page's ad", new Host.Condition() {
            public boolean met() {
                return ((LinearLayout) h.view(R.id.contentLayout)).getChildCount() == 1;
            }
        });
        h.click(R.id.rl0);
        Intent dial = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:010-64701234"), dial.getData());
    }

    // ---- job 49: violations

    @Test
    public void queryViolationsOfMyCertifiedCars() throws Exception {
        h = Host.loggedIn();
        // nothing in the app starts the violation query (see the note): opened from the work bench
        h.current().startActivity(new Intent(h.current(), ViolationQueryActivity.class));
        h.waitFor(ViolationQueryActivity.class);
        h.waitForText("违反禁令标志指示");
        Gallery cars = h.view(R.id.Gallery01);
        assertEquals(1, cars.getCount()); // 京B66Z21 has no papers checked
        String card = Host.texts(cars.getChildAt(0));
        assertTrue(card, card.startsWith("京N8M888\n违章信息更新于:"));
        assertTrue(card, card.endsWith("2\n未处理\n3\n扣分\n300\n罚款(元)\n年检日期：\n2027-11\n"));
        assertTrue(h.shows("机动车违反规定停放") && h.shows("超速行驶不足20%") && h.shows("已处理") && h.shows("200元"));
    }
}
