/*
 * Loads the server base URL, the API access token and a default image address once, from the
 * "config" resource bundle, when the class is first used.
 */
package com.android;

import java.util.ResourceBundle;

public class Config {

    public static final String URLNew;
    public static final String API_ACCESS_TOKEN;

    /**
     * 默认图片地址
     */
    public static String ipImgUrlDefaultImg;

    static {
        ResourceBundle rb = ResourceBundle.getBundle("config");
        URLNew = rb.getString("URLNew");
        API_ACCESS_TOKEN = rb.getString("API_ACCESS_TOKEN");
        ipImgUrlDefaultImg = rb.getString("ipImgUrlDefaultImg");
    }

}
