/*
 * Reads connection, API and app settings from the config resource bundle once, when the class
 * initializes; a missing bundle or key throws at that point and the class cannot be used.
 */
package cn.renlero.utils;

import java.util.ResourceBundle;

public class Config {
	
    public final static String URLNew = ResourceBundle.getBundle("config").getString("URLNew");
    //api调用的access_token
    public final static String API_ACCESS_TOKEN = ResourceBundle.getBundle("config").getString("API_ACCESS_TOKEN");
    
    //服务器地址
    public final static String URL = ResourceBundle.getBundle("config").getString("URL");

    public final static String URLH5 = ResourceBundle.getBundle("config").getString("URLH5");

    public final static String packageName = ResourceBundle.getBundle("config").getString("packageName");
    
    //默认的3DES密钥
    public final static String default3DESKey = ResourceBundle.getBundle("config").getString("default3DESKey");

    /**
     * ip, ipImgUrl and ipImgUrlDefaultImg are not final, so code may replace them at runtime after
     * the bundle values load.
     */
    public static String ip = ResourceBundle.getBundle("config").getString("ip");

    /**
     * A fixed prompt that is not read from the bundle.
     */
    public final static String microphoneShow = "请在网络环境好的地方对着话筒用普通话匀速说话";


    public static String ipImgUrl = ResourceBundle.getBundle("config").getString("ipImgUrl");


    public static String ipImgUrlDefaultImg = ResourceBundle.getBundle("config")
                                                .getString("ipImgUrlDefaultImg");

    
    public final static String appVersionName = ResourceBundle.getBundle("config").getString("appVersionName");

}
