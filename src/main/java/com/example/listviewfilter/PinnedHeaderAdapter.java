/*
 * Binds a sectioned list with a pinned header from three parallel collections: map rows that
 * supply the displayed data, string labels used to find each row's section, and the positions of
 * section rows. When hasAdv is set, row 0 is either a banner of up to five entries or a list of
 * car entries built at bind time. Both are parsed from the JSON string in that row's "advResponse"
 * key and are filled only when the hosting activity has a specific type. Section rows are disabled
 * and show a letter, while item rows show a title, bid and image and pass clicks to the listener
 * set through setListen. getPinnedHeaderState and configurePinnedHeader work out the header's
 * state and text from the same section data, and onScroll hands the first visible position to
 * PinnedHeaderListView.
 */
package com.example.listviewfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseCarActivity;
import cn.renlero.T2.index.repairUpkeep.T2Choose4UpkeepDistributorListActivity;
import cn.renlero.T2.index.repairUpkeep.T2ChooseCar4FepairUpkeepActivity;
import cn.renlero.index.basePriceQueryCar.BasePriceQueryCarActivity;
import cn.renlero.utils.CommonUtils;

import com.android.volleyUtils.VolleyUtils1;
import com.example.listviewfilter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because it also implements OnScrollListener, the adapter can be set as a list's scroll listener
 * and update the pinned header itself.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements
		OnScrollListener, IPinnedHeader, Filterable {
	/**
	 * 定义View类型的常量
	 */
	private static final int TYPE_ITEM = 0;
	/**
	 * The view type values must stay below getViewTypeCount. With advType 1 the count is 3,
	 * covering types 0 to 2. With advType 2 it is 4, covering types 0 to 3.
	 */
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_ADV=2;
	private static final int TYPE_ADV_List=3;
	private static final int TYPE_MAX_COUNT = 2;
	Context mContext;
	LayoutInflater mLayoutInflater;

	/**
	 * getCurrentSectionPosition reads this list at the same positions as the map rows, so it must
	 * be at least as long. Each section's label must appear in it as a single uppercase letter.
	 */
	ArrayList<String> mListItems;
	 /**
	  * These section positions decide which rows are disabled, which rows get TYPE_SECTION and
	  * where the next header begins.
	  */
	 ArrayList<Integer> mListSectionPos;
	 /**
	  * getCount uses the size of this list, so every list position indexes into it.
	  */
	 ArrayList<Map<String, String>> mListMapItems;

	/**
	 * getPinnedHeaderState and configurePinnedHeader overwrite these fields each time they run.
	 * They keep no state between calls.
	 */
	int mCurrentSectionPosition = 0;
	int mNextSectionPostion = 0;
	 boolean hasAdv = false;
	 /**
	  * These flags matter only for position 0, and only when hasAdv is true.
	  */
	 int advType=0;/*1 表示第一项为广告栏,2 表示第一项为广告列表*/
/**
 * getView checks this activity with instanceof to decide whether the ad rows get content and click
 * handling.
 */
private Activity activity;
/**
 * Item rows call this listener when tapped, so setListen should run before any item can be
 * clicked.
 */
private OnItemClickListen listen;

	/**
	 * This constructor leaves hasAdv false, so no row is treated as an ad.
	 */
	public PinnedHeaderAdapter(Context context, ArrayList<String> listItems,
			ArrayList<Integer> listSectionPos,
			ArrayList<Map<String, String>> mListMapItems,Activity mac) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		this.mListMapItems = mListMapItems;
		this.activity=mac;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public PinnedHeaderAdapter(Context context, ArrayList<String> listItems,
			ArrayList<Integer> listSectionPos,
			ArrayList<Map<String, String>> mListMapItems, boolean hasAdv,
			int advType , Activity mac) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		this.mListMapItems = mListMapItems;
		this.activity=mac;
		this.hasAdv = hasAdv;
		this.advType = advType;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mListMapItems.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section rows cannot be selected. contains scans the section list on every call.
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		// For example, hasAdv true with advType 2 returns 4, so the list can recycle TYPE_ADV_List
		// (3) views separately.
		if (hasAdv && advType == 1)
			return 3;
		if (hasAdv && advType == 2)
			return 4;
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The ad types win only at position 0 with hasAdv set. Otherwise a position in the section
		// list gets TYPE_SECTION and every other position gets TYPE_ITEM.
		int type =
				(hasAdv && position == 0 && advType == 1) ? TYPE_ADV
				: (hasAdv && position == 0 && advType == 2) ? TYPE_ADV_List :
					mListSectionPos.contains(position) ? TYPE_SECTION
						: TYPE_ITEM;
		return type;
	}

	@Override
	public Object getItem(int position) {
		return mListMapItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the map's content hash, so two rows with equal maps get the same id.
		return mListMapItems.get(position).hashCode();

	}

	/**
	 * 定义对象cache
	 * 
	 */
	private final class ViewHolderItem {
		public TextView titleV;
		public TextView bidV;
		public ImageView logoV;
		public View layout;
	}

	/**
	 * 定义对象cache
	 * 
	 */
	private final class ViewHolderSection {
		public TextView letterV;
	}

	// 定义广告栏对象cache
	private final class ViewHolderAdv {
		public TextView nameV1;
		public TextView nameV2;
		public TextView nameV3;
		public TextView nameV4;
		public TextView nameV5;
		public ImageView imgV1;
		public ImageView imgV2;
		public ImageView imgV3;
		public ImageView imgV4;
		public ImageView imgV5;
		public LinearLayout layoutV1;
		public LinearLayout layoutV2;
		public LinearLayout layoutV3;
		public LinearLayout layoutV4;
		public LinearLayout layoutV5;
	}

	// 定义广告列表对象cache

	private final class ViewHolderAdvList {
		public LinearLayout containerV;

	}

	/**
	 * Every branch reuses convertView through its holder tag. The list hands back only views of
	 * the same getItemViewType, so the tag cast matches the branch.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception is printed and whatever convertView holds at that point is returned.
		try {
			int type = getItemViewType(position);
			switch (type) {

			/****** 列表项部分开始 *******/
			case TYPE_ITEM:
				ViewHolderItem holderItem;

				if (convertView == null) {
					holderItem = new ViewHolderItem();
					convertView = mLayoutInflater.inflate(R.layout.row_view,
							null);
					holderItem.titleV = (TextView) convertView
							.findViewById(R.id.titleV);
					holderItem.logoV = (ImageView) convertView
							.findViewById(R.id.logoV);
					holderItem.bidV = (TextView) convertView
							.findViewById(R.id.bidV);
					holderItem.layout = convertView.findViewById(R.id.layout);
					convertView.setTag(holderItem);
				} else {
					holderItem = (ViewHolderItem) convertView.getTag();

				}

				// Each item row needs the "title", "bid" and "url" keys. A missing key throws in
				// toString, and the outer catch handles it.
				holderItem.titleV.setText(mListMapItems.get(position)
						.get("title").toString());
				holderItem.bidV.setText(mListMapItems.get(position).get("bid")
						.toString());

				// The default image is passed only when the view has no drawable yet. A recycled
				// view that already shows an image passes 0.
				int img_err = 0;
				if (holderItem.logoV.getDrawable() == null)
					img_err = R.drawable.adv_default;
				VolleyUtils1.loadImg(mListMapItems.get(position).get("url")
						.toString(), holderItem.logoV, img_err);
				// The listener is replaced on every bind, so the captured position always matches
				// the row now shown.
				holderItem.layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listen.onItemClick(position);
					}
				});

				break;
			/****** 列表项部分结束 *******/

			/*************** 列表小标题显示开始 ***********************/
			case TYPE_SECTION:
				ViewHolderSection holderSection;

				if (convertView == null) {
					holderSection = new ViewHolderSection();
					convertView = mLayoutInflater.inflate(
							R.layout.section_row_view, null);
					holderSection.letterV = (TextView) convertView
							.findViewById(R.id.letterV);
					convertView.setTag(holderSection);
				} else {
					holderSection = (ViewHolderSection) convertView.getTag();
				}

				// A section row's map must have a "letter" key.
				holderSection.letterV.setText(mListMapItems.get(position)
						.get("letter").toString());

				break;
			/*************** 列表小标题显示结束 ***********************/

			/**************** 广告滚动大广告栏开始 *************/
			case TYPE_ADV:
				ViewHolderAdv holderItemAdv;

				if (convertView == null) {
					holderItemAdv = new ViewHolderAdv();
					convertView = mLayoutInflater.inflate(
							R.layout.row_adv_view, null);
					holderItemAdv.imgV1 = (ImageView) convertView
							.findViewById(R.id.imgV1);
					holderItemAdv.nameV1 = (TextView) convertView
							.findViewById(R.id.nameV1);
					holderItemAdv.imgV2 = (ImageView) convertView
							.findViewById(R.id.imgV2);
					holderItemAdv.nameV2 = (TextView) convertView
							.findViewById(R.id.nameV2);
					holderItemAdv.imgV3 = (ImageView) convertView
							.findViewById(R.id.imgV3);
					holderItemAdv.nameV3 = (TextView) convertView
							.findViewById(R.id.nameV3);
					holderItemAdv.imgV4 = (ImageView) convertView
							.findViewById(R.id.imgV4);
					holderItemAdv.nameV4 = (TextView) convertView
							.findViewById(R.id.nameV4);
					holderItemAdv.imgV5 = (ImageView) convertView
							.findViewById(R.id.imgV5);
					holderItemAdv.nameV5 = (TextView) convertView
							.findViewById(R.id.nameV5);

					holderItemAdv.layoutV1 = (LinearLayout) convertView
							.findViewById(R.id.layoutV1);
					holderItemAdv.layoutV2 = (LinearLayout) convertView
							.findViewById(R.id.layoutV2);
					holderItemAdv.layoutV3 = (LinearLayout) convertView
							.findViewById(R.id.layoutV3);
					holderItemAdv.layoutV4 = (LinearLayout) convertView
							.findViewById(R.id.layoutV4);
					holderItemAdv.layoutV5 = (LinearLayout) convertView
							.findViewById(R.id.layoutV5);
					convertView.setTag(holderItemAdv);

				} else {
					holderItemAdv = (ViewHolderAdv) convertView.getTag();
				}

				try {
					// Only a T2ChooseCarActivity host fills the banner. With any other host a
					// recycled banner keeps its old content.
					if (activity instanceof T2ChooseCarActivity) {
						final T2ChooseCarActivity t2ChooseCarActivity = (T2ChooseCarActivity) activity;

					String	advResponse = mListMapItems.get(position).get(
								"advResponse");

						// Index i goes to slot i+1. An array of 7 entries fills slots 1 to 5 and
						// drops the last two through default. An array of 3 entries leaves slots 4
						// and 5 as they were.
						JSONArray jsonArray = new JSONArray(advResponse);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							// id is final so each slot's click handler can pass its own entry's id
							// to openRightView, with -1 as the second argument.
							final String id = jsonObject.optString("id");
							String name = jsonObject.optString("name");
							String imageUrl = jsonObject.optString("imageUrl");
							int position_adv = i + 1;
							switch (position_adv) {
							case 1:
								int img_err2 = 0;
								if (holderItemAdv.imgV1.getDrawable() == null)
									img_err2 = R.drawable.adv_default;
								holderItemAdv.nameV1.setText(name);
								VolleyUtils1.loadImg(imageUrl,
										holderItemAdv.imgV1, img_err2);
								holderItemAdv.layoutV1
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												t2ChooseCarActivity.openRightView(id, -1);

											}
										});
								break;
							case 2:
								int img_err3 = 0;
								if (holderItemAdv.imgV2.getDrawable() == null)
									img_err3 = R.drawable.adv_default;
								holderItemAdv.nameV2.setText(name);
								VolleyUtils1.loadImg(imageUrl,
										holderItemAdv.imgV2, img_err3);
								holderItemAdv.layoutV2
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												t2ChooseCarActivity.openRightView(id, -1);

											}
										});
								break;
							case 3:
								int img_err4 = 0;
								if (holderItemAdv.imgV3.getDrawable() == null)
									img_err4 = R.drawable.adv_default;
								holderItemAdv.nameV3.setText(name);
								VolleyUtils1.loadImg(imageUrl,
										holderItemAdv.imgV3, img_err4);
								holderItemAdv.layoutV3
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												t2ChooseCarActivity.openRightView(id, -1);

											}
										});
								break;
							case 4:
								int img_err5 = 0;
								if (holderItemAdv.imgV4.getDrawable() == null)
									img_err5 = R.drawable.adv_default;
								holderItemAdv.nameV4.setText(name);
								VolleyUtils1.loadImg(imageUrl,
										holderItemAdv.imgV4, img_err5);
								holderItemAdv.layoutV4
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												t2ChooseCarActivity.openRightView(id, -1);

											}
										});
								break;
							case 5:
								int img_err6 = 0;
								if (holderItemAdv.imgV5.getDrawable() == null)
									img_err6 = R.drawable.adv_default;
								holderItemAdv.nameV5.setText(name);
								VolleyUtils1.loadImg(imageUrl,
										holderItemAdv.imgV5, img_err6);
								holderItemAdv.layoutV5
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												t2ChooseCarActivity.openRightView(id, -1);

											}
										});
								break;

							default:
								break;
							}
						}

					}

				} catch (Exception e) {
					// A JSON failure here is caught inside the case, so the banner view is still
					// returned, filled only as far as parsing got.
					e.printStackTrace();
				}

				break;
			case TYPE_ADV_List:
				ViewHolderAdvList holderItemAdvList;

				if (convertView == null) {
					holderItemAdvList = new ViewHolderAdvList();
					convertView = mLayoutInflater.inflate(
							R.layout.row_adv_list_view, null);
					holderItemAdvList.containerV = (LinearLayout) convertView
							.findViewById(R.id.containerV);
					convertView.setTag(holderItemAdvList);

				} else {
					holderItemAdvList = (ViewHolderAdvList) convertView.getTag();
				}
				// The label lets an empty response break out of the try and skip parsing.
				advList: try {
					if (activity instanceof T2ChooseCar4FepairUpkeepActivity) {
						final T2ChooseCar4FepairUpkeepActivity t2ChooseCarActivity = (T2ChooseCar4FepairUpkeepActivity) activity;
						// The container is cleared first because a recycled row still holds the
						// inner rows from its last bind.
						holderItemAdvList.containerV.removeAllViews();
					 String carLicense = "";
					 String paperStatus = "";
					 String paperStatusComment = "";
					 String brandId = "";
					 String brandName = "";
					 String brandImageUrl = "";
					 String regionId = "";
					 String regionName = "";
					String	advResponse_List = mListMapItems.get(position).get(
								"advResponse");
					// An empty string leaves the container empty.
					if(advResponse_List.equals(""))
						break advList;
						JSONArray jsonArray = new JSONArray(advResponse_List);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							// These reads return values that are discarded.
							jsonObject.optString("id");
							carLicense = jsonObject.optString("carLicense");
							jsonObject.optString("carStatus");
							paperStatus = jsonObject.optString("paperStatus");
							paperStatusComment = jsonObject
									.optString("paperStatusComment");
							jsonObject.optString("peccancyStatus");
							// optJSONObject returns null when "brand" (or later "region") is
							// missing. Calling optString on it then throws, and the catch below
							// ends the loop, keeping the inner rows already added.
							brandId = jsonObject.optJSONObject("brand")
									.optString("id");
							brandName = jsonObject.optJSONObject("brand")
									.optString("name");
							brandImageUrl = jsonObject.optJSONObject("brand")
									.optString("imageUrl");
							regionId = jsonObject.optJSONObject("region")
									.optString("id");
							regionName = jsonObject.optJSONObject("region")
									.optString("name");

							// 动态添加内部item
							View adv = mLayoutInflater.inflate(R.layout.row_adv_list_view_inneritem, 
									null);
							holderItemAdvList.containerV.addView(adv);

							ImageView brandImageUrlV = (ImageView) adv
									.findViewById(R.id.brandImageUrlV);
							TextView carLicenseV = (TextView) adv
									.findViewById(R.id.carLicenseV);
							TextView paperStatusV = (TextView) adv
									.findViewById(R.id.paperStatusV);
							TextView brandNameV = (TextView) adv
									.findViewById(R.id.brandNameV);

							LinearLayout itemLayoutButton = (LinearLayout) adv
									.findViewById(R.id.itemLayoutButton);

							int img_err7 = 0;
							if (brandImageUrlV.getDrawable() == null)
								img_err7 = R.drawable.adv_default;
							Log.d("-----brandImageUrl", brandImageUrl);
							VolleyUtils1.loadImg(brandImageUrl, brandImageUrlV,
									img_err7);

							carLicenseV.setText(carLicense);
							paperStatusV.setText(paperStatusComment);
							brandNameV.setText(brandName);
							// Only the exact value "VALID" gets the first background color. Any
							// other value, including an empty one, gets the second.
							if (paperStatus.equals("VALID"))
								paperStatusV.setBackgroundColor(Color
										.parseColor("#ffc91623"));
							else
								paperStatusV.setBackgroundColor(Color
										.parseColor("#ff006600"));

							// The loop reassigns these variables on every pass, so each click
							// handler captures final copies of its own entry's values.
							final String brandId_f = brandId;
							final String regionId_f = regionId;
							final String regionName_f = regionName;
							final String brandName_f = brandName;
							final String carLicense_f = carLicense;
							itemLayoutButton
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											 // If the region id is null or empty, both region
											 // extras are set to empty. Otherwise "全部" is added to
											 // the name, so a region named "X" is sent as "X全部".
											 String regionId="";
											 String regionName="";
											regionId=regionId_f;
											regionName=regionName_f+"全部";
											if(regionId==null || regionId.equals(""))
												{
												regionId="";
												regionName="";}
											
											Intent intent = new Intent(
													t2ChooseCarActivity,
													T2Choose4UpkeepDistributorListActivity.class);
											// The brand id is sent under both "series" and
											// "brandId", and the brand name is sent as
											// "seriesName".
											intent.putExtra("series", brandId_f);
											intent.putExtra("seriesName",
													brandName_f);
											intent.putExtra("brandId", brandId_f);				// 给检索保养传递品牌id
											intent.putExtra("carLicense",
													carLicense_f);
											intent.putExtra("service",
													"MAINTAIN");
											CommonUtils.putExtra(intent,
													"region", regionId);
											CommonUtils.putExtra(intent,
													"regionName", regionName);
											t2ChooseCarActivity
													.startActivity(intent);

										}
									});

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
				/**************** 广告滚动大广告栏结束 *************/

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 设置列表项点击监听
	 * 
	 * @param listen
	 */
	public void setListen(OnItemClickListen listen) {
		this.listen = listen;
	}

	/**
	 * 把onclick 事件暴露出去
	 * 
	 */
	public interface OnItemClickListen {
		void onItemClick(int position);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// 0: 隐藏, 1: 显示, 2: 被推上去
		if (getCount() == 0 || position < 0) {
			return 0;
		}
		if (mListSectionPos.indexOf(position) != -1) {
			return 0;
		}

		mCurrentSectionPosition = getCurrentSectionPosition(position);
		mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);

		if (mNextSectionPostion != -1
				&& position == mNextSectionPostion - 1) {
			return 2;
		}

		return 1;
	}

	/**
	 * Example: with labels ["A", "Apple", "Avocado", "B"], position 2 gives "Avocado", then "A",
	 * then index 0. If no entry equals the letter, the result is -1.
	 */
	public int getCurrentSectionPosition(int position) {
		String listChar = mListItems.get(position).toString().substring(0, 1)
				.toUpperCase(Locale.getDefault());
		return mListItems.indexOf(listChar);
	}

	/**
	 * For the last section, this returns the section's own position, so getPinnedHeaderState never
	 * finds a next header to push against.
	 */
	public int getNextSectionPosition(int currentSectionPosition) {
		int index = mListSectionPos.indexOf(currentSectionPosition);
		if (index + 1 < mListSectionPos.size()) {
			return mListSectionPos.get(index + 1);
		} else {
			return mListSectionPos.get(index);
		}
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		// The header view passed in must be a TextView. Its text becomes the label at the current
		// section's position.
		TextView header = (TextView) v;
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		header.setText(mListItems.get(mCurrentSectionPosition));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Header updates happen only when the scrolled view is a PinnedHeaderListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public Filter getFilter() {
		// The context must be a BasePriceQueryCarActivity. Each call creates a new ListFilter
		// bound to that activity.
		return ((BasePriceQueryCarActivity) mContext).new ListFilter();
	}

}
