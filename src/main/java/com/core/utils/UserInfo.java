/*
 * Keeps the signed-in user's session as static strings that any code can read or assign directly,
 * without making an instance. The data covers profile, dealer, T2 employee and user, order,
 * vehicle, nearby-search and advert values. clearAll returns most fields to their starting values.
 * toString1 builds a short text summary of the dealer-related fields.
 */
package com.core.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfo {
	/**
	 * Every field starts as an empty string rather than null, so callers can concatenate them or
	 * call equals on them safely until someone assigns null.
	 */
	public static String uid = "";
	// 经销商ID
	public static String dealer = "";
	//经销商名称
	public static String dname = "";
	//简介
	public static String Department = "";
	//积分
	public static String integraltotal  = "";
	//头像
	public static String logo  = "";
	//电话
	public static String tel  = "";
	//待支付订单数
	public static String ordernum1  = "";
	//待接单订单数
	public static String ordernum2  = "";
	//提现宝账号
	public static String alipay  = "";
	//经销商id
	public static String jxs_id = "";
	//登录唯一标示
	public static String T2_token ="";
	//用户ID
	public static String T2_Emp_id ="";
	//手机
	public static String T2_Emp_phone ="";
	//昵称
	public static String T2_Emp_username ="";
	//头像
	public static String T2_Emp_avatarUrl ="";
	//别名
	public static String T2_Emp_jpushAlias ="";
	//显示名称
	public static String T2_Emp_displayName ="";
	//积分
	public static String T2_Emp_credit ="";
	//提现宝
	public static String T2_Emp_alipay ="";
	//成员组
	public static String T2_Emp_groupName ="";
	//所属经销商ID
	public static String T2_Emp_Dealer_id ="";
	//所属经销商名称
	public static String T2_Emp_Dealer_name ="";
	//类型Code
	public static String T2_Emp_Dealer_type ="";
	//类型
	public static String T2_Emp_Dealer_typeName ="";
	//用户ID
	public static String T2_User_id ="";
	//手机
	public static String T2_User_phone ="";
	//别名
	public static String T2_User_jpushAlias ="";
	//显示名称
	public static String T2_User_displayName ="";
	//头像
	public static String T2_User_avatarUrl ="";
	//真实姓名
	public static String T2_User_realName ="";
	//生日
	public static String T2_User_birthday ="";
	//性别
	public static String T2_User_gender ="";

	//nickname
	public static String nickname = "";
	//签名
	public static String signin = "";
	//三包
	public static String sb = "";
	// 姓名
	public static String name = "";
	// 性别
	public static String sex = "";
	//省
	public static String province = "";
	//市
	public static String city = "";
	//地区
	public static String area = "";
	//地址
	public static String address = "";
	//生日
	public static String birthday = "";
	// 邮箱
	public static String email = "";
	// 车牌号
	public static String carno = "";
	// 车发动机号码
	public static String engine_no = "";
	// 车辆识别号码
	public static String car_identification = "";
	public static String num1 = "";
	public static String num2 = "";
	// 公告
	public static String notice = "";
	//附近查询的车系
	public static String chexi  = "";
	//附近查询的车系名称
	public static String chexiname = "";
	//附近查询的城市编号
	public static String citybh = "";
	//送保
	public static String songbao = "";
	
	//汽车身份
	public static String CityList_id = "";
	/**
	 * The CityList_ group, starting with CityList_id, is created and reset as one block; clearAll
	 * sets all thirteen back to empty.
	 */
	public static String CityList_province_code = "";
	public static String CityList_province = "";
	public static String CityList_city_code = "";
	public static String CityList_city_name = "";
	public static String CityList_engine = "";
	public static String CityList_engineno = "";
	public static String CityList_class = "";
	public static String CityList_classa = "";
	public static String CityList_classno = "";
	public static String CityList_regist = "";
	public static String CityList_registno = "";
	public static String CityList_abbr = "";
	//判断是否发布过问答 0无1有
	public static String isHongDianQA = "0";
	//判断应不应该显示红点
	public static String isHongDianPiao = "0";
	//广告
	public static Map<String, List<Map<String,String>>> advListMap = new HashMap<String, List<Map<String, String>>>();

	/**
	 * 删除
	 */
	public static void clearAll() {
		// Only the fields listed here are reset. dealer, dname, Department, integraltotal,
		// ordernum1, ordernum2, alipay, jxs_id, nickname and advListMap keep their values, so a
		// caller that needs those cleared must clear them itself.
		uid = "";
		tel = "";
		signin = "";// 签名
		sb = "";// 三包
		logo = "";
		name = "";
		sex = "";
		province = "";
		city = "";
		area = "";
		address = "";
		birthday = "";
		email = "";
		carno = "";
		engine_no = "";
		car_identification = "";
		num1 = "";
		num2 = "";
		notice = "";
		chexi  = "";
		chexiname = "";
		citybh = "";
		songbao = "";
		CityList_id = "";
		CityList_province_code = "";
		CityList_province = "";
		CityList_city_code = "";
		CityList_city_name = "";
		CityList_engine = "";
		CityList_engineno = "";
		CityList_class = "";
		CityList_classa = "";
		CityList_classno = "";
		CityList_regist = "";
		CityList_registno = "";
		CityList_abbr = "";
		// These two flags go back to "0", not to empty, so they match their initial values, where
		// 0 means no question posted and no red dot shown.
		isHongDianQA = "0";
		isHongDianPiao = "0";
		T2_token = "";
		T2_User_id = "";
		T2_User_phone = "";
		T2_User_jpushAlias = "";
		T2_User_displayName = "";
		T2_User_avatarUrl = "";
		T2_User_realName = "";
		T2_User_birthday = "";
		T2_User_gender = "";
		T2_token = "";
		T2_Emp_id = "";
		T2_Emp_phone = "";
		T2_Emp_username = "";
		T2_Emp_avatarUrl = "";
		T2_Emp_jpushAlias = "";
		T2_Emp_displayName = "";
		T2_Emp_credit = "";
		T2_Emp_alipay = "";
		T2_Emp_groupName = "";
		T2_Emp_Dealer_id = "";
		T2_Emp_Dealer_name = "";
		T2_Emp_Dealer_type = "";
		T2_Emp_Dealer_typeName = "";
	}

	/**
	 * Each entry is written as name:value followed by a comma, so the result always ends with a
	 * comma. For example, if uid is "5" and every other field is empty, the result starts
	 * "uid:5,dealer:,dname:,".
	 */
	public static String toString1() {
		// This local sb hides the static field sb inside this method, so every sb call here goes
		// to the builder.
		StringBuilder sb = new StringBuilder();
		sb.append("uid:").append(uid).append(",");
		sb.append("dealer:").append(dealer).append(",");
		sb.append("dname:").append(dname).append(",");
		sb.append("Department:").append(Department).append(",");
		sb.append("integraltotal:").append(integraltotal).append(",");
		sb.append("logo:").append(logo).append(",");
		sb.append("tel:").append(tel).append(",");
		sb.append("logo:").append(logo).append(",");
		sb.append("ordernum1:").append(ordernum1).append(",");
		sb.append("ordernum2:").append(ordernum2).append(",");
		sb.append("jxs_id:").append(jxs_id).append(",");
		return sb.toString();
	}

}
