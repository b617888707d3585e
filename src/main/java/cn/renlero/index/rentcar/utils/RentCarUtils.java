/*
 * Turns paged JSON responses into rental-car rows and filter-option rows for a pull-down list
 * activity. jsonResultHandler gets each page from the HTTP layer and copies the fields of each
 * item in the "data" array into a string map. It updates the activity's paging fields and the
 * footer text, then passes the page to the activity's mUIHandler in a message. adapterhandler
 * turns each car map into a list row. The five set adapters draw option rows: a tap marks that row
 * in the matching adapter of RentcarIndexActivity and stores the choice in one of its fields. All
 * of them share the CommonUtils and PullDownActivity given to the constructor.
 */
package cn.renlero.index.rentcar.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.activity.NoSignalActivity;
import cn.renlero.index.rentcar.RentcarIndexActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;
import cn.renlero.web.Web4SignActivity;

import com.midenix.pulldown.PullDownActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RentCarUtils {

	/**
	 * Used only to test connectivity before a row's link is opened.
	 */
	private CommonUtils comUtils;
	/**
	 * Holds the pull-down view, the paging fields, the query status and the UI handler that the
	 * result handler writes to. The option adapters also cast it to RentcarIndexActivity.
	 */
	private PullDownActivity activity;

	public RentCarUtils(CommonUtils comUtils, PullDownActivity activity) {

		this.comUtils = comUtils;
		this.activity = activity;
	}

	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips findViewById. Car rows
	 * fill most fields. Option rows fill only nameV and idV and leave the rest null.
	 */
	private final class ViewHold {
		public ImageView logoV;
		public TextView nameV;
		public TextView numV;
		public TextView chexiV;
		public TextView gearboxV;
		public TextView price1V;
		public TextView price2V;
		public TextView createTimeV;
		public LinearLayout ll1V;
		public LinearLayout ll2V;
		public LinearLayout ll3V;
		public View v1;

		public TextView imgNumV;
		public TextView idV;

	}

	/**
	 * The HTTP layer calls one of three callbacks. The paged success call is the only one that
	 * parses data or sends rows to the UI. The short success call and failureLoad only show the
	 * server comment and end the refresh.
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {

		// This one list is reused for every page. It is cleared at the start of each paged
		// response, and the same object is sent as msg.obj each time. A receiver that keeps the
		// reference will see it emptied and refilled when the next page arrives, unless it copies
		// the rows.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		@Override
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int pageNo, int pageSize,
				int pageCount, int total, boolean hasNextPage, String result) {
			try {

				// Codes -1 and 0 both show the server comment and end the refresh. The return also
				// skips the page-count text that follows the try block.
				if (responseCode == -1) {

					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;

				}else{
					
					if (responseCode == 0) {
						activity.mPullDownView.notifyDidMore(responseComment);
						activity.mPullDownView.RefreshComplete();
						return;
					}else{

						// The paging fields are written before any parsing. If a later step
						// throws, the code after the catch still builds its footer text from this
						// page's values.
						activity.pageNo = pageNo;
						activity.hasNextPage = hasNextPage;
						activity.pageCount = pageCount;

						dataListCurrentPage.clear();
						Map<String, String> map;
						// A missing or non-array "data" gives null. The page is then sent as an
						// empty list and still counts as a page.
						JSONArray jsonArray = jsonObj.optJSONArray("data");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// This reuses the jsonObj parameter for each item, because the
								// whole response is no longer needed once the array is taken.
								jsonObj = jsonArray.getJSONObject(i);
								map = new HashMap<String, String>();

								map.put("id",
										CommonUtils.optString(jsonObj, "id"));

								map.put("chexi",
										CommonUtils.optString(jsonObj, "chexi"));
								map.put("name",
										CommonUtils.optString(jsonObj, "name"));
								map.put("pic",
										CommonUtils.optString(jsonObj, "pic"));
								map.put("gearbox",
										CommonUtils
												.optString(jsonObj, "gearbox"));
								map.put("price1",
										CommonUtils
												.optString(jsonObj, "price1"));
								map.put("price2",
										CommonUtils
												.optString(jsonObj, "price2"));
								map.put("num",
										CommonUtils.optString(jsonObj, "num"));

								map.put("create_time", CommonUtils.optString(
										jsonObj, "create_time"));
								map.put("createtimestr", CommonUtils.optString(
										jsonObj, "createtimestr"));

								map.put("dealer",
										CommonUtils.optString(jsonObj, "dealer"));
								map.put("type",
										CommonUtils.optString(jsonObj, "type"));
								map.put("url",
										CommonUtils.optString(jsonObj, "url"));
								
								// These two unit fields are appended after the prices when a row
								// is drawn, for example price1 with price_site.
								map.put("dai_price_site", CommonUtils.optString(jsonObj, "dai_price_site"));
								map.put("price_site", CommonUtils.optString(jsonObj, "price_site"));
								
								dataListCurrentPage.add(map);
							}
						}

						// The shown page number is capped at the page count. With pageNo 5 and
						// pageCount 5, 6 > 5, so 5 is shown. With pageNo 2 and pageCount 5, 2 is
						// shown. With pageNo 1 and pageCount 0, 0 is shown.
						int pageNoShow;
						if (activity.pageNo + 1 > activity.pageCount) {
							pageNoShow = activity.pageCount;
						} else {
							pageNoShow = activity.pageNo;
						}

						/**
						 * 判断是否还有更多的数据，如有，显示的信息
						 */
						if (!activity.hasNextPage) {
							// The text is stored on the activity here. An identical string is also
							// pushed to the pull-down view after the try block.
							activity.notifyDidMoreText = "已经到结尾了 [第"
									+ pageNoShow + "页/共" + activity.pageCount
									+ "页]";
						} else {
							activity.notifyDidMoreText = "显示更多信息 [第"
									+ pageNoShow + "页/共" + activity.pageCount
									+ "页]";
						}

						/**
						 * 根据查询状态把本页数据发给界面处理
						 */
						switch (activity.QueryStatus) {
						// Query status 0 and 1 send message 2 and leave the refresh running.
						// Status 2 sends message 1 and ends the refresh. Any other status sends
						// nothing, so the parsed page never reaches the screen.
						case 0:
						case 1:
							Message msg = activity.mUIHandler
									.obtainMessage(2);
							msg.obj = dataListCurrentPage;
							msg.sendToTarget();
							break;

						case 2:
							msg = activity.mUIHandler
									.obtainMessage(1);
							msg.obj = dataListCurrentPage;
							msg.sendToTarget();

							activity.mPullDownView.RefreshComplete();

							break;

						default:

							break;
						}
					
					
					}
				}

			} catch (Exception e) {

				// On any exception the refresh is ended, and control falls through to the footer
				// text below with whatever paging values were set before the failure.
				activity.mPullDownView.RefreshComplete();

				e.printStackTrace();
			}

			// Runs after a fully handled page and after a caught exception. It does not run after
			// the early returns for codes -1 and 0.
			int pageNoShow;
			if (activity.pageNo + 1 > activity.pageCount) {
				pageNoShow = activity.pageCount;
			} else {
				pageNoShow = activity.pageNo;
			}

			/**
			 * 判断是否还有更多的数据，如有，显示的信息
			 */
			if (!activity.hasNextPage) {
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第"
						+ pageNoShow + "页/共" + activity.pageCount + "页]");
			} else {
				activity.mPullDownView.notifyDidMore("显示更多信息 [第"
						+ pageNoShow + "页/共" + activity.pageCount + "页]");
			}

		}

		// Carries no rows or paging, so only the comment is shown and the refresh is ended.
		@Override
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int addPoint) {

			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}

		@Override
		public void failureLoad(int responseCode, String responseComment) {

			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}

	};

	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {

		// Builds one car row from the map at position. Any exception is caught, and the view is
		// returned with whatever was bound before the failure.
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity mainActivity) {

			try {

				ViewHold holder;

				// A new row is inflated only when there is no recycled view. Otherwise the holder
				// saved in the tag is reused, so every field below must be set again each time.
				if (convertView == null) {

					holder = new ViewHold();

					convertView = mInflater.inflate(
							R.layout.item_rentcar_list, null);

					holder.logoV = (ImageView) convertView
							.findViewById(R.id.logo);
					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.numV = (TextView) convertView.findViewById(R.id.num);
					holder.chexiV = (TextView) convertView
							.findViewById(R.id.chexi);

					holder.gearboxV = (TextView) convertView
							.findViewById(R.id.gearbox);
					holder.price1V = (TextView) convertView
							.findViewById(R.id.price1);

					holder.price2V = (TextView) convertView
							.findViewById(R.id.price2);
					holder.createTimeV = (TextView) convertView
							.findViewById(R.id.create_time);

					holder.ll1V = (LinearLayout) convertView.findViewById(R.id.ll1);
					
					holder.ll2V = (LinearLayout) convertView.findViewById(R.id.ll2);
					holder.ll3V = (LinearLayout) convertView.findViewById(R.id.ll3);
					holder.imgNumV = (TextView) convertView
							.findViewById(R.id.img_num);
					holder.v1 = (View) convertView
							.findViewById(R.id.v1);
					convertView.setTag(holder);

				} else {
					holder = (ViewHold) convertView.getTag();
				}

				final Map<String, String> map = dataList.get(position);

				holder.nameV.setText(map.get("name"));
				holder.numV.setText(map.get("num"));
				holder.chexiV.setText(map.get("chexi"));
				holder.gearboxV.setText(map.get("gearbox"));

				// Builds "price + 元/ + unit" from two separate fields. For example, price1 "200"
				// with price_site "X" shows 200元/X.
				holder.price1V.setText(map.get("price1")+"元/"+map.get("price_site"));
				holder.price2V.setText(map.get("price2")+"元/"+map.get("dai_price_site"));
				holder.createTimeV.setText(map.get("createtimestr"));

				// "pic" should hold a JSON array text. If it does not parse, the row is shown
				// without a picture.
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(map.get("pic"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The first picture in the array is loaded into the logo, and the count is shown.
				// For example, three entries show 3张图片.
				if (jsonArray != null && jsonArray.length() > 0) {
					CommonUtils.loadImgStatic(activity, jsonArray.get(0)
							.toString(), holder.logoV, false);
					holder.imgNumV.setText(jsonArray.length() + "张图片");

				} else {
					// The image is cleared so a recycled row does not keep the previous car's
					// picture.
					holder.logoV.setImageDrawable(null);
					holder.imgNumV.setText("0张图片");
				}

				// Both price blocks and the divider are made visible again first, because a
				// recycled row may still have them hidden from an earlier car.
				holder.ll1V.setVisibility(View.VISIBLE);
				holder.ll2V.setVisibility(View.VISIBLE);
				holder.v1.setVisibility(View.VISIBLE);

				// 代驾 hides the first price block and the divider. 自驾 hides the second block and
				// the divider. Any other value keeps both blocks. A null type throws here, and the
				// outer catch returns the row with the lines below unbound.
				if (map.get("type").equals("代驾")) {

					holder.ll1V.setVisibility(View.GONE);
					holder.v1.setVisibility(View.GONE);

				} else if (map.get("type").equals("自驾")) {

					holder.ll2V.setVisibility(View.GONE);
					holder.v1.setVisibility(View.GONE);

				}

				// On the rental index screen, its type filter hides one more block: "1" hides the
				// second block and "2" hides the first. This applies on top of the per-car rule
				// above.
				if (activity instanceof RentcarIndexActivity) {
					RentcarIndexActivity rentcarIndexActivity = (RentcarIndexActivity) activity;

					if (rentcarIndexActivity != null) {

						if (rentcarIndexActivity.type.equals("1")) {

							holder.ll2V.setVisibility(View.GONE);

						}

						if (rentcarIndexActivity.type.equals("2")) {

							holder.ll1V.setVisibility(View.GONE);

						}

					}

				}

				
				// The listener is set again on every bind, so it captures this row's map and not
				// the map of the row that last used the view.
				holder.ll3V.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						try {

							// With no connection, the no-signal screen opens instead. Otherwise
							// the row's url is passed as the "site" extra to the web screen.
							if (!comUtils.isConn()) {

								activity.startActivity(new Intent(activity,
										NoSignalActivity.class));

							} else {

								Intent intent = new Intent(activity,
										Web4SignActivity.class);
								intent.putExtra("site", map.get("url").toString());
								activity.startActivity(intent);
							}
						} catch (Exception e) {

							e.printStackTrace();

						}
						
					}});
				
				

			} catch (Exception e) {

				e.printStackTrace();
			}

			return convertView;

		}

	};

	/**
	 * 列表的Adapter
	 */
	public AdapterUtils.AdapterHandler set1AdapterHandler = new AdapterUtils.AdapterHandler() {
		

		// Draws one brand option. The row at selectPostion gets white text on the red background,
		// and all other rows get grey. Tapping a row selects it in myAdapter1 and stores its id as
		// the brand.
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity mainActivity) {

			try {

				ViewHold holder;

				if (convertView == null) {

					holder = new ViewHold();

					convertView = mInflater.inflate(R.layout.item_set_list,
							null);

					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.idV = (TextView) convertView.findViewById(R.id.id);
					convertView.setTag(holder);

				} else {
					holder = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);

				holder.nameV.setText(map.get("name"));
				holder.idV.setText(map.get("id"));

				
				
				// The cast is unconditional. If the activity is not a RentcarIndexActivity, the
				// exception is caught and the row is returned with text but no highlight or click
				// listener.
				final RentcarIndexActivity rentcarIndexActivity = (RentcarIndexActivity) activity;

				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV
							.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);

				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV
							.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
				}
				
				
				holder.nameV.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						// The adapter is refreshed after the selection changes, so the old row is
						// redrawn grey and the new one red.
						rentcarIndexActivity.myAdapter1.setSelectPostion(position); 
						rentcarIndexActivity.myAdapter1.notifyDataSetChanged();
						rentcarIndexActivity.brand = map.get("id");
						
					}});
				
				
				
			} catch (Exception e) {

				e.printStackTrace();
			}

			return convertView;

		}

	};
	
	
	/**
	 * Same option row as the brand list, but it drives myAdapter2 and stores the tapped row's
	 * name, not its id, as gearbox.
	 */
	public AdapterUtils.AdapterHandler set2AdapterHandler = new AdapterUtils.AdapterHandler() {
		

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity mainActivity) {

			try {

				ViewHold holder;

				if (convertView == null) {

					holder = new ViewHold();

					convertView = mInflater.inflate(R.layout.item_set_list,
							null);

					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.idV = (TextView) convertView.findViewById(R.id.id);
					convertView.setTag(holder);

				} else {
					holder = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);

				holder.nameV.setText(map.get("name"));
				holder.idV.setText(map.get("id"));

				
				
				
				final RentcarIndexActivity rentcarIndexActivity = (RentcarIndexActivity) activity;

				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV
							.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);

				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV
							.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
				}
				
				
				holder.nameV.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {
						
						rentcarIndexActivity.myAdapter2.setSelectPostion(position); 
						rentcarIndexActivity.myAdapter2.notifyDataSetChanged();
						// The display name is the stored value, so the filter uses the exact text
						// shown in the row.
						rentcarIndexActivity.gearbox = map.get("name");
						
						
						
					}


				});
				
				
				
				
			} catch (Exception e) {

				e.printStackTrace();
			}

			return convertView;

		}

	};

	/**
	 * Same option row again. It drives myAdapter3 and stores the tapped row's name into num.
	 */
	public AdapterUtils.AdapterHandler set3AdapterHandler = new AdapterUtils.AdapterHandler() {
		

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity mainActivity) {

			try {

				ViewHold holder;

				if (convertView == null) {

					holder = new ViewHold();

					convertView = mInflater.inflate(R.layout.item_set_list,
							null);

					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.idV = (TextView) convertView.findViewById(R.id.id);
					convertView.setTag(holder);

				} else {
					holder = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);

				holder.nameV.setText(map.get("name"));
				holder.idV.setText(map.get("id"));

				
				
				
				final RentcarIndexActivity rentcarIndexActivity = (RentcarIndexActivity) activity;

				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV
							.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);

				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV
							.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
				}
				
				
				holder.nameV.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {
						
						rentcarIndexActivity.myAdapter3.setSelectPostion(position); 
						rentcarIndexActivity.myAdapter3.notifyDataSetChanged();
						// As with gearbox, the name, not the id, becomes the filter value.
						rentcarIndexActivity.num = map.get("name");
						
						
						
					}


				});
				
				
				
				
				
			} catch (Exception e) {

				e.printStackTrace();
			}

			return convertView;

		}

	};

	
	
	/**
	 * Same option row. It drives myAdapter4 and stores the tapped row's name into issha.
	 */
	public AdapterUtils.AdapterHandler set4AdapterHandler = new AdapterUtils.AdapterHandler() {
		

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity mainActivity) {

			try {

				ViewHold holder;

				if (convertView == null) {

					holder = new ViewHold();

					convertView = mInflater.inflate(R.layout.item_set_list,
							null);

					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.idV = (TextView) convertView.findViewById(R.id.id);
					convertView.setTag(holder);

				} else {
					holder = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);

				holder.nameV.setText(map.get("name"));
				holder.idV.setText(map.get("id"));

				
				
				
				final RentcarIndexActivity rentcarIndexActivity = (RentcarIndexActivity) activity;

				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV
							.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);

				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV
							.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
				}
				
				
				holder.nameV.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {
						
						rentcarIndexActivity.myAdapter4.setSelectPostion(position); 
						rentcarIndexActivity.myAdapter4.notifyDataSetChanged();
						rentcarIndexActivity.issha = map.get("name");
						
						
						
					}


				});
				
				
				
				
			} catch (Exception e) {

				e.printStackTrace();
			}

			return convertView;

		}

	};

	
	/**
	 * Same option row. It drives myAdapter5 and stores the tapped row's id, as the brand list
	 * does, into dealer.
	 */
	public AdapterUtils.AdapterHandler set5AdapterHandler = new AdapterUtils.AdapterHandler() {
		

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, final List<Map<String, String>> dataList,
				LayoutInflater mInflater, Activity mainActivity) {

			try {

				ViewHold holder;

				if (convertView == null) {

					holder = new ViewHold();

					convertView = mInflater.inflate(R.layout.item_set_list,
							null);

					holder.nameV = (TextView) convertView.findViewById(R.id.name);
					holder.idV = (TextView) convertView.findViewById(R.id.id);
					convertView.setTag(holder);

				} else {
					holder = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);

				holder.nameV.setText(map.get("name"));
				holder.idV.setText(map.get("id"));

				
				
				
				final RentcarIndexActivity rentcarIndexActivity = (RentcarIndexActivity) activity;

				if (position == selectPostion) {
					holder.nameV.setTextColor(Color.parseColor("#ffffff"));
					holder.nameV
							.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);

				} else {
					holder.nameV.setTextColor(Color.parseColor("#ff666666"));
					holder.nameV
							.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
				}
				
				
				holder.nameV.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {
						
						rentcarIndexActivity.myAdapter5.setSelectPostion(position); 
						rentcarIndexActivity.myAdapter5.notifyDataSetChanged();
						// The id is stored here, not the name, so the saved value differs from the
						// text the user sees.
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
