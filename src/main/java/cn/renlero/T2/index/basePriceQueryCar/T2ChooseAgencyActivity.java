/*
 * Screen where the user confirms one car and picks the dealers to ask for a price. onCreate reads
 * the car fields from the intent and fills the header. Each onResume first rebuilds the dealer
 * choice for this car from the static maps in T2DataContainer, which the distributor list screen
 * also uses. If no choice exists yet, it looks up the region for the current lat/lng, then the
 * dealers for that region and series, and also loads an advertisement list. The confirm button
 * copies the car fields and the dealer string and count into T2DataContainer.selectedMaps, which
 * holds at most three cars.
 */
package cn.renlero.T2.index.basePriceQueryCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.MyApplication;
import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2CarListDetailUtils;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2ChooseDistributorListUtils;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.utils.CommonUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2ChooseAgencyActivity extends Activity implements View.OnClickListener {

    private MyApplication myApplication;
    private CommonUtils comUtils;

    private ImageView back;
    private TextView title;

    private T2CarListDetailUtils carListDetailUtils = null;

    private String carId = null;
    private String site = null;
    private String price = null;
    private String carName = null;
    private String series = "";
    private String seriesName = "";


    /**
     * Reused buffer for the dealer request; each response resets it with setLength(0) before
     * writing "dealers:[id1,id2]".
     */
    private StringBuilder dealersSB = new StringBuilder("");
    /**
     * Dealer count as a decimal string, always written by String.valueOf. While it is null,
     * onResume runs the network lookups; once set, onResume reuses the cached responses.
     */
    private String dealersLen = null;
    /**
     * Text such as "dealers:[a,b]", stored under "dealers" in this car's selectedMaps entry when
     * the user confirms.
     */
    private String dealerStr = null;

    private ImageView image;
    private TextView description;
    private TextView description2;
    private TextView priceV;

    private TextView distributor;
    private TextView btnConfirm;

    private TextView distributorV;

    private LinearLayout contentLayout;
    /**
     * Copied from MyApplication in onResume before executeVolley uses them; they go into the
     * region URL as they are, so a null shows up as the text "null".
     */
    public String lat;
    public String lng;

    /**
     * Region id and name parsed by region(); the distributor click passes them to the list screen.
     */
    private String region;
    private String regionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_t2_choose_agency);

        this.comUtils = new CommonUtils(this, null);
        this.carListDetailUtils = new T2CarListDetailUtils(this.comUtils);

        // page parameter,carList传过来的车信息参数
        this.carId = CommonUtils.getExtra(getIntent(), "carId");
        this.site = CommonUtils.getExtra(getIntent(), "site");
        this.price = CommonUtils.getExtra(getIntent(), "price");
        this.carName = CommonUtils.getExtra(getIntent(), "title");
        this.series = CommonUtils.getExtra(getIntent(), "series");
        this.seriesName = CommonUtils.getExtra(getIntent(), "seriesName");

        this.myApplication = (MyApplication) getApplication();
        this.initView();

    }

    private void initView() {
        // Locate UI Components
        this.back = (ImageView) this.findViewById(R.id.back_iv);
        this.title = (TextView) this.findViewById(R.id.title_tv);

        this.image = (ImageView) this.findViewById(R.id.imageV);
        this.description = (TextView) this.findViewById(R.id.descriptionV);
        this.description2 = (TextView) this.findViewById(R.id.description2V);

        this.priceV = (TextView) this.findViewById(R.id.priceV);

        // distributor and distributorV below come from the same view id: clicks are set on one
        // field and text is written through the other, but both are the same TextView.
        this.distributor = (TextView) this.findViewById(R.id.distributorV);
        this.btnConfirm = (TextView) this.findViewById(R.id.btnConfirm);

        this.image = (ImageView) this.findViewById(R.id.imageV);
        this.distributorV = (TextView) this.findViewById(R.id.distributorV);

        this.contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        // set Listener
        this.description.setText(carName);
        this.priceV.setText(price);
        VolleyUtils1.loadImg(site, this.image, 0);
        this.back.setVisibility(View.VISIBLE);
        this.title.setText("选择经销商");
        this.back.setOnClickListener(this);
        this.distributor.setOnClickListener(this);
        this.btnConfirm.setOnClickListener(this);
    }


    // get region
    private void executeVolley() {
        // Builds, for example, the relative path "open/region?lat=31.2&lng=121.4". The region
        // reply then triggers the dealer request, while the advertisement request runs on its own.
        StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("open/region"));
        urlSb.append("?");
        urlSb.append("lat=").append(lat).append("&");
        urlSb.append("lng=").append(lng);

        Log.d("urlSb", urlSb.toString());

        Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, urlSb.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // The reply is cached in a static field, so a later onResume can call
                        // region() without another network call.
                        T2DataContainer.regionResponse = response;
                        region4executeVolley1();
                    }
                }, new VolleyUtils1(this.comUtils, null).errorListener);
        VolleyUtils1.getInstance().add(stringRequestByGet);
        // The advertisement reply is cached the same way and rendered by advertisement().
        T2DataContainer.executeAdvertisement(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T2DataContainer.advertisementResponse = response;
                advertisement();
            }
        }, "app-inquire-create");
    }

    /**
     * Parses the cached region JSON into the region fields; optString gives "" for a missing key.
     * A null response leaves the fields unchanged, and parse errors are printed and swallowed.
     */
    private void region() {
        try {
            String response = T2DataContainer.regionResponse;
            if (response != null) {
                JSONObject obj = new JSONObject(response);
                this.region = obj.optString("id");
                this.regionName = obj.optString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters hide the region fields. The URL takes the region from the parameter, the
     * series from the field and a fixed service CAR_NEW.
     */
    private void executeVolleyForDealer(final String region, final String regionName) {
        String service= "CAR_NEW";
        StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("open/dealer-in-region-brand-service"));
        urlSb.append("?");
        urlSb.append("region=").append(region).append("&");
        urlSb.append("series=").append(series).append("&");
        urlSb.append("service=").append(service);
        Log.d("urlSb", urlSb.toString());

        Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, urlSb.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            int len = jsonArray.length();
                            String showName = "请选择 经销商";
                            if (len > 0) {
                                // Example: 5 dealers in 上海 gives "上海共有5家经销商为您报价". An empty array
                                // keeps "请选择 经销商".
                                showName = "xx共有??家经销商为您报价".replace("??", String.valueOf(len))
                                        .replace("xx", regionName);
                            }
                            T2ChooseAgencyActivity.this.distributorV.setText(showName);

                            // 存入数据容器(选中的经销商 dl是datalist缩写)
                            Map<String, List<String>> dealersByRegionSelected = T2DataContainer.dealersByCarSelected.get(carId);
                            if (dealersByRegionSelected == null) {
                                dealersByRegionSelected = new HashMap<String, List<String>>();
                                T2DataContainer.dealersByCarSelected.put(carId, dealersByRegionSelected);
                            }
                            // 存入数据容器(选中的经销商dealers)
                            List<String> dealers = new ArrayList<String>();
                            dealersSB.setLength(0);
                            dealersSB.append("dealers:[");
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                String dealerId = obj.optString("id");
                                dealersSB.append(dealerId).append(",");
                                // These static region values on the list utils are only set when
                                // at least one dealer is returned.
                                T2ChooseDistributorListUtils.regionCurrent = region;
                                T2ChooseDistributorListUtils.regionNameCurrent = regionName;
                                dealers.add(dealerId);
                                // 以下代码针对用户未点击 全部选择，但是进行下一项操作
                                String regionKey = region + "##" + regionName + "全部";
                                if (!dealersByRegionSelected.containsKey(regionKey)) {
                                    dealersByRegionSelected.put(regionKey, dealers);
                                }
                            }
                            // With an empty array there is no comma, so lastIndexOf returns -1 and
                            // deleteCharAt throws. The catch below then leaves dealersLen and
                            // dealerStr as they were.
                            dealersSB.deleteCharAt(dealersSB.lastIndexOf(","));
                            dealersSB.append("]");

                            // execute 存入
                            dealersLen = String.valueOf(len);
                            dealerStr = dealersSB.toString();
                            Log.d("-----b", T2DataContainer.dealersByCarSelected + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new VolleyUtils1(this.comUtils, null).errorListener);
        VolleyUtils1.getInstance().add(stringRequestByGet);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.distributorV:
                // When the region is null or empty, both the region and its label are sent as
                // empty strings.
                String regionNameAll = regionName + "全部";
                if (region == null || region.equals("")) {
                    region = "";
                    regionNameAll = "";
                }
                {
                    // Started with startActivity, not for a result; the choice comes back through
                    // T2DataContainer and is read by initDealerInfo in the next onResume.
                    Intent intent = new Intent(this.getBaseContext(), T2ChooseDistributorListActivity.class);
                    CommonUtils.putExtra(intent, "series", series);
                    CommonUtils.putExtra(intent, "seriesName", seriesName);
                    CommonUtils.putExtra(intent, "region", region);
                    CommonUtils.putExtra(intent, "regionName", regionNameAll);
                    CommonUtils.putExtra(intent, "carId", carId);
                    CommonUtils.putExtra(intent, "service", "CAR_NEW");
                    this.startActivity(intent);
                }
                break;

            case R.id.btnConfirm:
                // A null or zero count blocks confirmation; parseInt is safe here because
                // dealersLen only ever holds String.valueOf output.
                if (this.dealersLen == null || Integer.parseInt(this.dealersLen) == 0) {
                    this.comUtils.showLong("请选择销售商");
                    break;
                }

                // 数据存入container
                Log.d("-----bb", T2DataContainer.selectedMaps.toString());
                //判断询价列表
                if (T2DataContainer.selectedMaps != null && T2DataContainer.selectedMaps.keySet().size() >= 3
                        && !T2DataContainer.selectedMaps.containsKey(carId)) {
                    this.comUtils.showLong("您一次最多可询价3辆车");
                    break;
                }

                // The per-car map is created lazily; on a repeat confirm every key is overwritten
                // with the current values.
                Map<String, String> mapCar = T2DataContainer.selectedMaps.get(carId);
                if (mapCar == null) {
                    mapCar = new HashMap<String, String>();
                    T2DataContainer.selectedMaps.put(carId, mapCar);
                }
                mapCar.put("carId", this.carId);
                mapCar.put("carName", this.carName);
                mapCar.put("site", this.site);
                mapCar.put("price", this.price);
                mapCar.put("series", this.series);
                mapCar.put("seriesName", this.seriesName);

                mapCar.put("dealers", this.dealerStr);
                mapCar.put("dealersLen", this.dealersLen);

                // finish
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code returns at once and nothing is read from data.
        switch (resultCode) {
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // A missing location only shows a message; lat and lng are still read and used below.
        if (TextUtils.isEmpty(this.myApplication.getLocation()))
            this.comUtils.showLong("获取当前地理位置失败。。。");

        this.lat = this.myApplication.getLat();
        this.lng = this.myApplication.getLng();
        // Runs before the branch, so a choice made on the distributor screen sets dealersLen and
        // the cached path is taken.
        initDealerInfo();
        // If a dealer choice is already known, the cached region and ads are reused. Otherwise both
        // network lookups run again.
        if (dealersLen != null) {
            String showName = "请选择 经销商";
            // Example: dealersLen "4" gives "您选择了4家经销商"; "0" keeps "请选择 经销商".
            if (dealersLen != null && Integer.valueOf(dealersLen) > 0) {
                showName = "您选择了xx家经销商";
                showName = showName.replace("xx", dealersLen);
            }
            T2ChooseAgencyActivity.this.distributorV.setText(showName);
            // Both read cached static responses; if a response is still null, that step does
            // nothing.
            advertisement();
            region();
        } else {
            executeVolley();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 初始化数据集
    private void initDealerInfo() {
        // Merges every region list stored for this car. With no map, or an empty one, it returns
        // and leaves dealersLen and dealerStr untouched.
        Map<String, List<String>> dealersByRegionSelected = T2DataContainer.dealersByCarSelected.get(carId);
        if (dealersByRegionSelected == null || dealersByRegionSelected.keySet().size() == 0 || dealersByRegionSelected.values().size() == 0)
            return;

        List<String> listOld = new ArrayList<String>();
        for (List<String> listTmp : dealersByRegionSelected.values()) {
            listOld.addAll(listTmp);
        }
        // Removes ids that appear under several region keys: [a,b] and [b,c] give three ids.
        // HashSet gives no fixed order, so the order in the string can vary.
        Set<String> set = new HashSet<String>(listOld); // set 去重
        List<String> dealerList = new ArrayList<String>(set);
        if (dealerList.size() != 0) {
            // A local builder that hides the field, so the buffer used by the dealer request is
            // not touched.
            StringBuilder dealersSB = new StringBuilder();
            dealersSB.append("dealers:[");
            for (Object dealerIdObj : dealerList) {
                String dealerIdStr = String.valueOf(dealerIdObj);
                dealersSB.append(dealerIdStr).append(",");
            }
            dealersSB.deleteCharAt(dealersSB.lastIndexOf(","));
            dealersSB.append("]");

            // execute 存入
            dealersLen = String.valueOf(dealerList.size());
            dealerStr = dealersSB.toString();
        } else {
            // Lists that are present but empty lead here; a count of "0" makes the confirm button
            // refuse.
            dealersLen = "0";
            dealerStr = null;
        }
    }

    /**
     * Clears contentLayout first, so repeated onResume calls replace the banners rather than
     * adding them again.
     */
    private void advertisement() {
        try {
            String response = T2DataContainer.advertisementResponse;
            if (response != null) {
                this.contentLayout.removeAllViews();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    jsonObject.optString("id");
                    final String imageUrl = jsonObject.optString("imageUrl");
                    final String url = jsonObject.optString("url");
                    // Each banner item is inflated without a parent and added to contentLayout at
                    // the end of its loop pass.
                    View convertView = getLayoutInflater().inflate(R.layout.activity_t2_choose_agency_imageitem, null);
                    final ImageView imgV = (ImageView) convertView.findViewById(R.id.advV);
                    VolleyUtils1.loadImg(imageUrl, imgV, R.drawable.adv_default);
                    imgV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // A banner without a url ignores clicks; otherwise the link opens
                                // through comUtils.openWebBridge.
                                if (url == null || url.equals("")) {
                                    return;
                                }
                                comUtils.openWebBridge(url, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    this.contentLayout.addView(convertView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the region reply: it fills the region fields through region(), then chains the
     * dealer request with the id and name parsed here, which match those fields.
     */
    private void region4executeVolley1() {
        try {
            String response = T2DataContainer.regionResponse;
            if (response != null) {
                JSONObject obj = new JSONObject(response);
                String id = obj.optString("id");
                String regionName = obj.optString("name");
                this.region(); // 初始化region
                executeVolleyForDealer(id, regionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
