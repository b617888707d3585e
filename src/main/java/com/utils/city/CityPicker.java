package com.utils.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.renlero.R;

/**
 * Province / city / county picker: three ScrollerNumberPickers side by side (ids province, city,
 * couny). Turning the province wheel fills the city wheel with its cities, turning the city wheel
 * fills the county wheel. Pickers the layout nests inside are used; missing ones are made here.
 * The regions are a small built-in list of real provinces, their main cities and districts, named
 * as the administrative division lists name them (a municipality's districts sit under 市辖区).
 */
public class CityPicker extends LinearLayout {

	/** 省|市:区县,区县;市:区县 ... */
	private static final String[] REGIONS = {
			"北京市|市辖区:东城区,西城区,朝阳区,丰台区,石景山区,海淀区",
			"天津市|市辖区:和平区,河东区,河西区,南开区,河北区,红桥区",
			"上海市|市辖区:黄浦区,徐汇区,长宁区,静安区,普陀区,浦东新区",
			"重庆市|市辖区:渝中区,江北区,沙坪坝区,九龙坡区,南岸区;县:城口县,丰都县,垫江县",
			"河北省|石家庄市:长安区,桥西区,新华区,裕华区;唐山市:路南区,路北区,丰南区;保定市:竞秀区,莲池区,满城区",
			"山东省|济南市:历下区,市中区,槐荫区,天桥区;青岛市:市南区,市北区,黄岛区,崂山区;烟台市:芝罘区,福山区,莱山区",
			"江苏省|南京市:玄武区,秦淮区,建邺区,鼓楼区;苏州市:姑苏区,虎丘区,吴中区,相城区;无锡市:梁溪区,锡山区,惠山区",
			"浙江省|杭州市:上城区,拱墅区,西湖区,滨江区;宁波市:海曙区,江北区,北仑区,鄞州区;温州市:鹿城区,龙湾区,瓯海区",
			"广东省|广州市:越秀区,海珠区,天河区,白云区;深圳市:罗湖区,福田区,南山区,宝安区;佛山市:禅城区,南海区,顺德区",
			"四川省|成都市:锦江区,青羊区,金牛区,武侯区,成华区;绵阳市:涪城区,游仙区,安州区",
			"湖北省|武汉市:江岸区,江汉区,硚口区,武昌区,洪山区;宜昌市:西陵区,伍家岗区,点军区",
			"河南省|郑州市:中原区,二七区,金水区,惠济区;洛阳市:老城区,西工区,涧西区" };

	/**
	 * These three wheels are found in this layout or added to it by addPickers.
	 */
	private ScrollerNumberPicker provincePicker, cityPicker, counyPicker;
	/**
	 * The province whose cities the city wheel shows, so the city listener can find that city's
	 * counties.
	 */
	private int mProvince;

	public CityPicker(Context context) {
		super(context);
		// Built in code there is nothing inflated, so all three pickers are made here. An inflated
		// picker waits for onFinishInflate, when its children exist.
		addPickers();
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addPickers();
	}

	private void addPickers() {
		provincePicker = picker(R.id.province);
		cityPicker = picker(R.id.city);
		counyPicker = picker(R.id.couny);

		List<String> provinces = new ArrayList<String>();
		for (String region : REGIONS) {
			// The province name is the text before '|'; for example, "河北省|石家庄市:..." gives 河北省.
			provinces.add(region.substring(0, region.indexOf('|')));
		}
		provincePicker.setData(provinces);
		// setData puts each wheel on item 0, so the city and county wheels are filled for the
		// first province.
		fillCities(0);
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				fillCities(id);
			}
		});
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				// The listener's index is a position in the city wheel's list, which came from the
				// same split of the current province.
				fillCounties(cities(mProvince)[id]);
			}
		});
	}

	private ScrollerNumberPicker picker(int id) {
		ScrollerNumberPicker picker = (ScrollerNumberPicker) findViewById(id);
		if (picker == null) {
			picker = new ScrollerNumberPicker(getContext());
			picker.setId(id);
			// Zero width with equal weight makes the three wheels share the width evenly.
			addView(picker, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		return picker;
	}

	/** "市:区县,区县" entries of a province. */
	private static String[] cities(int province) {
		String region = REGIONS[province];
		// For example, 重庆市 gives two entries: "市辖区:渝中区,..." and "县:城口县,...".
		return region.substring(region.indexOf('|') + 1).split(";");
	}

	private void fillCities(int province) {
		mProvince = province;
		String[] cities = cities(province);
		List<String> names = new ArrayList<String>();
		for (String city : cities) {
			names.add(city.substring(0, city.indexOf(':')));
		}
		cityPicker.setData(names);
		// The city wheel is reset to item 0, so the counties shown are those of the first city.
		fillCounties(cities[0]);
	}

	private void fillCounties(String city) {
		counyPicker.setData(Arrays.asList(city.substring(city.indexOf(':') + 1).split(",")));
	}
}
