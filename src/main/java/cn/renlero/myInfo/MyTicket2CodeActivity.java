/*
 * Shows the QR code image for one coupon. onCreate reads the coupon code and license from the
 * launching Intent and shows the code in red under the image. It then sends one Volley image
 * request, and the returned bitmap is set into the ImageView. The pull-down and item-click
 * callbacks do no loading here, and onPause cancels pending Volley requests.
 */
package cn.renlero.myInfo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class MyTicket2CodeActivity extends PullDownActivity implements  PullDownView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener{

	private ImageView back;
	private TextView title;
	private CommonUtils comUtils;
	private String code;
	private String license;
	
	public TextView code2NumTV;
	public ImageView code2IV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myticket_2code);
		// Both extras must be read before initView and executeVolley, because the label text and
		// the request URL are built from these fields.
		code=CommonUtils.getExtra(getIntent(), "code");
		license=CommonUtils.getExtra(getIntent(), "license");
		initView();
		executeVolley();
	}

	private void initView() {
		comUtils=new CommonUtils(this,null);
		back=(ImageView)findViewById(R.id.back_iv);
		back.setVisibility(View.VISIBLE);
		title=(TextView)findViewById(R.id.title_tv);
		title.setText("优惠劵二维码");
		back.setOnClickListener(this);
		
		code2IV=(ImageView)findViewById(R.id.code2IV);
		code2NumTV=(TextView)findViewById(R.id.code2NumTV);
		code2NumTV.setText(Html.fromHtml("劵码："+"<font color='#ff0000'>"+code+"</font>"));
	}

	public void executeVolley() {
		// Code and license are appended to the query string as they are; a max width and height of
		// 0 tell Volley to decode the bitmap at full size, in ARGB_8888.
		Request<Bitmap> stringRequestByGet=new ImageRequest(VolleyUtils1.getAbsoluteUrl("user/coupon-qr-code?code="+code+"&license="+license),
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						code2IV.setImageBitmap(response);
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new VolleyUtils1(comUtils,mPullDownView).errorListener){

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The token is put into the header map held by VolleyUtils1 when Volley asks for
				// headers, so the request carries the token current at send time.
				VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
				return VolleyUtils1.getHeaders4String;
			}};
		// With caching off, each opening of this screen fetches the image again.
		stringRequestByGet.setShouldCache(false);
		VolleyUtils1.getInstance().add(stringRequestByGet);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onMore() {
		
	}

	
	
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long arg3) {
		position=position -1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
		QueryStatus=0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		VolleyUtils1.cancelAll();
	}
	
}
