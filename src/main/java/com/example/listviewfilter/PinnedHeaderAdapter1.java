/*
 * Adapts two parallel lists into a ListView of letter section rows and item rows, and drives a
 * pinned letter header above the list. mListMapItems supplies the row data and the row count.
 * mListSectionPos marks which positions are section rows. mListItems holds the matching strings
 * used to find each row's section, so all three must index the same rows. On each scroll, onScroll
 * passes the first visible position to the list view. The header methods then use
 * getCurrentSectionPosition and getNextSectionPosition, and they overwrite the shared
 * mCurrentSectionPosition and mNextSectionPostion fields.
 */
package com.example.listviewfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.CarListDetailActivityBackup;
import cn.renlero.utils.Config;
import cn.renlero.web.Web4SignActivity;

import com.example.listviewfilter.ui.PinnedHeaderListView1;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class PinnedHeaderAdapter1 extends BaseAdapter implements
		AbsListView.OnScrollListener, IPinnedHeader, Filterable {

	Context mContext;
	LayoutInflater mLayoutInflater;
	/*** listItems */
	ArrayList<String> mListItems;
	/*** 首字母 */
	int mCurrentSectionPosition = 0;
	/*** 下一首字母位置 */
	int mNextSectionPostion = 0;
	/*** ListItem 的类型:首字母条目 */
	private static final int TYPE_SECTION = 1;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_MAX_COUNT = 2;
	/*** 首字母集合 */
	ArrayList<Integer> mListSectionPos;
	ArrayList<Map<String, String>> mListMapItems;

	private OnItemClickListen listen;
	private Activity activity;

	public interface OnItemClickListen {
		public void onItemClick(int position);
	}

	public PinnedHeaderAdapter1(Context context, ArrayList<String> listItems,
			ArrayList<Integer> listSectionPos,
			ArrayList<Map<String, String>> mListMapItems, Activity activity) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		this.mListMapItems = mListMapItems;
		this.activity = activity;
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
		// Section rows return false here so they cannot be clicked or selected; every other
		// position stays enabled.
		if (mListSectionPos.contains(position)) {
			return false;
		} else {
			return true;
		}

	}

	/*** Type */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	/*** Type */
	@Override
	public int getItemViewType(int position) {
		// A position counts as a section row only if it is listed in mListSectionPos, so that list
		// must agree with the "letter" entries read in getView.
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mListMapItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Equal maps hash alike, so two rows with identical contents get the same id.
		return mListMapItems.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolderItem = null;
		ViewHolderSection viewHolderSection = null;
		// Any exception while binding, such as a missing key whose get returns null before
		// toString, is printed and swallowed, and the current convertView is returned.
		try {
			int rowType = getItemViewType(position);
			switch (rowType) {
			case TYPE_ITEM:
				if (convertView == null) {
					viewHolderItem = new ViewHolderItem();
					convertView = mLayoutInflater
							.inflate(
									R.layout.activity_index_basepricequerycar_cardlistdetail_item,
									null);
					viewHolderItem.titleV = (TextView) convertView
							.findViewById(R.id.titleV);
					viewHolderItem.price1V = (TextView) convertView
							.findViewById(R.id.price1V);
					viewHolderItem.price2V = (TextView) convertView
							.findViewById(R.id.price2V);

					viewHolderItem.llV1 = (LinearLayout) convertView
							.findViewById(R.id.llV1);
					viewHolderItem.llV2 = (LinearLayout) convertView
							.findViewById(R.id.llV2);
					viewHolderItem.llV3 = (LinearLayout) convertView
							.findViewById(R.id.llV3);

					convertView.setTag(viewHolderItem);
				} else {
					viewHolderItem = (ViewHolderItem) convertView.getTag();
				}

				viewHolderItem.titleV.setText(mListMapItems.get(position)
						.get("title").toString());

				viewHolderItem.price1V.setText(mListMapItems.get(position)
						.get("price1").toString());
				viewHolderItem.price2V.setText(mListMapItems.get(position)
						.get("price2").toString());
				// Listeners are set again on every bind because recycled views would otherwise
				// keep the position captured by an earlier row.
				viewHolderItem.llV1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								Web4SignActivity.class);
						intent.putExtra("title", mListMapItems.get(position)
								.get("title").toString());
						intent.putExtra("site", mListMapItems.get(position)
								.get("url").toString());
						intent.putExtra("right_title", "");
						activity.startActivity(intent);

					}
				});
				viewHolderItem.llV2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								Web4SignActivity.class);
						intent.putExtra("title", "零首付购车");
						// This target does not depend on the row: every item opens the same page
						// built from Config.ip.
						intent.putExtra("site", Config.ip
								+ "?app_act=zero/do_index");
						intent.putExtra("right_title", "");
						activity.startActivity(intent);

					}
				});
				viewHolderItem.llV3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("询底价", mListMapItems.get(position).get("cid")
								.toString());
					}
				});
				break;
			case TYPE_SECTION:
				if (convertView == null) {
					viewHolderSection = new ViewHolderSection();
					convertView = mLayoutInflater.inflate(
							R.layout.section_row_view1, null);
					viewHolderSection.letterV = (TextView) convertView
							.findViewById(R.id.letterV);

					convertView.setTag(viewHolderSection);
				} else {
					viewHolderSection = (ViewHolderSection) convertView
							.getTag();
				}
				viewHolderSection.letterV.setText(mListMapItems.get(position)
						.get("letter").toString());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void setListen(OnItemClickListen listen) {
		this.listen = listen;
	}

	/** 返回 0:不显示, 1:显示, 2:被下一个首字母推上 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 when the list is empty, when the position is negative, or when the row is
		// itself a section row; a section row needs no pinned copy.
		if (getCount() == 0 || position < 0) {
			return 0;
		}

		/** 该位置是套牌 , 返回不显示 */
		if (mListSectionPos.indexOf(position) != -1) {
			return 0;
		}
		/** 当前位置的SectionPosition */
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		/** 当前位置下个SectionPosition */
		mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);

		/** 如果下一个字母position-1=当前位置=套牌状态 */
		if (mNextSectionPostion != -1
				&& position == mNextSectionPostion - 1) {
			return 2;
		}
		return 1;
	}

	/** 当前位置属于第几个首字母的位置(即当前位置属于哪个套牌) */
	public int getCurrentSectionPosition(int position) {
		// Stays 0 if the lookup throws, so the first row's section is used as the fallback.
		int currentSectionPosition = 0;
		try {
			String listChar = mListItems.get(position).toString();
			Log.d("listChar1:", listChar);
			// An item string such as "b####Benz" is cut before "####" and upper-cased to "B", and
			// then the index of "B" in mListItems gives its section row; a string without "####"
			// looks up itself.
			if (mListItems.get(position).toString().indexOf("####") != -1) {
				listChar = mListItems
						.get(position)
						.toString()
						.substring(
								0,
								mListItems.get(position).toString()
										.indexOf("####"))
						.toUpperCase(Locale.getDefault());
			}

			currentSectionPosition = mListItems.indexOf(listChar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentSectionPosition;

	}

	/** 通过套牌位置 获取下个首字母位置 */
	public int getNextSectionPosition(int currentSectionPostion) {
		int nextSectionPosition = -1;

		int size = mListSectionPos.size();

		// If the current position is not in mListSectionPos, indexOf gives -1 and the first
		// section is returned.
		int currentSectionIndex = mListSectionPos.indexOf(currentSectionPostion);

		if (currentSectionIndex + 1 < size) {
			nextSectionPosition = mListSectionPos.get(currentSectionIndex + 1);
		} else {
			// For the last section the same position is returned, so state 2 is never reached
			// while inside the final section.
			nextSectionPosition = mListSectionPos.get(currentSectionIndex);
		}
		return nextSectionPosition;
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		TextView header = (TextView) v;
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		// Assumes the section row's string in mListItems is the bare letter to show in the header.
		String title = (String) mListItems.get(mCurrentSectionPosition);
		header.setText(title);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 使PinnedHeaderListView1知道该向屏幕提供哪个标题。传入适当的参数，以告知可见的条目。
		if (view instanceof PinnedHeaderListView1) {
			((PinnedHeaderListView1) view).configureHeaderView(firstVisibleItem);
		}
	}

	private final class ViewHolderItem {
		public LinearLayout llV1; 
		public LinearLayout llV2; 
		public LinearLayout llV3; 

		public TextView titleV; 
		public TextView urlV; 
		public TextView price1V; 
		public TextView price2V; 
		public TextView cidV; 

	}

	private final class ViewHolderSection {
		public TextView letterV; 
	}

	@Override
	public Filter getFilter() {
		/*** filter implements */
		return ((CarListDetailActivityBackup) mContext).new ListFilter();
	}
}
