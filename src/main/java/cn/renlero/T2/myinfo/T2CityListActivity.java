/*
 * Lets the user pick a city in two steps and hands the choice back to the calling screen. onCreate
 * binds the left list to cityList1 for provinces and the right list to cityList2 for cities, then
 * requests the provinces. Tapping a province empties cityList2 and fetches that province's cities
 * by its id. Tapping a city puts its id, code, name and province into the result intent and
 * finishes. Both response handlers fill the same lists the adapters hold, then call
 * notifyDataSetChanged. onPause cancels any pending requests.
 */
package cn.renlero.T2.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.T2.myinfo.utils.T2CityListView1Adapter;
import cn.renlero.T2.myinfo.utils.T2CityListView2Adapter;
import cn.renlero.utils.CommonUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市选择
 */
public class T2CityListActivity extends InstrumentedActivity {

    private final String tag = this.getClass().getSimpleName();
    private View viewCity;
    private ListView cityListView1, cityListView2;
    public String cityIdSelected;// 选择的城市ID

    /**
     * Set to the tapped city's name just before the activity finishes.
     */
    public String citySelected;//已选择的城市

    private ImageView back;
    private TextView title;

    private CommonUtils comUtils = null;

    public T2CityListView1Adapter simpleAdapter1;
    /**
     * Each province map holds the keys id, provinceCode and province. simpleAdapter1 keeps this
     * same list instance, so any change to it must be followed by notifyDataSetChanged.
     */
    public List<Map<String, String>> cityList1 = new ArrayList<Map<String, String>>();

    public T2CityListView2Adapter simpleAdapter2;
    /**
     * Each city map holds the keys id, cityCode, cityName and province, all read back when a city
     * is chosen.
     */
    public List<Map<String, String>> cityList2 = new ArrayList<Map<String, String>>();

    //省、城市的Position
    public int provincePosition = -1;
    public int cityPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t2_citylist);
        comUtils = new CommonUtils(this, null);

        // 页面title处理
        back = (ImageView) findViewById(R.id.back_iv);
        title = (TextView) findViewById(R.id.title_tv);

        back.setVisibility(View.VISIBLE);
        title.setText("城市选择");

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                T2CityListActivity.this.finish();
            }
        });

        // 城市
        viewCity = findViewById(R.id.viewCity);
        // 省份
        cityListView1 = (ListView) findViewById(R.id.cityListView1);
        // The adapter starts over the empty list and shows rows only once the province response
        // has filled it.
        simpleAdapter1 = new T2CityListView1Adapter(this, cityList1);
        cityListView1.setAdapter(simpleAdapter1);
        cityListView1.setDivider(null);
        cityListView1.setOnItemClickListener(cityListView1OnItemClickListener);
        // 城市
        cityListView2 = (ListView) findViewById(R.id.cityListView2);
        simpleAdapter2 = new T2CityListView2Adapter(this, cityList2);
        cityListView2.setAdapter(simpleAdapter2);
        cityListView2.setDivider(null);
        cityListView2.setOnItemClickListener(cityListView2OnItemClickListener);

        // In the shown code this is the only call to executeVolley, so provinces are loaded once
        // per created activity.
        executeVolley();

    }

    /**
     * Sends a GET with no extra headers. Success goes to jsonHandlerProvinceByVolley, and failures
     * go to the errorListener of a VolleyUtils1 built around comUtils.
     */
    public void executeVolley() {
        // ======================新建请求开始======================
        Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, VolleyUtils1.getAbsoluteUrl("open/lllega-province"), jsonHandlerProvinceByVolley, (new VolleyUtils1(comUtils, null)).errorListener) {// ERROR方法
        };

        VolleyUtils1.getInstance().add(stringRequestByGet);
        // ======================新建请求结束======================
    }

    public Response.Listener<String> jsonHandlerProvinceByVolley = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {

                // The body must be a top-level JSON array. Any other shape throws here, the catch
                // below logs it, and the province list stays empty.
                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray != null) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // optString returns an empty string for a missing key, so an incomplete
                        // entry is still added, with blank fields.
                        String id = jsonObj.optString("id");
                        String provinceCode = jsonObj.optString("provinceCode");
                        String province = jsonObj.optString("province");

                        Map<String, String> listItem = new HashMap<String, String>();
                        listItem.put("id", id);
                        listItem.put("provinceCode", provinceCode);
                        listItem.put("province", province);
                        // This appends without clearing first. That is correct because the list
                        // starts empty and this handler runs after the single request made from
                        // onCreate.
                        cityList1.add(listItem);
                    }
                    simpleAdapter1.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private AdapterView.OnItemClickListener cityListView1OnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The old province's cities are dropped at once, so they cannot be picked while the
            // new request is in flight.
            cityList2.clear();
            // The tapped row is recorded in the adapter, then the list is redrawn.
            simpleAdapter1.setSelectPostion(position);
            simpleAdapter1.notifyDataSetChanged();

            // The province's id becomes the query parameter. For example, an id of "5" requests
            // "open/lllega-province-city?id=5".
            String provinceId = cityList1.get(position).get("id").toString();

            Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, VolleyUtils1.getAbsoluteUrl("open/lllega-province-city?id=" + provinceId), new Response.Listener<String>() {//返回OK方法

                @Override
                public void onResponse(String response) {
                    try {

                        // Each response replaces the whole list. After quick taps on several
                        // provinces, the list shows whichever response arrives last.
                        cityList2.clear();

                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                String id = jsonObj.optString("id");
                                String cityCode = jsonObj.optString("cityCode");
                                String cityName = jsonObj.optString("cityName");
                                String province = jsonObj.optString("province");

                                Map<String, String> listItem = new HashMap<String, String>();
                                listItem.put("id", id);
                                listItem.put("cityCode", cityCode);
                                listItem.put("cityName", cityName);
                                listItem.put("province", province);
                                cityList2.add(listItem);
                            }
                            // This runs only after a successful parse; on a parse error the list
                            // stays cleared.
                            simpleAdapter2.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, (new VolleyUtils1(comUtils, null)).errorListener) {// ERROR方法
            };
            VolleyUtils1.getInstance().add(stringRequestByGet);

            // This runs right after queueing, before any response, so the right list redraws empty
            // until the cities arrive.
            simpleAdapter2.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener cityListView2OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            simpleAdapter2.setSelectPostion(position);
            simpleAdapter2.notifyDataSetChanged();
            citySelected = cityList2.get(position).get("cityName");   //选择城市

            // 选中后返回的数据处理
            Intent intent = new Intent();
            // These four string extras are all the caller receives; values may be empty strings
            // when the server omitted a field.
            intent.putExtra("cityId", cityList2.get(position).get("id"));
            intent.putExtra("cityCode", cityList2.get(position).get("cityCode"));
            intent.putExtra("cityName", cityList2.get(position).get("cityName"));
            intent.putExtra("province", cityList2.get(position).get("province"));

            // RESULT_OK is set only here. Leaving through back_iv or the back key finishes without
            // setResult, so the caller gets Android's default RESULT_CANCELED.
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onResume and onPause calls are paired so Umeng analytics can time this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Cancelled requests never deliver a response. If the screen pauses during the province
        // load, the list stays empty after resume, because provinces are fetched only from
        // onCreate.
        VolleyUtils1.cancelAll();
    }
}
