/*
 * Backs a paged, pull-down order list: jsonResultHandler receives each page of orders from
 * HttpClientUtils, and adapterhandler draws each order as a list row. On a good page the handler
 * copies paging state into the PullDownActivity, converts the data array into string maps, builds
 * a page hint, and posts the rows to the activity's mUIHandler according to QueryStatus. Failures
 * only pass the server message to the pull-down view and end the refresh. The adapter binds those
 * maps to a recycled row layout and wires its two buttons to open the detail or evaluation screen
 * for that order, with all shared state held in public fields of the activity.
 */
package cn.renlero.order.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.order.OrderMagDetailActivity;
import cn.renlero.order.OrderPingjiaDetailActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.midenix.pulldown.PullDownActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMagListUtils 
{
	private CommonUtils comUtils;
	private PullDownActivity activity;
	
	public OrderMagListUtils(CommonUtils comUtils,PullDownActivity activity)
	{
		this.comUtils = comUtils;
		this.activity = activity;
	}
	
	//分页查询, 数据加载结果
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		
		// One list instance is reused for every page: it is cleared at the start of each good
		// response and then sent as the message object, so the receiver gets this same instance
		// each time.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();
		
		// A success without paging data only passes the server comment to the pull-down view and
		// ends the refresh; no rows change.
		@Override
		public void success(JSONObject jsonObj,int responseCode,String responseComment,int addPoint) 
		{
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
			
		}
		
		@Override
		public void failureLoad(int responseCode,String responseComment) 
		{			
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();
		}		
		
		@Override
		public void success(JSONObject jsonObj,int responseCode,String responseComment,int pageNo,int pageSize,int pageCount,int total,boolean hasNextPage,String result) 
		{
			try
			{
				// Code -1 and any other code except 1 take the same path: show the comment, end
				// the refresh, and return before paging state is touched, so the page hint after
				// the try block is not shown either.
				if(responseCode == -1)
				{
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				}
				if(responseCode != 1)
				{		
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();			
					return;
				}
				// Paging state is stored on the activity before the rows are parsed, so it is
				// updated even if parsing a later entry throws.
				activity.pageNo = pageNo;
				activity.hasNextPage = hasNextPage;
				activity.pageCount = pageCount;
				
				dataListCurrentPage.clear();
				
				JSONArray jsonArray = jsonObj.optJSONArray("data");
				if(jsonArray != null)
				{
					for(int i=0;i< jsonArray.length();++i)
					{
						// Each field goes through CommonUtils.optString, so every map carries all
						// thirteen keys; getView calls equals on main_type, pin, service_status
						// and discount, so those values must not be null.
						JSONObject jsonObjTmp = (JSONObject) jsonArray.getJSONObject(i);
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("oid", CommonUtils.optString(jsonObjTmp, "oid"));//订单ID
						map.put("status", CommonUtils.optString(jsonObjTmp, "status"));//订单状态
						map.put("service_status", CommonUtils.optString(jsonObjTmp, "service_status"));//订单评价情况
						map.put("create_time", CommonUtils.optString(jsonObjTmp, "create_time"));//下单时间
						map.put("main_types", CommonUtils.optString(jsonObjTmp, "main_types"));//项目
						map.put("discount", CommonUtils.optString(jsonObjTmp, "discount"));//折扣
						map.put("jxs_name", CommonUtils.optString(jsonObjTmp, "jxs_name"));//经销商名称
						map.put("jxs_cate", CommonUtils.optString(jsonObjTmp, "jxs_cate"));//类别
						map.put("pin", CommonUtils.optString(jsonObjTmp, "pin"));//是否能够评价
						map.put("main_type", CommonUtils.optString(jsonObjTmp, "main_type"));//主要类型
						map.put("time", CommonUtils.optString(jsonObjTmp, "time"));
						map.put("url", CommonUtils.optString(jsonObjTmp, "url"));//二维码
						map.put("car_no", CommonUtils.optString(jsonObjTmp, "car_no"));//车牌
						
						dataListCurrentPage.add(map);
					}
				}
				
				//显示
				int pageNoShow = activity.pageNo;
				// The shown page number is capped at pageCount when pageNo + 1 exceeds it: pageNo
				// 4 with pageCount 3 shows 3, while pageNo 2 with pageCount 3 shows 2.
				if(activity.pageNo + 1 > activity.pageCount)
				{
					pageNoShow = activity.pageCount;
				}
				// The text is stored in notifyDidMoreText on the activity, and the same wording is
				// pushed to the pull-down view after the try block.
				if(! activity.hasNextPage)
				{
					activity.notifyDidMoreText = "已经到结尾了 [第"+pageNoShow+"页/共"+activity.pageCount+"页]";
				}else
				{	
					activity.notifyDidMoreText = "显示更多信息 [第"+pageNoShow+"页/共"+activity.pageCount+"页]";
				}
				
				// Case 0 has no break, so after clearing the list and notifying the adapter it
				// falls into case 1 and also posts message 2 with the new rows; case 2 posts
				// message 1 and ends the refresh itself; any other status posts nothing.
				switch(activity.QueryStatus)
				{
					case 0://下拉刷新
					{
						activity.dataMapList.clear();
						activity.myAdapter.notifyDataSetChanged();
					}
					case 1://上滑查看更多
					{
						Message msg = activity.mUIHandler.obtainMessage(2);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
					}
						break;
					case 2:
					{
						Message msg = activity.mUIHandler.obtainMessage(1);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						activity.mPullDownView.RefreshComplete();
					}						
						break;
				}
			}catch(Exception e)
			{
				// An exception from parsing or posting ends the refresh and is printed; the page
				// hint below still runs with whatever paging state was already set.
				activity.mPullDownView.RefreshComplete();
				e.printStackTrace();
			}
			
			// page hint is shown after every non-returning path, including failures
			int pageNoShow = activity.pageNo;
			if(activity.pageNo + 1 > activity.pageCount)
			{
				pageNoShow = activity.pageCount;
			}
			if(! activity.hasNextPage)
			{
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第"+pageNoShow+"页/共"+activity.pageCount+"页]");
			}else
			{	
				activity.mPullDownView.notifyDidMore("显示更多信息 [第"+pageNoShow+"页/共"+activity.pageCount+"页]");
			}
		}
	};
	
	/**
	 * Caches a row's child views on the row itself through setTag, so findViewById runs only when
	 * a row is first inflated.
	 */
	private final class ViewHold 
	{
		public ImageView typeV;
		
		public TextView oidV;
		public TextView statusV;
		public TextView service_statusV;
		public TextView jxs_nameV;
		public TextView timeV;
		public TextView discountV;
		public TextView create_timeV;
		public TextView btnPingjia;
		public TextView btnDetails;
		public TextView carNoV;
	}
	//界面呈现
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() 
	{
		// Binds one order map to a row: a null convertView inflates activity_order_mag_list_item
		// and builds a holder, otherwise the holder comes from the tag; the view is returned even
		// if binding throws.
		@Override
		public View getView(final int position, View convertView, ViewGroup parent,final List<Map<String, String>> dataList,LayoutInflater mInflater,Activity act) 
		{
			try
			{
				ViewHold holder;
				final Map<String, String> map ;
				if (convertView == null) 
				{
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.activity_order_mag_list_item, null);
					holder.typeV = (ImageView) convertView.findViewById(R.id.typeV);
					holder.oidV = (TextView) convertView.findViewById(R.id.oidV);
					holder.statusV = (TextView) convertView.findViewById(R.id.statusV);
					holder.service_statusV = (TextView) convertView.findViewById(R.id.service_statusV);
					holder.jxs_nameV = (TextView) convertView.findViewById(R.id.jxs_nameV);
					holder.timeV = (TextView) convertView.findViewById(R.id.timeV);
					holder.discountV = (TextView) convertView.findViewById(R.id.discountV);					
					holder.create_timeV = (TextView) convertView.findViewById(R.id.create_timeV);
					
					holder.btnPingjia = (TextView) convertView.findViewById(R.id.btnPingjia);
					holder.btnDetails = (TextView) convertView.findViewById(R.id.btnDetails);
					holder.carNoV = (TextView) convertView.findViewById(R.id.car_noV);
					convertView.setTag(holder);
				} else 
				{
					holder = (ViewHold) convertView.getTag();
				}
				
				map = dataList.get(position);
				// The type icon is set only for the three listed main_type values; any other value
				// leaves the background the reused row already had.
				if(map.get("main_type").equals("维修"))
				{
					holder.typeV.setBackgroundResource(R.drawable.mag_wx);
				}
				if(map.get("main_type").equals("保养"))
				{
					holder.typeV.setBackgroundResource(R.drawable.mag_by);
				}
				if(map.get("main_type").equals("云车送保"))
				{
					holder.typeV.setBackgroundResource(R.drawable.mag_sb);
				}
				
				// pin 1 shows the status label and the evaluation button; otherwise both are
				// hidden but keep their space, and the label is shown again below when
				// service_status is anything other than 未评价.
				if(map.get("pin").equals("1"))
				{
					holder.service_statusV.setVisibility(View.VISIBLE);
					holder.btnPingjia.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.service_statusV.setVisibility(View.INVISIBLE);
					holder.btnPingjia.setVisibility(View.INVISIBLE);
				}
				if(!map.get("service_status").equals("未评价"))
				{
					holder.service_statusV.setVisibility(View.VISIBLE);
				}
				holder.oidV.setText("订单号："+map.get("oid"));	
				holder.statusV.setText(map.get("status"));
				holder.service_statusV.setText(map.get("service_status"));
				
				holder.jxs_nameV.setText(map.get("jxs_name"));
				holder.timeV.setText("预约时间："+map.get("time"));
				
				
				// Discount 10 is shown as full price; any other value gets the 折 suffix, so 8.5
				// shows as 8.5折.
				if(map.get("discount").equals("10"))
					holder.discountV.setText("全价");
				else
					holder.discountV.setText(map.get("discount")+"折");
				
				holder.create_timeV.setText(map.get("create_time"));
				holder.carNoV.setText("车牌号："+map.get("car_no"));		
				
				// Listeners are replaced on every bind, and each captures the final map for this
				// position, so a click opens the order the row showed when it was last bound.
				holder.btnDetails.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{						
						Intent intent = new Intent(activity, OrderMagDetailActivity.class);
						intent.putExtra("oid", map.get("oid"));
						intent.putExtra("pin", map.get("pin"));
						activity.startActivity(intent);
					}
				});
				
				holder.btnPingjia.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{						
						// The evaluation screen receives oid through CommonUtils.putExtra instead
						// of Intent.putExtra, plus the pin flag.
						Intent intent = new Intent(activity, OrderPingjiaDetailActivity.class);
						CommonUtils.putExtra(intent,"oid",map.get("oid"));	
						intent.putExtra("pin", map.get("pin"));
						activity.startActivity(intent);
					}
				});
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return convertView;
		}
		
	};
	
}
