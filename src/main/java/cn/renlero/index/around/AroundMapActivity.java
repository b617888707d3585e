/*
 * Displays a map with one marker per location taken from a static list, chosen by the "type" extra
 * naming the screen whose dataMapList4Map it reads. The type and titleIn extras are read in
 * onCreate and again in onNewIntent. onResume clears the map and rebuilds the markers, so a reused
 * instance redraws from the current list. Marker taps toggle a custom info window whose gps label
 * hands the coordinates to any app that handles geo URIs. Back keeps the activity alive by moving
 * its task behind others.
 */
package cn.renlero.index.around;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.dealer.T2DealerDetailsActivity;
import cn.renlero.T2.index.repairUpkeep.T2RepairUpkeepTimingActivity;
import cn.renlero.index.repairUpkeep.RepairUpkeepTimingActivity;
import cn.renlero.myInfo.ViolationQueryActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.web.Web4SignActivity;
import cn.renlero.web.WebActivity_7DaysLe;
import cn.renlero.web.WebBridgeActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AroundMapActivity extends Activity implements AMap.OnMarkerClickListener,			 // 点击
		AMap.OnInfoWindowClickListener, 														// 点击浮窗
		AMap.OnMarkerDragListener, // 拖拽
		AMap.OnMapLoadedListener, // 地图加载
		View.OnClickListener, AMap.InfoWindowAdapter {

	/**
	 * Static, so other classes can see it; true between onResume and onPause.
	 */
	public static boolean isForeground = false;
	private CommonUtils commonUtils;
	private ImageView back;
	private TextView title;
	private AMap aMap;
	private MapView mapView;

	/**
	 * Replaced by a fresh list on every addMarkersToMap call.
	 */
	private ArrayList<MarkerOptions> markerOptionlst;
	private List<Marker> markerlst;
	private MarkerOptions markerOption;
	private UiSettings uiSettings;
	/**
	 * type picks both the page title and the source list; titleIn, when non-empty, overrides that
	 * title.
	 */
	private String type = "";// 来自哪个activity
	private String titleIn;// 传入的title

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("onNewIntent", "onNewIntent");
		super.onNewIntent(intent);
		// The fields are updated here, but getIntent still returns the first intent, so only these
		// fields carry the new values into onResume.
		type = CommonUtils.getExtra(intent, "type");
		titleIn = CommonUtils.getExtra(intent, "titleIn");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_around_map);

		commonUtils = new CommonUtils(AroundMapActivity.this);

		type = CommonUtils.getExtra(this.getIntent(), "type");
		titleIn = CommonUtils.getExtra(this.getIntent(), "titleIn");

		// 返回
		back = (ImageView) this.findViewById(R.id.back_iv);
		title = (TextView) this.findViewById(R.id.title_tv);
		// 标题
		title.setText("附近");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
		init(); // 初始化地图
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;

		// 不同的页面title
		if (type.equals("AroundActivity")) {
			title.setText("附近");
		} else if (type.equals("AroundDetailActivity")) {
			title.setText("附近");
		} else if (type.equals("WebActivity")) {
			title.setText("地图定位");
		} else if (type.equals("RepairUpkeepTimingActivity")) {
			title.setText("地图定位");
		} else if (type.equals("T2DealerDetailsActivity")) {
			title.setText("地图定位");
		} else if (type.equals("WebBridgeActivity")) {
			title.setText("地图定位");
		} else if (type.equals("ViolationQueryActivity")) {
			title.setText("地图定位");
		}

		if (!titleIn.equals("")) {
			title.setText(titleIn);
		}

		// Clearing before adding stops each resume from stacking a second copy of every marker.
		aMap.clear();
		addMarkersToMap();// 添加地图单个点
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check makes setUpMap run once per instance, so listeners are registered only
		// once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {

		uiSettings = aMap.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setTiltGesturesEnabled(false);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		// Markers added here are cleared and rebuilt by the first onResume that follows.
		aMap.clear();
		addMarkersToMap();// 往地图上添加marker
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves its own state into the same bundle it later gets in onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 往地图上添加marker
	 */
	private void addMarkersToMap() {
		markerOptionlst = new ArrayList<MarkerOptions>();
		try {
			// 获取传递过来的数据
			List<Map<String, String>> dataMapList = null;
			// When type matches no branch the list stays null and an empty marker list is added.
			if (type.equals("AroundActivity")) {
				dataMapList = AroundActivity.dataMapList4Map;
			} else if (type.equals("AroundDetailActivity")) {
				dataMapList = AroundDetailActivity.dataMapList4Map;
			} else if (type.equals("RepairUpkeepTimingActivity")) {
				dataMapList = RepairUpkeepTimingActivity.dataMapList4Map;
			} else if (type.equals("T2RepairUpkeepTimingActivity")) {
				dataMapList = T2RepairUpkeepTimingActivity.dataMapList4Map;
			} else if (type.equals("T2DealerDetailsActivity")) {
				dataMapList = T2DealerDetailsActivity.dataMapList4Map;
				
			}else if (type.equals("ViolationQueryActivity")) {
				dataMapList = ViolationQueryActivity.dataMapList4Map;
			} else if (type.equals("WebBridgeActivity")) {
				dataMapList = WebBridgeActivity.dataMapList4Map;
			} else if (type.equals("Web4SignActivity")) {
				dataMapList = Web4SignActivity.dataMapList4Map;
			} else if (type.equals("WebActivity")) {
				dataMapList = WebActivity_7DaysLe.dataMapList4Map;
			}
			if (dataMapList != null) {
				for (int i = 0; i < dataMapList.size(); i++) {
					Map<String, String> map = dataMapList.get(i);
					// Entries without both coordinates are skipped rather than placed at a default
					// point.
					if (TextUtils.isEmpty(map.get("lat")) || TextUtils.isEmpty(map.get("lng"))) {
						continue;
					}
					String name = map.get("name");
					String titleStr = "";
					
					// For example, a 20-character name becomes its first 13 characters plus "...",
					// 16 in all; names of 14 characters or fewer are kept whole.
					if (name.length() > 14) {
						titleStr = name.substring(0,13)+"...";
					}else{
						titleStr = name;
					}
					// 坐标原点
					markerOption = new MarkerOptions();
					// A coordinate that is not a number makes parseDouble throw; the catch below
					// then ends the loop, and markers built before that entry are still added.
					markerOption.position(new LatLng(Double.parseDouble(map.get("lat")), Double
							.parseDouble(map.get("lng"))));
					markerOption.title(titleStr).snippet(map.get("address"));
					markerOption.draggable(false);
					markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(), R.drawable.map_logo)));// 设置marker图标
					// 把MarkerOptions放入集合
					markerOptionlst.add(markerOption);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called outside the try, so the map always receives whatever was collected, even an empty
		// list.
		markerlst = aMap.addMarkers(markerOptionlst, true);
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// 返回false时显示悬浮窗
		boolean detail = false;
		// 浮窗已显示时点击则关闭浮窗
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			detail = true;
		}
		// Returning true after hiding consumes the tap, so tapping a marker whose window is open
		// only closes it.
		return detail;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// 关闭浮窗
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMapLoaded() {
		// 缩放到11级
		aMap.moveCamera(CameraUpdateFactory.zoomTo(11));

	}

	@Override
	public View getInfoContents(Marker marker) {
		// 如果想修改自定义Infow中内容，请通过view找到它并进行修改，自定义View中的内容作为Marker的到的InfoWindow
		View infoContent = getLayoutInflater().inflate(R.layout.map_title, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// 如果这个方法返回非null,意味着你选择了自定义View作为Marker的到的InfoWindow,Infowindow的背景也是它
		View infoWindow = getLayoutInflater().inflate(R.layout.map_title, null);
		// A fresh view is inflated on every call, so render sets the text and listener each time.
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {
		TextView titleV = ((TextView) view.findViewById(R.id.title));
		TextView contentV = ((TextView) view.findViewById(R.id.content));
		TextView gpsV = ((TextView) view.findViewById(R.id.gps));

		titleV.setText(marker.getTitle());
		contentV.setText(marker.getSnippet());

		// 导航
		gpsV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {

					double lat = marker.getPosition().latitude;
					double lng = marker.getPosition().longitude;

					// For example, 31.2 and 121.5 give "geo:31.2,121.5"; when no app handles it,
					// startActivity throws ActivityNotFoundException and the catch shows the
					// message.
					Uri uri = Uri.parse("geo:" + lat + "," + lng);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} catch (Exception e) {
					commonUtils.showLong("您的手机还没有安装任何地图导航软件");
				}

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_iv:
			// 返回键功能
			moveTaskToBack(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key is routed the same way as the back icon instead of finishing the
		// activity.
		moveTaskToBack(true);
	}

}
