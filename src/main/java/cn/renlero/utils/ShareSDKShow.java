/*
 * Collects share content with defaults and displays it through the OnekeyShare dialog. The setters
 * change the stored fields and showShare reads them when it runs, so setters must be called first.
 * Each showShare builds a new OnekeyShare and keeps it, so hidden dismisses the latest one.
 */
package cn.renlero.utils;

import android.app.Activity;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareSDKShow {
    private Activity activity;
    private String text = "示例站点";

    private String title = "示例站点";
    /**
     * Read from Config when the object is created; setImageUrl replaces it only with a non-empty
     * value.
     */
    private String imageUrl = Config.ipImgUrlDefaultImg;

    private String url = "http://www.share-site.example";
    private String titleUrl = "http://www.share-site.example";
    private PlatformActionListener platformActionListener;
    
    /**
     * Null until the first showShare call, so hidden does nothing before then.
     */
    OnekeyShare oks = null;

    public ShareSDKShow(Activity activity) {
        this.activity = activity;
    }

    public void showShare(boolean silent, String platform,
                          boolean captureView) {
        oks = new OnekeyShare();
        // title标题，印象笔记、邮箱、信息、微信、人人网、QQ空间使用
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("示例站点");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath("");
        oks.setImageUrl(imageUrl);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(title +" http://www.share-site.example");
        // venueName是在QQ空间分享时显示的一个地址文字
        oks.setVenueName("示例站点");
        // venueDescription是在QQ空间分享时显示的该地点的描述
        oks.setVenueDescription(title);
        oks.setSilent(silent);
        // A null platform skips the setPlatform call.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();

        // 去除新浪微博的SSO授权
        oks.disableSSOWhenAuthorize();
        // A callback is set only if setCallback ran before this call.
        if (platformActionListener != null) {
            oks.setCallback(platformActionListener);
        }

        oks.show(activity);
    }
    
    
    public void hidden(){
    	if(oks != null){
    		oks.hidden();
    	}
    }

    public void setCallback(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        if (imageUrl != null && !imageUrl.equals("")) {
            this.imageUrl = imageUrl;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

}
