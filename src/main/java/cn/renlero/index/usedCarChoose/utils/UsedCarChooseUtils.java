/*
 * Feeds a pull-to-refresh used-car list and five single-choice filter lists shown in a
 * PullDownActivity. The JSON result handler turns each page response into a list of string maps.
 * It copies the paging state onto the activity and posts the list to the activity's UI handler,
 * tagged 2 for pull-up loading or 1 for refresh. The adapter handlers build rows through the
 * shared ViewHold holder. A car row opens a web detail page or a picture gallery, and each filter
 * row highlights the tapped entry and stores its id on a field of UsedCarChooseActivity, so the
 * five filter handlers need the activity to be that class.
 */
package cn.renlero.index.usedCarChoose.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.activity.NoSignalActivity;
import cn.renlero.index.usedCarChoose.UsedCarChooseActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.gallery.GalleryUrlActivity;
import cn.renlero.utils.httpclient.HttpClientUtils;
import cn.renlero.web.Web4SignActivity;

import com.midenix.pulldown.PullDownActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsedCarChooseUtils {
    /**
     * comUtils is only used for the connectivity check before a car's detail page opens; activity
     * is the screen whose paging fields, pull-down view and UI handler every callback below reads
     * or writes.
     */
    private CommonUtils comUtils;
	private PullDownActivity activity;

	/**
	 * Both references are stored as given. The handler fields are created during field
	 * initialisation, before this body runs, but they only read comUtils and activity when called,
	 * so both must be set before the first callback.
	 */
	public UsedCarChooseUtils(CommonUtils comUtils, PullDownActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}

	/**
	 * Receives paged car-list responses; every path ends or updates the pull-down view so the
	 * loading indicator does not stay open.
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {
	    // A single list reused across responses. It is cleared at the start of each successful
	    // page and then sent as the message object, so the receiver holds a reference that the
	    // next successful response will empty and refill; it must use or copy the rows before
	    // then.
	    private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
	    @Override
	    public void failureLoad(int errorCode, String errorInfo) {
	    	// On a request failure the error text goes into the pull-down footer and the refresh
	    	// animation is stopped; paging state on the activity is left unchanged.
	    	activity.mPullDownView.notifyDidMore(errorInfo);
			activity.mPullDownView.RefreshComplete();
	    }
	    @Override
	    public void success(JSONObject jsonObj,int code, String info, int pageNo, int pageSize, int pageCount, int total, boolean hasNextPage, String sign) {
	        Log.d("jsonObj==", jsonObj.toString());
	        try {
                // Codes -1 (network) and 0 (interface error) show the server's info text and stop
                // the refresh; their return also skips the footer update after the try block, so
                // the info text stays visible.
                if (code == -1) {//网络
                	activity.mPullDownView.notifyDidMore(info);
        			activity.mPullDownView.RefreshComplete();
        			return;
                } else if(code==0) {//接口错误
                	activity.mPullDownView.notifyDidMore(info);
                	activity.mPullDownView.RefreshComplete();
                	return;
                }else{//成功
                	// Paging state is written to the activity before the rows are parsed. If
                	// parsing throws later, these new values are already in place and the footer
                	// update after the catch uses them.
                	activity.pageNo = pageNo;
                	activity.hasNextPage = hasNextPage;
                	activity.pageCount = pageCount;
	    		    dataListCurrentPage.clear();
		            // A missing or non-array "data" gives null, so no rows are added, but an empty
		            // page is still posted to the UI handler below.
		            JSONArray jsonArray = jsonObj.optJSONArray("data");
		            Log.d("", "" + jsonArray);
		            if (jsonArray != null) {
		                for (int i = 0; i < jsonArray.length(); i++) {
		                    JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
		                    Map<String, String> map = new HashMap<String, String>();
		                    // Each field is copied as a string under the same key. getView reads
		                    // name, color, regdate, price1, createtimestr, pic and id from these
		                    // maps, so renaming a key here also means changing it there.
		                    map.put("id", CommonUtils.optString(jsonObjTmp, "id"));
		                    map.put("color", CommonUtils.optString(jsonObjTmp, "color"));
		                    map.put("regdate", CommonUtils.optString(jsonObjTmp, "regdate"));
		                    map.put("color_name", CommonUtils.optString(jsonObjTmp, "color_name"));
		                    map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
		                    map.put("create_time", CommonUtils.optString(jsonObjTmp, "create_time"));
		                    map.put("createtimestr", CommonUtils.optString(jsonObjTmp, "createtimestr"));
		                    map.put("pic", CommonUtils.optString(jsonObjTmp, "pic"));
		                    map.put("url", CommonUtils.optString(jsonObjTmp, "url"));
		                    map.put("size_name", CommonUtils.optString(jsonObjTmp, "size_name"));
		                    map.put("price1", CommonUtils.optString(jsonObjTmp, "price1"));
		                    dataListCurrentPage.add(map);
		                }
		            }
                    // Caps the displayed page at pageCount: pageNo 2 of 5 gives 3 > 5 false, so 2
                    // is shown; pageNo 5 with pageCount 3 gives 6 > 3, so 3 is shown.
                    int showpageno = 0;
                    if ((activity.pageNo + 1) > activity.pageCount) {
                        showpageno = activity.pageCount;
                    } else {
                        showpageno = activity.pageNo;
                    }
                    // The label is stored on the activity rather than shown here. With no next
                    // page and page 3 of 3 it reads "已经到结尾了 [第3页/共3页]" (reached the end);
                    // otherwise it reads "显示更多信息 [第2页/共5页]" (show more).
                    if(!activity.hasNextPage){
                    	activity.notifyDidMoreText = "已经到结尾了 " + "[" + "第" + showpageno + "页" + "/" + "共" + activity.pageCount + "页" + "]";
                    }else{
                    	activity.notifyDidMoreText = "显示更多信息 " + "[" + "第" + showpageno + "页" + "/" + "共" + activity.pageCount + "页" + "]";
                    }
                    // QueryStatus 0 or 1 posts the rows with what=2 (pull-up load), 2 posts them
                    // with what=1 (refresh), and any other value posts nothing.
                    switch (activity.QueryStatus) {
                        case 0:
                        case 1:
                            Message msg = activity.mUIHandler.obtainMessage(2);//上拉加载
                            msg.obj = dataListCurrentPage;
                            msg.sendToTarget();
                            break;
                        case 2:
                            // Only the refresh branch stops the pull-down animation here; the
                            // load-more branch relies on the footer update after the try block.
                            Message msg1 = activity.mUIHandler.obtainMessage(1);//刷新
                            msg1.obj = dataListCurrentPage;
                            msg1.sendToTarget();
                            activity.mPullDownView.RefreshComplete();
                            break;
                    }
                }
            }catch (Exception e){
                // Any JSON error while reading rows stops the refresh and falls through to the
                // footer update below. That update then uses whatever paging state was written
                // before the failure.
                activity.mPullDownView.RefreshComplete();
                e.printStackTrace();
            }
            // Runs after a successful page and after a caught exception, but not after the -1/0
            // returns. It recomputes the same capped page number and pushes the label straight to
            // the pull-down footer.
            int showpageno = 0;
            if ((activity.pageNo + 1) > activity.pageCount) {
                showpageno = activity.pageCount;
            } else {
                showpageno = activity.pageNo;
            }
            if(!activity.hasNextPage){
            	activity.mPullDownView.notifyDidMore("已经到结尾了 " + "[" + "第" + showpageno + "页" + "/" + "共" + activity.pageCount + "页" + "]");
            }else{
            	activity.mPullDownView.notifyDidMore("显示更多信息 " + "[" + "第" + showpageno + "页" + "/" + "共" + activity.pageCount + "页" + "]");
            }
	    }
		@Override
		public void success(JSONObject jsonObj, int code,
				String info, int addPoint) {
			// The four-argument success variant carries no page data: it only shows the info text
			// and stops the refresh, leaving the list and paging state untouched.
			activity.mPullDownView.notifyDidMore(info);
			activity.mPullDownView.RefreshComplete();
		}
	};

	/**
	 * Builds one used-car row. It fills the texts from the row map, picks the first picture as the
	 * thumbnail and wires two taps: the body opens the detail page and the thumbnail opens the
	 * gallery.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {
        /**
         *
         * @param position 位置
         * @param convertView 视图
         * @param dataList 数据list
         * @param act 活动
         */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent,
				final List<Map<String, String>> dataList,LayoutInflater mInflater,Activity act) {

			try {
				ViewHold holder = null;
				// Standard holder reuse: a new row is inflated and its child views are looked up
				// once, and recycled rows get their holder back from the view tag.
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_used_car_list, null);
                    holder.logoV = (ImageView) convertView.findViewById(R.id.logo);
					holder.nameV = (TextView)convertView.findViewById(R.id.name);
					holder.colorV = (TextView)convertView.findViewById(R.id.color);
                    holder.regdateV = (TextView)convertView.findViewById(R.id.regdate);
                    holder.priceV = (TextView)convertView.findViewById(R.id.price1);
                    holder.createTimeV = (TextView)convertView.findViewById(R.id.create_time);

                    holder.ll1V = (LinearLayout)convertView.findViewById(R.id.ll1);
                    holder.imgNumV = (TextView)convertView.findViewById(R.id.img_num);

					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				final Map<String, String> map = dataList.get(position);

                holder.nameV.setText(map.get("name"));
                holder.colorV.setText(map.get("color"));
                holder.regdateV.setText(map.get("regdate"));
                // Wraps the raw price1 string, so "12.5" displays as "现价：12.5万"; no number
                // formatting is applied.
                holder.priceV.setText("现价："+map.get("price1")+"万");
                holder.createTimeV.setText(map.get("createtimestr"));
                //增加图片数量
                JSONArray jsonArray;
                // pic is expected to be a JSON array string of image URLs. A null or malformed
                // value falls back to an empty array instead of failing the row.
                try {
                    jsonArray = new JSONArray(map.get("pic"));
                } catch (Exception e) {
                    jsonArray = new JSONArray();
                }
                Log.d("pic+++", jsonArray.toString());
				// With pictures, the first entry is loaded with adv_default as placeholder and the
				// count is shown, e.g. two URLs give "2张图片". Without pictures, an empty URL is
				// loaded with defaultface and "0张图片" is shown.
				if(jsonArray!=null && jsonArray.length()>0) {
                    CommonUtils.loadImgStatic(jsonArray.get(0).toString(), holder.logoV, activity, false, R.drawable.adv_default, true, true, 0);
                    holder.imgNumV.setText(jsonArray.length()+"张图片");
                }else{
                    CommonUtils.loadImgStatic("", holder.logoV, activity, false, R.drawable.defaultface, true, true, 0);
                    holder.imgNumV.setText("0张图片");
                }

                // The listener is set again on every bind, so a recycled row always opens the car
                // currently in that position, because map is captured per call.
                holder.ll1V.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // When offline, the tap opens NoSignalActivity instead of the web
                            // page; any exception from building the intent is caught and printed.
                            if (!comUtils.isConn()) {
                                activity.startActivity(new Intent(activity, NoSignalActivity.class));
                            } else {
                                Intent intent = new Intent(activity, Web4SignActivity.class);
                                // Passes the detail URL built from Config.ip, the usedCar/do_index
                                // action and the row's id as pid to the web activity under the
                                // "site" extra.
                                intent.putExtra("site", Config.ip + "?app_act=usedCar/do_index&pid=" + map.get("id").toString());
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.logoV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the whole raw pic string, not the parsed array, to the gallery
                        // under the "pic" extra.
                        Intent detailIntent = new Intent(activity, GalleryUrlActivity.class);
                        detailIntent.putExtra("pic", map.get("pic").toString());
                        activity.startActivity(detailIntent);
                    }
                });

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}
	};

    /**
     * Brand filter row. It shows name and id, highlights the row whose position equals
     * selectPostion, and on tap makes myAdapter1 select this position, redraws it and stores the
     * id in brand.
     */
    public AdapterUtils.AdapterHandler set1AdapterHandler = new AdapterUtils.AdapterHandler() {
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent,
                            final List<Map<String, String>> dataList,LayoutInflater mInflater,Activity act) {

            try {
                ViewHold holder = null;
                if (convertView == null) {
                    holder = new ViewHold();
                    convertView = mInflater.inflate(R.layout.item_set_list, null);
                    holder.nameV = (TextView)convertView.findViewById(R.id.name);
                    holder.idV = (TextView)convertView.findViewById(R.id.id);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHold) convertView.getTag();
                }
                final Map<String, String> map = dataList.get(position);
                holder.nameV.setText(map.get("name"));
                holder.idV.setText(map.get("id"));

                // The cast needs activity to be a UsedCarChooseActivity. Otherwise the
                // ClassCastException is caught below, and the row keeps its texts but gets no
                // highlight update or tap listener.
                final UsedCarChooseActivity usedCarChooseActivity = (UsedCarChooseActivity)activity;

                // Selected rows get white text on a filled red rounded background; all others get
                // opaque grey (#ff666666) text on a grey rounded background. Both branches set
                // both properties, so recycled rows never keep a stale style.
                if(position==selectPostion){
                    holder.nameV.setTextColor(Color.parseColor("#ffffff"));
                    holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
                }else{
                    holder.nameV.setTextColor(Color.parseColor("#ff666666"));
                    holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
                }

                holder.nameV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is kept on myAdapter1 and notifyDataSetChanged redraws
                        // every row, so the previous highlight clears. The chosen id is only
                        // stored on the activity; nothing here reloads the list.
                        usedCarChooseActivity.myAdapter1.setSelectPostion(position);
                        usedCarChooseActivity.myAdapter1.notifyDataSetChanged();
                        usedCarChooseActivity.brand=map.get("id");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }
    };
    /**
     * Price filter row: the same layout and highlight logic as the brand row, but a tap selects on
     * myAdapter2 and stores the id in price.
     */
    public AdapterUtils.AdapterHandler set2AdapterHandler = new AdapterUtils.AdapterHandler() {
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent,
                            final List<Map<String, String>> dataList,LayoutInflater mInflater,Activity act) {

            try {
                ViewHold holder = null;
                if (convertView == null) {
                    holder = new ViewHold();
                    convertView = mInflater.inflate(R.layout.item_set_list, null);
                    holder.nameV = (TextView)convertView.findViewById(R.id.name);
                    holder.idV = (TextView)convertView.findViewById(R.id.id);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHold) convertView.getTag();
                }
                final Map<String, String> map = dataList.get(position);
                holder.nameV.setText(map.get("name"));
                holder.idV.setText(map.get("id"));

                final UsedCarChooseActivity usedCarChooseActivity = (UsedCarChooseActivity)activity;

                if(position==selectPostion){
                    holder.nameV.setTextColor(Color.parseColor("#ffffff"));
                    holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
                }else{
                    holder.nameV.setTextColor(Color.parseColor("#ff666666"));
                    holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
                }

                holder.nameV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usedCarChooseActivity.myAdapter2.setSelectPostion(position);
                        usedCarChooseActivity.myAdapter2.notifyDataSetChanged();
                        usedCarChooseActivity.price=map.get("id");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }
    };
    /**
     * Mileage filter row: a tap selects on myAdapter3 and stores the id in mileage; everything
     * else matches the brand row.
     */
    public AdapterUtils.AdapterHandler set3AdapterHandler = new AdapterUtils.AdapterHandler() {
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent,
                            final List<Map<String, String>> dataList,LayoutInflater mInflater,Activity act) {

            try {
                ViewHold holder = null;
                if (convertView == null) {
                    holder = new ViewHold();
                    convertView = mInflater.inflate(R.layout.item_set_list, null);
                    holder.nameV = (TextView)convertView.findViewById(R.id.name);
                    holder.idV = (TextView)convertView.findViewById(R.id.id);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHold) convertView.getTag();
                }
                final Map<String, String> map = dataList.get(position);
                holder.nameV.setText(map.get("name"));
                holder.idV.setText(map.get("id"));

                final UsedCarChooseActivity usedCarChooseActivity = (UsedCarChooseActivity)activity;

                if(position==selectPostion){
                    holder.nameV.setTextColor(Color.parseColor("#ffffff"));
                    holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
                }else{
                    holder.nameV.setTextColor(Color.parseColor("#ff666666"));
                    holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
                }

                holder.nameV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usedCarChooseActivity.myAdapter3.setSelectPostion(position);
                        usedCarChooseActivity.myAdapter3.notifyDataSetChanged();
                        usedCarChooseActivity.mileage=map.get("id");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }
    };
    /**
     * Year filter row: a tap selects on myAdapter4 and stores the id in year; everything else
     * matches the brand row.
     */
    public AdapterUtils.AdapterHandler set4AdapterHandler = new AdapterUtils.AdapterHandler() {
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent,
                            final List<Map<String, String>> dataList,LayoutInflater mInflater,Activity act) {

            try {
                ViewHold holder = null;
                if (convertView == null) {
                    holder = new ViewHold();
                    convertView = mInflater.inflate(R.layout.item_set_list, null);
                    holder.nameV = (TextView)convertView.findViewById(R.id.name);
                    holder.idV = (TextView)convertView.findViewById(R.id.id);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHold) convertView.getTag();
                }
                final Map<String, String> map = dataList.get(position);
                holder.nameV.setText(map.get("name"));
                holder.idV.setText(map.get("id"));

                final UsedCarChooseActivity usedCarChooseActivity = (UsedCarChooseActivity)activity;

                if(position==selectPostion){
                    holder.nameV.setTextColor(Color.parseColor("#ffffff"));
                    holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
                }else{
                    holder.nameV.setTextColor(Color.parseColor("#ff666666"));
                    holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
                }

                holder.nameV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usedCarChooseActivity.myAdapter4.setSelectPostion(position);
                        usedCarChooseActivity.myAdapter4.notifyDataSetChanged();
                        usedCarChooseActivity.year=map.get("id");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }
    };
    /**
     * Dealer filter row: a tap selects on myAdapter5 and stores the id in dealer; everything else
     * matches the brand row.
     */
    public AdapterUtils.AdapterHandler set5AdapterHandler = new AdapterUtils.AdapterHandler() {
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent,
                            final List<Map<String, String>> dataList,LayoutInflater mInflater,Activity act) {

            try {
                ViewHold holder = null;
                if (convertView == null) {
                    holder = new ViewHold();
                    convertView = mInflater.inflate(R.layout.item_set_list, null);
                    holder.nameV = (TextView)convertView.findViewById(R.id.name);
                    holder.idV = (TextView)convertView.findViewById(R.id.id);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHold) convertView.getTag();
                }
                final Map<String, String> map = dataList.get(position);
                holder.nameV.setText(map.get("name"));
                holder.idV.setText(map.get("id"));

                final UsedCarChooseActivity usedCarChooseActivity = (UsedCarChooseActivity)activity;

                if(position==selectPostion){
                    holder.nameV.setTextColor(Color.parseColor("#ffffff"));
                    holder.nameV.setBackgroundResource(R.drawable.corner_bg_redfilled_slow);
                }else{
                    holder.nameV.setTextColor(Color.parseColor("#ff666666"));
                    holder.nameV.setBackgroundResource(R.drawable.button_corner_bg_greyfilled);
                }

                holder.nameV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usedCarChooseActivity.myAdapter5.setSelectPostion(position);
                        usedCarChooseActivity.myAdapter5.notifyDataSetChanged();
                        usedCarChooseActivity.dealer=map.get("id");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }
    };


    /**
     * One holder type serves both layouts: car rows fill every field except idV, and filter rows
     * fill only nameV and idV, leaving the rest null.
     */
    private final class ViewHold {
        public ImageView logoV;//logo
        public TextView nameV;
        public TextView colorV;
        public TextView regdateV;
        public TextView priceV;
        public TextView createTimeV;

        public TextView imgNumV;//图片数量
        public LinearLayout ll1V;

        /**
         * Only set by the filter handlers from item_set_list; it stays null in car-list rows.
         */
        public TextView idV;
    }
}
