/*
 * Handles the profile response for MyInfoActivity. It parses the JSON, copies each field into the
 * activity, shows the name, phone, avatar, dealer, group and alipay values in its views, and then
 * copies the same values into the static UserInfo fields. The waiting dialog is closed whether or
 * not parsing succeeds.
 */
package cn.renlero.myInfo.utils;

import cn.renlero.myInfo.MyInfoActivity;
import cn.renlero.utils.CommonUtils;

import com.android.volley.Response;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;

import org.json.JSONObject;

/**
 * 获取user的个人信息
 * 
 */
public class MyInfoUtils {
	private CommonUtils comUtils;
	private MyInfoActivity activity;

	public MyInfoUtils(CommonUtils comUtils,MyInfoActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}

	// Response.Listener<String> 它接收一个String参数,我们只需要在onResponse()方法当中对这个参数进行处理就可以了
	public Response.Listener<String> jsonHandlerByVolley = new Response.Listener<String>() {
		public void onResponse(String response) {
			try {
				// optString returns an empty string for a missing key, so absent profile fields
				// become "" rather than null.
				JSONObject jsonObject = new JSONObject(response);

				activity.id = jsonObject.optString("id");
				activity.username = jsonObject.optString("username");
				activity.phone = jsonObject.optString("phone");
				activity.avatarUrl = jsonObject.optString("avatarUrl");
				activity.jpushAlias = jsonObject.optString("jpushAlias");
				activity.displayName = jsonObject.optString("displayName");
				activity.credit = jsonObject.optString("credit");
				activity.alipay = jsonObject.optString("alipay");
				activity.groupName = jsonObject.optString("groupName");

				// A response without "dealer" leaves the dealer fields empty; the views and
				// UserInfo fields below are still updated.
				JSONObject dealer = CommonUtils.optJSONObject(jsonObject, "dealer");
				activity.dealerId = dealer.optString("id");
				activity.dealerName = dealer.optString("name");
				activity.dealerType = dealer.optString("type");
				activity.dealerTypename = dealer.optString("typeName");
				// output to view
				activity.nickname_tv.setText(activity.displayName);
				activity.phone_no_tv.setText(activity.phone);

				// UserInfo.logo is updated before the avatar loads, and the image is loaded from
				// that shared value.
				UserInfo.logo = activity.avatarUrl;
				VolleyUtils1.loadImgUseDefaultImg(UserInfo.logo, activity.headPhotoV);

				activity.dealerNameV.setText(activity.dealerName);
				activity.groupNameV.setText(activity.groupName);
				activity.alipayV.setText(activity.alipay);

				/** 更新下面几个UserInfo变量 begin */
				UserInfo.T2_Emp_phone = activity.phone;
				UserInfo.T2_Emp_username = activity.username;
				UserInfo.T2_Emp_avatarUrl = activity.avatarUrl;
				UserInfo.T2_Emp_jpushAlias = activity.jpushAlias;
				UserInfo.T2_Emp_displayName = activity.displayName;
				UserInfo.T2_Emp_credit = activity.credit;
				UserInfo.T2_Emp_alipay = activity.alipay;
				UserInfo.T2_Emp_groupName = activity.groupName;

				UserInfo.T2_Emp_Dealer_id = activity.dealerId;
				UserInfo.T2_Emp_Dealer_name = activity.dealerName;
				UserInfo.T2_Emp_Dealer_type = activity.dealerType;
				UserInfo.T2_Emp_Dealer_typeName = activity.dealerTypename;
				/** 更新下面几个UserInfo变量 end */

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing the dialog in finally means a malformed response still dismisses it.
				comUtils.waitingDialogClose();
			}
		}
	};

}
