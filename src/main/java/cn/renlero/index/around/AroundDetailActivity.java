/*
 * Shows the detail page for one place. onCreate reads the id, position and name extras, builds the
 * cached advertisement strip, then posts a mapInfo request. The response fills the text views, the
 * voucher list, the picture count and the gallery intent. It also replaces the static one-entry
 * list that AroundMapActivity reads when opened with type "AroundDetailActivity", so the map shows
 * the place stored by the latest successful response. All clicks go through one shared listener
 * keyed by view id, and tapping a voucher posts a getCard request for it.
 */
package cn.renlero.index.around;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.answers.AnswersIndexActivity;
import cn.renlero.index.around.utils.ArountUtils;
import cn.renlero.index.repairUpkeep.RepairUpkeepTimingActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.gallery.GalleryUrlActivity;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class AroundDetailActivity extends InstrumentedActivity {

	private CommonUtils commonUtils = null;
	private ArountUtils arountUtils = null;
	private ImageView back, logoV;
	private TextView title, nameV, addressV, address1V, navigationV, index1V, index2V, index3V,
			timesV, tellV, subscribeV, imgNumV;
	/**
	 * The two URL strings are the method parameters handed to HttpClientUtils.post; id, position
	 * and name are copied from the launching intent in onCreate.
	 */
	private String URL = "method=mapInfo", voucherURL = "method=getCard", id, position, name;
	private LinearLayout callPhoneV, qaV, ll1V, ll2V;
	private Intent mapIntent, galleryUrlIntent;
	private ListView couponV;
	private RelativeLayout positionBtnV;
	/**
	 * Static and read by AroundMapActivity; after a successful response it holds exactly one map
	 * with id, name, address, lng and lat.
	 */
	public static List<Map<String, String>> dataMapList4Map = new ArrayList<Map<String, String>>();// 获取附近地图数据

	public AdapterUtils voucherAdapter = null;
	/**
	 * Backs voucherAdapter; each entry holds voucher_name and id, and that id is sent as card_sn
	 * when the row is tapped.
	 */
	public List<Map<String, String>> voucherMapList = new ArrayList<Map<String, String>>();// 获取代金券数据
	/**
	 * Stays empty until the mapInfo response sets it, so booking before then passes an empty "did"
	 * extra.
	 */
	private String jxs_id = "";// 维保预约

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_around_detail);

		this.commonUtils = new CommonUtils(AroundDetailActivity.this, null);
		arountUtils = new ArountUtils(commonUtils, null);
		id = this.getIntent().getStringExtra("id");
		position = this.getIntent().getStringExtra("position");
		name = this.getIntent().getStringExtra("name");

		// Both intents are built once and reused; galleryUrlIntent only gets its "pic" extra after
		// the response, so an earlier logo tap opens the gallery without it.
		mapIntent = new Intent(this, AroundMapActivity.class);
		galleryUrlIntent = new Intent(this, GalleryUrlActivity.class);

		back = (ImageView) this.findViewById(R.id.back_iv);
		title = (TextView) this.findViewById(R.id.title_tv);
		// 4S信息
		logoV = (ImageView) findViewById(R.id.logo);
		nameV = (TextView) findViewById(R.id.name);
		addressV = (TextView) findViewById(R.id.address);
		address1V = (TextView) findViewById(R.id.address1V);
		navigationV = (TextView) findViewById(R.id.navigation);
		index1V = (TextView) findViewById(R.id.index1);
		index2V = (TextView) findViewById(R.id.index2);
		index3V = (TextView) findViewById(R.id.index3);
		timesV = (TextView) findViewById(R.id.times);
		subscribeV = (TextView) findViewById(R.id.subscribe);
		tellV = (TextView) findViewById(R.id.tell);
		ll1V = (LinearLayout) findViewById(R.id.ll1);
		ll2V = (LinearLayout) findViewById(R.id.ll2);
		callPhoneV = (LinearLayout) findViewById(R.id.call_phone);
		qaV = (LinearLayout) findViewById(R.id.qa);
		couponV = (ListView) findViewById(R.id.coupon);
		positionBtnV = (RelativeLayout) findViewById(R.id.positionBtnV);
		imgNumV = (TextView) findViewById(R.id.img_num);

		back.setVisibility(View.VISIBLE);
		title.setText(name);

		back.setOnClickListener(onClickListener);
		navigationV.setOnClickListener(onClickListener);
		subscribeV.setOnClickListener(onClickListener);
		callPhoneV.setOnClickListener(onClickListener);
		qaV.setOnClickListener(onClickListener);
		positionBtnV.setOnClickListener(onClickListener);
		logoV.setOnClickListener(onClickListener);
		// 代金券
		voucherAdapter = new AdapterUtils(this, voucherMapList, arountUtils.voucherAdapterhandler);
		couponV.setAdapter(voucherAdapter);
		couponV.setOnItemClickListener(couponOnItemClickListener);

		// 获取滚动广告缓存
		LinearLayout imgLayout = (LinearLayout) findViewById(R.id.imgLayout);
		// Advertisements cached under key "4"; when nothing is cached the strip stays empty.
		List<Map<String, String>> advListMap = UserInfo.advListMap.get("4");

		if (advListMap != null) {
			for (int i = 0; i < advListMap.size(); i++) {
				Map<String, String> map = advListMap.get(i);
				String id = map.get("id");
				// Declared final because the click listener below captures them.
				final String content_path = map.get("content_path");
				final String target_path = map.get("target_path");
				String title = map.get("title");
				String description = map.get("description");
				String sort = map.get("sort");

				// Log.d with a null message throws, so each value is logged through String.valueOf.
				Log.d("title", String.valueOf(title));
				Log.d("content_path", String.valueOf(content_path));
				Log.d("target_path", String.valueOf(target_path));

				View convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_image_adapter, null);
				ImageView imgAdv = (ImageView) convertView.findViewById(R.id.gallery_image);

				CommonUtils.loadImgStatic(
						content_path,
						imgAdv,
						this, false, 0, true, false, 0);
				imgLayout.addView(convertView);

				imgAdv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						commonUtils.openWebBridge(target_path, "");
					}
				});
				// 底部间隙
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, 20);
				// The spacer's params use width -1 (MATCH_PARENT) and height 20, so a white
				// 20-pixel strip follows each advertisement image.
				TextView view = new TextView(getBaseContext());
				view.setLayoutParams(params);
				view.setBackgroundResource(R.color.white);
				imgLayout.addView(view);
			}
		};

		// Properties is a Hashtable, so a null id or position extra makes put throw before any
		// request is sent.
		Properties pdata = new Properties();
		pdata.put("id", id);
		pdata.put("position", position);
		HttpClientUtils.post(URL, pdata, commonUtils, true,
				new HttpClientUtils.JsonResultHandler() {

					@Override
					public void failureLoad(int responseCode, String responseComment) {
						super.failureLoad(responseCode, responseComment);
						// A failed load closes the page instead of leaving it empty.
						finish();
					}

					@Override
					public void success(JSONObject jsonObj, int responseCode,
							String responseComment, int addPoint) {
						try {
							// Code 1 fills the page, code -1 shows the server message, and any
							// other code changes nothing.
							if (responseCode == 1) {
								JSONObject jsonObject = jsonObj.optJSONObject("data");
								if (jsonObject != null) {

									commonUtils.loadImg(
											CommonUtils.optString(jsonObject, "logo_src"), logoV,
											false);
									nameV.setText(CommonUtils.optString(jsonObject, "name"));
									addressV.setText(CommonUtils.optString(jsonObject, "address"));
									address1V
											.setText(CommonUtils.optString(jsonObject, "address"));
									index1V.setText(CommonUtils.optString(jsonObject, "index1"));
									index2V.setText(CommonUtils.optString(jsonObject, "index2"));
									index3V.setText(CommonUtils.optString(jsonObject, "index3"));
									timesV.setText("营业时间："
											+ CommonUtils.optString(jsonObject, "times"));
									tellV.setText(CommonUtils.optString(jsonObject, "tell"));
									jxs_id = CommonUtils.optString(jsonObject, "jxs_id");

									Map<String, String> map = new HashMap<String, String>();
									map.put("id", CommonUtils.optString(jsonObject, "id"));
									map.put("name", CommonUtils.optString(jsonObject, "name"));
									map.put("address",
											CommonUtils.optString(jsonObject, "address"));
									map.put("lng", CommonUtils.optString(jsonObject, "lng"));
									map.put("lat", CommonUtils.optString(jsonObject, "lat"));
									// Clearing first keeps the shared list at one entry, replacing
									// whatever an earlier detail page stored.
									dataMapList4Map.clear();
									dataMapList4Map.add(map);
									// new JSONArray throws JSONException when the voucher text is
									// not a JSON array; the catch below then skips the pictures
									// and gallery extra, though the text views are already filled.
									JSONArray jsonArray = new JSONArray(
											CommonUtils.optString(jsonObject, "voucher"));
									if (jsonArray != null && jsonArray.length() > 0) {
										ll2V.setVisibility(View.VISIBLE);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
											Map<String, String> voucherMap = new HashMap<String, String>();
											voucherMap.put(
													"voucher_name",
													CommonUtils
															.optString(jsonObjTmp, "voucher_name"));
											voucherMap.put("id", CommonUtils.optString(jsonObjTmp,
													"id"));
											voucherMapList.add(voucherMap);
										}
										voucherAdapter.notifyDataSetChanged();
									}

									// 　获取图片
									JSONArray picJsonArray = new JSONArray(jsonObject
											.getString("src"));

									if (picJsonArray != null && picJsonArray.length() > 0) {
										// For example, three URLs in src give "3张图片", and the
										// first one replaces the logo_src image loaded above.
										imgNumV.setText(picJsonArray.length() + "张图片");

										CommonUtils.loadImgStatic(picJsonArray.getString(0)
												.toString(), logoV,AroundDetailActivity.this, false, R.drawable.adv_default, true, false, 0);

									} else {
										imgNumV.setText("0张图片");
										// With no pictures the empty path is passed, so the logo
										// view ends up showing the default drawable.
										CommonUtils.loadImgStatic("", logoV,AroundDetailActivity.this, false, R.drawable.adv_default, true, false, 0);
									}

									// 图片预览
									galleryUrlIntent.putExtra("pic", jsonObject.getString("src"));

								}
							} else if (responseCode == -1)
								commonUtils.showLong(responseComment);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_iv:
				// 返回
				finish();
				break;
			case R.id.positionBtnV:
				// 在图上查看
				mapIntent.putExtra("type", "AroundDetailActivity");
				// The title extra is only set when the name is filled, so before the response the
				// map falls back to its own title.
				if (!nameV.getText().toString().equals("")) {
					mapIntent.putExtra("titleIn", nameV.getText().toString());

				}
				startActivity(mapIntent);
				break;
			case R.id.navigation:
				// 导航
				break;
			case R.id.subscribe:
				// 预约服务
				Intent intent = new Intent(getBaseContext(), RepairUpkeepTimingActivity.class);
				CommonUtils.putExtra(intent, "did", jxs_id);
				startActivity(intent);
				break;
			case R.id.call_phone:
				// 拨打电话
				if (tellV.getText().toString().trim().equals("")) {
					commonUtils.showLong("没有电话号码！");
				} else {
					commonUtils.call(null, tellV.getText().toString().trim());
				}
				break;
			case R.id.qa:
				// 车主之窗
				Intent intent_111 = new Intent(getBaseContext(), AnswersIndexActivity.class);
				CommonUtils.putExtra(intent_111, "type", "1");
				startActivity(intent_111);
				break;
			case R.id.logo:
				// 图片预览
				startActivity(galleryUrlIntent);
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener couponOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter shows voucherMapList in order, so the clicked row's position indexes
			// straight into it.
			final Map<String, String> map = voucherMapList.get(position);
			Properties pdata = new Properties();
			pdata.put("uid", UserInfo.uid);
			pdata.put("card_sn", map.get("id"));
			HttpClientUtils.post(voucherURL, pdata, commonUtils, true,
					new HttpClientUtils.JsonResultHandler() {

						@Override
						public void success(JSONObject jsonObj, int responseCode,
								String responseComment, int addPoint) {

							// Any code other than -1 is reported as a successful claim.
							if (responseCode == -1) {
								commonUtils.showLong(responseComment);
							} else {
								commonUtils.showLong("领券成功");
							}
						}
					});
		}
	};

}
