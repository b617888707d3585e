/*
 * Shows one dealer's maintenance page, filling the header from the launching Intent's extras and
 * then loading available dates and dealer images with GET requests on the shared Volley queue.
 * Dates reach the static dataMapList1 through a MaintainsInfoUtils handler, and the weekday
 * Gallery renders that list. Picking a date, either in the Gallery or from T2CalendarActivity
 * (request code 200), empties dataMapList2 and requests that date's hours, which nlist shows
 * through myAdapter2. The static dataMapList1 and dataMapList4Map persist between instances, so
 * onCreate and initViewHead reset them. onPause cancels pending requests through
 * VolleyUtils1.cancelAll.
 */
package cn.renlero.T2.index.repairUpkeep;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.index.repairUpkeep.SubscribeActivity;
import cn.renlero.index.repairUpkeep.utils.MaintainsInfoUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.gallery.GalleryUrlActivity;
import cn.renlero.web.WebBridgeActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家维保
 */
public class T2RepairUpkeepTimingActivity extends MyActivity implements View.OnClickListener {
    /**
     * Tag used only by the Log.d calls in onActivityResult.
     */
    private String TAG = "T2RepairUpkeepTimingActivity";

    private ImageView back;
    private TextView title;
    private CommonUtils commonUtils = null;
    private MaintainsInfoUtils maintainsInfoUtils = null;

    private ImageView logoV, evaluationV;
    private TextView imgNumV, nameV, index1V, index2V, index3V, phone2V, serviceV, addressV, distanceV;
    private ListView couponLV;
    private LinearLayout ll1, ll2;
    private RelativeLayout rl0, rl1, rl2;
    private Gallery weekday;
    private ListView nlist;
    private LinearLayout stationsLayout1, stationsLayout2;

    /**
     * myAdapter1 renders dataMapList1 in the Gallery and tracks the selected date index, while
     * myAdapter2 renders dataMapList2 in nlist.
     */
    public AdapterUtils myAdapter1 = null, myAdapter2 = null;
    public String cxid, cxname;
    public String did;
    private String imageUrl, name, phone, rating, region, address, serviceTime, positionLat, positionLng, distance;
    /**
     * Static, so its contents outlive an instance; onCreate clears it, and onActivityResult
     * searches its "date" values to find the calendar's choice.
     */
    public static List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> dataMapList2 = new ArrayList<Map<String, String>>();
    /**
     * Rebuilt by initViewHead to hold exactly one entry with this dealer's id, name, address, lng
     * and lat; being static, it is reachable without a reference to this activity.
     */
    public static List<Map<String, String>> dataMapList4Map = new ArrayList<Map<String, String>>();
    private String URL = "method=maintainsInfo";  //传递方法名，具体要看服务器端方法
    private String cardURL = "method=getCard"; //代金券请求
    public String brandId = "", carLicense = "";  //品牌，车牌号

    /**
     * Built once in onCreate and reused for every launch, so extras put on them accumulate;
     * galleryUrlIntent only receives "pic" when the image response arrives.
     */
    private Intent subscribeIntent, webIntent, mapIntent, galleryUrlIntent;
    private TextView subscribe, voucher;
    private View contactDealerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_repairupkeep_timing);
        commonUtils = new CommonUtils(this, null);
        this.setName("MaintenanceServerTime");
        // Cleared before the dates request is queued so dates left from an earlier instance do not
        // show in the new Gallery.
        dataMapList1.clear();
        did = getIntent().getStringExtra("did");
        cxid = getIntent().getStringExtra("cxid");
        cxname = getIntent().getStringExtra("cxname");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        rating = getIntent().getStringExtra("rating");
        region = getIntent().getStringExtra("region");
        address = getIntent().getStringExtra("address");
        imageUrl = getIntent().getStringExtra("imageUrl");
        serviceTime = getIntent().getStringExtra("serviceTime");
        positionLat = getIntent().getStringExtra("positionLat");
        positionLng = getIntent().getStringExtra("positionLng");
        distance = getIntent().getStringExtra("distance");

        brandId = CommonUtils.getExtra(getIntent(), "brandId");
        carLicense = CommonUtils.getExtra(getIntent(), "carLicense");

        // Must exist before the adapters and the dates request below, because both take their
        // handlers from it.
        maintainsInfoUtils = new MaintainsInfoUtils(commonUtils, this);

        back = (ImageView) findViewById(R.id.back_iv);
        title = (TextView) findViewById(R.id.title_tv);

        logoV = (ImageView) findViewById(R.id.logo);
        imgNumV = (TextView) findViewById(R.id.img_num);
        nameV = (TextView) findViewById(R.id.name);
        evaluationV = (ImageView) findViewById(R.id.evaluation);
        index1V = (TextView) findViewById(R.id.index1);
        index2V = (TextView) findViewById(R.id.index2);
        index3V = (TextView) findViewById(R.id.index3);
        phone2V = (TextView) findViewById(R.id.phone2);
        serviceV = (TextView) findViewById(R.id.service);
        addressV = (TextView) findViewById(R.id.address);
        distanceV = (TextView) findViewById(R.id.distanceV);
        couponLV = (ListView) findViewById(R.id.coupon);

        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        rl0 = (RelativeLayout) findViewById(R.id.rl0);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        weekday = (Gallery) findViewById(R.id.weekday);
        nlist = (ListView) findViewById(R.id.nlist);

        contactDealerLayout = (LinearLayout) findViewById(R.id.contactDealerLayout);
        contactDealerLayout.setOnClickListener(this);

        subscribeIntent = new Intent(this, SubscribeActivity.class);
        webIntent = new Intent(this, WebBridgeActivity.class);
        mapIntent = new Intent(this, AroundMapActivity.class);
        galleryUrlIntent = new Intent(this, GalleryUrlActivity.class);
        CommonUtils.putExtra(galleryUrlIntent, "projectInterfaceType", "NEW");

        back.setVisibility(View.VISIBLE);
        title.setText("维修保养");
        back.setOnClickListener(this);
        rl0.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        logoV.setOnClickListener(this);
        phone2V.setOnClickListener(this);

        // Each adapter receives the list objects themselves, so later clear or add calls on those
        // lists appear after notifyDataSetChanged.
        myAdapter1 = new AdapterUtils(T2RepairUpkeepTimingActivity.this, dataMapList1, maintainsInfoUtils.weekdayAdapterHandler);
        myAdapter2 = new AdapterUtils(T2RepairUpkeepTimingActivity.this, dataMapList2, maintainsInfoUtils.stationAdapterHandler);

        stationsLayout1 = (LinearLayout) findViewById(R.id.stationsLayout1);
        stationsLayout2 = (LinearLayout) findViewById(R.id.stationsLayout2);

        weekday.setAdapter(myAdapter1);
        nlist.setAdapter(myAdapter2);
        // This resolves to the listener field weekdayOnItemClickListener, not the method of the
        // same name, because setOnItemClickListener expects a listener object.
        weekday.setOnItemClickListener(weekdayOnItemClickListener);

        // Requests the dealer's bookable dates; jsonHandlerByVolley4dates receives the body,
        // VolleyUtils1's errorListener handles failures, and getHeaders supplies the shared header
        // map.
        Request<String> request = new StringRequest(Request.Method.GET,
                VolleyUtils1.getAbsoluteUrl("order/maintain-dates?id=" + did),
                maintainsInfoUtils.jsonHandlerByVolley4dates,
                new VolleyUtils1(commonUtils, null).errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyUtils1.getHeaders4String;
            }
        };
        VolleyUtils1.getInstance().add(request);

        nlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Map<String, String> map = dataMapList2.get(position);
                // A slot opens the web bridge only when its station count is above zero and its
                // "disabled" value is exactly the string "false". A missing
                // "station" or "disabled" key throws here, since neither lookup is guarded.
                if (Integer.parseInt(map.get("station")) > 0 && map.get("disabled").equals("false")) {
                    // When the login check fails, nothing more happens in this listener.
                    if (CommonUtils.isLoginSuccess(T2RepairUpkeepTimingActivity.this)) {
                        commonUtils.openWebBridge("http://www.baidu.com", "");
                    }
                }
            }
        });

        // Runs after all listeners are attached; the header uses only Intent extras, while the
        // image count arrives later.
        initViewHead();
        executeVolley4MuiltImg();
    }


    /**
     * 为头部View绑定数据
     */
    private void initViewHead() {
        // Loads the dealer logo from imageUrl, passing R.drawable.adv_default as the default
        // image.
        VolleyUtils1.loadImg(imageUrl, logoV, R.drawable.adv_default);
        nameV.setText(name);
        serviceV.setText(serviceTime);
        phone2V.setText(phone);
        distanceV.setText(distance);
        addressV.setText(address);

        // parseInt throws on a null or non-integer rating (for example "4.5"), which jumps to the
        // catch and also skips building the map entry; an integer outside 0 to 5, such as 7,
        // leaves the star image unchanged but still builds the entry.
        try {
            switch (Integer.parseInt(rating)) {
                case 0:
                    evaluationV.setImageResource(R.drawable.star0);
                    break;
                case 1:
                    evaluationV.setImageResource(R.drawable.star1);
                    break;
                case 2:
                    evaluationV.setImageResource(R.drawable.star2);
                    break;
                case 3:
                    evaluationV.setImageResource(R.drawable.star3);
                    break;
                case 4:
                    evaluationV.setImageResource(R.drawable.star4);
                    break;
                case 5:
                    evaluationV.setImageResource(R.drawable.star5);
                    break;
            }
            Map<String, String> map = new HashMap<>();
            map.put("id", did);
            map.put("name", name);
            map.put("address", address);
            map.put("lng", positionLng);
            map.put("lat", positionLat);
            // Clearing before adding keeps the static list at a single entry no matter how many
            // instances have run.
            dataMapList4Map.clear();
            dataMapList4Map.add(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商店多张图片
     */
    public void executeVolley4MuiltImg() {
        StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("open/dealer-images?id=" + did));
        Request<String> request = new StringRequest(Request.Method.GET, urlSb.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a JSON array; with 4 elements the label becomes
                            // "4张图片", an empty array gives "0张图片", and a non-array body throws, so
                            // the label stays as laid out and no "pic" extra is set.
                            JSONArray picJsonArray = new JSONArray(response);

                            if (picJsonArray != null && picJsonArray.length() > 0) {
                                imgNumV.setText(picJsonArray.length() + "张图片");
                            } else {
                                imgNumV.setText("0张图片");
                            }
                            // The raw response string, not the parsed array, is passed to the
                            // gallery screen.
                            galleryUrlIntent.putExtra("pic", response);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new VolleyUtils1(commonUtils, null).errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyUtils1.getHeaders4String;
            }
        };
        VolleyUtils1.getInstance().add(request);
    }

    /**
     * Loads hours for the date at the given index: the hour list is emptied and redrawn first so
     * the previous date's slots vanish while the request is pending; an index outside dataMapList1
     * throws and is caught, so no request is sent.
     */
    public void weekdayOnItemClickListener(int position) {
        try {
            dataMapList2.clear();
            myAdapter2.notifyDataSetChanged();
            String dateStr = dataMapList1.get(position).get("date");
            Request<String> request = new StringRequest(Request.Method.GET,
                    VolleyUtils1.getAbsoluteUrl("order/maintain-hours?id=" + did + "&date=" + dateStr),
                    maintainsInfoUtils.jsonHandlerByVolley4hours,
                    new VolleyUtils1(commonUtils, null).errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return VolleyUtils1.getHeaders4String;
                }
            };
            VolleyUtils1.getInstance().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一层，周
     */
    private AdapterView.OnItemClickListener weekdayOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            myAdapter1.setSelectPostion(position);
            myAdapter1.notifyDataSetChanged();

            weekdayOnItemClickListener(position);
        }
    };

    /**
     * Index of the date last matched in onActivityResult, kept as a field so the delayed Runnable
     * can read it; if no date matches, it keeps its previous value, starting at 0.
     */
    private int position = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.logo:
                startActivity(galleryUrlIntent);
                break;
            case R.id.phone2:
                // Uses the trimmed text shown in phone2, whereas rl0 passes the phone extra to
                // call1.
                commonUtils.call(null, phone2V.getText().toString().trim());
                break;
            case R.id.rl1:
                // titleIn is added only when the shown name is non-empty; because mapIntent is
                // reused, a title put on an earlier launch stays.
                mapIntent.putExtra("type", "T2RepairUpkeepTimingActivity");
                if (!nameV.getText().toString().equals("")) {
                    mapIntent.putExtra("titleIn", nameV.getText().toString());
                }
                startActivity(mapIntent);
                break;
            case R.id.rl2:
                Intent intent = new Intent(getBaseContext(), T2CalendarActivity.class);
                // Hands the calendar the current selection; the request code 200 is what
                // onActivityResult matches.
                intent.putExtra("selectPostion", myAdapter1.getSelectPostion());
                startActivityForResult(intent, 200);
                break;
            case R.id.rl0:
                commonUtils.call1(phone);
                break;
            case R.id.contactDealerLayout:
                // The dialog is closed in the finally block of the response listener below, on
                // every path through it, including the empty-array return.
                commonUtils.waitingDialogShow();
                Request<String> stringRequest = new StringRequest(Request.Method.GET,
                        VolleyUtils1.getAbsoluteUrl("miscellaneous/dealer-consult-employees?id=" + did),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);

                                    // An empty array means no consult employee is listed, so a
                                    // message is shown and no contact is started.
                                    if (jsonArray.length() == 0) {
                                        commonUtils.showLong("商家不在线");
                                        return;
                                    }

                                    // Only the first employee is used; optString yields an empty
                                    // string for a missing key.
                                    JSONObject jsonObject = jsonArray.optJSONObject(0);

                                    commonUtils.contactDealer(jsonObject.optString("jpushAlias"), jsonObject.optString("displayName"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    commonUtils.waitingDialogClose();
                                }
                            }
                        },
                        new VolleyUtils1(commonUtils, null).errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return VolleyUtils1.getHeaders4String;
                    }
                };
                VolleyUtils1.getInstance().add(stringRequest);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, requestCode + "---" + resultCode);
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    // The calendar returns the chosen date under "date", and a linear scan
                    // compares it with each Gallery entry by equals, stopping at the first match;
                    // for example, a match at index 3 sets position to 3.
                    String dateStr = data.getExtras().getString("date");
                    Log.d(TAG, "---" + dateStr);
                    for (int i = 0; i < dataMapList1.size(); i++) {
                        String dateTmp = dataMapList1.get(i).get("date");
                        if (dateStr.equals(dateTmp)) {
                            position = i;
                            break;
                        }
                    }

                    // setSelection scrolls the Gallery at once, while the highlight update is
                    // posted 50 ms later; the hours request below is sent immediately and does not
                    // wait for that Runnable.
                    weekday.requestFocus();
                    weekday.setSelection(position);
                    weekday.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myAdapter1.setSelectPostion(position);
                            myAdapter1.notifyDataSetChanged();

                        }
                    }, 50);
                    weekdayOnItemClickListener(position);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the MobclickAgent session for this page; nothing is re-requested on resume.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session and cancels pending requests through VolleyUtils1.cancelAll,
        // so a response still in flight when the page is left is not delivered, and onResume does
        // not resend it.
        MobclickAgent.onPause(this);
        VolleyUtils1.cancelAll();
    }

}
