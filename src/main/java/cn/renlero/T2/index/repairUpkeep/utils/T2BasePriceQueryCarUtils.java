/*
 * Parses server JSON into the row maps of a car-selection activity and renders those rows in list
 * views. The brand listener fills the activity's mItems, then requests the user's cars with the
 * stored access token. That second response feeds the activity's Poplulate task and, for the first
 * car marked DEFAULT, opens the distributor list after a short delay. The model listener flattens
 * grouped or ungrouped model JSON into dataMapList, where one-key maps mark section headers, and
 * adapterhandler tells rows apart by that key count.
 */
package cn.renlero.T2.index.repairUpkeep.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.repairUpkeep.T2Choose4UpkeepDistributorListActivity;
import cn.renlero.T2.index.repairUpkeep.T2ChooseCar4FepairUpkeepActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.utils.FenAndYuan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * app中 工具类，主要用于ListView中handler处理
 *
 */
public class T2BasePriceQueryCarUtils {
	/**
	 * Stays null when the constructor gets any other Activity type; both Volley listeners read the
	 * activity's lists through it, so in that case they throw inside their try blocks and only log
	 * the stack trace.
	 */
	private T2ChooseCar4FepairUpkeepActivity act = null;
	/**
	 * Its handler schedules the delayed launch of the distributor list.
	 */
	private CommonUtils comUtils;

	public T2BasePriceQueryCarUtils(CommonUtils comUtils, Activity act) {
		this.comUtils = comUtils;
		if (act instanceof T2ChooseCar4FepairUpkeepActivity) {
			this.act = (T2ChooseCar4FepairUpkeepActivity) act;
		}
	}

	/**
	 * Parses an array of groups, each with a "group" letter and "children" brands, into one map
	 * per brand tagged with that letter. For example,
	 * [{"group":"A","children":[{"id":"1","name":"X"}]}] yields one map with letter A, bid 1 and
	 * title X. mItems is cleared first, so a repeated response replaces rather than appends. A
	 * group without "children" makes optJSONArray return null, and the exception stops the parse
	 * before the car request is sent.
	 */
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {
		public void onResponse(String tmpresponse) {
			try {
				Log.d("----volley-onResponse-", tmpresponse);
				act.mItems.clear();
				JSONObject jsonObjectTmp;
				JSONObject jsonObjectChildren;
				JSONArray jsonArray = new JSONArray(tmpresponse);
				String letter = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObjectTmp = jsonArray.getJSONObject(i);// 确保为jsonobject
					letter = jsonObjectTmp.optString("group");
					JSONArray jsonArrayChildren = jsonObjectTmp.optJSONArray("children");
					for (int j = 0; j < jsonArrayChildren.length(); j++) {
						jsonObjectChildren = jsonArrayChildren.getJSONObject(j);
						Map<String, String> mapTmp = new HashMap<String, String>();
						mapTmp.put("letter", letter);
						mapTmp.put("bid", jsonObjectChildren.optString("id"));
						mapTmp.put("bcode", jsonObjectChildren.optString("pinyinFull"));
						mapTmp.put("title", jsonObjectChildren.optString("name"));// 品牌名
						mapTmp.put("url", jsonObjectChildren.optString("imageUrl"));
						act.mItems.add(mapTmp);
					}
				}

				// The owner's car list is fetched only after mItems is complete, since both the
				// success and error paths hand mItems to Poplulate.
				String url = "user/car-owners";
				StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, VolleyUtils1.getAbsoluteUrl(url),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String advResponse) {
								try {
									// Poplulate is started before the car scan, so the list is
									// populated even when no car is DEFAULT or the scan throws.
									T2ChooseCar4FepairUpkeepActivity.Poplulate my = Objects.requireNonNull(act).new Poplulate();
									my.setAdvResponse(advResponse);
									my.execute(act.mItems);

									JSONObject jsonObject;
									JSONArray jsonArray = new JSONArray(advResponse);
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonObject = jsonArray.optJSONObject(i);
										String id = jsonObject.optString("id");
										String carLicense = jsonObject.optString("carLicense");
										String carStatus = jsonObject.optString("carStatus");
										String paperStatus = jsonObject.optString("paperStatus");
										String paperStatusComment = jsonObject.optString("paperStatusComment");
										String peccancyStatus = jsonObject.optString("peccancyStatus");

										// A car without a "brand" or "region" object gets an
										// empty one, whose fields read as empty strings.
										JSONObject brand = CommonUtils.optJSONObject(jsonObject, "brand");
										JSONObject regionObj = CommonUtils.optJSONObject(jsonObject, "region");
										String brandId = brand.optString("id");
										String brandName = brand.optString("name");
										String brandImageUrl = brand.optString("imageUrl");

										String region = regionObj.optString("id");
										// A region name "X" becomes "X全部"; if the region id is
										// empty, both values are reset to empty, so a suffix-only
										// name is never passed on.
										String regionName = regionObj.optString("name") + "全部";
										if (region == null || region.equals("")) {
											region = "";
											regionName = "";
										}
										// The return stops at the first DEFAULT car, so any later
										// cars are ignored.
										if (carStatus.equals("DEFAULT")) {// 默认车辆，不是默认车辆的跳过
											// 默认车辆只取默认车辆第一条数据
											final Intent intent1 = new Intent(act, T2Choose4UpkeepDistributorListActivity.class);
											intent1.putExtra("series", brandId);
											intent1.putExtra("seriesName", brandName);
											intent1.putExtra("brandId", brandId);
											intent1.putExtra("carLicense", carLicense);
											intent1.putExtra("service", "MAINTAIN");
											CommonUtils.putExtra(intent1, "region", region);
											CommonUtils.putExtra(intent1, "regionName", regionName);

											// The launch is posted to comUtils' handler to run 500
											// ms later instead of starting at once.
											comUtils.handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													act.startActivity(intent1);
												}
											}, 500);
											return;
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("mycars-error", "error");
								// On a failed car request Poplulate still runs, with an empty car
								// response, so the brand list still appears.
								T2ChooseCar4FepairUpkeepActivity.Poplulate my = act.new Poplulate();
								my.setAdvResponse("");
								my.execute(act.mItems);
							}
						}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// Writes the current T2_token into the shared header map of VolleyUtils1
						// on each request, so a token changed after this request was built is
						// still used; that shared map itself is returned.
						VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
						return VolleyUtils1.getHeaders4String;
					}
				};
				// Disabling the cache makes every call fetch the car list from the server.
				stringRequest.setShouldCache(false);
				VolleyUtils1.getInstance().add(stringRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fills dataMapList with a one-key title map per model group, each followed by four-key maps
	 * (title, price, logo, cxid) for its models; adapterhandler relies on that difference in key
	 * count.
	 */
	public Response.Listener<String> jsonHandlerCarXiByVolley = new Response.Listener<String>() {
		public void onResponse(String tmpresponse) {
			try {
				Log.d("----volley-onResponse-", tmpresponse);
				act.dataMapList.clear();
				// A response without the text "children" is treated as a flat model list and
				// wrapped into one group that takes the first model's id and an empty name. An
				// empty flat array makes optJSONObject(0) return null, so the exception is caught
				// and the pull-down view is not told to finish.
				if (tmpresponse.indexOf("children") == -1) {
					// 无分组时，把车型列表包装成一个分组
					JSONArray jsonArray = new JSONArray(tmpresponse);
					String id = jsonArray.optJSONObject(0).optString("id");
					String groupName = jsonArray.optJSONObject(0).optString("name");
					// The placeholders qqqqqqqq and bbbbbbbb are swapped by string substitution;
					// the id goes in without quotes.
					String tmpJson = "[{\"id\":qqqqqqqq,\"name\":\"bbbbbbbb\",\"children\":" + tmpresponse + "}]";
					tmpresponse = tmpJson.replaceFirst("qqqqqqqq", id);
					tmpresponse = tmpresponse.replaceFirst("bbbbbbbb", "");
				}

				// 拼接car表中的车型信息
				JSONObject jsonObjectPrice;
				JSONArray jsonArray = new JSONArray(tmpresponse);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObjectTmp = jsonArray.getJSONObject(j);// 确保为jsonobject
					String groupid = jsonObjectTmp.optString("id");// 车型分组id
					String groupName = jsonObjectTmp.optString("name");
					JSONArray jsonArrayChildren = jsonObjectTmp.optJSONArray("children");
					Map<String, String> mapTmp = new HashMap<String, String>();
					mapTmp.put("title", groupName);
					act.dataMapList.add(mapTmp);
					for (int i = 0; i < jsonArrayChildren.length(); i++) {
						JSONObject jsontmp = jsonArrayChildren.optJSONObject(i);
						String id = jsontmp.optString("id");
						String name = jsontmp.optString("name");
						String imageUrl = jsontmp.optString("imageUrl");
						jsonObjectPrice = jsontmp.optJSONObject("priceRegion");
						// The price text is yuan2Wan of "min" and of "max" joined by "-". A model
						// without priceRegion leaves jsonObjectPrice null and aborts the whole
						// parse.
						String priceRegion = FenAndYuan.yuan2Wan(jsonObjectPrice.optString("min")) + "-"
								+ FenAndYuan.yuan2Wan(jsonObjectPrice.optString("max"));
						Map<String, String> mapTmp1 = new HashMap<String, String>();
						mapTmp1.put("title", name);
						mapTmp1.put("price", priceRegion);
						mapTmp1.put("logo", imageUrl);
						mapTmp1.put("cxid", id);
						act.dataMapList.add(mapTmp1);
					}
				}
				// Both calls come only after every row is added, so the view refreshes with the
				// full list.
				act.mPullDownView.notifyDidMore("");
				act.mPullDownView.RefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		private final int ItemList = 0;
		private final int ItemSection = 1;

		@Override
		public View getView(int position, View convertView, ViewGroup group, List<Map<String, String>> dataMapList, LayoutInflater mInflater, Activity act) {

			try {
				// The layout is chosen from getItemViewType; casting the reused convertView's tag
				// assumes it was inflated for the same row type.
				switch (getItemViewType(position, dataMapList)) {
				case ItemList:
					ViewHoldItem holderItem;
					if (convertView == null) {
						holderItem = new ViewHoldItem();
						convertView = mInflater.inflate(R.layout.activity_t2_car_list_item, null);
						holderItem.titleV = (TextView) convertView.findViewById(R.id.titleV);
						holderItem.priceV = (TextView) convertView.findViewById(R.id.priceV);
						holderItem.logoV = (ImageView) convertView.findViewById(R.id.logoV);
						convertView.setTag(holderItem);
					} else {
						holderItem = (ViewHoldItem) convertView.getTag();
					}
					Map<String, String> mapTmp = dataMapList.get(position);
					holderItem.titleV.setText(mapTmp.get("title"));
					holderItem.priceV.setText(mapTmp.get("price"));
					// A row without "logo" throws here; the exception is caught and the view is
					// returned only partly bound.
					String logo = mapTmp.get("logo").trim();
					Log.d("logoStr", logo);
					// 如果有先读取，否则再去读取
					VolleyUtils1.loadImg(logo, holderItem.logoV, (holderItem.logoV.getDrawable() == null) ? R.drawable.adv_default : 0);
					break;
				case ItemSection:
					ViewHoldSection holderSection;
					if (convertView == null) {
						holderSection = new ViewHoldSection();
						convertView = mInflater.inflate(R.layout.activity_t2_car_list_section, null);
						holderSection.titleV = (TextView) convertView.findViewById(R.id.titleV);
						convertView.setTag(holderSection);
					} else {
						holderSection = (ViewHoldSection) convertView.getTag();
					}
					Map<String, String> mapTmp1 = dataMapList.get(position);
					holderSection.titleV.setText(mapTmp1.get("title"));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position, List<Map<String, String>> dataMapList) {
			Map<String, String> mapTmp = dataMapList.get(position);
			int size = mapTmp.keySet().size();
			// Any map with exactly one key is a section header: {title:"X"} gives ItemSection, and
			// a four-key model map gives ItemList. An empty map also counts as a list row.
			if (size != 1) {
				return ItemList;
			} else {
				return ItemSection;
			}
		}

		// Two, one each for ItemList and ItemSection.
		public int getViewTypeCount() {
			return 2;
		}
	};

	private final class ViewHoldItem {
		public TextView titleV;
		public TextView priceV;
		public ImageView logoV;
	}

	private class ViewHoldSection {

		public TextView titleV;
	}

	private final class ViewHold {
		public TextView nameV;
		public TextView idV;
		public ImageView logoV;
		public TextView priceV;
		public TextView titleV;
	}

	/**
	 * Binds name and id rows, giving the row whose position equals selectPostion white text on a
	 * red background and all others grey text on a grey background.
	 */
	public AdapterUtils.AdapterHandler set1AdapterHandler = new AdapterUtils.AdapterHandler() {

		@Override
		public View getView(final int position, View convertView, ViewGroup group, final List<Map<String, String>> dataMapList, LayoutInflater mInflater,
				final Activity act) {
			ViewHold holder;
			try {
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_set_list, null);
					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.idV = (TextView) convertView.findViewById(R.id.id);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				final Map<String, String> map = dataMapList.get(position);
				holder.nameV.setText(map.get("name"));
				holder.idV.setText(map.get("id"));
				// The cast assumes the host activity is T2ChooseCar4FepairUpkeepActivity;
				// otherwise the exception is caught after the texts are set, and the row gets
				// neither colours nor a click handler.
				final T2ChooseCar4FepairUpkeepActivity rentcarIndexActivity = (T2ChooseCar4FepairUpkeepActivity) act;
				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
				}
				// A new listener is set on every bind, so a recycled view captures its current
				// position and map. A click moves the selection, redraws the list so the highlight
				// follows, and stores the row's id as the activity's dealer.
				holder.nameV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rentcarIndexActivity.myAdapter1.setSelectPostion(position);
						rentcarIndexActivity.myAdapter1.notifyDataSetChanged();
						// 更新选择经销商
						rentcarIndexActivity.dealer = map.get("id");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	};

}
