/*
 * Home screen logic: onCreate inflates the layout and wires each listed button, tile and the
 * search box to one shared click listener. It also builds one Intent per destination, and those
 * Intents are reused on every click. Clicks are dispatched by view id, either starting one of
 * those Intents (some after adding a page address extra) or asking CommonUtils to open a web page
 * or contact service. An advertisement request fills the image gallery once its JSON arrives, and
 * the gallery is paused and resumed with the activity. A delayed task sets a fallback push alias,
 * and the Back key backgrounds the parent's task instead of closing this screen.
 */
package cn.renlero.index;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2BasePriceQueryCarActivity;
import cn.renlero.T2.index.basePriceQueryCar.T2ChooseCarActivity;
import cn.renlero.T2.index.basePriceQueryCar.utils.T2DataContainer;
import cn.renlero.T2.index.repairUpkeep.T2ChooseCar4FepairUpkeepActivity;
import cn.renlero.activity.ActivityIndexActivity;
import cn.renlero.answers.AnswersIndexActivity;
import cn.renlero.index.around.AroundActivity;
import cn.renlero.index.rentcar.RentcarIndexActivity;
import cn.renlero.index.salePriceCar.SalePriceCarActivity;
import cn.renlero.index.search.SearchIndexActivity;
import cn.renlero.index.usedCarChoose.UsedCarChooseActivity;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.Config;
import cn.renlero.web.Web4SignActivity;

import com.android.volley.Response;
import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;
import com.utils.imageSwitcher.GuideGallery;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds views and Intents created once in onCreate; an Intent keeps any extras put on it, so a
 * later start carries the extras of earlier clicks unless they are overwritten.
 */
public class IndexActivity extends MyActivity {
	private ImageView btnT1, btnT2, btnT3, btnT4;
	private ImageView btnB1, btnB2, btnB3;
	private LinearLayout around;
	private LinearLayout getOutOfDangerAid;
	private LinearLayout usedCarChoose;
	private LinearLayout usedCarAssess;
	private LinearLayout activity_bt;
	private LinearLayout rentcar_bt;
	private Intent basePriceQueryCarIntent;
	private Intent t2ChooseCarIntent;
	private Intent bargainPriceCarIntent;
	private Intent aroundIntent;
	private Intent repairUpkeepIntent;
	private Intent getOutOfDangerAidIntent;
	private Intent askAnswerIntent;
	private Intent usedCarChooseIntent;
	private Intent usedCarAssessIntent;
	private Intent activityIntent;
	private Intent couponIntent;
	private Intent rentcarIntent;
	private Intent searchIntent;
	private Intent loginIntent;
	private TabHost mTabHost;
	private CommonUtils comUtils;
	/**
	 * Null until the first advertisement response is handled, which is why onResume and onPause
	 * check it before use.
	 */
	public GuideGallery images_ga;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		// Created before anything else, because the delayed alias task below posts to its handler
		// and the click listener calls it.
		comUtils = new CommonUtils(this);
		this.setName("IndexPage");
		chatServiceLayout = findViewById(R.id.chatServiceLayout);
		chatServiceLayout.setOnClickListener(imageOnClickListener);

		btnT1 = (ImageView) findViewById(R.id.btnT1);
		btnT2 = (ImageView) findViewById(R.id.btnT2);
		btnT3 = (ImageView) findViewById(R.id.btnT3);
		btnT4 = (ImageView) findViewById(R.id.btnT4);
		btnB1 = (ImageView) findViewById(R.id.btnB1);
		btnB2 = (ImageView) findViewById(R.id.btnB2);
		btnB3 = (ImageView) findViewById(R.id.btnB3);
		// Press feedback is added only to the four top buttons; the bottom buttons and the layouts
		// get the click listener alone.
		CommonUtils.onTouchChangeBackgroud(btnT1);
		CommonUtils.onTouchChangeBackgroud(btnT2);
		CommonUtils.onTouchChangeBackgroud(btnT3);
		CommonUtils.onTouchChangeBackgroud(btnT4);

		around = (LinearLayout) findViewById(R.id.around);
		getOutOfDangerAid = (LinearLayout) findViewById(R.id.getOutOfDangerAid);
		usedCarChoose = (LinearLayout) findViewById(R.id.usedCarChoose);
		usedCarAssess = (LinearLayout) findViewById(R.id.usedCarAssess);
		activity_bt = (LinearLayout) findViewById(R.id.activity_bt);
		rentcar_bt = (LinearLayout) findViewById(R.id.rentcar_bt);

		btnT1.setOnClickListener(imageOnClickListener);
		btnT2.setOnClickListener(imageOnClickListener);
		btnT3.setOnClickListener(imageOnClickListener);
		btnT4.setOnClickListener(imageOnClickListener);
		btnB1.setOnClickListener(imageOnClickListener);
		btnB2.setOnClickListener(imageOnClickListener);
		btnB3.setOnClickListener(imageOnClickListener);
		around.setOnClickListener(imageOnClickListener);
		getOutOfDangerAid.setOnClickListener(imageOnClickListener);
		usedCarChoose.setOnClickListener(imageOnClickListener);
		usedCarAssess.setOnClickListener(imageOnClickListener);
		activity_bt.setOnClickListener(imageOnClickListener);
		rentcar_bt.setOnClickListener(imageOnClickListener);
		findViewById(R.id.search).setOnClickListener(imageOnClickListener);

		// Each destination Intent is built once here and reused; three of them target
		// Web4SignActivity and differ only in the extras added at click time.
		basePriceQueryCarIntent = new Intent(this, T2BasePriceQueryCarActivity.class);
		t2ChooseCarIntent = new Intent(this, T2ChooseCarActivity.class);
		bargainPriceCarIntent = new Intent(this, SalePriceCarActivity.class);
		aroundIntent = new Intent(this, AroundActivity.class);
		repairUpkeepIntent = new Intent(this, T2ChooseCar4FepairUpkeepActivity.class);
		getOutOfDangerAidIntent = new Intent(this, Web4SignActivity.class);
		askAnswerIntent = new Intent(this, AnswersIndexActivity.class);
		askAnswerIntent.putExtra("type", "1");
		usedCarChooseIntent = new Intent(this, UsedCarChooseActivity.class);
		usedCarAssessIntent = new Intent(this, Web4SignActivity.class);
		activityIntent = new Intent(this, ActivityIndexActivity.class);
		couponIntent = new Intent(this, Web4SignActivity.class);
		rentcarIntent = new Intent(this, RentcarIndexActivity.class);
		searchIntent = new Intent(this, SearchIndexActivity.class);
		loginIntent = new Intent(this, LoginActivity.class);

		executeVolley4initAdv();

		// Fall back to the "guest" push alias if no user alias was set after 10 seconds
		comUtils.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (UserInfo.T2_User_jpushAlias == null || UserInfo.T2_User_jpushAlias.trim().length() == 0)
					JPushInterface.setAlias(getApplicationContext(), "guest", null);
			}
		}, 10 * 1000);

	}

	private View chatServiceLayout;

	/**
	 * One listener serves every wired view; it switches on the clicked view's id, and an id with
	 * no case does nothing.
	 */
	private View.OnClickListener imageOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chatServiceLayout:
				comUtils.contactYuncarServicer();
				break;
			case R.id.btnT1:
				// With nothing selected yet in T2DataContainer.selectedMaps, both screens start:
				// the price query first, then the car chooser on top of it, so the chooser shows
				// and Back returns to the price query. With a selection, only the price query
				// opens.
				if (T2DataContainer.selectedMaps.keySet().size() > 0) {
					CommonUtils.putExtra(basePriceQueryCarIntent, "type", "1");
					startActivity(basePriceQueryCarIntent);
				} else {
					CommonUtils.putExtra(basePriceQueryCarIntent, "type", "1");
					startActivity(basePriceQueryCarIntent);
					startActivity(t2ChooseCarIntent);
				}
				break;
			case R.id.btnT2:
				// Unlike chatServiceLayout, this path contacts service only when
				// CommonUtils.isLoginSuccess returns true.
				if (CommonUtils.isLoginSuccess(IndexActivity.this)) {
					comUtils.contactYuncarServicer();
				}
				break;
			case R.id.btnT3:
				CommonUtils.putExtra(repairUpkeepIntent, "type", "2");
				startActivity(repairUpkeepIntent);
				break;
			case R.id.btnT4:
				comUtils.openWebBridgeCommon("\u7279\u60e0\u8f66\u5217\u8868\u9875", null);
				break;
			case R.id.btnB1:
				// 天天乐app
				comUtils.openWebBridgeCommon("\u5929\u5929\u4e50APP\u7248", null);
				break;
			case R.id.btnB2:
				// 二手车评估
				comUtils.openWebBridgeCommon("\u4e8c\u624b\u8f66\u8bc4\u4f30", null);
				break;
			case R.id.btnB3:
				// 出险助手
				comUtils.openWebBridgeCommon("\u51fa\u9669\u52a9\u624b", null);
				break;
			case R.id.around:
				startActivity(aroundIntent);
				break;
			case R.id.activity_bt:
				// The same Web4SignActivity intent is reused, so "site" is overwritten on each
				// click and "noTitleBar" stays set from then on.
				couponIntent.putExtra("site", Config.ip + "?app_act=mobile/test_zero_wait");
				couponIntent.putExtra("noTitleBar", "1");
				startActivity(couponIntent);
				break;
			case R.id.rentcar_bt:
				Log.d("rentcar_bt", "rentcar_bt");
				startActivity(rentcarIntent);
				break;
			case R.id.getOutOfDangerAid:
				Log.d("getOutOfDangerAid", "getOutOfDangerAid");
				// site is rewritten on every click, so this reused Intent always carries this
				// page; type is a fixed marker string sent along with it.
				getOutOfDangerAidIntent.putExtra("site", Config.ip + "?app_act=cxzs/do_index");
				getOutOfDangerAidIntent.putExtra("type", "getOutOfDangerAidIntent");
				startActivity(getOutOfDangerAidIntent);
				break;
			case R.id.usedCarChoose:
				// 二手车选车
				startActivity(usedCarChooseIntent);
				break;
			case R.id.usedCarAssess:
				// 二手车估值
				usedCarAssessIntent.putExtra("site", Config.ip + "?app_act=usedCar/pg");
				startActivity(usedCarAssessIntent);
				break;
			case R.id.search:
				startActivity(searchIntent);
				break;
			case R.id.title_tv:
				startActivity(loginIntent);
				break;
			}
		}
	};

	private void executeVolley4initAdv() {
		// The listener runs when the request named app-user-home returns; the response is parsed
		// as a JSON array of ad objects.
		T2DataContainer.executeAdvertisement(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// The placeholder image is hidden before parsing, so it stays hidden however
					// parsing ends; any exception is only printed.
					IndexActivity.this.findViewById(R.id.advDefaultImg).setVisibility(View.GONE);
					JSONArray jsonArray = new JSONArray(response);

					images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
					// The three lists are cleared together and appended together, so index i in
					// each refers to the same ad; for a two-element array each list ends with two
					// entries, with the first ad's image, link and name at index 0.
					images_ga.getImageUrls().clear();
					images_ga.getImageLinkUrls().clear();
					images_ga.getAdNameList().clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// optString does not throw on a missing key, so an ad lacking a field
						// still adds one entry to each list and keeps them aligned.
						String imageUrl = jsonObject.optString("imageUrl"); // 图片路径
						String url = jsonObject.optString("url"); // 点击跳转Url
						String name = jsonObject.optString("name");
						images_ga.getImageUrls().add(imageUrl);
						images_ga.getImageLinkUrls().add(url);
						images_ga.getAdNameList().add(name);
					}
					// The gallery is configured only after the lists are filled, and init runs
					// last, once the lists, listener and item layout are in place.
					images_ga.setCommonUtils(comUtils);
					images_ga.setOnItemClickListener(images_ga.images_gaOnItemClickListener);
					images_ga.setItemLayout(R.layout.item_image_adapter4index);
					images_ga.init(IndexActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "app-user-home");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here pairs with MobclickAgent.onPause in onPause to bound the
		// analytics session for this screen.
		MobclickAgent.onResume(this);
		// voiceClose here and voiceOpen in onPause are paired: voice stays closed while this
		// screen is in front and is reopened when it leaves.
		comUtils.voiceClose();
		// Still null if no advertisement response has arrived yet.
		if (images_ga != null)
			images_ga.images_ga_onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		comUtils.voiceOpen();
		if (images_ga != null)
			images_ga.images_ga_onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not finish this screen; the hosting parent activity's task is moved to the
			// background and true is returned to consume the key, while other keys get the default
			// handling.
			getParent().moveTaskToBack(true);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
