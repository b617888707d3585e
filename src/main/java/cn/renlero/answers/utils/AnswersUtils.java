/*
 * Supplies the list plumbing for the question-and-answer screens. A JSON result handler turns one
 * page of questions into string maps and posts them to a PullDownActivity's UI handler. Several
 * AdapterUtils.AdapterHandler row builders cover the question list, the category list, two tag
 * lists, the question detail list and its picture grid. jsonResultHandler and the tag row builders
 * read the PullDownActivity set by one constructor, and the praise click reads the
 * AnswersDetailActivity set by another. Every row builder catches and prints any exception raised
 * while binding, and returns whatever view it has by then.
 */
package cn.renlero.answers.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.answers.AnswersDetailActivity;
import cn.renlero.answers.AnswersTagActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.DateTool;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswersUtils {
	/**
	 * Used for dialing and showLong in detail rows, and passed to the praise request.
	 */
	private CommonUtils commonUtils;
	
	/**
	 * Set only by the second constructor; the praise click's login check and reload read it.
	 */
	private AnswersDetailActivity ac;
	/**
	 * Set only by the third constructor; the result handler and both tag row builders read it, and
	 * the tag builders cast it to AnswersTagActivity.
	 */
	private PullDownActivity activity;
	
	public AnswersUtils(CommonUtils commonUtils){
		this.commonUtils = commonUtils;
	}
	
	public AnswersUtils(CommonUtils commonUtils,AnswersDetailActivity ac){
		this.commonUtils = commonUtils;
		this.ac = ac;
	}
	
	public AnswersUtils(CommonUtils commonUtils,PullDownActivity activity){
		this.commonUtils = commonUtils;
		this.activity = activity;
	}
	
	private Map<String, String> tagMap = new HashMap<String, String>();

	
	/**
	 * Handles a paged question list response. Codes -1 and 0 only put responseComment in the
	 * pull-down footer and end the refresh; any other code copies paging state to the activity,
	 * parses data and posts the rows.
	 */
	public HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {
		// One list is reused for every response: it is cleared and refilled each time, and the
		// same object goes out as msg.obj, so the receiver must take its rows before the next
		// response arrives.
		private List<Map<String, String>> dataListCurrentPage = new ArrayList<Map<String, String>>();

		@Override
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int addPoint) {
			// This callback form only shows the comment in the footer and ends the refresh;
			// jsonObj and addPoint are ignored.
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();

		}

		@Override
		public void success(JSONObject jsonObj, int responseCode,
				String responseComment, int pageNo, int pageSize, int pageCount, int total,
				boolean hasNextPage, String result) {
			try {
				if (responseCode == -1) {
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				} else if (responseCode == 0) {
					activity.mPullDownView.notifyDidMore(responseComment);
					activity.mPullDownView.RefreshComplete();
					return;
				} else {
					// Stored before parsing so the footer text below, and the tail after the
					// catch, read the new page.
					activity.pageNo = pageNo;
					activity.hasNextPage = hasNextPage;
					activity.pageCount = pageCount;
					dataListCurrentPage.clear();
					// A missing or non-array data field leaves the page empty, but the message is
					// still sent.
					JSONArray jsonArray = jsonObj.optJSONArray("data");
					Log.d("", String.valueOf(jsonArray));
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
							// Each row keeps only qid, num, title, date and nickname, all read
							// through CommonUtils.optString.
							Map<String, String> map = new HashMap<String, String>();

							/*
							 * 重要 大部分列表map key,value都将以字符串形式传递
							 */
							map.put("qid",
									CommonUtils.optString(jsonObjTmp, "qid"));
							map.put("num",
									CommonUtils.optString(jsonObjTmp, "num"));
							map.put("title",
									CommonUtils.optString(jsonObjTmp, "title"));
							map.put("date",
									CommonUtils.optString(jsonObjTmp, "date"));
							map.put("nickname",
									CommonUtils
											.optString(jsonObjTmp, "nickname"));
							dataListCurrentPage.add(map);
						}

					}

					// The shown page is min(pageNo, pageCount): pageNo 2 of 3 shows 2, while
					// pageNo 3 or 4 of 3 shows 3, because pageNo + 1 then exceeds pageCount.
					int pageNoShow;
					if (activity.pageNo + 1 > activity.pageCount)
						pageNoShow = activity.pageCount;
					else
						pageNoShow = activity.pageNo;

					// Without a next page the text says the end was reached, otherwise it offers
					// more; both carry the position, e.g. [第2页/共3页].
					if (!activity.hasNextPage) {
						activity.notifyDidMoreText = "已经到结尾了 [第"
								+ pageNoShow + "页/共"
								+ activity.pageCount + "页]";
					} else {
						activity.notifyDidMoreText = "显示更多信息 [第"
								+ pageNoShow + "页/共"
								+ activity.pageCount + "页]";
					}

					Message msg;
					// QueryStatus 0 or 1 sends message what 2, and 2 sends what 1 and also ends
					// the refresh; any other value sends nothing.
					switch (activity.QueryStatus) {
					case 0:
					case 1:
						msg = activity.mUIHandler.obtainMessage(2);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						break;
					case 2:
						msg = activity.mUIHandler.obtainMessage(1);
						msg.obj = dataListCurrentPage;
						msg.sendToTarget();
						activity.mPullDownView.RefreshComplete();
						break;
					}
				}
			} catch (Exception e) {
				// A parse or send failure still ends the refresh; the tail below then uses
				// whatever paging fields were already stored.
				activity.mPullDownView.RefreshComplete();
				e.printStackTrace();
			}

			// Reached only after the paged branch or its exception, since codes -1 and 0 return
			// early; it repeats the page calculation to write the same text into the footer.
			int pageNoShow;
			if(activity.pageNo+1>activity.pageCount)
				pageNoShow = activity.pageCount;
			else
				pageNoShow = activity.pageNo;
				
			if (!activity.hasNextPage) {
				activity.mPullDownView.notifyDidMore("已经到结尾了 [第"
						+ pageNoShow + "页/共" + activity.pageCount
						+ "页]");
			} else {
				activity.mPullDownView.notifyDidMore("显示更多信息 [第"
						+ pageNoShow + "页/共" + activity.pageCount
						+ "页]");
			}

		}

		@Override
		public void failureLoad(int responseCode,String responseComment) {
			// Failures show the server comment in the footer and end the refresh, leaving the
			// activity's paging fields untouched.
			activity.mPullDownView.notifyDidMore(responseComment);
			activity.mPullDownView.RefreshComplete();

		} // failureLoad() end

	};

	/**
	 * Binds a question row; a holder is created and tagged only when a fresh view is inflated,
	 * otherwise it is read back from the tag.
	 */
	public AdapterUtils.AdapterHandler adapterhandler = new AdapterUtils.AdapterHandler() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				final Map<String, String> map;
				ViewHold holder;
				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_qa_list,
							parent, false);
					holder.titleV = (TextView) convertView.findViewById(R.id.title);
					holder.numV = (TextView) convertView.findViewById(R.id.num);
					holder.nicknameV = (TextView) convertView
							.findViewById(R.id.nickname);
					holder.dateV = (TextView) convertView.findViewById(R.id.date);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				map = dataList.get(position);

				holder.titleV.setText(map.get("title"));
				String num = map.get("num");
				// A missing or "0" count shows 未回答; any other value, even non-numeric, is shown
				// after 回答:.
				if (num != null && !num.equals("0"))
					holder.numV.setText("回答:" + num);
				else
					holder.numV.setText("未回答");
				holder.nicknameV.setText(map.get("nickname"));
				// The date passes through DateTool.Str2Str with the pattern yyyy-MM-dd.
				holder.dateV.setText(DateTool.Str2Str(map.get("date"),
						"yyyy-MM-dd"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	};
	/**
	 * Binds a category row showing only its name value; this layout is inflated without a parent
	 * view.
	 */
	public AdapterUtils.AdapterHandler categoryAdapterhandler = new AdapterUtils.AdapterHandler() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				final Map<String, String> map     = dataList.get(position);
				ViewHold holder;

				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_qatag_list,
							null);
					holder.titleV = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				holder.titleV.setText(map.get("name"));
				   
		  
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	/**
	 * Binds a first-level tag row. The row at selectPostion gets #EBEBEB and the others #cccccc. A
	 * click hands its position to tagAdapter and redraws it, passes the row's list3, cid and name
	 * to the activity, then stores cid in tmp_tagCid.
	 */
	public AdapterUtils.AdapterHandler tag1Adapterhandler = new AdapterUtils.AdapterHandler() {

		@Override
		public View getView(final  int position, View convertView, final ViewGroup parent,
				final  List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				final Map<String, String> map     = dataList.get(position);
				ViewHold holder;

				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_qatag1_list,
							parent,false);
					holder.titleV = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				holder.titleV.setText(map.get("name"));
				
				// If the activity is not an AnswersTagActivity, this cast throws and the catch
				// swallows it, so the row keeps its text but gets no background or click listener.
				final AnswersTagActivity answersTagActivity = (AnswersTagActivity)activity;
		  
				if(position == selectPostion){					
					holder.titleV.setBackgroundColor(Color.parseColor("#EBEBEB"));
				}else{
					holder.titleV.setBackgroundColor(Color.parseColor("#cccccc"));
				}

				holder.titleV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						answersTagActivity.tagAdapter.setSelectPostion(position); 
						answersTagActivity.tagAdapter.notifyDataSetChanged();
						
						// The click runs outside getView's try, so list3, cid and name must be
						// present or toString throws from the click itself.
						answersTagActivity.onItemClickListener(map.get("list3").toString(), map.get("cid").toString(), map.get("name").toString());
						
						((AnswersTagActivity) activity).tmp_tagCid = map.get("cid").toString();
						
					}
				});

		  
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	};
	
	/**
	 * Works like the first-level tag row but uses tagAdapter1 and a white unselected background; a
	 * click passes the row's tid and name to tag2OnItemClickListener.
	 */
	public AdapterUtils.AdapterHandler tag2Adapterhandler = new AdapterUtils.AdapterHandler() {

		@Override
		public View getView(final  int position, View convertView, final ViewGroup parent,
				final  List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				final Map<String, String> map     = dataList.get(position);
				ViewHold holder;

				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(R.layout.item_qatag1_list,
							parent, false);
					holder.titleV = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}
				holder.titleV.setText(map.get("name"));
				
				final AnswersTagActivity answersTagActivity = (AnswersTagActivity)activity;
		  
				if(position == selectPostion){					
					holder.titleV.setBackgroundColor(Color.parseColor("#EBEBEB"));
				}else{
					holder.titleV.setBackgroundColor(Color.parseColor("#ffffff"));
				}

				holder.titleV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						answersTagActivity.tagAdapter1.setSelectPostion(position); 
						answersTagActivity.tagAdapter1.notifyDataSetChanged();
						
						// tid must be present, because its toString runs unguarded in the click;
						// name is only cast and may be null.
						answersTagActivity.tag2OnItemClickListener(map.get("tid").toString(),(String) map.get("name"));
					}
				});

		  
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	};
	
	/**
	 * One holder type is shared by the question, category, tag, detail and picture rows; each
	 * builder fills only the fields its layout has, and the rest stay null.
	 */
	private final class ViewHold {
		/** 标题*/
		public TextView titleV;
		/** num*/
		public TextView numV;
		/** nickname*/
		public TextView nicknameV;
		/** adate*/
		public TextView adateV;
		/** date*/
		public TextView dateV;
		/** atype*/
		public TextView atypeV;
		/** alogo*/
		public ImageView alogoV;   
		/** ansUserId*/
		public TextView  ansUserIdV;
		/** 首字母*/
		public TextView letterV;
		
		/** aphone*/
		public TextView aphoneV;		 
		
		/** 电话 */
		public LinearLayout ll_phoneV;
		
		/**赞 */
		public LinearLayout praise_ll;
		
		/** dealernameV*/
		public TextView dealernameV;
		
		/** acontentV*/
		public TextView acontentV;
		
		 
		/** praise*/
		public TextView praiseV;
		
		public ImageView answers_img;
		
		/** evaluateStar*/
		public ImageView evaluateStarImgV;
		
		/** bottom*/
		public RelativeLayout bottomLayout;
	}
	/**
	 * Holder for the detail list's header row, which shows the question itself and its picture
	 * grid.
	 */
	private final class ViewHoldHead {
		/** 图标*/
		private ImageView logo;
		private TextView  ans_user_id;
		/** 标题*/
		private TextView title;
		/** 内容*/
		private TextView content;
		/** 回答数*/
		private TextView num;
		/** 昵称*/
		private TextView nickname;
		/** 时间*/
		private TextView date;
		/** gridView*/
		private GridView gridView1;
	}
	/**
	 * Builds detail rows of two kinds: a row whose type is Head shows the question with its
	 * pictures, and any other row shows an answer with praise, dealer and phone parts.
	 */
	public AdapterUtils.AdapterHandler detailAdapterhandler = new AdapterUtils.AdapterHandler() {
		/** 一般列表显示*/
		private final int ItemList = 0;
		/** 分区列表显示*/
		private final int ItemSection = 1;

		@Override
		public int getViewTypeCount() {
			// Matches the two values getItemViewType returns, 0 and 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position, List<Map<String, String>> dataList) {
			// 返回position所对应的具体某一项(item)
			Map<String, String> map = dataList.get(position);
			// Only an exact Head selects the header layout; rows with no type are answer rows.
			if (map.get("type") != null && map.get("type").equals("Head")) {
				return ItemSection;
			}
			return ItemList;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent, final List<Map<String, String>> dataList,
				LayoutInflater mInflater, final Activity act) {
			try {
				 
				switch (this.getItemViewType(position,dataList)) {
				case ItemList:
					ViewHold holder;

					if (convertView == null) {
						holder = new ViewHold();
						convertView = mInflater.inflate(
								R.layout.item_qadetail_list, parent, false);
						holder.alogoV = (ImageView) convertView.findViewById(R.id.alogo);
						holder.evaluateStarImgV = (ImageView) convertView
								.findViewById(R.id.evaluateStarImgV);
						holder.praiseV = (TextView) convertView
								.findViewById(R.id.praise);
						holder.dateV = (TextView) convertView
								.findViewById(R.id.adate);

						holder.nicknameV = (TextView) convertView
								.findViewById(R.id.nickname);
						holder.acontentV = (TextView) convertView
								.findViewById(R.id.acontent);
						
						holder.aphoneV = (TextView) convertView
								.findViewById(R.id.aphone);
						holder.dealernameV = (TextView) convertView
								.findViewById(R.id.dealername);
						holder.ll_phoneV = (LinearLayout) convertView.findViewById(R.id.ll_phone);
						
						holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottomLayout);
						
						holder.praise_ll = (LinearLayout) convertView.findViewById(R.id.praise_ll);
						convertView.setTag(holder);
					} else {
						holder = (ViewHold) convertView.getTag();
					}

					final Map<String, String> map = dataList.get(position);

					holder.praiseV.setText(map.get("praise"));
	 
					// alogo and evaluate must be present, since toString on a missing value throws
					// and skips the rest of this row's binding.
					CommonUtils.loadImgStatic(map.get("alogo").toString(),
							holder.alogoV, act, false, R.drawable.defaultface, true,true,0);

					CommonUtils.loadImgStatic(map.get("evaluate")
							.toString(), holder.evaluateStarImgV, act, false,
							R.drawable.adv_default,true,true,0);

					holder
							.dateV
							.setText(DateTool.Str2Str(map.get("adate"),"yyyy-MM-dd"));

					// Shows nickname(atype); a missing value prints as null.
					holder.nicknameV.setText(map.get("nickname") + "("
							+ map.get("atype") + ")");
					
					holder.acontentV.setText(map.get("acontent"));

					// Both dealername and aphone must be non-null. When either is empty its part
					// is cleared or hidden, and the bottom bar is hidden only when both are empty.
					if(map.get("dealername").length() != 0){
						holder.dealernameV.setText("回答来自:" + map.get("dealername"));
					}else{
						holder.dealernameV.setText("");
					}
					
					if(map.get("aphone").length() != 0){
						holder.aphoneV.setText(map.get("aphone"));
						
						holder.ll_phoneV.setVisibility(View.VISIBLE);
						
						// The listener is replaced on each bind, so a recycled row dials the phone
						// of the answer it now shows.
						holder.ll_phoneV.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								commonUtils.call(null, map.get("aphone"));		
							}
						});
					}else{
						holder.ll_phoneV.setVisibility(View.GONE);
					}

					if(map.get("dealername").length() == 0 && map.get("aphone").length() == 0){
						holder.bottomLayout.setVisibility(View.GONE);
					}else{
						holder.bottomLayout.setVisibility(View.VISIBLE);
					}
					
					holder.praise_ll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Nothing is sent unless the login check on the detail activity
							// passes.
							if (CommonUtils.isLoginSuccess(ac)) {
								// Properties is a Hashtable, so a null uid or aid throws here and
								// nothing is sent.
								Properties pdata = new Properties();
								pdata.put("uid", UserInfo.uid);
								pdata.put("aid", map.get("aid"));
								HttpClientUtils.post(
										"method=QAInfoPraise", pdata,
										commonUtils, true,
										new HttpClientUtils.JsonResultHandler() {
											@Override
											public void success(
													JSONObject jsonObj,
													int responseCode,
													String responseComment,
													int addPoint) {
												// -1 shows the comment through showLong and 1
												// reloads the detail data; other codes are ignored.
												if (responseCode == -1)
													commonUtils
															.showLong(responseComment);
												else if (responseCode == 1) {
													ac
															.loadData();
												}

											}
										});
							}
						}
					});

					break;
				case ItemSection:
					ViewHoldHead holderHead;
					if (convertView == null) {
						holderHead = new ViewHoldHead();
						convertView = mInflater.inflate(
								R.layout.item_qadetail_firstlist, parent, false);

						holderHead.logo = (ImageView) convertView.findViewById(R.id.logo);
						holderHead.ans_user_id = (TextView) convertView
								.findViewById(R.id.ans_user_id);
						holderHead.title= (TextView) convertView
								.findViewById(R.id.title);
						holderHead.content = (TextView) convertView
								.findViewById(R.id.content);

						holderHead.num = (TextView) convertView
								.findViewById(R.id.num);
						holderHead.nickname = (TextView) convertView
								.findViewById(R.id.nickname);
						holderHead.date = (TextView) convertView
								.findViewById(R.id.date);
						holderHead.gridView1 = (GridView) convertView.findViewById(R.id.gridView1);
						 
						
						convertView.setTag(holderHead);
					} else {
						holderHead = (ViewHoldHead) convertView.getTag();						 
					}
					
					final Map<String, String> mapHead = dataList.get(position);
					// The header reads logoStr, titleQA, contentQA, numQA, nicknameQA, dateQA and
					// picQA; the nickname is shown in the ans_user_id view.
					final String logoStr = mapHead.get("logoStr");
					final String titleQA = mapHead.get("titleQA");						
					final String contentQA = mapHead.get("contentQA");
					final String s = mapHead.get("ans_user_idQA");
					final String numQA = mapHead.get("numQA");
					final String  nicknameQA = mapHead.get("nicknameQA");
					final String dateQA = mapHead.get("dateQA");
					final String picQA = mapHead.get("picQA");
					
					final AnswersDetailActivity answersDetailActivity = (AnswersDetailActivity) act;
					CommonUtils.loadImgStatic(logoStr,
							holderHead.logo, act, false, R.drawable.defaultface, true,true,0);

					holderHead.content.setText(contentQA);
					holderHead.title.setText(titleQA);
					holderHead.ans_user_id.setText(nicknameQA);
					

					// Uses the same count rule as the question row: missing or "0" shows 未回答.
					String num = numQA;
					if (num != null && !num.equals("0"))
						holderHead.num.setText("回答:" + num);
					else
						holderHead.num.setText("未回答");


					holderHead.date.setText(DateTool.Str2Str(dateQA,
							"yyyy-MM-dd"));
					 
					// picQA must be JSON array text; invalid text throws, is caught below, and
					// leaves the grid and gallery extras unset for this bind.
					if(picQA != null && picQA.length() > 0){
						JSONArray   jsonArray1 = new JSONArray(picQA);
						if(jsonArray1 != null  && jsonArray1.length()>0){
							// Each header bind clears and refills the activity's dataMapList1 with
							// one img map per picture, which imgAdapterhandler then reads;
							// imgFirst ends up as the first picture.
							answersDetailActivity.dataMapList1.clear();
							for(int j=0;j<jsonArray1.length();j++){
								answersDetailActivity.imgFirst = jsonArray1.get(0).toString();
								Map<String,String> mapTmp = new HashMap<String,String>();
								mapTmp.put("img", jsonArray1.get(j).toString());
								answersDetailActivity.dataMapList1.add(mapTmp);
							}
							holderHead.gridView1.setAdapter(answersDetailActivity.myAdapterImg);
							answersDetailActivity.myAdapterImg.notifyDataSetChanged();
						}
						// The raw picture text is put on the gallery intent even when the array is
						// empty; a tap adds the tapped index as picIndex and starts the intent.
						answersDetailActivity.galleryUrlIntent.putExtra("pic", picQA);
						
						holderHead.gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								answersDetailActivity.galleryUrlIntent.putExtra("picIndex", position);
								answersDetailActivity.startActivity(answersDetailActivity.galleryUrlIntent);
							}
						
						});
					}
					
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	
	/**
	 * Binds one picture cell from its img value; a cell without img keeps whatever image its
	 * recycled view last showed.
	 */
	public AdapterUtils.AdapterHandler imgAdapterhandler = new AdapterUtils.AdapterHandler() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				List<Map<String, String>> dataList, LayoutInflater mInflater,
				Activity act) {
			try {
				ViewHold holder;

				if (convertView == null) {
					holder = new ViewHold();
					convertView = mInflater.inflate(
							R.layout.item_qadetail_img_list, parent, false);
					holder.answers_img = (ImageView) convertView
							.findViewById(R.id.answers_img);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				Map<String, String> map = dataList.get(position);
				 
				if (map.get("img") != null) {
					if(holder != null){
						CommonUtils.loadImgStatic(map.get("img").toString(),
								holder.answers_img, act, false,
								R.drawable.adv_default,true, false, 0);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	 
		
}
