/*
 * Shows a points summary for the signed-in employee, two tabbed lists and an ad banner. onCreate
 * wires the header, tabs and four summary labels, adds both list fragments to one container, then
 * requests the ads and the points figures. onResume requests the figures again without the waiting
 * dialog, so on first launch both requests run. The credit response fills four string fields and
 * the labels, and copies the total to UserInfo.T2_Emp_credit. The apply button passes those
 * strings to PointApplyActivity and refuses while they are unset.
 */
package cn.renlero.myInfo;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.myInfo.utils.PointMagUtils;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.utils.MyFragmentActivity;
import com.utils.imageSwitcher.GuideGallery;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointMagActivity extends MyFragmentActivity implements RadioGroup.OnCheckedChangeListener {
	public CommonUtils comUtils;
	private PointMagUtils pointMagUtils;
	
	private ImageView backBtnV;//返回按钮
	private TextView headerTitleV;//标题
	private View rightImgBtnV;
	private ImageView rightImgV;
	private TextView rightBtnV;
	
	private RadioGroup tabRadioGroup;//Tab按钮
	private RadioButton tabLeftBtn;
	private RadioButton tabRightBtn;
	FragmentManager fragmentManager;
	PointMagFragment1 pointMagFragment1;
	PointMagFragment2 pointMagFragment2;
	
	TextView integraltotalV;
	TextView integralfrozenV;
	TextView integralexchangeV;
	TextView historyexchangeV;
	/**
	 * Set only by a successful credit response; integraltotal staying null is how the apply button
	 * tells that no figures have arrived yet.
	 */
	private String integraltotal;
	private String integralfrozen;
	private String integralexchange;
	private String historyexchange;
	
	//广告服务组件========================================================================
	public GuideGallery images_ga;//广告列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_mag);
		
		comUtils = new CommonUtils(this, null);
		pointMagUtils = new PointMagUtils(comUtils, this);
		
		//标题设置
		backBtnV = (ImageView) findViewById(R.id.backBtnV);//返回按钮
		headerTitleV = (TextView) findViewById(R.id.headerTitleV);//标题
		headerTitleV.setText("积分管理");
		rightBtnV = (TextView) findViewById(R.id.rightBtnV);
		rightBtnV.setText("申请兑换");
		rightImgV = (ImageView) findViewById(R.id.rightImgV);
		rightImgBtnV = findViewById(R.id.rightImgBtnV);
		rightImgBtnV.setVisibility(View.GONE);
		
		backBtnV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PointMagActivity.this.finish();
			}
		});
		comUtils.onTouchChangeBackgroud(backBtnV);//添加触屏监听
		
		rightBtnV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A failed or still pending request leaves integraltotal null, so the user gets a
				// toast instead of an apply screen with empty figures.
				if(integraltotal == null){
					comUtils.showLong("数据未加载完成");
				}else{
					Intent intent = new Intent(getBaseContext(), PointApplyActivity.class);
					// All four values travel as strings already formatted from the credit
					// response, not as numbers.
					CommonUtils.putExtra(intent, "integraltotal", integraltotal);
					CommonUtils.putExtra(intent, "integralfrozen", integralfrozen);
					CommonUtils.putExtra(intent, "integralexchange", integralexchange);
					CommonUtils.putExtra(intent, "historyexchange", historyexchange);
					startActivity(intent);
				}
			}
		});
		
		
		
		//导航按钮初始化
		tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
		tabLeftBtn = (RadioButton) findViewById(R.id.tabLeftBtn);
		tabRightBtn = (RadioButton) findViewById(R.id.tabRightBtn);
		// The activity itself switches fragments in onCheckedChanged when either tab is checked.
		tabRadioGroup.setOnCheckedChangeListener(this);
		
		//其他控件初始化
		integraltotalV = (TextView) this.findViewById(R.id.integraltotalV);
		integralfrozenV = (TextView) this.findViewById(R.id.integralfrozenV);
		integralexchangeV = (TextView) this.findViewById(R.id.integralexchangeV);
		historyexchangeV = (TextView) this.findViewById(R.id.historyexchangeV);
		
		//初始化Fragment
		initFragmentView();
		
		//广告服务
		executeVolley4initAdv();
		
		//请求积分数据
		executeVolley(true);
	}
	
	/**
	 * Adds both fragments to the same container in one transaction and hides the second, so the
	 * first is shown by default. Later tab changes hide and show them instead of replacing them,
	 * so each keeps its list state.
	 */
	private void initFragmentView(){
		fragmentManager = this.getFragmentManager();
		pointMagFragment1 = new PointMagFragment1();
		pointMagFragment2 = new PointMagFragment2();
		getSupportFragmentManager()
			.beginTransaction()
				.add(R.id.fragmentContainer, pointMagFragment1)
				.add(R.id.fragmentContainer, pointMagFragment2)
				.hide(pointMagFragment2)
				.show(pointMagFragment1)//默认显示第一个片段
				.commit();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two tab ids are handled; checking either hides the other fragment and shows its
		// own, and any exception from building or committing the transaction is only printed.
		switch(checkedId){
		case R.id.tabLeftBtn:
			try {
				this.getSupportFragmentManager()
					.beginTransaction()
						.hide(pointMagFragment2)
						.show(pointMagFragment1)
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tabRightBtn:
			try {
				this.getSupportFragmentManager()
					.beginTransaction()
						.hide(pointMagFragment1)
						.show(pointMagFragment2)
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		
	}
	
	//请求广告==========================================================================================
	private void executeVolley4initAdv() {
		// Requests the ad list under the key app-dealer-credit; the response is a JSON array whose
		// objects carry imageUrl, url and name.
		T2DataContainer.executeAdvertisement(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The placeholder is hidden before parsing, so a malformed response leaves it
					// hidden with the gallery not initialised.
					findViewById(R.id.advDefaultImg).setVisibility(View.GONE);// 隐藏默认图片
					// 解析得到的JSON数据
					JSONArray jsonArray = new JSONArray(response);
					// 顺序实例化images_ga对象
					images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
					// 初始化广告列表
					images_ga.getImageUrls().clear();
					// The three lists are cleared together so they stay index-aligned: entry i of
					// each describes the same ad, and a repeated response replaces rather than
					// appends.
					images_ga.getImageLinkUrls().clear();
					images_ga.getAdNameList().clear();
					// 给三个集合赋值
					JSONObject jsonObject;
					String imageUrl;
					String url;
					String name;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						// optString yields an empty string for a missing key, so an incomplete
						// entry still adds one element to every list and keeps the alignment.
						imageUrl = jsonObject.optString("imageUrl");
						url = jsonObject.optString("url");
						name = jsonObject.optString("name");
						images_ga.getImageUrls().add(imageUrl);
						images_ga.getImageLinkUrls().add(url);
						images_ga.getAdNameList().add(name);
					}
					images_ga.setCommonUtils(comUtils);
					// 赋值OnItemClick
					images_ga.setOnItemClickListener(images_ga.images_gaOnItemClickListener);
					// 设置列表项布局
					images_ga.setItemLayout(R.layout.item_image_adapter);
					// init runs last, after the lists, click listener and item layout are in
					// place.
					images_ga.init(PointMagActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "app-dealer-credit");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		comUtils.voiceOpen();
		
		//停止广告轮播线程
		if(images_ga != null){
			// images_ga stays null until the ad response arrives, hence the null checks here and
			// in onResume.
			images_ga.images_ga_onPause();
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the figures on every return to the screen, silently; on first launch this adds
		// a second request after the one from onCreate.
		super.onResume();
		comUtils.voiceClose();//语音提醒
		
		//开始广告轮播线程
		if(images_ga != null){
			images_ga.images_ga_onResume();
		}
		
		//刷新积分数据
		executeVolley(false);
	}
	
	/**
	 * Fetches the points summary from dealer/credit after a 500 ms delay on comUtils.handler.
	 * waiting controls the modal dialog: it is shown here and closed in the response's finally
	 * block only when it was shown, so refreshes from onResume stay silent.
	 */
	public void executeVolley(final boolean waiting){
		if(waiting){
			comUtils.waitingDialogShow();
		}
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StringBuilder urlSb = new StringBuilder(VolleyUtils1.getAbsoluteUrl("dealer/credit"));
				
				Request<String> stringRequestByGet = 
						new StringRequest(
								Request.Method.GET, 
								urlSb.toString(), 
								new Response.Listener<String>(){
									@Override
									public void onResponse(String response) {
										try {
											// 数据获取
											JSONObject jsonObject = new JSONObject(response);
											
											// optInt returns 0 for absent or non-numeric keys, so
											// a partial response shows zeros rather than failing.
											int credit = jsonObject.optInt("credit");
											int creditLocked = jsonObject.optInt("creditLocked");
											int creditUsed = jsonObject.optInt("creditUsed");
											
											//积分显示数据
											integraltotal = String.valueOf(credit + creditLocked);//==总的积分
											integralfrozen = String.valueOf(creditLocked);//冻结的积分
											integralexchange = String.valueOf(credit);//可以兑换的积分
											historyexchange = String.valueOf(creditUsed);//历史兑换的积分
											
											//保存并更新员工信息
											UserInfo.T2_Emp_credit = integraltotal;
											
											integraltotalV.setText(integraltotal + "分");
											integralfrozenV.setText(integralfrozen + "分");
											integralexchangeV.setText(integralexchange + "分");
											historyexchangeV.setText(historyexchange + "分");
										} catch (Exception e) {
											e.printStackTrace();
										}finally{
											// Runs after a parse failure too, so a shown dialog is
											// closed once any response body arrives.
											if(waiting){
												comUtils.waitingDialogClose();
											}
										}
									}
								}, 
								new VolleyUtils1(comUtils, null).errorListener
								){
							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								// The token is read when the request is sent, so a token changed
								// during the delay is still used; the header map is a static one
								// held by VolleyUtils1.
								VolleyUtils1.getHeaders4String.put("EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token);
								return VolleyUtils1.getHeaders4String;
							}
						};
				// Caching is off so each call returns current figures.
				stringRequestByGet.setShouldCache(false);
				VolleyUtils1.getInstance().add(stringRequestByGet);
			}
		}, 500);
	}
}
