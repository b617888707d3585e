/*
 * Fills a T2MyCarDetailActivity from the car-detail JSON that a Volley request returns. The one
 * public listener reads the response and copies the city, car series, license plate and uploaded
 * photo keys onto the activity's fields and views. It then uses paperStatus to set the status line
 * and to lock or unlock the editing controls. The activity's view fields must already exist when
 * the response arrives. The CommonUtils waiting dialog is closed after every response, whether or
 * not parsing succeeded.
 */
package cn.renlero.T2.myinfo.utils;

import android.graphics.Color;
import android.view.View;

import cn.renlero.T2.myinfo.T2MyCarDetailActivity;
import cn.renlero.utils.CommonUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2MyCarDetailUtils {
	private CommonUtils comUtils;
	private T2MyCarDetailActivity activity;

	/**
	 * Keeps the helper and the activity so the listener can write into that activity when the
	 * response arrives later, so the activity passed in must be the one on screen.
	 */
	public T2MyCarDetailUtils(CommonUtils comUtils, T2MyCarDetailActivity act) {
		this.comUtils = comUtils;
		this.activity = act;
	}

	/**
	 * Volley请求成功处理
	 */
	public Response.Listener<String> jsonHandlerBrandByVolley = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {

			// Any exception stops the remaining updates at that point, but views already set keep
			// their new values. Examples are a JSON parse error, a missing "brand" or "region"
			// object (optJSONObject gives null, so the next call throws), or a non-numeric id.
			try {
				JSONObject jsonObject = new JSONObject(response);
				String id = jsonObject.optString("id");
				String carLicense = jsonObject.optString("carLicense");
				String paperStatus = jsonObject.optString("paperStatus");
				String carEngine = jsonObject.optString("carEngine");
				String carIdentification = jsonObject.optString("carIdentification");
				String peccancyStatus = jsonObject.optString("peccancyStatus");

				// The brand object is looked up three times. Each id is stored both as a string
				// and, parsed, as an int, because the activity keeps both forms.
				String brandId = jsonObject.optJSONObject("brand").optString("id");
				String brandName = jsonObject.optJSONObject("brand").optString("name");
				String brandImageUrl = jsonObject.optJSONObject("brand").optString("imageUrl");

				String regionId = jsonObject.optJSONObject("region").optString("id");
				String regionName = jsonObject.optJSONObject("region").optString("name");

				String failtext = jsonObject.optString("failtext");

				// 城市
				activity.cityTV.setText(regionName);
				// optString gives "" for a missing id, and parseInt("") throws
				// NumberFormatException, which skips everything below.
				activity.regionId = Integer.parseInt(regionId);
				activity.cityId = regionId;
				activity.cityName = regionName;
				// 车系名称
				activity.cxNameTV.setText(brandName);
				activity.seriesId = Integer.parseInt(brandId);
				activity.cxId = brandId;
				activity.cxName = brandName;
				activity.cxLogo = brandImageUrl;
				// 车系logo
				VolleyUtils1.loadImg(brandImageUrl, activity.cxLogoIV, 0);

				activity.paperStatus = paperStatus;

				JSONArray jsonArrayPaperImage = jsonObject.optJSONArray("paperImage");
				// The number of photos picks the layout. None or a missing array shows the
				// driving-license layout with no image. One photo is the driving license. Two
				// photos are the temporary plate's front and back. More than two leaves both
				// layouts as they were.
				if (jsonArrayPaperImage == null || jsonArrayPaperImage.length() == 0) {
					activity.layoutLinpai.setVisibility(View.GONE);
					activity.layoutXingShiZheng.setVisibility(View.VISIBLE);
				} else if (jsonArrayPaperImage.length() == 1) {
					// 行驶证照片
					String paperImageKey = jsonArrayPaperImage.optJSONObject(0).optString("key");
					String paperImageImageurl = jsonArrayPaperImage.optJSONObject(0).optString("imageurl");

					activity.layoutLinpai.setVisibility(View.GONE);
					activity.layoutXingShiZheng.setVisibility(View.VISIBLE);
					VolleyUtils1.loadImg(paperImageImageurl, activity.xingShiZhengIV, 0);
					activity.paperImage = paperImageKey;
				} else if (jsonArrayPaperImage.length() == 2) {
					// 临牌正反面照片
					String paperImageKey0 = jsonArrayPaperImage.optJSONObject(0).optString("key");
					String paperImageImageurl0 = jsonArrayPaperImage.optJSONObject(0).optString("imageurl");
					String paperImageKey1 = jsonArrayPaperImage.optJSONObject(1).optString("key");
					String paperImageImageurl1 = jsonArrayPaperImage.optJSONObject(1).optString("imageurl");

					activity.layoutLinpai.setVisibility(View.VISIBLE);
					activity.layoutXingShiZheng.setVisibility(View.GONE);
					VolleyUtils1.loadImg(paperImageImageurl0, activity.cardLinpaiFrontIV, 0);
					VolleyUtils1.loadImg(paperImageImageurl1, activity.cardLinpaiBackIV, 0);
					// The two keys are joined with a comma, so keys "a" and "b" are stored as
					// "a,b".
					activity.paperImage = paperImageKey0 + "," + paperImageKey1;

					// Set here because the VALID branch below reads linshiCardSB.isChecked() to
					// decide whether to disable breakRuleSB.
					activity.linshiCardSB.setChecked(true);
				}

				JSONArray jsonArrayIdentityImage = jsonObject.optJSONArray("identityImage");
				// Only zero or one identity photo is handled. With two or more, layoutIdentity and
				// identityImage stay unchanged.
				if (jsonArrayIdentityImage == null || jsonArrayIdentityImage.length() == 0) {
					activity.layoutIdentity.setVisibility(View.GONE);
				} else if (jsonArrayIdentityImage.length() == 1) {
					// 身份证照片
					activity.layoutIdentity.setVisibility(View.VISIBLE);
					String identityImageKey = jsonArrayIdentityImage.optJSONObject(0).optString("key");
					String identityImageImageurl = jsonArrayIdentityImage.optJSONObject(0).optString("imageurl");

					activity.identityImage = identityImageKey;
					VolleyUtils1.loadImg(identityImageImageurl, activity.identityIV, 0);
				}

				// 未认证
				if (paperStatus.equals("NONE")) {
					if (failtext != null && failtext.length() > 0) {
						activity.statusTV.setText("未认证:" + failtext);
					} else {
						activity.statusTV.setText("未认证");
					}
					activity.statusTV.setBackgroundColor(Color.parseColor("#FFFECE"));
					activity.statusTV.setTextColor(Color.parseColor("#BBBBBB"));

					// In the NONE, REFUSE and VALID states, the right-hand button starts the
					// activity's edit request.
					activity.right_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.executeVolley4Edit();
						}
					});
				}
				// 认证中
				if (paperStatus.equals("UPLOAD")) {
					if (failtext != null && failtext.length() > 0) {
						activity.statusTV.setText("认证中:" + failtext);
					} else {
						activity.statusTV.setText("认证中");
					}
					activity.statusTV.setBackgroundColor(Color.parseColor("#CD2632"));
					activity.statusTV.setTextColor(Color.parseColor("#FFFFFF"));
					activity.linshiCardSB.setEnabled(false);
					// 车牌号码
					activity.car_no.setEnabled(false);
					activity.car_no_beforeV.setEnabled(false);
					// 车系
					activity.carXiLayout.setClickable(false);
					// 城市
					activity.cityLayout.setClickable(false);

					activity.right_tv.setVisibility(View.GONE);
					activity.cardLinpaiFrontIV.setClickable(false);
					activity.cardLinpaiBackIV.setClickable(false);
					activity.xingShiZhengIV.setClickable(false);
					activity.identityIV.setClickable(false);
					activity.cardLinpaiFrontTV.setText("");
					activity.cardLinpaiBackTV.setText("");
					activity.xingShiZhengTV.setText("");
					activity.identityTV.setText("");
					activity.cardLinpaiTitleTV.setText("您上传的临牌照片");
					activity.xingShiZhengTitleTV.setText("您上传的行驶证正面图片");
					activity.identityTitleTV.setText("您上传的身份证正面图片");
				}
				// 认证失败
				if (paperStatus.equals("REFUSE")) {
					if (failtext != null && failtext.length() > 0) {
						activity.statusTV.setText("认证失败:" + failtext);
					} else {
						activity.statusTV.setText("认证失败");
					}
					activity.statusTV.setBackgroundColor(Color.parseColor("#CD2632"));
					activity.statusTV.setTextColor(Color.parseColor("#FFFFFF"));

					activity.right_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.executeVolley4Edit();
						}
					});
				}
				// 认证成功
				if (paperStatus.equals("VALID")) {
					activity.layoutBreakRuleRemind.setVisibility(View.VISIBLE);
					activity.breakRuleSB.setEnabled(true);
					if (failtext != null && failtext.length() > 0) {
						activity.statusTV.setText("认证成功:" + failtext);
					} else {
						activity.statusTV.setText("认证成功");
					}
					activity.statusTV.setBackgroundColor(Color.parseColor("#CD2632"));
					activity.statusTV.setTextColor(Color.parseColor("#FFFFFF"));

					activity.carEngineNoIV.setText(carEngine);
					activity.carFrameNoIV.setText(carIdentification);

					activity.layoutLinpai.setVisibility(View.GONE);
					activity.layoutXingShiZheng.setVisibility(View.GONE);
					activity.layoutIdentity.setVisibility(View.GONE);
					activity.layoutBreakRuleRemind.setVisibility(View.VISIBLE);
					activity.layoutEngine.setVisibility(View.VISIBLE);

					// Removing the watcher before car_no.setText below means the plate written
					// from the response does not reach textWatcher.
					activity.car_no.removeTextChangedListener(activity.textWatcher);

					// A car registered with a temporary plate (two photos above) cannot turn on
					// the violation reminder.
					if (activity.linshiCardSB.isChecked()) {
						activity.layoutBreakRuleRemind.setVisibility(View.VISIBLE);
						activity.breakRuleSB.setEnabled(false);
					}
					activity.linshiCardSB.setEnabled(false);
					// 车牌号码
					activity.car_no.setEnabled(false);
					activity.car_no_beforeV.setEnabled(false);
					// 车系
					activity.carXiLayout.setClickable(false);

					activity.right_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.executeVolley4Edit();
						}
					});
				}

				// The first character of the plate goes into the prefix view and the rest into
				// car_no, so "X12345" becomes "X" and "12345". An empty carLicense throws
				// StringIndexOutOfBoundsException, which skips the rest.
				activity.car_no_beforeV.setText(carLicense.substring(0, 1));
				activity.car_no.setText(carLicense.substring(1));
				activity.carLicense = carLicense;

				// isShown() is false when layoutIdentity or any of its parents is not visible. The
				// step numbering in the titles is then stripped, so "1,abc" becomes "abc".
				if (!activity.layoutIdentity.isShown()) {
					activity.cardLinpaiTitleTV.setText(activity.cardLinpaiTitleTV.getText().toString().replace("1,", ""));
					activity.xingShiZhengTitleTV.setText(activity.xingShiZhengTitleTV.getText().toString().replace("1,", ""));
					activity.identityTitleTV.setText(activity.identityTitleTV.getText().toString().replace("2,", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on both success and failure, so the waiting dialog never stays open after a
				// response.
				comUtils.waitingDialogClose();
			}
		}
	};
}
