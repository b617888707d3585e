/*
 * Parses JSON strings from Volley responses for the dealer list screen and writes the results
 * directly into fields of the owning T2DealerListActivity. jsonHandlerByVolley turns a page of
 * dealers into row maps, adds distance and service text, updates the paging fields and posts the
 * list to activity.mUIHandler. The region, brand and service handlers rebuild the activity's
 * filter lists and notify their adapters. The first-level handlers clear the second-level lists,
 * and the second-level handlers then append to those lists. When
 * activity.filterFromMyTicketDetails is non-empty, the coupon id strings on the activity limit
 * which dealers, series, brands and services are kept. adapterhandler binds one dealer map to a
 * list item view.
 */
package cn.renlero.T2.dealer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.dealer.T2DealerListActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Distance;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2DealerListUtils {
	private CommonUtils comUtils;
	private T2DealerListActivity activity;

	public T2DealerListUtils(CommonUtils comUtils, T2DealerListActivity act) {
		this.comUtils = comUtils;
		this.activity = act;
	}

	private class ViewHold {
		// activity_t2_dealer_list_item
		public ImageView imgV;
		public TextView nameV;
		public TextView distanceV;
		public TextView addressV;
		public TextView serviceStringV;
	}

	// 尾页远程调用接口的回调方法。
	public static String regionNameCurrent = "";
	public static String regionCurrent = "";
	/**
	 * Callback for one page of dealers. dataListCurrentPage is a single list reused for every
	 * response. It is cleared at the start, and that same instance is sent as msg.obj, so a later
	 * response empties the list that an earlier message carried.
	 */
	public Response.Listener<String> jsonHandlerByVolley = new Response.Listener<String>() {
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		@Override
		public void onResponse(String s) {
			try {

				Log.d("-----b", s);
				// 用于保存当前页数据
				dataListCurrentPage.clear();

				// 获取返回的json数据并解析。
				JSONObject jsonObjectIn = new JSONObject(s);
				// If "pages" is absent, optJSONObject returns null and this line throws. The catch
				// then skips all paging updates and messages, and the code after the try uses the
				// activity's previous paging values.
				int pageNo = jsonObjectIn.optJSONObject("pages").optInt(
						"current");
				int pageCount = jsonObjectIn.optJSONObject("pages").optInt(
						"total");
				boolean hasNextPage;
				// Another page exists only while current is below total. For example, current 2 of
				// 3 gives true, and 3 of 3 gives false.
				if (pageNo < pageCount) {
					hasNextPage = true;
				} else {
					hasNextPage = false;
				}
				activity.pageNo = pageNo;
				activity.hasNextPage = hasNextPage;
				activity.pageCount = pageCount;

				JSONArray jsonArrayItems = jsonObjectIn.optJSONArray("items");
				if (jsonArrayItems != null) {
					// 数据List和Map打包。
					for (int i = 0; i < jsonArrayItems.length(); i++) {

						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();

						String id = CommonUtils.optString(jsonObjTmp, "id");
						map.put("id", id);
						map.put("name",
								CommonUtils.optString(jsonObjTmp, "name"));
						map.put("phone",
								CommonUtils.optString(jsonObjTmp, "phone"));
						map.put("rating",
								CommonUtils.optString(jsonObjTmp, "rating"));
						map.put("region",
								CommonUtils.optString(jsonObjTmp, "region"));
						map.put("address",
								CommonUtils.optString(jsonObjTmp, "address"));
						map.put("imageUrl", CommonUtils.optString(jsonObjTmp,
								"imageUrl"));
						map.put("serviceTime",
								CommonUtils.optString(jsonObjTmp,
										"serviceTime"));
						// The position array holds longitude at index 0 and latitude at index 1.
						// If the array is missing, the call throws and the rest of this response
						// is abandoned without sending a message.
						map.put("positionLat", jsonObjTmp
								.optJSONArray("position").get(1).toString());
						// Below, a row is kept unless a coupon filter is active. When
						// filterFromMyTicketDetails and couponDealerIds are both non-empty, only
						// ids in the comma-separated couponDealerIds survive. For example, "4,9"
						// keeps dealer 9 and drops dealer 5.
						map.put("positionLng", jsonObjTmp
								.optJSONArray("position").get(0).toString());
						// 我的优惠券，只显示指定
						if (activity.filterFromMyTicketDetails == null
								|| activity.filterFromMyTicketDetails
										.equals("")
								|| activity.couponDealerIds == null
								|| activity.couponDealerIds.length() <= 0
								|| Arrays.asList(
										activity.couponDealerIds.split(","))
										.contains(id)) {

							// 距离显示
							String distance = "0KM";
							// Distance is computed only when the activity has both coordinates and
							// neither dealer coordinate is the literal "0". The number returned by
							// Distance.getDistance gets the suffix KM.
							if (activity.lng != null && activity.lat != null
									&& !map.get("positionLng").equals("0")
									&& !map.get("positionLat").equals("0")) {
								distance = Distance.getDistance(
										Double.parseDouble(activity.lng),
										Double.parseDouble(activity.lat),
										Double.parseDouble(map
												.get("positionLng")),
										Double.parseDouble(map
												.get("positionLat")))
										+ "KM";

							} else {
								// Otherwise the text depends on the cause. An empty application
								// location gives 定位失败, and a zero dealer coordinate then overrides
								// that with 未知. If neither holds, for example when only
								// activity.lng is null, the 0KM default stays.
								if (TextUtils.isEmpty(activity.myApplication
										.getLocation())) {
									distance = "定位失败";
								}
								if (map.get("positionLng").equals("0")
										|| map.get("positionLat").equals("0")) {
									distance = "未知";
								}
							}
							map.put("distance", distance);

							// 显示服务项目

							String serviceString = "";
							// Each service name is followed by 、, and the last one is deleted only
							// when the array is non-empty. For example, [洗车, 保养] becomes 洗车、保养. A
							// missing array leaves an empty string.
							StringBuilder sb = new StringBuilder();
							if (jsonObjTmp.optJSONArray("serviceList") != null) {
								for (int j = 0; j < jsonObjTmp.optJSONArray(
										"serviceList").length(); j++) {
									sb.append(
											jsonObjTmp.optJSONArray(
													"serviceList").get(j)
													.toString()).append("、");
								}
								if (jsonObjTmp.optJSONArray("serviceList")
										.length() > 0) {
									serviceString = sb.deleteCharAt(
											sb.length() - 1).toString();
								}
							}
							map.put("serviceString", serviceString);

							dataListCurrentPage.add(map);
						}
					}
				}

				// The page shown is pageNo capped at pageCount. For example, pageNo 4 with
				// pageCount 3 shows 3, and pageNo 2 with pageCount 3 shows 2.
				int pageNoShow = 0;

				if (activity.pageNo + 1 > activity.pageCount) {
					pageNoShow = activity.pageCount;
				} else {
					pageNoShow = activity.pageNo;
				}

				// notifyDidMoreText stores the same footer text that is passed to
				// mPullDownView.notifyDidMore after the try block.
				if (!activity.hasNextPage) {
					activity.notifyDidMoreText = (String) ("已经到结尾了 [第"
							+ pageNoShow + "页/共" + activity.pageCount + "页]");
				} else {
					activity.notifyDidMoreText = (String) ("显示更多信息 [第"
							+ pageNoShow + "页/共" + activity.pageCount + "页]");
				}

				Message msg;
				// QueryStatus selects the message code sent to mUIHandler: 0 sends 0, 1 sends 2,
				// and 2 sends 1. Each message carries the page list. Any other value sends
				// nothing.
				switch (activity.QueryStatus) {
				case 0:
					msg = activity.mUIHandler.obtainMessage(0);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					break;
				case 1:
					msg = activity.mUIHandler.obtainMessage(2);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					break;
				case 2:
					msg = activity.mUIHandler.obtainMessage(1);
					msg.obj = dataListCurrentPage;
					msg.sendToTarget();
					// For status 2, RefreshComplete runs twice: here and again in the finally
					// block.
					activity.mPullDownView.RefreshComplete();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not parsing succeeded, so every response ends the pull-down
				// refresh.
				activity.mPullDownView.RefreshComplete();
			}

			// This is recomputed outside the try, so the footer is updated even after a parse
			// failure. In that case it uses whatever paging values the activity already held.
			int pageNoShow = 0;

			if (activity.pageNo + 1 > activity.pageCount) {
				pageNoShow = activity.pageCount;
			} else {
				pageNoShow = activity.pageNo;
			}

			if (!activity.hasNextPage) {
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第" + pageNoShow
						+ "页/共" + activity.pageCount + "页]");
			} else {
				activity.mPullDownView.notifyDidMore("显示更多信息 [第" + pageNoShow
						+ "页/共" + activity.pageCount + "页]");

			}
		}
	};

	// 一级区域
	public Response.Listener<String> jsonHandlerCityProvinceByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			try {

				activity.cityList1.clear();
				activity.cityList2.clear();
				activity.simpleAdapter2.notifyDataSetChanged();

				JSONArray jsonArrayItems = new JSONArray(s);
				if (jsonArrayItems != null) {
					Map<String, String> map0;
					// 数据List和Map打包。
					map0 = new HashMap<String, String>();
					map0.put("id", "0");
					map0.put("name", "全国");
					activity.cityList1.add(map0);
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						// 数据List和Map打包。
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();

						map.put("id", CommonUtils.optString(jsonObjTmp, "id"));
						map.put("name",
								CommonUtils.optString(jsonObjTmp, "name"));

						activity.cityList1.add(map);
					}
					activity.simpleAdapter1.notifyDataSetChanged();
				}

				// 错误处理。非Json字符串处理。
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 二级区域
	public Response.Listener<String> jsonHandlerCityAreaByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			try {

				JSONArray jsonArrayItems = new JSONArray(s);

				if (jsonArrayItems != null) {
					// 数据List和Map打包。
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjectIn = jsonArrayItems
								.getJSONObject(i);
						int provinceId = jsonObjectIn.optInt("id");
						if (provinceId == activity.provinceId) {

							JSONArray jsonArrayArea = jsonObjectIn
									.optJSONArray("children");

							if (jsonArrayArea != null) {
								Map<String, String> map0;
								// 数据List和Map打包。
								map0 = new HashMap<String, String>();
								map0.put("id", String.valueOf(activity.provinceId));
								map0.put("name", activity.provinceName);
								activity.cityList2.add(map0);
								for (int j = 0; j < jsonArrayArea.length(); j++) {
									JSONObject jsonObjTmp = jsonArrayArea
											.getJSONObject(j);
									Map<String, String> map = new HashMap<String, String>();
									map.put("id",
											CommonUtils.optString(jsonObjTmp,
													"id"));
									map.put("name", CommonUtils.optString(
											jsonObjTmp, "name"));
									activity.cityList2.add(map);
								}

								activity.simpleAdapter2.setSelectPostion(-1);
								activity.simpleAdapter2.notifyDataSetChanged();
							}
							return;
						}
					}
				}

				// 错误处理。非Json字符串处理。
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 品牌车系
	public Response.Listener<String> jsonHandlerBrandCXByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			try {

				JSONArray jsonArrayItems = new JSONArray(s);

				if (jsonArrayItems != null) {
					// 数据List和Map打包。
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						JSONObject jsonObjectIn = jsonArrayItems
								.getJSONObject(i);
						int brandId = jsonObjectIn.optInt("id");
						if (brandId == activity.brandId) {

							JSONArray jsonArrayArea = jsonObjectIn
									.optJSONArray("children");

							if (jsonArrayArea != null) {
								Map<String, String> map0;
								// 数据List和Map打包。
								map0 = new HashMap<String, String>();
								map0.put("id", String.valueOf(activity.brandId));
								map0.put("name", activity.brandName);
								activity.brandList2.add(map0);
								for (int j = 0; j < jsonArrayArea.length(); j++) {
									JSONObject jsonObjTmp = jsonArrayArea
											.getJSONObject(j);
									Map<String, String> map = new HashMap<String, String>();
									String id = CommonUtils.optString(
											jsonObjTmp, "id");
									map.put("id", id);
									map.put("name",
											CommonUtils.optString(jsonObjTmp,
													"name"));
									// 我的优惠券，只显示指定
									if (activity.filterFromMyTicketDetails == null
											|| activity.filterFromMyTicketDetails
													.equals("")
											|| activity.couponSeriesIds == null
											|| activity.couponSeriesIds
													.length() <= 0
											|| Arrays.asList(
													activity.couponSeriesIds
															.split(","))
													.contains(id)) {

										activity.brandList2.add(map);
									}
								}

								activity.brandsimpleAdapter2
										.setSelectPostion(-1);
								activity.brandsimpleAdapter2
										.notifyDataSetChanged();
							}
							return;
						}
					}
				}

				// 错误处理。非Json字符串处理。
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 品牌
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			try {

				activity.brandList1.clear();
				activity.brandList2.clear();
				activity.brandsimpleAdapter1.setSelectPostion(-1);
				activity.brandsimpleAdapter2.setSelectPostion(-1);
				activity.brandsimpleAdapter2.notifyDataSetChanged();
				JSONArray jsonArrayItems = new JSONArray(s);
				if (jsonArrayItems != null) {
					Map<String, String> map0;
					// 数据List和Map打包。
					map0 = new HashMap<String, String>();
					map0.put("id", "0");
					map0.put("name", "全品牌");
					activity.brandList1.add(map0);
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						// 数据List和Map打包。
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();

						String id = CommonUtils.optString(jsonObjTmp, "id");
						map.put("id", id);
						map.put("name",
								CommonUtils.optString(jsonObjTmp, "name"));

						// 我的优惠券，只显示含指定车系的品牌
						if (activity.filterFromMyTicketDetails == null
								|| activity.filterFromMyTicketDetails.equals("")
								|| activity.couponSeriesIds == null
								|| activity.couponSeriesIds.length() <= 0
								|| hasSeries(jsonObjTmp.optJSONArray("children"),
										activity.couponSeriesIds)) {
							activity.brandList1.add(map);
						}
					}
					activity.brandsimpleAdapter1.notifyDataSetChanged();
				}

				// 错误处理。非Json字符串处理。
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 车系列表中是否有指定的车系 */
	private static boolean hasSeries(JSONArray children, String seriesIds) {
		List<String> ids = Arrays.asList(seriesIds.split(","));
		for (int i = 0; children != null && i < children.length(); i++) {
			if (ids.contains(CommonUtils.optString(children.optJSONObject(i), "id"))) {
				return true;
			}
		}
		return false;
	}

	// 服务
	public Response.Listener<String> jsonHandlerServiceByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			try {

				activity.serviceList.clear();
				activity.servicesimpleAdapter.setSelectPostion(-1);

				JSONArray jsonArrayItems = new JSONArray(s);
				if (jsonArrayItems != null) {
					Map<String, String> map0;
					// 数据List和Map打包。
					map0 = new HashMap<String, String>();
					map0.put("id", "");
					map0.put("name", "全服务");
					map0.put("ignoreBrand", "false");
					activity.serviceList.add(map0);
					for (int i = 0; i < jsonArrayItems.length(); i++) {
						// 数据List和Map打包。
						JSONObject jsonObjTmp = jsonArrayItems.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();

						String id = CommonUtils.optString(jsonObjTmp, "name");
						map.put("id", id);
						map.put("name",
								CommonUtils.optString(jsonObjTmp, "text"));
						map.put("ignoreBrand",
								CommonUtils.optString(jsonObjTmp,
										"ignoreBrand"));
						// 我的优惠券，只显示指定
						if (activity.filterFromMyTicketDetails == null
								|| activity.filterFromMyTicketDetails.equals("")
								|| activity.couponServices == null
								|| activity.couponServices.length() <= 0
								|| Arrays.asList(
										activity.couponServices.split(","))
										.contains(id)) {
							activity.serviceList.add(map);
						}
					}
					activity.servicesimpleAdapter.notifyDataSetChanged();
				}

				// 错误处理。非Json字符串处理。
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// =============adapter===========
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder;
				if (convertView == null) {
					holder = new ViewHold();

					convertView = mInflater.inflate(
							R.layout.activity_t2_dealer_list_item, null);

					holder.imgV = (ImageView) convertView
							.findViewById(R.id.imgV);
					holder.nameV = (TextView) convertView
							.findViewById(R.id.nameV);
					holder.distanceV = (TextView) convertView
							.findViewById(R.id.distanceV);
					holder.addressV = (TextView) convertView
							.findViewById(R.id.addressV);
					holder.serviceStringV = (TextView) convertView
							.findViewById(R.id.serviceStringV);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				int adv_default = 0;
				// 数据绑定
				Map<String, String> map = dataList.get(position);
				// The adv_default resource is passed only while the ImageView has no drawable yet.
				// A recycled row that already shows an image passes 0 instead.
				if (holder.imgV.getDrawable() == null) {
					adv_default = R.drawable.adv_default;
				}
				VolleyUtils1.loadImg(map.get("imageUrl"), holder.imgV,
						adv_default);
				holder.nameV.setText(map.get("name"));
				holder.addressV.setText(map.get("address"));
				holder.distanceV.setText(map.get("distance"));
				holder.serviceStringV.setText("服务项目："
						+ map.get("serviceString"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
}
