/*
 * Shows a base-price inquiry screen with an advertisement gallery and three car slots that mirror
 * the shared T2DataContainer.selectedMaps selection. onCreate wires the title bar, requests the
 * advertisement list and binds the slot views. onResume redraws the slots from selectedMaps each
 * time the screen comes back, and stores the map key shown in each slot in key1..key3 so the close
 * buttons in onClick remove the matching entry. Tapping an empty slot opens T2ChooseCarActivity.
 * The next button and the right title both branch on whether at least two cars are selected, and
 * the right title posts the selected car ids to a share endpoint.
 */
package cn.renlero.T2.index.basePriceQueryCar;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.utils.CommonUtils;
import cn.renlero.web.WebViewNative;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;
import com.utils.imageSwitcher.GuideGallery;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2BasePriceQueryCarActivity extends MyActivity implements View.OnClickListener {

	private TextView title;
	private TextView right_title;
	private ImageView back;

	/**
	 * Assigned only inside the advertisement response callback, so it stays null until that
	 * request succeeds; onResume and onPause check for null before forwarding to it.
	 */
	public GuideGallery images_ga;
	private CommonUtils comUtils = null;

	/**
	 * Built once in initView and reused by all three empty-slot taps, so each tap opens
	 * T2ChooseCarActivity with no extras.
	 */
	private Intent t2ChooseCarIntent = null;


	private View customerServiceV = null;
	private View btnNextLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_index_basepricequerycar_index);

		comUtils = new CommonUtils(this, null);
		setName("SeekCars");

		back = (ImageView) findViewById(R.id.back_iv);
		title = (TextView) findViewById(R.id.title_tv);
		right_title = (TextView) findViewById(R.id.right_tv);

		back.setOnClickListener(this);

		back.setVisibility(View.VISIBLE);
		right_title.setVisibility(View.VISIBLE);

		title.setText("底价询车");
		right_title.setText("朋友帮选");

		// The color state list lets the right title's text color follow its view state; the null
		// check skips setTextColor when no list is returned.
		ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.btn_text_color_red2grey);
		if (csl != null) right_title.setTextColor(csl);

		right_title.setOnClickListener(this);

		// The advertisement callback runs later and finds its own views with findViewById, so it
		// does not rely on the fields that initView sets.
		executeVolley4initAdv();

		initView();
	}

	/**
	 * Map keys of the selectedMaps entries currently drawn in slots 1 to 3; onResume writes them
	 * and the close-button cases in onClick read them.
	 */
	private String key1 = null;
	private String key2 = null;
	private String key3 = null;

	/**
	 * Requests the advertisement list for the placement name passed as the second argument, then
	 * loads the reply into the gallery.
	 */
	private void executeVolley4initAdv() {
		T2DataContainer.executeAdvertisement(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {

					// The placeholder image is hidden before parsing, so it stays hidden even if
					// the JSON below fails and the catch swallows the error.
					findViewById(R.id.advDefaultImg).setVisibility(View.GONE);
					JSONArray jsonArray = new JSONArray(response);
					images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);

					// The three gallery lists are parallel by index, so they are cleared together
					// and each item appends to all three; optString returns an empty string for a
					// missing key, which keeps the lists the same length.
					images_ga.getImageUrls().clear();
					images_ga.getImageLinkUrls().clear();
					images_ga.getAdNameList().clear();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String imageUrl = jsonObject.optString("imageUrl");
						String url = jsonObject.optString("url");
						String name = jsonObject.optString("name");

						images_ga.getImageUrls().add(imageUrl);
						images_ga.getImageLinkUrls().add(url);
						images_ga.getAdNameList().add(name);
					}
					// Utilities, the click listener and the item layout are all set before init is
					// called with this activity.
					images_ga.setCommonUtils(comUtils);
					images_ga.setOnItemClickListener(images_ga.images_gaOnItemClickListener);
					images_ga.setItemLayout(R.layout.item_image_adapter);
					images_ga.init(T2BasePriceQueryCarActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "app-inquire-home");
	}


	/**
	 * Each slot has the same set of views; the chooseNLayout empty picker and the
	 * chooseNDataLayoutV panel for a selected car are toggled so that only one of them shows at a
	 * time.
	 */
	private LinearLayout choose1Layout = null;
	private View choose1DataLayoutV = null;
	private ImageView chooseImage1V = null;
	private TextView chooseName1V = null;
	private TextView chooseColor1V = null;
	private TextView choosePrice1V = null;
	private TextView chooseDealer1V = null;
	private ImageView chooseClose1V = null;


	private LinearLayout choose2Layout = null;
	private View choose2DataLayoutV = null;
	private ImageView chooseImage2V = null;
	private TextView chooseName2V = null;
	private TextView chooseColor2V = null;
	private TextView choosePrice2V = null;
	private TextView chooseDealer2V = null;
	private ImageView chooseClose2V = null;

	private LinearLayout choose3Layout = null;
	private View choose3DataLayoutV = null;
	private ImageView chooseImage3V = null;
	private TextView chooseName3V = null;
	private TextView chooseColor3V = null;
	private TextView choosePrice3V = null;
	private TextView chooseDealer3V = null;
	private ImageView chooseClose3V = null;


	/**
	 * Looks up the views of all three slots and routes their clicks, plus the service and next
	 * buttons, to onClick; it runs in onCreate, before onResume dereferences these fields.
	 */
	private void initView() {
		choose1Layout = (LinearLayout) findViewById(R.id.choose1Layout);
		choose1DataLayoutV = findViewById(R.id.choose1DataLayoutV);
		chooseImage1V = (ImageView) findViewById(R.id.chooseImage1V);
		chooseName1V = (TextView) findViewById(R.id.chooseName1V);
		chooseColor1V = (TextView) findViewById(R.id.chooseColor1V);
		choosePrice1V = (TextView) findViewById(R.id.choosePrice1V);
		chooseDealer1V = (TextView) findViewById(R.id.chooseDealer1V);
		chooseClose1V = (ImageView) findViewById(R.id.chooseClose1V);

		choose2Layout = (LinearLayout) findViewById(R.id.choose2Layout);
		choose2DataLayoutV = findViewById(R.id.choose2DataLayoutV);
		chooseImage2V = (ImageView) findViewById(R.id.chooseImage2V);
		chooseName2V = (TextView) findViewById(R.id.chooseName2V);
		chooseColor2V = (TextView) findViewById(R.id.chooseColor2V);
		choosePrice2V = (TextView) findViewById(R.id.choosePrice2V);
		chooseDealer2V = (TextView) findViewById(R.id.chooseDealer2V);
		chooseClose2V = (ImageView) findViewById(R.id.chooseClose2V);

		choose3Layout = (LinearLayout) findViewById(R.id.choose3Layout);
		choose3DataLayoutV = findViewById(R.id.choose3DataLayoutV);
		chooseImage3V = (ImageView) findViewById(R.id.chooseImage3V);
		chooseName3V = (TextView) findViewById(R.id.chooseName3V);
		chooseColor3V = (TextView) findViewById(R.id.chooseColor3V);
		choosePrice3V = (TextView) findViewById(R.id.choosePrice3V);
		chooseDealer3V = (TextView) findViewById(R.id.chooseDealer3V);
		chooseClose3V = (ImageView) findViewById(R.id.chooseClose3V);

		t2ChooseCarIntent = new Intent(this, T2ChooseCarActivity.class);


		choose1Layout.setOnClickListener(this);
		choose2Layout.setOnClickListener(this);
		choose3Layout.setOnClickListener(this);

		chooseClose1V.setOnClickListener(this);
		chooseClose2V.setOnClickListener(this);
		chooseClose3V.setOnClickListener(this);



		customerServiceV = findViewById(R.id.customerServiceV);
		btnNextLayout = findViewById(R.id.btnNextLayout);

		customerServiceV.setOnClickListener(this);
		btnNextLayout.setOnClickListener(this);
	}

	/**
	 * Dispatches every registered click by view id; the surrounding catch means a failure in any
	 * branch is only printed.
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case R.id.customerServiceV:
					comUtils.contactYuncarServicer();
					break;
				// With two or more selected cars the inquiry web page opens; with zero or one, for
				// example one car, the user is sent to T2ChooseCarActivity to pick more.
				case R.id.btnNextLayout:
					if (T2DataContainer.selectedMaps != null && T2DataContainer.selectedMaps.size() >= 2) {
						comUtils.openWebBridgeCommon("询价-创建", null);
					} else {
						startActivity(new Intent(T2BasePriceQueryCarActivity.this.getBaseContext(), T2ChooseCarActivity.class));
					}
					break;
				case R.id.choose1Layout:
					startActivity(t2ChooseCarIntent);
					break;
				// Removing by the stored key drops that car from the shared selection, then the
				// slot flips back to its empty picker; the other slots keep their contents until
				// onResume redraws them.
				case R.id.chooseClose1V:
					T2DataContainer.selectedMaps.remove(key1);
					choose1DataLayoutV.setVisibility(View.INVISIBLE);
					choose1Layout.setVisibility(View.VISIBLE);
					break;
				case R.id.choose2Layout:
					startActivity(t2ChooseCarIntent);
					break;
				case R.id.chooseClose2V:
					T2DataContainer.selectedMaps.remove(key2);
					choose2DataLayoutV.setVisibility(View.INVISIBLE);
					choose2Layout.setVisibility(View.VISIBLE);
					break;
				case R.id.choose3Layout:
					startActivity(t2ChooseCarIntent);
					break;
				case R.id.chooseClose3V:
					T2DataContainer.selectedMaps.remove(key3);
					choose3DataLayoutV.setVisibility(View.INVISIBLE);
					choose3Layout.setVisibility(View.VISIBLE);
					break;

				case R.id.back_iv:
					finish();
					break;
				// Sharing requires a logged-in user; when isLoginSuccess is false nothing else
				// happens.
				case R.id.right_tv:
					if (CommonUtils.isLoginSuccess(this))
						friendsHelp();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the selected cars' carId values into a JSON array, POSTs it to the compare-share
	 * endpoint, and passes the first object of the reply to the native share bridge.
	 */
	private void friendsHelp() {
		// Fewer than two cars shows a toast and returns before any request is made or the waiting
		// dialog opens.
		if (T2DataContainer.selectedMaps == null || T2DataContainer.selectedMaps.size() < 2) {
			comUtils.showLong("亲，至少添加两辆车哦！");
			return;
		}
		JSONArray jsonArray = new JSONArray();
		if (T2DataContainer.selectedMaps != null && T2DataContainer.selectedMaps.size() > 0) {
			Iterator<String> keys = T2DataContainer.selectedMaps.keySet().iterator();
			String key = null;
			while (keys.hasNext()) {
				key = keys.next();
				Map<String, String> carMap = T2DataContainer.selectedMaps.get(key);
				String carId = carMap.get("carId");
				String carName = carMap.get("carName");
				String site = carMap.get("site");
				String price = carMap.get("price");
				String dealers = carMap.get("dealers");
				String dealersLen = carMap.get("dealersLen");
				String series = carMap.get("series");
				String seriesName = carMap.get("seriesName");

				// Only carId goes into the request body, one string per selected car in key
				// iteration order; for example, two cars give ["id1","id2"].
				jsonArray.put(carId);
			}
		}
		// The dialog opened here is closed in the success listener's finally block, whether or not
		// parsing the reply succeeds.
		comUtils.waitingDialogShow();
		JsonRequest<JSONArray> stringRequest = new JsonArrayRequest(Request.Method.POST, VolleyUtils1.getAbsoluteUrl("user/compare-share"), jsonArray, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {
				try {
					Log.d("---jsonArray:", jsonArray.toString());
					JSONObject jsonObject = jsonArray.optJSONObject(0);
					String titlestr = jsonObject.optString("title");
					String description = jsonObject.optString("description");
					String icon = jsonObject.optString("icon");
					String weburl = jsonObject.optString("url");
					// icon and url are copied under the keys imgurl and weburl, keeping the
					// originals, before the whole object is serialized for YC_Share.
					jsonObject.put("imgurl", icon);
					jsonObject.put("weburl", weburl);
					String json = jsonObject.toString();
					WebViewNative webViewNative = new WebViewNative(null, T2BasePriceQueryCarActivity.this, comUtils);
					webViewNative.YC_Share(json, null);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					comUtils.waitingDialogClose();
				}
			}
		}, new VolleyUtils1(comUtils, null).errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The token is written into the shared static header map each time Volley asks for
				// headers, so the request carries the value UserInfo.T2_token holds at that
				// moment.
				VolleyUtils1.getHeaders4Json.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4Json;
			}
		};
		VolleyUtils1.getInstance().add(stringRequest);
	}

	/**
	 * Back finishes this screen, the same as the back icon does.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		// Slots are redrawn from selectedMaps on every resume, so the screen shows the current
		// selection after returning from the car picker.
		try {
			Log.d("---T2BasePriceQuery", T2DataContainer.selectedMaps.toString());
			// An empty selection resets all three slots to their empty pickers.
			if (T2DataContainer.selectedMaps != null && T2DataContainer.selectedMaps.size() == 0) {
				choose1DataLayoutV.setVisibility(View.INVISIBLE);
				choose1Layout.setVisibility(View.VISIBLE);

				choose2DataLayoutV.setVisibility(View.INVISIBLE);
				choose2Layout.setVisibility(View.VISIBLE);

				choose3DataLayoutV.setVisibility(View.INVISIBLE);
				choose3Layout.setVisibility(View.VISIBLE);
			}

			if (T2DataContainer.selectedMaps != null && T2DataContainer.selectedMaps.size() > 0) {
				Iterator<String> keys = T2DataContainer.selectedMaps.keySet().iterator();
				String key = null;
				// length is the 1-based position in key iteration order. Entry 1 fills slot 1 and
				// clears slots 2 and 3, entry 2 fills slot 2 and clears slot 3, and entry 3 fills
				// slot 3, so with two cars slot 3 ends empty. Entries after the third match no
				// branch and are skipped.
				int length = 1;
				while (keys.hasNext()) {
					key = keys.next();
					Map<String, String> carMap = T2DataContainer.selectedMaps.get(key);
					String carId = carMap.get("carId");
					String carName = carMap.get("carName");
					String site = carMap.get("site");
					String price = carMap.get("price");
					String dealers = carMap.get("dealers");
					String dealersLen = carMap.get("dealersLen");
					String series = carMap.get("series");
					String seriesName = carMap.get("seriesName");

					if (length == 1) {
						key1 = key;
						VolleyUtils1.loadImg(site, chooseImage1V, R.drawable.adv_default);

						choose1DataLayoutV.setVisibility(View.VISIBLE);
						choose1Layout.setVisibility(View.INVISIBLE);

						chooseName1V.setText(carName);
						chooseColor1V.setText("");
						// The ?? placeholder is replaced with the raw price before HTML parsing,
						// so a price of 15 renders as the label followed by 15 in red; the dealer
						// line does the same with dealersLen.
						choosePrice1V.setText(Html.fromHtml("指导价：<font color=red>??</font>".replace("??", price)));
						chooseDealer1V.setText(Html.fromHtml("<font color=red>??</font>家经销商为您报价".replace("??", dealersLen)));

						choose2DataLayoutV.setVisibility(View.INVISIBLE);
						choose2Layout.setVisibility(View.VISIBLE);

						choose3DataLayoutV.setVisibility(View.INVISIBLE);
						choose3Layout.setVisibility(View.VISIBLE);
					}

					if (length == 2) {
						key2 = key;
						VolleyUtils1.loadImg(site, chooseImage2V, R.drawable.adv_default);

						choose2DataLayoutV.setVisibility(View.VISIBLE);
						choose2Layout.setVisibility(View.INVISIBLE);

						chooseName2V.setText(carName);
						chooseColor2V.setText("");
						choosePrice2V.setText(Html.fromHtml("指导价：<font color=red>??</font>".replace("??", price)));
						chooseDealer2V.setText(Html.fromHtml("<font color=red>??</font>家经销商为您报价".replace("??", dealersLen)));

						choose3DataLayoutV.setVisibility(View.INVISIBLE);
						choose3Layout.setVisibility(View.VISIBLE);
					}

					if (length == 3) {
						key3 = key;
						VolleyUtils1.loadImg(site, chooseImage3V, R.drawable.adv_default);
						choose3DataLayoutV.setVisibility(View.VISIBLE);
						choose3Layout.setVisibility(View.INVISIBLE);

						chooseName3V.setText(carName);
						chooseColor3V.setText("");
						choosePrice3V.setText(Html.fromHtml("指导价：<font color=red>??</font>".replace("??", price)));
						chooseDealer3V.setText(Html.fromHtml("<font color=red>??</font>家经销商为您报价".replace("??", dealersLen)));
					}
					length++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The catch above lets execution reach super.onResume, which Android requires even when
		// redrawing fails.
		super.onResume();
		// The analytics and voice calls here are paired with the opposite calls in onPause.
		MobclickAgent.onResume(this);
		comUtils.voiceClose();

		// images_ga is null until the advertisement request succeeds, so the gallery is only
		// resumed once it exists.
		if (images_ga != null) {
			images_ga.images_ga_onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		comUtils.voiceOpen();

		if (images_ga != null) {
			images_ga.images_ga_onPause();
		}
	}

	/**
	 * Only delegates to the superclass; the slots are refreshed in onResume instead of from an
	 * activity result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
