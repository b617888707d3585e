/*
 * Holds app-wide mutable state in static fields, such as screen dimensions, login flags and the
 * current user's identity, along with display constants.
 */
package cn.renlero.utils;

import java.util.HashMap;
import java.util.Map;

/*
 * 主要作用：数据缓存
*/

public class DataContainer {
    public static boolean isTestMode = true; // 本地测试模式

    /**
     * ARGB values with full alpha 0xff.
     */
    public static final int Color_black = 0xff222222;
    public static final int Color_blue = 0xff387d98;

    public static final int PageSize = 20; // 分页的每页一页数量

    /**
     * These stay 0 until other code assigns the screen size.
     */
    public static int disWidth = 0;
    public static int disHeight = 0;
    public static int disHeightVisible = 0; // 可用的显示高度
    public static int disWidthMinus = 400;
    public static int disHeightMinus = 400;
    
    public static String UserID = "";
    public static String UserName = "";  //      用户
    public static String Name = "";   //        姓名

    public static boolean isLogining = false; // 是否登录接中
    public static boolean isLoginSuccess = false; //  是否登录成功
    public static boolean isRefreshedFirst = false; //  首次刷新
    
	public static boolean receiveNotice = true; // 是否接收通知
    
    public static String devId = "";    //    手机上的设备ID
    
    /**
     * An instance field, unlike the others, so each DataContainer object has its own map of
     * selections.
     */
    public final Map<String, Map<String, String>> selectedMaps = new HashMap<String, Map<String, String>>();       //      已选中的项目

}
