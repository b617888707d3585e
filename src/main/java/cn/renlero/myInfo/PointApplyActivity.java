/*
 * Lets the user request an exchange of points. Three balances arrive as intent extras and are
 * shown with a 分 suffix. The amount typed in is checked and parsed as an int, then executeVolley
 * sends it as the credit parameter of a GET to dealer/credit-ask. The reply's message is always
 * shown, and the screen closes only when success is true.
 */
package cn.renlero.myInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.utils.MyActivity;

import java.util.Map;

import org.json.JSONObject;

public class PointApplyActivity extends MyActivity {
	// 通用类
	public CommonUtils comUtils;
	// 页面头
	private ImageView backBtnV;
	private TextView headerTitleV;
	private TextView rightBtnV; // 右边的文字按钮
	private View rightImgBtnV; // 右边的图标按钮
	@SuppressWarnings("unused")
	private ImageView rightImgV; // 右边的图标

	private EditText integralexNeedChangeV;
	private TextView integraltotalV;
	private TextView integralfrozenV;
	private TextView integralexchangeV;
	private TextView iWantAnswerBtn;
	/**
	 * These are the raw extra strings and are never parsed, so whatever the caller passed is shown
	 * before the 分 suffix.
	 */
	private String integraltotal;
	private String integralfrozen;
	private String integralexchange;
	private String historyexchange;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_point_apply );

		comUtils = new CommonUtils( this, null );

		iWantAnswerBtn = (TextView) findViewById( R.id.iWantAnswerBtn );
		iWantAnswerBtn.setOnClickListener( iWantAnswerBtnOnClickListener );
		integralexNeedChangeV = (EditText) findViewById( R.id.integralexNeedChangeV );
		integraltotalV = (TextView) findViewById( R.id.integraltotalV );
		integralfrozenV = (TextView) findViewById( R.id.integralfrozenV );
		integralexchangeV = (TextView) findViewById( R.id.integralexchangeV );

		integraltotal = CommonUtils.getExtra( getIntent(), "integraltotal" );
		integralfrozen = CommonUtils.getExtra( getIntent(), "integralfrozen" );
		integralexchange = CommonUtils.getExtra( getIntent(), "integralexchange" );
		historyexchange = CommonUtils.getExtra( getIntent(), "historyexchange" );

		integraltotalV.setText( integraltotal + "分" );
		integralfrozenV.setText( integralfrozen + "分" );
		integralexchangeV.setText( integralexchange + "分" );

		// 几个通用按钮
		backBtnV = (ImageView) findViewById( R.id.backBtnV );
		headerTitleV = (TextView) findViewById( R.id.headerTitleV );
		headerTitleV.setText( "申请兑换" );

		rightBtnV = (TextView) findViewById( R.id.rightBtnV );
		// The right text is cleared and the right image button hidden, so the header shows only
		// the back button and the title.
		rightBtnV.setText( "" );
		rightImgV = (ImageView) findViewById( R.id.rightImgV );

		rightImgBtnV = (View) findViewById( R.id.rightImgBtnV );
		rightImgBtnV.setVisibility( View.GONE );

		backBtnV.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View arg0 ) {
				PointApplyActivity.this.finish(); // 结束Activity
			}
		} );

		CommonUtils.onTouchChangeBackgroud( backBtnV );
	}

	private View.OnClickListener iWantAnswerBtnOnClickListener = new View.OnClickListener() {
		public void onClick( View v ) {

			String integralexNeedChangeStr = integralexNeedChangeV.getText().toString();
			int integralexNeedChange = 0;

			// An empty entry, or one that trims to exactly "0", is rejected here before any
			// parsing.
			if( integralexNeedChangeStr.trim().equals( "" ) || integralexNeedChangeStr.trim().equals( "0" ) ) {
				comUtils.showLong( "请填写有效的积分" );
			} else { // 申请兑换积分
				try {
					// Non-numeric text such as "abc", or a number too large for an int, throws
					// here and shows the same message as an empty entry.
					integralexNeedChange = Integer.parseInt( integralexNeedChangeStr.trim() );
				} catch( Exception e ) {
					comUtils.showLong( "请填写有效的积分" );
					e.printStackTrace();
					return;
				}
				executeVolley( integralexNeedChange );
			}
		}
	};
	/**
	 * Unlike the other screens, the whole request is built inside the delayed runnable, 500 ms
	 * after the waiting dialog appears.
	 */
	public void executeVolley( final int integralexNeedChange ) {
		comUtils.waitingDialogShow();
		comUtils.handler.postDelayed( new Runnable() {
			@Override
			public void run() {
				int method = Request.Method.GET;
				// The parsed amount is the only query parameter, so for 300 the path becomes
				// dealer/credit-ask?credit=300.
				String pstr4Url = "credit=" + integralexNeedChange;
				StringBuilder urlSb = new StringBuilder( VolleyUtils1.getAbsoluteUrl( "dealer/credit-ask?" + pstr4Url ) );

				Response.Listener<String> listener = new Response.Listener<String>() {
					@Override
					public void onResponse( String response ) {
						try {
							JSONObject jsonObject = new JSONObject( response );

							boolean success = jsonObject.optBoolean( "success" );
							String message = jsonObject.optString( "message" );
							
							comUtils.showLong( message );
							
							// The dialog closes in finally whatever the outcome; only a true
							// success also closes the screen.
							if( success == true ) {
								PointApplyActivity.this.finish();
							}
							
						} catch( Exception e ) {
							e.printStackTrace();
						} finally {
							comUtils.waitingDialogClose();
						}
					}
				};

				Response.ErrorListener errorListener = new VolleyUtils1(comUtils, null).errorListener;

				final StringRequest stringRequestByGet = new StringRequest( method, urlSb.toString(), listener, errorListener ) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// This screen sends the token under the literal header name
						// "EMPLOYEE-ACCESS-TOKEN" in the shared getHeaders4String map, not under
						// VolleyUtils1.ACCESS_TOKEN.
						VolleyUtils1.getHeaders4String.put( "EMPLOYEE-ACCESS-TOKEN", UserInfo.T2_token );
						return VolleyUtils1.getHeaders4String;
					}
				};
				// Caching is off, so every submission goes to the network.
				stringRequestByGet.setShouldCache( false );
				VolleyUtils1.getInstance().add( stringRequestByGet );
			}
		}, 500 );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
