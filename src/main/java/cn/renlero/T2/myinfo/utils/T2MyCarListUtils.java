/*
 * Backs a car-owner list screen. It parses a JSON array of cars into flat string maps, hands each
 * page to the activity's UI handler, and binds each map to a list row. Row actions (set default,
 * delete, switch the peccancy reminder on or off) are sent as uncached GET requests that carry the
 * stored token. The activity's QueryStatus decides which handler message a parsed page goes out
 * as. A successful delete or default change resets QueryStatus to 0 and calls the activity's
 * executeVolley to reload.
 */
package cn.renlero.T2.myinfo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.myinfo.T2MyCarDetailActivity;
import cn.renlero.T2.myinfo.T2MyCarListActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2MyCarListUtils {

	private CommonUtils comUtils;
	/**
	 * Set once in the constructor. Through it this class reads and writes the activity's adapter,
	 * UI handler, pull-down view and QueryStatus.
	 */
	private T2MyCarListActivity activity;

	public T2MyCarListUtils(CommonUtils comUtils, T2MyCarListActivity act) {
		super();
		this.comUtils = comUtils;
		this.activity = act;
	}

	/**
	 * One listener per instance, and it keeps one list across responses. That same list object is
	 * cleared at the start of each response and sent as msg.obj every time.
	 */
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {

		// 当前页的数据列表
		List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		@Override
		public void onResponse(String response) {
			try {
				Log.d("ssss", response);
				dataListCurrentPage.clear();
				// A body that is not a JSON array throws here. Control then skips the message
				// dispatch below, while the finally block still ends the pull-down refresh.
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// optString gives an empty string for a missing key. The adapter later
						// calls equals on these values.
						String id = jsonObject.optString("id");
						String carLicense = jsonObject.optString("carLicense");
						String carStatus = jsonObject.optString("carStatus");
						String paperStatus = jsonObject
								.optString("paperStatus");
						String paperStatusComment = jsonObject
								.optString("paperStatusComment");
						String peccancyStatus = jsonObject
								.optString("peccancyStatus");

						// optJSONObject returns null when "brand" or "region" is missing or not an
						// object, so an empty object stands in and its fields read as empty
						// strings.
						JSONObject brand = CommonUtils.optJSONObject(jsonObject, "brand");
						JSONObject region = CommonUtils.optJSONObject(jsonObject, "region");
						String brandId = brand
								.optString("id");
						String brandName = brand
								.optString("name");
						String brandImageUrl = brand.optString("imageUrl");

						String regionId = region
								.optString("id");
						String regionName = region
								.optString("name");

						// Nested brand and region fields are flattened into prefixed keys, and
						// getView reads back exactly these key names.
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("carLicense", carLicense);
						map.put("carStatus", carStatus);
						map.put("paperStatus", paperStatus);
						map.put("paperStatusComment", paperStatusComment);
						map.put("peccancyStatus", peccancyStatus);

						map.put("brandId", brandId);
						map.put("brandName", brandName);
						map.put("brandImageUrl", brandImageUrl);
						map.put("regionId", regionId);
						map.put("regionName", regionName);
						dataListCurrentPage.add(map);
					}

				}

				// The adapter is notified before the page is posted. The handler receives the list
				// only on a later turn of its message loop.
				activity.myAdapter.notifyDataSetChanged();

				// QueryStatus 0 sends what 0, 1 sends what 2, and 2 sends what 1 and also ends the
				// refresh. Any other value sends nothing. For example, after a successful delete
				// QueryStatus is 0, so a reload parsed here is posted as what 0.
				switch (activity.QueryStatus) {
				case 0:
					Message msg = activity.mUIHandler
							.obtainMessage(0);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();

					break;
				case 1:
					Message msg2 = activity.mUIHandler
							.obtainMessage(2);
					msg2.obj = dataListCurrentPage;
					msg2.sendToTarget();

					break;
				case 2:
					Message msg3 = activity.mUIHandler
							.obtainMessage(1);
					msg3.obj = dataListCurrentPage;
					msg3.sendToTarget();
					// For status 2 the finally block below calls RefreshComplete again, so it runs
					// twice on that path.
					activity.mPullDownView.RefreshComplete();

					break;

				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Runs after success and after any exception alike, so the pull-down view leaves
				// its refreshing and loading-more state either way.
				activity.mPullDownView.RefreshComplete();
				activity.mPullDownView.notifyDidMore("");
			}
		}
	};

	/**
	 * Binds one car map to a list row and wires that row's buttons to the request methods below.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity act) {

			ViewHold holder = null;
			try {

				// New rows are inflated once and their children looked up once into a ViewHold
				// kept in the view's tag. Recycled rows just read the tag back.
				if (convertView == null) {
					holder = new ViewHold();

					convertView = mInflater.inflate(
							R.layout.activity_t2_mycar_item, null);
					holder.brandImageUrlV = (ImageView) convertView
							.findViewById(R.id.brandImageUrlV);
					holder.carLicenseV = (TextView) convertView
							.findViewById(R.id.carLicenseV);
					holder.paperStatusCommentV = (TextView) convertView
							.findViewById(R.id.paperStatusCommentV);
					holder.brandNameV = (TextView) convertView
							.findViewById(R.id.brandNameV);
					holder.defaultCarCB = (CheckBox) convertView
							.findViewById(R.id.defaultCarCB);
					holder.breakRuleRemindCB = (CheckBox) convertView
							.findViewById(R.id.breakRuleRemindCB);

					holder.breakRuleRemindLayout = convertView
							.findViewById(R.id.breakRuleRemindLayout);
					holder.carEditLayout = convertView
							.findViewById(R.id.carEditLayout);
					holder.carDeleteLayout = convertView
							.findViewById(R.id.carDeleteLayout);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				final Map<String, String> map = dataList.get(position);

				final String id = map.get("id");
				final String carLicense = map.get("carLicense");
				final String carStatus = map.get("carStatus");
				final String paperStatus = map.get("paperStatus");
				final String paperStatusComment = map.get("paperStatusComment");
				final String peccancyStatus = map.get("peccancyStatus");

				final String brandId = map.get("brandId");
				final String brandName = map.get("brandName");
				String brandImageUrl = map.get("brandImageUrl");

				String regionId = map.get("regionId");
				String regionName = map.get("regionName");

				// The placeholder resource is passed only while the image view has no drawable
				// yet. A recycled row that already shows an image passes 0.
				int defaultImage = 0;
				if (holder.brandImageUrlV.getDrawable() == null) {
					defaultImage = R.drawable.adv_default;
				}
				VolleyUtils1.loadImg(brandImageUrl, holder.brandImageUrlV,
						defaultImage);

				holder.carLicenseV.setText(carLicense);
				holder.paperStatusCommentV.setText(paperStatusComment);
				holder.brandNameV.setText(brandName);

				// A VALID status gets one background colour, and every other status, including an
				// empty one, gets the other.
				if (paperStatus.equals("VALID")) {
					holder.paperStatusCommentV.setBackgroundColor(Color
							.parseColor("#ff006600"));
				} else {
					holder.paperStatusCommentV.setBackgroundColor(Color
							.parseColor("#ffc91623"));
				}

				// The delete button is hidden for VALID or UPLOAD and shown for any other status.
				if (paperStatus.equals("VALID")
						|| paperStatus.equals("UPLOAD")) {
					holder.carDeleteLayout.setVisibility(View.GONE);
				} else {
					holder.carDeleteLayout.setVisibility(View.VISIBLE);
				}

				// Both checkboxes are set on every bind. Without this, a recycled row would keep
				// the checked state of the car it showed before.
				if (carStatus.equals("DEFAULT")) {
					holder.defaultCarCB.setChecked(true);
				} else {
					holder.defaultCarCB.setChecked(false);
				}

				if (peccancyStatus.equals("OPEN")) {
					holder.breakRuleRemindCB.setChecked(true);
				} else {
					holder.breakRuleRemindCB.setChecked(false);
				}

				// Listeners are reassigned on every bind so the captured id and paperStatus belong
				// to the car now shown, not the one the view was first made for.
				holder.carEditLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								T2MyCarDetailActivity.class);
						CommonUtils.putExtra(intent, "carId", id);

						activity.startActivity(intent);
					}
				});

				// breakRuleRemind
				final CheckBox tmpBreakRuleRemindCB = holder.breakRuleRemindCB;
				// Tapping the surrounding layout toggles the box in code before calling peccancy.
				// A tap on the box itself has already toggled it, so both paths hand peccancy the
				// new state.
				holder.breakRuleRemindLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tmpBreakRuleRemindCB.toggle();
								peccancy(paperStatus, tmpBreakRuleRemindCB, id);
							}
						});
				// breakRuleRemind
				holder.breakRuleRemindCB.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CheckBox breakRuleRemindCB = (CheckBox) v;
								peccancy(paperStatus, breakRuleRemindCB, id);
							}
						});

				// default
				holder.defaultCarCB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// Unchecking sends nothing, and the box stays unchecked locally. Only
						// checking sends the default request, and its success reloads the whole
						// list.
						if (!cb.isChecked()) {
							return;
						}

						executeVolley4Default("user/car-owner-default?id="
								+ id);
					}
				});

				// carDelete
				holder.carDeleteLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends no confirmation step. On success the delete listener reloads the
						// list.
						executeVolley4Delete("user/car-owner-delete?id=" + id);

					}
				});

			} catch (Exception e) {
				e.printStackTrace();

			}

			return convertView;
		}

	};

	/**
	 * 开启或关闭违章提醒，仅认证车辆可设置
	 * 
	 * @param paperStatus
	 * @param breakRuleRemindCB
	 * @param id
	 */
	private void peccancy(String paperStatus, CheckBox breakRuleRemindCB,
			String id) {

		// A non-VALID car gets a message and the box is forced back to unchecked, undoing the
		// toggle, and no request is sent. For a VALID car the new state picks the URL: a tap that
		// checks the box sends the open request, and one that clears it sends close.
		if (!paperStatus.equals("VALID")) {
			comUtils.showLong("认证车辆才可设置违章提醒");
			breakRuleRemindCB.setChecked(false);
		} else if (breakRuleRemindCB.isChecked()) {
			executeVolley4BreakRuleRemind("user/car-peccancy-open?id=" + id);
		} else {
			executeVolley4BreakRuleRemind("user/car-peccancy-close?id=" + id);
		}
	}

	/**
	 * Caches one row's child views so a recycled row can be rebound without repeated findViewById
	 * calls.
	 */
	private class ViewHold {
		public ImageView brandImageUrlV;
		public TextView carLicenseV;
		public TextView paperStatusCommentV;
		public TextView brandNameV;

		public CheckBox defaultCarCB;
		public CheckBox breakRuleRemindCB;

		public View breakRuleRemindLayout;
		public View carEditLayout;
		public View carDeleteLayout;

	}

	/**
	 * Sends the delete as a GET and shows the server's message whatever the outcome.
	 */
	public void executeVolley4Delete(final String url) {
		Request<String> stringRequestJson = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl(url),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("-----oo", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.optBoolean("success");
							String message = jsonObject.optString("message");
							comUtils.showLong(message);

							// QueryStatus is set before the reload starts, so a reload that
							// jsonHandlerBrandByVolley parses is posted as message 0.
							if (success) {
								activity.QueryStatus = 0;

								activity.executeVolley();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Writes the current token into the shared static header map and returns that map.
				// Each request therefore carries whatever token is stored at the time Volley asks
				// for headers.
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN,
						UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};

		// Caching is turned off so a repeated GET to the same URL reaches the server instead of
		// being answered from Volley's cache.
		stringRequestJson.setShouldCache(false);
		VolleyUtils1.getInstance().add(stringRequestJson);
	}

	/**
	 * Same flow as the delete request. A successful response resets QueryStatus and reloads, so
	 * every row's default box is redrawn from the new data.
	 */
	public void executeVolley4Default(final String url) {
		Request<String> stringRequestJson = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl(url),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("-----oo", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean success = jsonObject.optBoolean("success");
							String message = jsonObject.optString("message");
							comUtils.showLong(message);

							if (success) {
								activity.QueryStatus = 0;

								activity.executeVolley();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN,
						UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};

		stringRequestJson.setShouldCache(false);
		VolleyUtils1.getInstance().add(stringRequestJson);
	}

	/**
	 * Shows only the server's message. The success flag is not acted on, so the checkbox keeps its
	 * local state whatever the server replies.
	 */
	public void executeVolley4BreakRuleRemind(final String url) {
		Request<String> stringRequestJson = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl(url),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("-----oo", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							jsonObject.optString("success");
							String message = jsonObject.optString("message");
							comUtils.showLong(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new VolleyUtils1(comUtils, null).errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN,
						UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};

		stringRequestJson.setShouldCache(false);
		// Volley posts the response to the listener above, which updates the screen through
		// comUtils.
		VolleyUtils1.getInstance().add(stringRequestJson);
	}
}
