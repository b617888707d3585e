/*
 * Displays one service dealer's details, taken from the launching intent's string extras, and
 * wires the screen's buttons to calling, the map, the picture gallery and contacting staff.
 * onCreate fills the views and then fires two independent requests. The first counts the dealer's
 * pictures and hands the raw JSON to the gallery intent. The second fetches advertisements and
 * inflates one clickable image per entry into contentLayout. initViewHead also rebuilds the static
 * dataMapList4Map so that it holds a single location entry for this dealer.
 */
package cn.renlero.T2.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.dealer.utils.T2DealerDetailsUtils;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.index.around.AroundMapActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.gallery.GalleryUrlActivity;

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

public class T2DealerDetailsActivity extends MyActivity implements
		View.OnClickListener {
	private String TAG = "T2RepairUpkeepTimingActivity";
	private ImageView back;// 返回
	private TextView title;// 标题
	private CommonUtils commonUtils = null;
	private T2DealerDetailsUtils t2DealerDetailsUtils = null;
	public AdapterUtils myAdapter1 = null;
	public AdapterUtils myAdapter2 = null;
	/**
	 * Static, so it is shared by every instance, and it is emptied at the start of each onCreate.
	 */
	public static List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> dataMapList2 = new ArrayList<Map<String, String>>();
	/**
	 * Static and public, so it outlives this activity. initViewHead clears it and adds exactly one
	 * entry with id, name, address, lng and lat.
	 */
	public static List<Map<String, String>> dataMapList4Map = new ArrayList<Map<String, String>>();// 商家地图数据

	private Intent mapIntent;// 跳转到地图
	/**
	 * Built once in onCreate, then filled with the "pic" extra when the picture request answers,
	 * and started on a logo tap.
	 */
	private Intent galleryUrlIntent;// 跳转到图片集合
	private String URL = "method=maintainsInfo";
	private String cardURL = "method=getCard";

	public String did;
	private String cxid;
	private String cxname;
	private String name;
	private String phone;
	private String imageUrl;
	private String serviceTime;
	private String rating;
	private String address;
	private String region;// 维保商家所在区域
	private String positionLng;
	private String positionLat;
	private String distance;
	private String serviceString;

	private ImageView logoV;// 商家logo
	private TextView imgNumV;// 商家图片集数量
	private TextView nameV;// 商家名字
	private ImageView evaluationV;// 商家级别
	private TextView phone2V;// 商家电话
	private TextView serviceV;// 服务时间
	private TextView addressV;// 地址
	private TextView distanceV;// 距离
	private TextView serviceStringV;// 服务项目

	private RelativeLayout rl0;// 联系客服
	private RelativeLayout rl1;// 查看位置

	private View contactDealerLayout;

	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_dealerdetails);
		commonUtils = new CommonUtils(this, null);
		setName("ServiceDetail");
		dataMapList1.clear();
		// Every extra may be null when the caller did not supply it. The text views then show null
		// values or prefixed text, and a null rating only skips the star image.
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
		serviceString = getIntent().getStringExtra("serviceString");

		t2DealerDetailsUtils = new T2DealerDetailsUtils(commonUtils, this);
		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		logoV = (ImageView) findViewById(R.id.logo);
		imgNumV = (TextView) findViewById(R.id.img_num);
		nameV = (TextView) findViewById(R.id.name);
		evaluationV = (ImageView) findViewById(R.id.evaluation);
		phone2V = (TextView) findViewById(R.id.phone2);
		serviceV = (TextView) findViewById(R.id.service);
		addressV = (TextView) findViewById(R.id.address);
		distanceV = (TextView) findViewById(R.id.distanceV);
		serviceStringV = (TextView) findViewById(R.id.serviceStringV);
		rl0 = (RelativeLayout) findViewById(R.id.rl0);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);

		contactDealerLayout = findViewById(R.id.contactDealerLayout);
		contactDealerLayout.setOnClickListener(this);

		mapIntent = new Intent(this, AroundMapActivity.class);
		// Both intents must exist before executeVolley4MuiltImg is called, because its response
		// handler writes into galleryUrlIntent.
		galleryUrlIntent = new Intent(this, GalleryUrlActivity.class);
		CommonUtils.putExtra(galleryUrlIntent, "projectInterfaceType", "NEW");

		back.setVisibility(View.VISIBLE);
		title.setText("");

		back.setOnClickListener(this);
		rl0.setOnClickListener(this);
		rl1.setOnClickListener(this);
		logoV.setOnClickListener(this);
		phone2V.setOnClickListener(this);

		// 初始化基本的组建信息
		initViewHead();
		// 加载数量
		executeVolley4MuiltImg();

		// Assigned before the advertisement request is queued, since advertisement() clears and
		// fills this layout.
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

		T2DataContainer.executeAdvertisement(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				advertisement(response);
			}
		}, "app-dealer-detail");
		
	}

	/**
	 * Requests open/dealer-images for the current did and parses the reply as a JSON array. For
	 * example, three items set the label to "3张图片", and an empty array sets "0张图片". A reply that
	 * is not a JSON array throws before putExtra, so the gallery intent then carries no "pic"
	 * extra and the label keeps its layout text.
	 */
	public void executeVolley4MuiltImg() {
		StringBuilder urlSb = new StringBuilder(
				VolleyUtils1.getAbsoluteUrl("open/dealer-images?id=" + did));
		Request<String> stringRequestByGet = new StringRequest(
				Request.Method.GET, urlSb.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONArray picJsonArray = new JSONArray(response);
							if ((picJsonArray != null)
									&& (picJsonArray.length() > 0)) {
								imgNumV.setText(picJsonArray.length() + "张图片");
							} else {
								imgNumV.setText("0张图片");
							}
							// The raw response string is passed as-is, so the gallery receives the
							// same JSON array text.
							galleryUrlIntent.putExtra("pic", response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(commonUtils, null).errorListener) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				return VolleyUtils1.getHeaders4String;
			}
		};
		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	/**
	 * 加载广告
	 * 
	 * @param response
	 */
	private void advertisement(String response) {
		if (response != null) {
			try {
				// Clearing first means that a repeated call replaces the advertisements instead of
				// stacking them.
				contentLayout.removeAllViews();
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					// An entry that is not an object makes the calls below throw. The outer catch
					// then ends the loop, and the images already added stay.
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String id = jsonObject.optString("id");
					final String imageUrl = jsonObject.optString("imageUrl");
					final String url = jsonObject.optString("url");
					View convertView = getLayoutInflater().inflate(
							R.layout.activity_t2_choose_agency_imageitem,
							null);
					ImageView imgV = (ImageView) convertView
							.findViewById(R.id.advV);
					VolleyUtils1.loadImg(imageUrl, imgV, R.drawable.adv_default);
					imgV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Advertisements without a url still show their image but do
								// nothing when tapped.
								if (url != null && !url.equals("")) {
									commonUtils.openWebBridge(url, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					contentLayout.addView(convertView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化基本的组建信息
	 * */
	private void initViewHead() {
		VolleyUtils1.loadImg(imageUrl, logoV, R.drawable.adv_default);
		nameV.setText(name);
		title.setText(name);
		serviceV.setText(serviceTime);
		phone2V.setText("电话：" + phone);
		distanceV.setText(distance);
		addressV.setText("地址：" + address);
		serviceStringV.setText("服务项目：" + serviceString);
		try {
			
			// rating must parse as an integer from 0 to 5 to set a star image; other values leave
			// the view as it is. A null or non-numeric rating throws here and is caught below.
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
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 商家地图数据
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", did);
			map.put("name", name);
			map.put("address", address);
			map.put("lng", positionLng);
			map.put("lat", positionLat);
			// Clearing before adding keeps exactly one entry, even if an earlier dealer screen
			// left its own entry in the shared list.
			dataMapList4Map.clear();
			dataMapList4Map.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:

			finish();

			break;
		case R.id.rl0:
			// Dials the raw phone extra from the intent.
			commonUtils.call1(phone);

			break;
		case R.id.rl1:// 查看位置
			// mapIntent is reused across taps, so a titleIn set by an earlier tap stays on it.
			// titleIn is only added while the name view shows non-empty text.
			mapIntent.putExtra("type", "T2DealerDetailsActivity");

			if (!nameV.getText().toString().equals("")) {
				mapIntent.putExtra("titleIn", nameV.getText().toString());
			}
			startActivity(mapIntent);

			break;
		case R.id.logo:// 查看所有图片
			startActivity(galleryUrlIntent);
			break;
		case R.id.phone2:
			// Passes the text shown in the view, which includes the "电话：" prefix set in
			// initViewHead.
			commonUtils.call(null, phone2V.getText().toString().trim());
			break;
		case R.id.contactDealerLayout:
			// The waiting dialog is closed in the response's finally block, including the
			// empty-array case that returns early.
			commonUtils.waitingDialogShow();
			StringBuilder urlSb11 = new StringBuilder(VolleyUtils1
					.getAbsoluteUrl("miscellaneous/dealer-consult-employees?id="
							+ did));
			String url11 = urlSb11.toString();
			Request<String> stringRequestByGet11 = new StringRequest(
					Request.Method.GET, url11,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONArray jsonArray = new JSONArray(response);
								// An empty array means no staff is returned for this dealer, so
								// only the offline toast is shown.
								if (jsonArray.length() == 0) {
									commonUtils.showLong("商家不在线");
									return;
								}
								JSONObject jsonObject = jsonArray
										.optJSONObject(0);
								// Only the first staff member in the array is contacted, using
								// their jpushAlias and displayName.
								commonUtils.contactDealer(jsonObject
										.optString("jpushAlias"), jsonObject
										.optString("displayName"));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								commonUtils.waitingDialogClose();
							}
						}
					}, new VolleyUtils1(commonUtils, null).errorListener) {
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return VolleyUtils1.getHeaders4String;
				}
			};
			VolleyUtils1.getInstance().add(stringRequestByGet11);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	// 在Activity中 重写 onPause() 方法:
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
		// Runs on every pause, after the analytics call, so requests queued from this screen can
		// be dropped when it leaves the foreground.
		VolleyUtils1.cancelAll();
	}
}
