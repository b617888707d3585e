/*
 * Lets the user pick a city in two steps and returns its details to the caller. onCreate wires two
 * lists to their adapters and posts one request. The result handler fills provinceDataMap
 * (province, then city name, then city fields) and lists the provinces on the left. Tapping a
 * province rebuilds the right list from that map, and tapping a city packs its fields into a
 * RESULT_OK Intent and finishes. The backing ArrayLists are shared with the adapters, so they are
 * changed in place and each change is followed by notifyDataSetChanged.
 */
package cn.renlero.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.myInfo.utils.CityListView1Adapter;
import cn.renlero.myInfo.utils.CityListView2Adapter;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 选择城市
 * */
public class CityListActivity  extends InstrumentedActivity { 

	private final String tag = getClass().getSimpleName();
	private CommonUtils comUtils = null;
    private ImageView back;
    private TextView title;
	private View viewCity;
	private ListView cityListView1;
	private ListView cityListView2;
	public CityListView1Adapter simpleAdapter1;
	public CityListView2Adapter simpleAdapter2;
	public String	cityIdSelected;
    public String	citySelected;
	/**
	 * Both lists go to the adapters by reference in onCreate, so they must be mutated in place and
	 * never reassigned, or the adapters keep showing the old list.
	 */
	public List<Map<String, String>> cityList1 = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> cityList2 = new ArrayList<Map<String, String>>();
	public int provincePosition=-1;
	public int cityPosition=-1;
	
    private String URL = "method=getweizhangcity";
	
    // 省名 -> (城市名 -> 城市属性)
    private Map<String,Map<String,Map<String,String>>> provinceDataMap = new HashMap<String,Map<String,Map<String,String>>>(); 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_citylist); 
        comUtils = new CommonUtils(this, null);
        
        back = (ImageView) findViewById(R.id.back_iv);
        title = (TextView) findViewById(R.id.title_tv);
        back.setVisibility(View.VISIBLE);
        title.setText("城市选择");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        
        viewCity = findViewById(R.id.viewCity);
        cityListView1 = (ListView) findViewById(R.id.cityListView1);
        simpleAdapter1 = new CityListView1Adapter(this, cityList1);
		cityListView1.setAdapter(simpleAdapter1);
		cityListView1.setDivider(null);
		cityListView1.setOnItemClickListener(cityListView1OnItemClickListener);
		
		cityListView2 = (ListView) findViewById(R.id.cityListView2);
        simpleAdapter2 = new CityListView2Adapter(this, cityList2);
        cityListView2.setAdapter(simpleAdapter2);
        cityListView2.setDivider(null);
        cityListView2.setOnItemClickListener(cityListView2OnItemClickListener);
        
        Properties pdata = new Properties();
        // Sends an empty parameter set, with the method name carried in URL. The reply lands in
        // jsonResultHandler, which is the only place provinceDataMap and cityList1 are filled.
        HttpClientUtils.post(URL, pdata, comUtils, true, jsonResultHandler);
    }
	private HttpClientUtils.JsonResultHandler jsonResultHandler = new HttpClientUtils.JsonResultHandler() {
        @Override
        public void success(JSONObject jsonObj, int responseCode,
        		String responseComment, int addPoint) {
            try {
            	// Expected shape: data is an array of objects, each with a province and a list of
            	// cities carrying city_code, city_name, engine, engineno, class and classno. If
            	// data is missing, both lists stay empty.
            	JSONArray jsonArrData = jsonObj.optJSONArray("data");	// city 列表
                if(jsonArrData!=null)
                {	
                	for(int i=0;i<jsonArrData.length();i++){
            			JSONObject jsonObjtmp = jsonArrData.getJSONObject(i);
                    String province = jsonObjtmp.optString("province");
	                JSONArray jsonArrCity = jsonObjtmp.optJSONArray("list");
	                // A province whose list is missing still gets an empty city map, so it shows
	                // on the left with no cities behind it.
	                Map<String,Map<String,String>> cityMap = new HashMap<String,Map<String,String>>();
	                if(jsonArrCity!=null)
	                { 
	                	for(int j=0;j<jsonArrCity.length();j++){
	                		JSONObject jsonObjCitytmp = jsonArrCity.getJSONObject(j);
		                    String city_code = jsonObjCitytmp.optString("city_code");
		                    String city_name = jsonObjCitytmp.optString("city_name");
		                    String engine = jsonObjCitytmp.optString("engine");
		                    String engineno = jsonObjCitytmp.optString("engineno");
		                    String class1 = jsonObjCitytmp.optString("class");
		                    String classno = jsonObjCitytmp.optString("classno");

		                    Map<String, String> cityPropMap = new HashMap<String, String>();							
							cityPropMap.put("city_code", city_code);
							cityPropMap.put("city_name", city_name);
							cityPropMap.put("engine", engine);
							cityPropMap.put("engineno", engineno);
							cityPropMap.put("class", class1);
							cityPropMap.put("classno", classno);
							// Cities are keyed by name, so a second city with the same name in one
							// province replaces the first.
							cityMap.put(city_name, cityPropMap);
	                	}
	                }

					// A repeated province name replaces its earlier city map instead of merging
					// the two.
					provinceDataMap.put(province, cityMap);
            		}
            	}
                
                // The left list follows HashMap iteration order, not the order the server sent.
                Iterator it = provinceDataMap.keySet().iterator();
            	while(it.hasNext())
            	{
            		String province = (String) it.next();
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", province);
					
					cityList1.add(map);
            	}
            	simpleAdapter1.notifyDataSetChanged(); 
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }

    };
    
    private AdapterView.OnItemClickListener cityListView1OnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Cleared first so the right list shows only the cities of the province just tapped.
			cityList2.clear();
			
			simpleAdapter1.setSelectPostion(position);
			simpleAdapter1.notifyDataSetChanged();
			
			// The row's name is the key back into provinceDataMap, so it must stay the exact
			// province string the result handler stored.
			String provinceName = cityList1.get(position).get("name").toString();
			
			Map<String, Map<String, String>> cityMap = provinceDataMap.get(provinceName);
            Iterator it = cityMap.keySet().iterator();
            
        	while(it.hasNext())
        	{
        		String cityName=(String) it.next();
        		
				Map<String, String> map = new HashMap<String, String>();
				// "name" is the label the adapter shows. The other fields copy the city's
				// properties so the city tap can build its result from the row alone.
				map.put("name", cityName);
				
				Map<String, String> cityPropMap = cityMap.get(cityName);
				map.put("city_code", cityPropMap.get("city_code"));
				map.put("city_name", cityPropMap.get("city_name"));
				map.put("engine", cityPropMap.get("engine"));
				map.put("engineno", cityPropMap.get("engineno"));
				map.put("class", cityPropMap.get("class"));
				map.put("classno", cityPropMap.get("classno"));
				cityList2.add(map);
        	}
        	simpleAdapter2.notifyDataSetChanged();
		}
	};
	
	private AdapterView.OnItemClickListener cityListView2OnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			simpleAdapter2.setSelectPostion(position);
			simpleAdapter2.notifyDataSetChanged();
			
			citySelected = cityList2.get(position).get("name");
			
			Intent intent = new Intent(); 
			// Each city field returns as a String extra under the same key it had in the server
			// data. setResult comes before finish so the caller receives these extras.
			intent.putExtra("city_name", cityList2.get(position).get("city_name"));
			intent.putExtra("city_code", cityList2.get(position).get("city_code"));
			intent.putExtra("engine", cityList2.get(position).get("engine"));
			intent.putExtra("engineno", cityList2.get(position).get("engineno"));
			intent.putExtra("class", cityList2.get(position).get("class"));
			intent.putExtra("classno", cityList2.get(position).get("classno"));
			setResult(RESULT_OK, intent); 			//返回结果
			finish();   
		}
	};
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
