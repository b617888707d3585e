/*
 * Computes the great-circle distance between two points with the haversine formula on a sphere of
 * radius 6378137 metres, and returns kilometres rounded half-up to one decimal as a string.
 */
package cn.renlero.utils;

import android.util.Log;

import java.math.BigDecimal;

public class Distance {
    
    /**
     * Equatorial radius in metres, so the arc length s comes out in metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;    
    public static void main(String[] args) {    
 
        double lo1 = 108.9;
        double la1 = 34.1;
        double lo2 = 115.464806;
        double la2 = 38.873891;
        System.out.println("经纬度结果:" + getDistance(lo1, la1, lo2, la2));   
 
        
        System.out.println("经纬度结果:" + getDistance(0, 0, 0.0, 0.0));    

    }        

    
	/**
	 * Each point is given as longitude then latitude, in degrees.
	 */
	public static String getDistance(double longitude1, double latitude1, double longitude2,
			double latitude2) {
		Log.d("----distance---", "longitude1：" + longitude1);
		Log.d("----distance---", "latitude1：" + latitude1);
		Log.d("----distance---", "longitude2：" + longitude2);
		Log.d("----distance---", "latitude2：" + latitude2);

		double Lat1 = rad(latitude1); // 纬度
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;//两点纬度之差
		double b = rad(longitude1) - rad(longitude2); //经度之差

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Lat1) * Math.cos(Lat2)
				* Math.pow(Math.sin(b / 2), 2)));//计算两点距离的公式
		s = s * EARTH_RADIUS;//弧长乘地球半径（半径为米）
		s = Math.round(s * 10000) / 10000;//精确距离的数值
		System.out.println(s / 1000);
		// Metres become kilometres, then one decimal place with HALF_UP: 1234 m gives 1.234 and
		// "1.2", while 1250 m gives 1.25 and "1.3".
		BigDecimal distanceBig = new BigDecimal(s / 1000);
		double distancef = distanceBig.setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		return String.valueOf(distancef);
	}    

    
    private static double rad(double d)
    {
        return d * Math.PI / 180.0;
    }
}
