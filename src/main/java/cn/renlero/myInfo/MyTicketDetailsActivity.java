/*
 * Shows the details of one coupon, found by the code2 intent extra, and submits its redemption.
 * onCreate binds the views, builds a single-choice service list and calls executeVolley, which
 * sends a delayed GET to dealer/coupon-view. The response listener fills the text views and
 * serviceData, and keeps couponServicesJsonArray. The bottom button reads that array: with one
 * service it submits that service at once, with two or more it opens the picker whose tapped row
 * sets serviceName, and with none it submits an empty service. submitVolley sends
 * dealer/coupon-verify and closes the screen when the reply is successful or carries a direct
 * object.
 */
package cn.renlero.myInfo;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTicketDetailsActivity extends MyActivity implements View.OnClickListener {
	// 通用类
	private CommonUtils comUtils;

	private ImageView back;
	private TextView title;
	/**
	 * Read once in onCreate and appended unchanged to the query strings of both the detail request
	 * and the verify request.
	 */
	private String code2 = "";// 卡券的code值
	private TextView couponTitleV;
	private TextView couponMoneyV;
	private TextView codeV;
	private TextView couponTimeLimitV;
	private TextView licenseV;
	private TextView seriesNameV;
	private TextView paperValidV;
	private TextView createdAtV;
	
	private View layoutBottom;
	private TextView bottomBtn;
	private View serviceLayout;
	private View serviceCloseBtn;
	private View serviceSubmitBtn;
	private ListView serviceListView;
	/**
	 * Backing list of serviceAdapter; each map holds "name", the value sent as service, and
	 * "text", the label shown in the row. Only the detail response fills it, by appending.
	 */
	private List<Map<String,String>> serviceData = new ArrayList<Map<String, String>>();
	private SimpleAdapter serviceAdapter;
	/**
	 * Stays null until the detail response parses; while it is null the bottom button does
	 * nothing.
	 */
	private JSONArray couponServicesJsonArray;
	/**
	 * Null until a row is tapped, and the submit button ignores taps while it is null.
	 */
	private String serviceName;
	
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_myinfo_myticket_details );
		
		comUtils = new CommonUtils( this, null );
		code2 = CommonUtils.getExtra( getIntent(), "code2" );

		back = (ImageView) findViewById( R.id.back_iv );
		title = (TextView) findViewById( R.id.title_tv );
		// 设置页面的标题
		back.setVisibility( View.VISIBLE );
		title.setText( "票券说明" );
		back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View arg0 ) {
				MyTicketDetailsActivity.this.finish();
			}
		} );
		
		couponTitleV = (TextView) findViewById( R.id.couponTitleV );
		couponMoneyV = (TextView) findViewById( R.id.couponMoneyV );
		codeV = (TextView) findViewById( R.id.codeV );
		couponTimeLimitV = (TextView) findViewById( R.id.couponTimeLimitV );
		licenseV = (TextView) findViewById( R.id.licenseV );
		seriesNameV = (TextView) findViewById( R.id.seriesNameV );
		paperValidV = (TextView) findViewById( R.id.paperValidV );
		createdAtV = (TextView) findViewById( R.id.createdAtV );

		layoutBottom = findViewById( R.id.layoutBottom );
		bottomBtn = (TextView) findViewById( R.id.bottomBtn );
		bottomBtn.setOnClickListener( this );

		serviceLayout = findViewById( R.id.serviceLayout );
		serviceCloseBtn = findViewById( R.id.serviceCloseBtn );
		serviceSubmitBtn = findViewById( R.id.serviceSubmitBtn );
		serviceCloseBtn.setOnClickListener( this );
		serviceSubmitBtn.setOnClickListener( this );
		
		serviceListView = (ListView) findViewById( R.id.serviceListView );
		// Only the "text" key is bound to text1 of the standard single-choice row, so each row
		// shows its label while "name" stays in the map for submission.
		serviceAdapter = new SimpleAdapter( this, 
				serviceData, 
				android.R.layout.simple_list_item_single_choice, 
				new String[] { "text" }, 
				new int[] { android.R.id.text1 } );
		serviceListView.setAdapter( serviceAdapter );
		// Single-choice mode lets the list draw the checked mark on the tapped row; the click
		// listener below separately records that row's name.
		serviceListView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
		serviceListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// position indexes serviceData directly, because the adapter is built on this same
				// list.
				Map<String, String> map = serviceData.get( position );
				serviceName = map.get( "name" );
				Log.d( "serviceName", serviceName );
			}
		} );
		
		// The response listener is a field, so it is already set by instance initialization before
		// onCreate reaches this call.
		executeVolley();
	}
	
	// 获取票券详情
	public void executeVolley() {
		// The dialog is closed in the finally block of the response listener; failed requests go
		// to VolleyUtils1's errorListener, which is built with the same comUtils.
		comUtils.waitingDialogShow( "加载中..." );
		// GET请求
		int method = Request.Method.GET;
		String url = VolleyUtils1.getAbsoluteUrl( "dealer/coupon-view?code=" + code2 );
		Response.Listener<String> listener = jsonHandlerByVolley4CouponDetails;
		Response.ErrorListener errorListener = new VolleyUtils1(comUtils, null).errorListener;
		// getHeaders writes the current T2_token into the shared VolleyUtils1.getHeaders4String
		// map each time Volley asks for headers, so the token is read at send time rather than
		// when the request is built.
		final StringRequest stringRequestByGet = new StringRequest( method, url, listener, errorListener ) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};
		stringRequestByGet.setShouldCache(false); // 不使用缓存
		// The request is queued on comUtils.handler after 500 ms; the final local lets the
		// runnable capture it.
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				VolleyUtils1.getInstance().add(stringRequestByGet); //请求网络,发送GET请求
			}
		}, 500); // 延时0.5秒请求网络
		
	}
	/**
	 * Any exception thrown while parsing, including one from a missing object, is caught and
	 * printed, and the dialog still closes in finally; views already set before the failure keep
	 * their new text.
	 */
	public Response.Listener<String> jsonHandlerByVolley4CouponDetails = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				Log.d("ssss", response);
				JSONObject jsonObject = new JSONObject(response);

				// optString returns an empty string for an absent key, so a missing field shows as
				// empty text rather than failing.
				String code = jsonObject.optJSONObject("coupon").optString("code");
				String used = jsonObject.optJSONObject("coupon").optString("used");
				String couponKindName = jsonObject.optJSONObject("coupon").optString("couponKindName");
				
				String couponTitle = jsonObject.optJSONObject("coupon").optString("couponTitle");
				String couponMoney = jsonObject.optJSONObject("coupon").optString("couponMoney");
				String couponTimeLimitStart = jsonObject.optJSONObject("coupon").optJSONObject("couponTimeLimit").optString("start");
				String couponTimeLimitEnd = jsonObject.optJSONObject("coupon").optJSONObject("couponTimeLimit").optString("end");
				String couponTimeout = jsonObject.optJSONObject("coupon").optString("couponTimeout");
				String couponDirectUse = jsonObject.optJSONObject("coupon").optString("couponDirectUse");
				String couponCarValid = jsonObject.optJSONObject("coupon").optString("couponCarValid");
				
				// When couponServices is absent this array is null and the length call below
				// throws, so the catch skips every view update that follows.
				couponServicesJsonArray = jsonObject.optJSONObject("coupon").optJSONArray("couponServices");
				for( int i = 0; i < couponServicesJsonArray.length(); i++ ) {
					JSONObject couponServices = couponServicesJsonArray.optJSONObject( i );
					String name = couponServices.optString( "name" );
					String text = couponServices.optString( "text" );
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("text", text);
					serviceData.add(map);
				}
				// Called once after the loop, so the list redraws a single time with all the new
				// rows.
				serviceAdapter.notifyDataSetChanged();
				
				String license = jsonObject.optJSONObject("car").optString("license");
				String seriesName = jsonObject.optJSONObject("car").optString("seriesName");
				String paperValid = jsonObject.optJSONObject("car").optString("paperValid");
				String createdAt = jsonObject.optJSONObject("car").optString("createdAt");

				// With start "A" and end "B" the text becomes "A-B"; with an empty start it
				// becomes "截止：B".
				String couponTimeLimit = "";
				if( couponTimeLimitStart.length() != 0 ) {
					couponTimeLimit = "" + couponTimeLimitStart + "-" + couponTimeLimitEnd;
				} else {
					couponTimeLimit = "截止：" + couponTimeLimitEnd;
				}

				// Once the data has loaded, the coupon title replaces the fixed page title set in
				// onCreate.
				title.setText( couponTitle );
				couponTitleV.setText( couponTitle );
				couponMoneyV.setText( couponMoney + "元" );
				codeV.setText( code );
				// Html.fromHtml renders any markup in the server strings instead of showing it
				// literally.
				couponTimeLimitV.setText( Html.fromHtml( couponTimeLimit ) );
				
				licenseV.setText( license );
				seriesNameV.setText( seriesName );
				// Only the exact string "true" shows 已认证; any other value, including an empty one,
				// shows 未认证.
				paperValidV.setText( (paperValid.equals( "true" ) ? "已认证" : "未认证" ) );
				createdAtV.setText( createdAt );
			} catch( Exception e ) {
				e.printStackTrace();
			} finally {
				comUtils.waitingDialogClose();
			}
		}
    };

	@Override
	public void onClick( View view ) {
		switch( view.getId() ) {
		case R.id.serviceCloseBtn:
			serviceLayoutHide();
			break;
		case R.id.serviceSubmitBtn:
			// A service must be picked in the list before submitting from the picker sends
			// anything.
			if( serviceName != null ) {
				submitVolley( serviceName );
			}
			break;
		case R.id.bottomBtn:
			// Example: one service named X submits X without showing the picker; zero services
			// submit an empty service.
			if( couponServicesJsonArray != null ) {
				if( couponServicesJsonArray.length() == 1 ) {
					JSONObject couponServices0JsonObject = couponServicesJsonArray.optJSONObject( 0 );
					String serviceName0 = couponServices0JsonObject.optString( "name" );
					submitVolley( serviceName0 );
				} else if( couponServicesJsonArray.length() >= 2 ) {
					// With several services, the submission happens later from serviceSubmitBtn,
					// using the picked serviceName.
					serviceLayoutShow();
				} else {
					submitVolley( "" );
				}
			}
			break;
		}
	}
	private void serviceLayoutShow() {
		serviceLayout.setVisibility( View.VISIBLE );
	}
	private void serviceLayoutHide() {
		serviceLayout.setVisibility( View.GONE );
	}
	
	//提交消费信息
	private void submitVolley( String service ) {
		comUtils.waitingDialogShow( "加载中..." );
		
		// GET请求
		int method = Request.Method.GET;
		// Both values are appended as query parameters; an empty service sends "service=" with no
		// value.
		String url = VolleyUtils1.getAbsoluteUrl( "dealer/coupon-verify?code=" + code2 + "&service=" + service );
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse( String response ) {
				try {
					JSONObject jsonObject = new JSONObject( response );
					
					JSONObject jsonObjectDirect = jsonObject.optJSONObject( "direct" );
					// Without a direct object, the message is shown and the screen stays open
					// unless success is true; a missing success key counts as false.
					if( jsonObjectDirect == null ) {
						String message = jsonObject.optString( "message" );
						comUtils.showLong( message );
						if( !jsonObject.optBoolean( "success", false ) ) return;
					} else {
						String act = jsonObjectDirect.optString( "act" );
						String page = jsonObjectDirect.optString( "page" );
						String params = jsonObjectDirect.optString( "params" );
						// An act of "html" opens page in the web bridge; any other act skips that
						// and only closes the screen.
						if( act.equals( "html" ) ) {
							comUtils.openWebBridge( page, "" );
						}
					}
					
					// Reached on a successful plain reply, or on any reply that has a direct
					// object.
					MyTicketDetailsActivity.this.finish();
				} catch( Exception e ) {
					e.printStackTrace();
				} finally {
					comUtils.waitingDialogClose();
				}
			}
    	};
		Response.ErrorListener errorListener = new VolleyUtils1(comUtils, null).errorListener;
		final StringRequest stringRequestByGet = new StringRequest( method, url, listener, errorListener ) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}
		};
		stringRequestByGet.setShouldCache(false); // 不使用缓存
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				VolleyUtils1.getInstance().add(stringRequestByGet); //请求网络,发送GET请求
			}
		}, 500); // 延时0.5秒请求网络
	}

	// 需要在Every Activity 的OnResume 中调用MobclickAgent.onResume(mContext)
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume( this );
	}
	// 需要在Every Activity 的OnPause中 调用MobclickAgent.onPause(mContext)
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}
}
