/*
 * Keeps the shared CommonUtils instance and the points activity; it adds no behaviour of its own.
 */
package cn.renlero.myInfo.utils;

import cn.renlero.myInfo.PointMagActivity;
import cn.renlero.utils.CommonUtils;

public class PointMagUtils {
	private CommonUtils comUtils;
	private PointMagActivity activity;

	public PointMagUtils(CommonUtils comUtils, PointMagActivity activity) {
		this.comUtils = comUtils;
		this.activity = activity;
	}
}
