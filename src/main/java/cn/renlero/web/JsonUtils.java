/*
 * Wraps a payload in a JSON envelope of the form {"responseData": payload, "responseCode": code}
 * and returns it as a string for the web page. String payloads that start with '[' or '{' are
 * parsed first, so they nest as JSON instead of as a quoted string. The two fixed helpers build a
 * small object and wrap it with code 200 or 400.
 */
package cn.renlero.web;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 返回操作成功的json
	 */
	public static String getJsonStr4ResponseSuccess(){	
		String json = null;
		try{								
			JSONObject object = new JSONObject();
			object.put("success", "1");
			object.put("url", "操作成功");
			json = JsonUtils.getJsonStr4Response(object, 200);			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Stays null if building the object throws, because the catch only prints the trace.
		return json; 
	}
	
	/**
	 * 返回操作失败的json
	 */
	public static String getJsonStr4ResponseFailure(){	
		String json = null;
		try{								
			JSONObject object = new JSONObject();
			object.put("success", "1");
			object.put("url", "操作失败");
			json = JsonUtils.getJsonStr4Response(object, 400);			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return json; 
	}
	
	
	
	
	public static String getJsonStr4Response(Object obj){
		return getJsonStr4Response(obj, 200);
	}
	
	public static String getJsonStr4Response(Object obj,int responseCode){
		
		String json = "";		
		try { //处理String类的obj
			if (obj instanceof String) {
				Log.d("---dd", obj.toString());
				// An empty string makes charAt(0) throw; the catch below then leaves obj as the
				// raw string, which is wrapped as-is.
				if (((String) obj).charAt(0) == '[') {//JSONArray
					obj = new JSONArray(obj.toString());
				} else if (((String) obj).charAt(0) == '{') {//JSONOject
					obj = new JSONObject(obj.toString());
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{								
			JSONObject object = new JSONObject();
			object.put("responseData", obj);			
			object.put("responseCode", responseCode);
				
			json = object.toString();
			// Strips every backslash from the serialized text, including any that sit inside
			// string values.
			json = json.replaceAll("\\\\", "");// 去掉由于序列化产生的"\"			
			Log.d("------Gson------", json);	
		}catch(Exception e){
			e.printStackTrace();
		}
					
		return json; 
		
	}
	
}
