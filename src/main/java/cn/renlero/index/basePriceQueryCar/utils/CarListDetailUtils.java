/*
 * Loads and renders a paged list of car models. jsonResultHandler parses one page of "carslist"
 * into string maps and writes pageNo, hasNextPage, pageCount and a footer text into the
 * PullDownActivity. It caches the raw JSON of page 1 per CarListDetailActivity.cxid and hands the
 * page to activity.mUIHandler with a message code chosen by QueryStatus. The same
 * dataListCurrentPage instance is sent every time and is cleared when the next response arrives.
 * adapterhandler binds each map into an item layout whose three clickable areas open
 * Web4SignActivity.
 */
package cn.renlero.index.basePriceQueryCar.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.CarListDetailActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;
import cn.renlero.web.Web4SignActivity;

import com.midenix.pulldown.PullDownActivity;
import com.utils.FenAndYuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 车系展示工具类
 */
public class CarListDetailUtils {

    /**
     * Supplies mPullDownView, the paging fields, mUIHandler and QueryStatus that the handler reads
     * and writes.
     */
    private PullDownActivity activity;
    private CommonUtils comUtils;

    /** 构造函数
     * @param activity
     * @param comUtils */
    public CarListDetailUtils(CommonUtils comUtils, PullDownActivity activity) {

        this.comUtils = comUtils;
        this.activity = activity;
    }

    /** 实例化对象
     */
    public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {

        // One list reused for every page: cleared, refilled and then passed as the message object.
        private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

        // A failed load shows the server comment in the footer and ends the refresh.
        @Override
        public void failureLoad(int responseCode, String responseComment) {
            activity.mPullDownView.notifyDidMore(responseComment);
            activity.mPullDownView.RefreshComplete();
        }

        @Override
        public void success(JSONObject jsonObj, int responseCode,
                            String responseComment, int pageNo, int pageSize, int pageCount,
                            int total, boolean hasNextPage,String result) {
            try {
                // Codes -1 and 0 show the comment and return before any caching, paging update or
                // parsing. Every other code continues.
                if (responseCode == -1) {// 登录超时
                    activity.mPullDownView.notifyDidMore(responseComment);
                    activity.mPullDownView.RefreshComplete();
                    return;
                } else if (responseCode == 0) { // 请求条件错误
                    activity.mPullDownView.notifyDidMore(responseComment);
                    activity.mPullDownView.RefreshComplete();
                    return;
                }
            } catch (Exception e) {

            }

            try {
                // Only the first page is cached, keyed by the static cxid. For example, cxid "12"
                // gives "carListDetailActivityResult12".
                if(pageNo == 1){
                	//存入缓存
                	comUtils.putString("carListDetailActivityResult" + CarListDetailActivity.cxid, result);
                    comUtils.commitPreferences();
                }
            	
                //总页数
                activity.pageNo = pageNo;
                // The response's paging values overwrite the activity state, and both footer texts
                // below are computed from that state.
                activity.hasNextPage = hasNextPage;
                activity.pageCount = pageCount;

                // Cleared before filling so the message carries only this page's rows.
                dataListCurrentPage.clear();

                // A missing "carslist" yields null, so no rows are added but an empty page is
                // still sent.
                JSONArray jsonArray = new JSONObject(jsonObj.get("data").toString()).
						optJSONArray("carslist");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
                        // Each model's map takes "letter" from "cbeijing", and both prices are
                        // converted by yuan2WanYuan.
                        map.put("letter", CommonUtils.optString(jsonObjTmp, "cbeijing"));
                        map.put("title", CommonUtils.optString(jsonObjTmp, "cname"));
                        map.put("price1",
                                FenAndYuan.yuan2WanYuan(CommonUtils.optString(jsonObjTmp, "price")));
                        map.put("price2",
                                FenAndYuan.yuan2WanYuan(CommonUtils.optString(jsonObjTmp, "bao_price")));
                        map.put("cid", CommonUtils.optString(jsonObjTmp, "cid"));
                        map.put("url", CommonUtils.optString(jsonObjTmp, "url"));

                        dataListCurrentPage.add(map);
                    }
                }

                // The shown page is capped at pageCount. With pageNo 2 and pageCount 5, 3 ≤ 5
                // gives 2. With pageNo 3 and pageCount 3, 4 > 3 gives 3. With pageCount 0 and
                // pageNo 1, it shows page 0 of 0.
                int pageNoShow = 0;
                if (!(activity.pageNo + 1 > activity.pageCount)) {
                    pageNoShow = activity.pageNo;
                } else {
                    pageNoShow = activity.pageCount;
                }

                // Stored on the activity as notifyDidMoreText, separately from the footer call
                // made after the try block.
                if (!activity.hasNextPage) {
                    activity.notifyDidMoreText = "已经到结尾了 [第"
                            + pageNoShow + "页/共" + activity.pageCount + "页]";
                } else {
                    activity.notifyDidMoreText = "显示更多信息 [第"
                            + pageNoShow + "页/共" + activity.pageCount + "页]";
                }
                Message msg = null;
                // QueryStatus 0 or 1 sends message 2. QueryStatus 2 sends message 1 and ends the
                // refresh here. Any other value sends nothing.
                switch (activity.QueryStatus) {
                    case 0:
                    case 1:
                        //设置列表
                        msg = activity.mUIHandler.obtainMessage(2);
                        msg.obj = dataListCurrentPage;
                        msg.sendToTarget();
                        break;
                    case 2:
                        //设置列表
                        msg = activity.mUIHandler.obtainMessage(1);
                        msg.obj = dataListCurrentPage;
                        msg.sendToTarget();
                        //执行结束
                        activity.mPullDownView.RefreshComplete();
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                //执行结束
                activity.mPullDownView.RefreshComplete();
                // On a failure the refresh is ended before the trace is printed, and the footer
                // update below still runs.
                e.printStackTrace();
            }

            // Outside the try, so the footer is updated even after a parse failure, using whatever
            // paging state was already written.
            int pageNoShow = 0;
            if (!(activity.pageNo + 1 > activity.pageCount)) {
                pageNoShow = activity.pageNo;
            } else {
                pageNoShow = activity.pageCount;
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

    /**
     * Stored in each item view's tag so recycled views reuse the looked-up children.
     */
    private final class ViewHolderItem {
        public TextView cidV;
        public TextView titleV;
        public TextView price1V;
        public TextView price2V;
        public TextView urlV;
        public TextView letterV;
        public LinearLayout llV1;
        public LinearLayout llV2;
        public LinearLayout llV3;
    }

    /**
     * Adapter 处理类
     */
    public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {

        // position and dataList are final because the click listeners below capture them.
        @Override
        public View getView(final int position, View convertView, ViewGroup parent,
                            final List<Map<String, String>> dataList, LayoutInflater mInflater,Activity act) {
            ViewHolderItem holderItem = null;
            try {
                if (convertView == null) {
                    holderItem = new ViewHolderItem();
                    convertView = mInflater
                            .inflate(
                                    R.layout.activity_index_basepricequerycar_cardlistdetail_item,
                                    null);
                    holderItem.letterV = (TextView) convertView.findViewById(R.id.letterV);
                    holderItem.titleV = (TextView) convertView.findViewById(R.id.titleV);
                    holderItem.price1V = (TextView) convertView.findViewById(R.id.price1V);
                    holderItem.price2V = (TextView) convertView.findViewById(R.id.price2V);
                    holderItem.llV1 = (LinearLayout) convertView.findViewById(R.id.llV1);
                    holderItem.llV2 = (LinearLayout) convertView.findViewById(R.id.llV2);
                    holderItem.llV3 = (LinearLayout) convertView.findViewById(R.id.llV3);
                    convertView.setTag(holderItem);
                } else {
                    holderItem = (ViewHolderItem) convertView.getTag();
                }

                // Each value is read with toString, so a missing key throws into the catch and
                // skips the remaining binding, including the listeners.
                holderItem.letterV.setText(dataList.get(position).get("letter").toString());
                holderItem.titleV.setText(dataList.get(position).get("title").toString());
                holderItem.price1V.setText(dataList.get(position).get(
                        "price1").toString());
                holderItem.price2V.setText(dataList.get(position).get(
                        "price2").toString());
                // Listeners are replaced on every bind, so a recycled view opens the row it
                // currently shows. llV1 and llV3 open the row's url with its title, while llV2
                // opens a fixed path on Config.ip without a title.
                holderItem.llV1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Uses the activity given to the constructor, not the act parameter passed
						// to getView.
						Intent intent = new Intent(activity, Web4SignActivity.class);
				        intent.putExtra("title", dataList.get(position).get("title").toString());
				        intent.putExtra("site", dataList.get(position).get("url").toString());
				        intent.putExtra("right_title", "");
				        activity.startActivity(intent);
					}
				});
                holderItem.llV2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        Intent intent = new Intent(activity, Web4SignActivity.class);
				        // Same fixed page for every row, independent of position.
				        intent.putExtra("site", Config.ip + "?app_act=zero/do_index");
				        intent.putExtra("right_title", "");
				        activity.startActivity(intent);
					}
				});
                holderItem.llV3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, Web4SignActivity.class);
				        intent.putExtra("title", dataList.get(position).get("title").toString());
				        intent.putExtra("site", dataList.get(position).get("url").toString());
				        intent.putExtra("right_title", "");
				        activity.startActivity(intent);
					}
				});
            } catch (Exception e) {
                // The view is returned even when binding fails partway.
                e.printStackTrace();
            }
            return convertView;
        }
    };

}
