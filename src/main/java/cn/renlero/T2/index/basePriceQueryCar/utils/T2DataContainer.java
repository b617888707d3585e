/*
 * Holds static state shared across the base-price car query screens and starts the advertisement
 * request. Its maps and cached response strings last for the whole process and are read and
 * written directly by other classes.
 */
package cn.renlero.T2.index.basePriceQueryCar.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class T2DataContainer {
	public static final Map<String,Map<String,String>> selectedMaps = new HashMap<String,Map<String,String>>();
	public static String advertisementResponse;//存放广告
	public static String regionResponse;//存放地区
	/**
	 * Keys are car id, then "regionCurrent##regionNameCurrent", giving a list of dealer ids.
	 */
	public static Map<String,Map<String,List<String>>> dealersByCarSelected = new HashMap<String,Map<String,List<String>>>();//以车为关键字决定有没有选地区，以地区为关键字决定有没有选经销商
	public static Map<String,Map<String,List<String>>> dealersByCXSelected = new HashMap<String,Map<String,List<String>>>();//以车为关键字决定有没有选地区，以地区为关键字决定有没有选经销商
	
	/**
	 * 获取广告
	 * @param advertisementListener
	 * @param key
	 */
	public static void executeAdvertisement(Response.Listener advertisementListener,String key) {
		// The key is appended to "open/ad?name=" as given; the response string goes to
		// advertisementListener.
		Request<String> stringRequestByGet1 = new StringRequest(Request.Method.GET,
				VolleyUtils1.getAbsoluteUrl("open/ad?name="+key),
				advertisementListener, new VolleyUtils1(null,null).errorListener);
		VolleyUtils1.getInstance().add(stringRequestByGet1);
	}
}
