/*
 * Drives the app's car, service-outlet, violation, coupon and legacy-plate screens under
 * Robolectric the way a user would, then checks both the widgets shown and the records kept in the
 * Host's server data. Most tests set h through Host.loggedIn, directly or through the myCars and
 * coupons helpers; the others use Host.launch or MyInfoTest.myInfo. Each then reaches its screen
 * by clicking through the app's own navigation. Every step waits for the next activity, text or
 * toast before the following step reads the screen, so the order of clicks and waits matters. Rows
 * are found by their visible text, and lookups read server records back by a key field.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.renlero.T2.dealer.T2DealerDetailsActivity;
import cn.renlero.T2.dealer.T2DealerListActivity;
import cn.renlero.host.Host;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.index.IndexActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2CarListDetailActivity;
import cn.renlero.T2.index.repairUpkeep.T2Choose4UpkeepDistributorListActivity;
import cn.renlero.T2.index.repairUpkeep.T2ChooseCar4FepairUpkeepActivity;
import cn.renlero.T2.myinfo.T2ChooseCar4MyCarActivity;
import cn.renlero.T2.myinfo.T2CityListActivity;
import cn.renlero.T2.myinfo.T2MyCarDetailActivity;
import cn.renlero.T2.myinfo.T2MyCarListActivity;
import cn.renlero.myInfo.CityListActivity;
import cn.renlero.myInfo.LicencePlateActivity;
import cn.renlero.myInfo.MyTicket2CodeActivity;
import cn.renlero.myInfo.MyTicketActivity;
import cn.renlero.myInfo.MyTicketAddActivity;
import cn.renlero.myInfo.MyTicketCarListActivity;
import cn.renlero.utils.Config;
import cn.renlero.web.Web4SignActivity;

import com.amap.api.maps.MapView;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import cn.renlero.myInfo.ViolationQueryActivity;

/** My cars, violations, service outlets (tab 3), customer coupons and legacy plates. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1400dp")
public class CarsOutletsTest {

    /**
     * Session of the running test, shared by every non-static helper, so those helpers may only
     * run after the test (or myCars/coupons) has assigned it.
     */
    private Host h;

    /** Taps the row of the list that shows the text, as a finger would. */
    private void pick(int listId, String text) throws Exception {
        // The id is resolved at call time, so it must name an AdapterView on the current screen or
        // the cast fails.
        pick((AdapterView<?>) h.view(listId), text);
    }

    private void pick(final AdapterView<?> list, final String text) throws Exception {
        // Only laid-out children of a shown list count, so the wait also covers the list still
        // loading or its screen not yet being visible.
        h.await(text + " in the list", new Host.Condition() {
            public boolean met() {
                return row(list, text) != null;
            }
        });
        // Looked up again because the condition keeps no result; the position comes from the view,
        // since children are only the visible window of the adapter.
        View v = row(list, text);
        int position = list.getPositionForView(v);
        // Passing the adapter's item id makes the call reach the OnItemClickListener with the same
        // arguments a real tap gives.
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        // Lets work posted by the click run before the caller inspects the screen.
        h.idle();
    }

    /**
     * Host.texts ends each text with a newline (the violation card assertion shows this), so
     * appending one forces the match to end where a shown text ends: "京N6" does not match the row
     * of 京N6M789, though "6M789" would.
     */
    private static View row(AdapterView<?> list, String text) {
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text + "\n")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Null means no carOwners record has that plate; the delete step relies on this to prove
     * removal.
     */
    private JSONObject car(String license) throws Exception {
        return h.server.find("carOwners", "carLicense", license);
    }

    /** My cars, as the maintenance booking's 车辆管理 opens them (tab 1's btnT3; its default car opens its dealers first). */
    private T2MyCarListActivity myCars() throws Exception {
        h = Host.loggedIn();
        h.click(R.id.btn1);
        h.waitFor(IndexActivity.class);
        h.click(R.id.btnT3);
        h.waitFor(T2Choose4UpkeepDistributorListActivity.class);
        h.back();
        h.waitFor(T2ChooseCar4FepairUpkeepActivity.class);
        h.click(R.id.right_tv);
        T2MyCarListActivity list = h.waitFor(T2MyCarListActivity.class);
        // Waiting for the uncertified car's row ensures the list has loaded, since callers then
        // use rowOf, which fails instead of waiting.
        h.waitForText("京B66Z21");
        return list;
    }

    // ---- my cars

    @Test
    public void myCarsDefaultReminderAndDelete() throws Exception {
        T2MyCarListActivity list = myCars();
        // The certified car starts as default with its reminder checked and its delete control
        // hidden; only the uncertified car is deleted below.
        View valid = rowOf(list.mListView, "京N6M789");
        assertTrue(((CheckBox) valid.findViewById(R.id.defaultCarCB)).isChecked());
        assertTrue(((CheckBox) valid.findViewById(R.id.breakRuleRemindCB)).isChecked());
        assertEquals(View.GONE, valid.findViewById(R.id.carDeleteLayout).getVisibility());
        assertTrue(Host.texts(valid).contains("认证成功\n速腾"));

        // Making another car default must demote the previous default to NORMAL on the server.
        h.click(rowOf(list.mListView, "京B66Z21").findViewById(R.id.defaultCarCB));
        h.waitForToast("京B66Z21已设为默认车辆");
        assertEquals("DEFAULT", car("京B66Z21").getString("carStatus"));
        assertEquals("NORMAL", car("京N6M789").getString("carStatus"));

        // An uncertified car's reminder is refused and its checkbox reverted; the certified car's
        // reminder is turned off through its surrounding layout, which stores CLOSE.
        h.click(rowOf(list.mListView, "京B66Z21").findViewById(R.id.breakRuleRemindCB));
        h.waitForToast("认证车辆才可设置违章提醒");
        assertFalse(((CheckBox) rowOf(list.mListView, "京B66Z21").findViewById(R.id.breakRuleRemindCB)).isChecked());
        h.click(rowOf(list.mListView, "京N6M789").findViewById(R.id.breakRuleRemindLayout));
        h.waitForToast("违章提醒已关闭");
        assertEquals("CLOSE", car("京N6M789").getString("peccancyStatus"));

        h.click(rowOf(list.mListView, "京B66Z21").findViewById(R.id.carDeleteLayout));
        h.waitForToast("已删除京B66Z21");
        // The toast comes before the list reloads, so this waits until the deleted row is gone
        // while the remaining one is still shown.
        h.await("the list without it", new Host.Condition() {
            public boolean met() {
                return !h.shows("京B66Z21") && h.shows("京N6M789");
            }
        });
        assertEquals(null, car("京B66Z21"));
        // The remaining car, already default, keeps DEFAULT after the other one is removed.
        assertEquals("DEFAULT", car("京N6M789").getString("carStatus"));

        pick(list.mListView, "京N6M789"); // a car opens its series
        h.waitFor(T2CarListDetailActivity.class);
        // The car's series id reaches the series screen as the cxid extra.
        assertEquals("101", h.current().getIntent().getStringExtra("cxid"));
        h.waitForText("速腾");
    }

    // ---- add or edit a car

    /** Picks the series on the series screen: brand, then the series in its panel. */
    private void series(String brand, String series) throws Exception {
        h.click(R.id.carXiLayout);
        T2ChooseCar4MyCarActivity choose = h.waitFor(T2ChooseCar4MyCarActivity.class);
        // The brand is tapped by its text; its series then fill the chooser's mListView, and
        // picking one returns to the detail screen.
        h.tap(brand);
        pick(choose.mListView, series);
        h.waitFor(T2MyCarDetailActivity.class);
    }

    private void city(String province, String city) throws Exception {
        h.click(R.id.cityLayout);
        h.waitFor(T2CityListActivity.class);
        // Cascaded lists: the second fills only after a province is picked, which pick's own wait
        // absorbs.
        pick(R.id.cityListView1, province);
        pick(R.id.cityListView2, city);
        h.waitFor(T2MyCarDetailActivity.class);
    }

    /** Chooses the album for the photo slot, then answers as the system's picker and crop screens do. */
    private void photo(int slot) throws Exception {
        // Kept before the click because both results must be delivered to this detail activity
        // through its shadow.
        Activity a = h.current();
        h.click(slot);
        // Item 0 of the source dialog is the album; the app then starts an ACTION_PICK intent,
        // which the Host records as the last entry of outside.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        h.idle();
        Intent pick = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(a.getCacheDir(), "picked.jpg");
        // A real JPEG file is written so the app has an image to read from the picked URI.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        h.idle();
        // The app answers the pick by asking for a crop; the file named by its output extra
        // receives a smaller image, returned as the crop screen would.
        Intent crop = h.outside.get(h.outside.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra("output");
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(out));
        // Returns only once the processing toast shows, so callers save after the photo has been
        // taken in.
        h.waitForToast("处理中");
    }

    @Test
    public void addACarWithSeriesCityPlateAndLicenceThenEditOne() throws Exception {
        T2MyCarListActivity list = myCars();
        h.click(R.id.right_tv);
        h.waitFor(T2MyCarDetailActivity.class);
        series("本田", "思域");
        assertEquals("思域", ((TextView) h.view(R.id.cxNameTV)).getText().toString());
        city("江苏省", "苏州市");
        assertEquals("江苏省苏州市", ((TextView) h.view(R.id.cityTV)).getText().toString());
        // The sun key sets the prefix 苏, and the lower-case number is stored upper-cased: "e7k520"
        // becomes 苏E7K520.
        h.click(R.id.car_no_beforeV);
        h.click(R.id.carNoBefore_sun);
        h.type(R.id.car_no, "e7k520");
        photo(R.id.xingShiZhengIV);
        h.click(R.id.right_tv);
        h.waitForToast("添加成功");
        // Saving returns to the very list instance that opened the form, which must then show the
        // new plate.
        assertEquals(list, h.waitFor(T2MyCarListActivity.class));
        h.waitForText("苏E7K520");
        JSONObject added = car("苏E7K520");
        assertEquals(1, added.getInt("owner"));
        // The record keeps the ids of the chosen series' brand and city region, and its first
        // paper image's key must be among the server's uploads.
        assertEquals(301, added.getJSONObject("brand").getInt("id"));
        assertEquals(320500, added.getJSONObject("region").getInt("id"));
        assertEquals("UPLOAD", added.getString("paperStatus")); // its licence photo waits to be checked
        assertTrue(h.server.uploads.containsKey(added.getJSONArray("paperImage").getJSONObject(0).getString("key")));

        // a certified car: its papers are shown checked, the city can still change
        h.click(rowOf(list.mListView, "京N6M789").findViewById(R.id.carEditLayout));
        h.waitFor(T2MyCarDetailActivity.class);
        h.waitForText("认证成功");
        // The form of a certified car is filled with its series, frame number and plate number.
        assertTrue(h.shows("速腾") && h.shows("LFV2A21K8G3012345") && h.shows("N6M789"));
        city("上海市", "上海市");
        h.click(R.id.right_tv);
        h.waitForToast("修改成功");
        h.waitFor(T2MyCarListActivity.class);
        // Changing a certified car's city saves the new region id but leaves its papers VALID.
        assertEquals(310100, car("京N6M789").getJSONObject("region").getInt("id"));
        assertEquals("VALID", car("京N6M789").getString("paperStatus"));
    }

    /** An uncertified car is edited, not added again: its city and licence photo are saved. */
    @Test
    public void editAnUncertifiedCar() throws Exception {
        T2MyCarListActivity list = myCars();
        h.click(rowOf(list.mListView, "京B66Z21").findViewById(R.id.carEditLayout));
        h.waitFor(T2MyCarDetailActivity.class);
        h.waitForText("未认证");
        city("江苏省", "苏州市");
        photo(R.id.xingShiZhengIV);
        h.click(R.id.right_tv);
        h.waitForToast("修改成功");
        h.waitFor(T2MyCarListActivity.class);
        assertEquals(320500, car("京B66Z21").getJSONObject("region").getInt("id"));
        // The newly uploaded licence photo sets paperStatus to UPLOAD.
        assertEquals("UPLOAD", car("京B66Z21").getString("paperStatus"));
    }

    @Test
    public void savingNeedsTheSeriesAndAPlateNotAddedYet() throws Exception {
        myCars();
        h.click(R.id.right_tv);
        T2MyCarDetailActivity detail = h.waitFor(T2MyCarDetailActivity.class);
        // An empty form is refused first for its missing series.
        h.click(R.id.right_tv);
        h.waitForToast("请选择车系");
        series("大众", "速腾");
        city("北京市", "北京市");
        h.type(R.id.car_no, "N6M789");
        h.click(R.id.right_tv);
        // With no prefix picked, the toast reports the full plate 京N6M789, which an existing car
        // already has, so the duplicate check uses the complete plate.
        h.waitForToast("您已添加过车牌京N6M789");
        // The refused save stays on the same form and the server still holds 5 car records, so
        // nothing was added.
        assertEquals(detail, h.current());
        assertEquals(5, h.server.list("carOwners").length());
    }

    // ---- service outlets, tab 3

    @Test
    public void findOutletsByRegionServiceAndBrandAndViewOne() throws Exception {
        h = Host.loggedIn();
        h.click(R.id.btn3);
        h.waitFor(T2DealerListActivity.class);
        h.waitForText("上海浦东大众4S店"); // the whole country

        // The left tab filters by region; the city pick hides the outlets of other cities.
        h.click(R.id.tabLeftBtnLayout);
        pick(R.id.cityListView1, "北京市");
        pick(R.id.cityListView2, "北京市");
        h.waitForText("北京奥迪4S店");
        assertFalse(h.shows("上海浦东大众4S店"));

        h.click(R.id.tabMidBtnLayout);
        pick(R.id.serviceListView, "精致洗车");
        // Old rows stay until the reload, so this waits for a washing outlet to appear and an
        // outlet without washing to vanish.
        h.await("the outlets washing cars", new Host.Condition() {
            public boolean met() {
                return h.shows("朝阳汽车服务中心") && !h.shows("北京奥迪4S店");
            }
        });
        assertTrue(h.shows("北京云车4S店"));
        assertTrue(h.shows("服务项目：常规保养、精致洗车、更换轮胎"));
        assertFalse(h.view(R.id.tabRightLayout).isClickable()); // washing is for every brand

        // Switching back to a maintenance service makes the brand tab usable, whose brand and
        // series lists narrow the outlets further.
        h.click(R.id.tabMidBtnLayout);
        pick(R.id.serviceListView, "常规保养");
        h.waitForText("北京奥迪4S店");
        h.click(R.id.tabRightLayout);
        pick(R.id.brandListView1, "丰田");
        pick(R.id.brandListView2, "卡罗拉");
        h.await("the outlets maintaining 卡罗拉", new Host.Condition() {
            public boolean met() {
                return h.shows("北京望京丰田4S店") && !h.shows("北京云车4S店");
            }
        });
        assertTrue(h.shows("朝阳汽车服务中心") && !h.shows("北京奥迪4S店"));

        // The list screen is looked up again because pick needs its mListView.
        pick(h.waitFor(T2DealerListActivity.class).mListView, "北京望京丰田4S店");
        h.waitFor(T2DealerDetailsActivity.class);
        h.waitForText("3张图片");
        assertTrue(h.shows("电话：010-64701234") && h.shows("服务项目：常规保养、新车销售") && h.shows("08:30-18:00"));
        // The detail page's contentLayout must hold exactly one child, the ad, before the contact
        // row is tapped.
        h.await("the dealer page's ad", new Host.Condition() {
            public boolean met() {
                return ((LinearLayout) h.view(R.id.contentLayout)).getChildCount() == 1;
            }
        });
        // rl0 starts an ACTION_DIAL intent with a tel: URI of the dealer's number, recorded in
        // outside; no call is placed.
        h.click(R.id.rl0);
        Intent dial = h.outside.get(h.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:010-64701234"), dial.getData());
    }

    @Test
    public void aDealerRatedWithAFractionShowsItsOwnPlaceOnTheMap() throws Exception {
        h = Host.loggedIn();
        // Dealer index 2 gets the string rating "4.5"; one dealer's detail is opened and closed,
        // then another's map must show that second dealer's own address.
        h.server.list("dealers").getJSONObject(2).put("rating", "4.5");
        h.click(R.id.btn3);
        pick(h.waitFor(T2DealerListActivity.class).mListView, "北京云车4S店");
        h.waitFor(T2DealerDetailsActivity.class);
        h.back();
        pick(h.waitFor(T2DealerListActivity.class).mListView, "北京望京丰田4S店");
        h.waitFor(T2DealerDetailsActivity.class);
        // rl1 opens the map, whose first marker's snippet must be the opened dealer's address.
        h.click(R.id.rl1);
        h.waitFor(AroundMapActivity.class);
        assertEquals("北京市朝阳区望京街10号", ((MapView) h.view(R.id.map)).getMap().getMapScreenMarkers().get(0).getSnippet());
    }

    @Test
    public void outletsOfACouponOfferOnlyTheBrandsOfItsSeries() throws Exception {
        // A coupon as its details screen would pass it: no services or dealers, one series id,
        // serialized into the filterFromMyTicketDetails extra.
        JSONObject coupon = new JSONObject().put("couponServices", new JSONArray()).put("couponDealerIds", new JSONArray())
                .put("couponSeriesIds", new JSONArray().put("201")); // 卡罗拉
        h = Host.launch(new Intent(RuntimeEnvironment.getApplication(), T2DealerListActivity.class)
                .putExtra("filterFromMyTicketDetails", coupon.toString()));
        final T2DealerListActivity list = h.waitFor(T2DealerListActivity.class);
        h.await("the coupon's brand", new Host.Condition() {
            public boolean met() {
                // Two entries once loaded: the brand of the coupon's only series sits at index 1,
                // and no other brand is added.
                return list.brandList1.size() == 2;
            }
        });
        assertEquals("丰田", list.brandList1.get(1).get("name"));
    }

    // ---- violations

    @Test
    public void queryViolationsOfMyCertifiedCars() throws Exception {
        h = MyInfoTest.myInfo();
        h.click(R.id.violationRL);
        h.waitFor(ViolationQueryActivity.class);
        h.waitForText("违反禁令标志指示");
        Gallery cars = h.view(R.id.Gallery01);
        assertEquals(1, cars.getCount()); // 京B66Z21 has no papers checked
        String card = Host.texts(cars.getChildAt(0));
        // A card reads plate, update time, then counts with labels: 2 unhandled, 3 points, 300
        // yuan fine, then the inspection date.
        assertTrue(card, card.startsWith("京N6M789\n违章信息更新于:"));
        assertTrue(card, card.endsWith("2\n未处理\n3\n扣分\n300\n罚款(元)\n年检日期：\n2027-11\n"));
        // The records below the cards include both unhandled and handled ones.
        assertTrue(h.shows("机动车违反规定停放") && h.shows("超速行驶不足20%") && h.shows("已处理") && h.shows("200元"));
    }

    // ---- customer coupons

    /** The coupon list, as a legacy page's app://gotocouponslist link opens it. */
    private MyTicketActivity coupons() throws Exception {
        h = Host.loggedIn();
        Intent in = new Intent(h.current(), Web4SignActivity.class);
        in.putExtra("site", Config.ip + "?app_act=qd/qding");
        h.current().startActivity(in);
        h.waitFor(Web4SignActivity.class);
        WebView page = h.view(R.id.webView1);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://gotocouponslist");
        h.idle();
        final MyTicketActivity list = h.waitFor(MyTicketActivity.class);
        // The adapter data is empty until the coupons load.
        h.await("the coupons", new Host.Condition() {
            public boolean met() {
                return list.dataMapList.size() > 0;
            }
        });
        return list;
    }

    private JSONObject coupon(String code) throws Exception {
        // Linear scan by exact code; null when absent. Codes are stored upper-cased, as the
        // lower-case exchange below shows.
        JSONArray all = h.server.data.getJSONObject("workBench").getJSONArray("coupons");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code").equals(code)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void couponsListAddByCodeAndShowTheCodeForACar() throws Exception {
        final MyTicketActivity list = coupons();
        // tv0, tv1 and tv2 switch coupon tabs, and each tab shows only its own kind of coupon.
        assertTrue(h.shows("保养抵用券") && h.shows("业务类型:常规保养") && h.shows("需要认证车辆才能使用"));
        assertFalse(h.shows("洗车券") || h.shows("轮胎抵用券"));
        h.click(R.id.tv2);
        h.waitForText("洗车券");
        h.click(R.id.tv1);
        h.waitForText("轮胎抵用券");
        assertFalse(h.shows("洗车券"));
        h.click(R.id.tv0);
        h.waitForText("保养抵用券");

        h.click(R.id.right_img);
        h.waitFor(MyTicketAddActivity.class);
        // The code is typed lower-case; the record found under the upper-case code now has owner
        // 1, the owner also stored on a car added by this logged-in user.
        h.type(R.id.piaoNoV, "yc2026e100");
        h.click(R.id.addPiaoBtn);
        h.waitForToast("兑换成功：精致洗车券");
        assertEquals(list, h.waitFor(MyTicketActivity.class));
        h.waitForText("精致洗车券");
        assertEquals(1, coupon("YC2026E100").getInt("owner"));

        // the car to use it with (nothing in the app opens this choice)
        Intent in = new Intent(h.current(), MyTicketCarListActivity.class);
        in.putExtra("code2Num", "YC2026E100");
        h.current().startActivity(in);
        final MyTicketCarListActivity cars = h.waitFor(MyTicketCarListActivity.class);
        h.waitForText("京B66Z21");
        // The uncertified car turns the bottom button into 前往认证, the certified one into 立即使用,
        // which opens the QR screen.
        h.click(rowOf(cars.mListView, "京B66Z21").findViewById(R.id.defaultCarCB));
        h.waitForText("前往认证"); // its papers are not checked yet
        h.click(rowOf(cars.mListView, "京N6M789").findViewById(R.id.defaultCarCB));
        h.waitForText("立即使用");
        h.click(R.id.bottomBtn);
        final MyTicket2CodeActivity qr = h.waitFor(MyTicket2CodeActivity.class);
        h.waitForText("劵码：YC2026E100");
        h.await("the QR code", new Host.Condition() {
            public boolean met() {
                return qr.code2IV.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The QR bitmap the app shows is 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) qr.code2IV.getDrawable()).getBitmap().getWidth());
        // the image holds the code the dealer scans; the coupon is now bound to the chosen car
        assertEquals("YC2026E100", decodeQr("YC2026E100", "京N6M789"));
        // The coupon's car record carries the chosen plate and its brand and series names.
        JSONObject car = coupon("YC2026E100").getJSONObject("car");
        assertEquals("京N6M789", car.getString("license"));
        assertEquals("大众 速腾", car.getString("seriesName"));
    }

    private static View rowOf(AdapterView<?> list, String text) {
        // Unlike the waiting lookups, this fails at once when the row is not laid out, so callers
        // must have waited for the list first.
        View v = row(list, text);
        if (v == null) {
            throw new AssertionError(text + " is not a row of the list");
        }
        return v;
    }

    /** Fetches the coupon's QR image as the app does and reads it back. */
    private String decodeQr(String code, String license) throws Exception {
        // The plate is URL-encoded because it holds non-ASCII characters; the code goes in as is.
        HttpURLConnection c = (HttpURLConnection) new URL(Config.URLNew + "user/coupon-qr-code?code=" + code + "&license="
                + URLEncoder.encode(license, "UTF-8")).openConnection();
        // Sends the same access-token header the app's Volley requests use, with the current
        // login's token.
        c.setRequestProperty(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
        BufferedImage img = ImageIO.read(c.getInputStream());
        // Pixels come out as packed ARGB ints, the form RGBLuminanceSource takes; HybridBinarizer
        // turns them into the bit matrix QRCodeReader decodes, and decode throws when no code is
        // found.
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
    }

    @Test
    public void couponExchangeRefusesUnknownAndTakenCodes() throws Exception {
        coupons();
        h.click(R.id.right_img);
        MyTicketAddActivity add = h.waitFor(MyTicketAddActivity.class);
        // Unknown and already-owned codes are both refused: the form stays open and the other
        // owner's record keeps owner 3.
        h.type(R.id.piaoNoV, "NOSUCHCODE");
        h.click(R.id.addPiaoBtn);
        h.waitForToast("兑换码不存在");
        h.type(R.id.piaoNoV, "YC2026A001"); // 赵磊's
        h.click(R.id.addPiaoBtn);
        h.waitForToast("该兑换码已被兑换");
        assertEquals(add, h.current());
        assertEquals(3, coupon("YC2026A001").getInt("owner"));
    }

    // ---- legacy plate management

    @Test
    public void legacyPlateWithItsViolationCity() throws Exception {
        h = MyInfoTest.myInfo();
        h.click(R.id.plateRL);
        final LicencePlateActivity plate = h.waitFor(LicencePlateActivity.class);
        h.click(R.id.car_no_beforeV);
        h.click(R.id.carNoBefore_sun);
        // Picking a prefix closes the prefix panel.
        assertEquals(View.GONE, h.view(R.id.carNoBeforeView).getVisibility());
        h.type(R.id.car_no, "E7K520");
        h.click(R.id.city);
        h.waitFor(CityListActivity.class);
        // The legacy city list uses short names without the 省 or 市 suffix.
        pick(R.id.cityListView1, "江苏");
        pick(R.id.cityListView2, "苏州");
        h.waitFor(LicencePlateActivity.class);
        h.waitForText("苏州");
        // Suzhou's office asks for the last 6 characters of the frame number, not for the engine's
        assertEquals(View.GONE, h.view(R.id.engineLayout).getVisibility());
        assertEquals("请输入车架识别码后6位", ((TextView) h.view(R.id.car_frame_no)).getHint().toString());

        // Saving without the frame digits shows the office's rule in a dialog, which is dismissed
        // before typing them.
        h.click(R.id.save);
        h.waitForText("请输入车架识别码后6位"); // the office's rule, in a dialog
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        h.type(R.id.car_frame_no, "051234");
        h.click(R.id.save);
        h.waitForToast("车牌苏E7K520已保存");
        // Success is seen as the plate screen finishing, not as a new activity appearing.
        h.await("the re-login to close the plate screen", new Host.Condition() {
            public boolean met() {
                return plate.isFinishing();
            }
        });
        // The first legacy record stores user id, full plate, the city's code and the frame digits
        // as classno.
        JSONObject saved = h.server.data.getJSONObject("carsOutlets").getJSONArray("legacyCars").getJSONObject(0);
        assertEquals(1, saved.getInt("uid"));
        assertEquals("苏E7K520", saved.getString("carno"));
        assertEquals("SZ", saved.getString("citybh"));
        assertEquals("051234", saved.getString("classno"));
    }
}
