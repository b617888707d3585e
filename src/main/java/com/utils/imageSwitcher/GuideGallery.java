/*
 * Runs an endless, self-advancing image carousel on top of Gallery. Callers set the image, link
 * and name lists, then call init, which builds one indicator dot per image, attaches an
 * ImageAdapter that wraps positions by modulo, and posts startAniRun. That runnable schedules
 * ImageTimerTask on a Timer thread, and the task posts message 1 to autoGalleryHandler so the
 * gallery's thread fakes a scroll plus a right key press. Selection changes come back as message
 * 2, which moves the highlighted dot and caption, or message 3, which jumps deep into the list
 * when position 0 is reached. A user fling or drag cancels the task and reposts startAniRun, so
 * the full delay starts again; detaching cancels the Timer.
 */
package com.utils.imageSwitcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideGallery extends Gallery {

    /**
     * Static, so it is shared by every gallery instance; ImageAdapter's LoadImageTask fills it
     * with decoded bitmaps keyed by URL.
     */
    public static HashMap<String, Bitmap> imagesCache = new HashMap<>();
    /**
     * Distance used by the timed advance. onScroll treats a distanceX of exactly this value as its
     * own call and leaves the timer alone; any other distance counts as a user drag.
     */
    private final float ScrollValue = 60;
    private Activity activity;
    /**
     * Read at the same index as imageLinkUrls and AdNameList by the click listener and by init, so
     * the three lists are expected to have matching lengths.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private List<String> imageLinkUrls = new ArrayList<>();
    private List<String> AppIDList = new ArrayList<>();
    private List<String> AdNameList = new ArrayList<>();
    /**
     * Set by init when there is exactly one URL; ImageTimerTask then posts nothing, so a lone
     * image never scrolls.
     */
    private boolean isSingleImage = false;
    private int imageSize = 0;
    public RelativeLayout bottomLinear = null;
    public LinearLayout pointLinear = null;
    public TextView tipV = null;

    private int itemLayout;
    /**
     * Maps the endless adapter position back to a real index and opens that entry's link through
     * commonUtils unless the link is empty. For example, position 203 with 5 URLs gives index 3.
     */
    public OnItemClickListener images_gaOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long id) {
            try {
                int i = position % getImageUrls().size();
                Log.d("position", i + "");
                if (getImageUrls().size() != 0) {
                    String linkUrl = getImageLinkUrls().get(i);
                    String tip = getAdNameList().get(i);
                    Log.d("linkUrl", linkUrl);
                    Log.d("tip", tip);
                    if (!linkUrl.equals("")) {
                        commonUtils.openWebBridge(linkUrl, "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private CommonUtils commonUtils;
    /**
     * Bound to the looper of the thread that constructs the view, so messages posted from the
     * Timer thread are handled there. Codes: 1 advances one item, 2 updates the dots for a
     * selected position, and 3 jumps the selection.
     */
    public final Handler autoGalleryHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1:
                        // Scrolling by exactly ScrollValue lets onScroll recognise the move as
                        // automatic and keep the timer running. The right-key press then moves the
                        // selection to the next item.
                        onScroll(null, null, ScrollValue, 0);
                        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                        break;
                    case 2:
                        if (imageUrls.size() != 0) {
                            // Reduces the endless position to a dot index; for example, 502 with 5
                            // images gives dot 2.
                            changePointView(msg.getData().getInt("pos")
                                    % imageUrls.size());
                        }
                        break;
                    case 3:
                        setSelection(msg.getData().getInt("pos"));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Index of the dot that is currently highlighted; changePointView resets this dot before it
     * lights the new one.
     */
    private int positon = 0;
    /**
     * Both values are in milliseconds: delay is the wait before the first automatic step, and
     * period is the wait between steps.
     */
    private int delay = 5000;
    private int period = 5000;
    private int galleryposition = 0;
    private ImageAdapter imageAdapter = null;
    private Timer autoGallery = new Timer();
    private ImageTimerTask timeTaks = new ImageTimerTask();
    /**
     * 循环任务
     */
    public Runnable startAniRun = new Runnable() {
        @Override
        public void run() {
            // A TimerTask cannot be scheduled twice, so every restart cancels the old task and
            // creates a fresh one.
            if (timeTaks != null) {
                timeTaks.cancel();
            }
            timeTaks = new ImageTimerTask();
            // onDetachedFromWindow nulls the Timer after cancelling it, so it is recreated here on
            // the next start.
            if (autoGallery == null) {
                autoGallery = new Timer();
            }
            autoGallery.scheduleAtFixedRate(timeTaks, delay, period);
        }
    };

    public GuideGallery(Context context) {
        super(context);
    }

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCommonUtils(CommonUtils commonUtils) {
        this.commonUtils = commonUtils;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Restarting instead of only cancelling means the next automatic step comes a full delay
        // after the user's gesture.
        if (timeTaks != null) {
            timeTaks.cancel();
            autoGalleryHandler.removeCallbacks(startAniRun);
            autoGalleryHandler.postDelayed(startAniRun, 10);
        }
        int kEvent;
        // Every fling becomes a single one-item key step instead of a free fling; returning true
        // consumes the event.
        if (isScrollingLeft(e1, e2)) { // Check if scrolling left
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else { // Otherwise scrolling right
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kEvent, null);
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // A finger moving right (end X greater than start X) pulls in the previous item, which is
        // reported here as scrolling left.
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        try {
            // Any distance other than ScrollValue comes from a real drag, so the timer restarts;
            // the automatic scroll from message 1 passes this check untouched.
            if (distanceX != ScrollValue) {
                if (timeTaks != null) {
                    timeTaks.cancel();
                    autoGalleryHandler.removeCallbacks(startAniRun);
                    autoGalleryHandler.postDelayed(startAniRun, 10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Timer is null only after a detach, so reattaching restarts auto-advance. On the
        // first attach, init starts it instead.
        if (autoGallery == null) {
            images_ga_onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending start is removed first, so it cannot recreate a Timer after this cancel.
        autoGalleryHandler.removeCallbacks(startAniRun);
        if (autoGallery != null) {
            autoGallery.cancel();
            autoGallery = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 自动轮播定时任务
     */
    public class ImageTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only reads the selection and posts message 1; the
            // scrolling itself happens on the handler's thread. Case 1 does not read the pos
            // value.
            try {
                if (!isSingleImage) {
                    galleryposition = getSelectedItemPosition() + 1;
                    Message msg = new Message();
                    Bundle date = new Bundle();
                    date.putInt("pos", galleryposition);
                    msg.setData(date);
                    msg.what = 1;
                    autoGalleryHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cur must already be a real index (0 to size-1). The dots are the row found or set at
     * init.
     */
    public void changePointView(int cur) {
        // Greys the dot at positon, highlights the dot at cur and shows cur's name. If either dot
        // is missing, nothing changes and positon keeps its old value.
        try {
            if (null != pointLinear) {
                View view = pointLinear.getChildAt(positon);
                View curView = pointLinear.getChildAt(cur);
                if (null != view && null != curView) {
                    ImageView pointView = (ImageView) view;
                    ImageView curPointView = (ImageView) curView;
                    pointView.setBackgroundResource(R.drawable.feature_point);
                    curPointView.setBackgroundResource(R.drawable.feature_point_cur);
                    tipV.setText(AdNameList.get(cur));
                    positon = cur;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    /**
     * With no root view, the dot row, bar and caption are looked up in the whole activity.
     */
    public void init(Activity activity) {
        init(activity, null);
    }

    public void init(Activity activity, View view) {
        this.activity = activity;
        // The image count is read only here, so setImageUrls must come before init; later list
        // changes don't alter the dots or isSingleImage.
        imageSize = imageUrls.size();
        isSingleImage = (imageSize == 1);
        // Views are looked up only if one of them is still unset, so views assigned to the public
        // fields beforehand are kept.
        if (bottomLinear == null || pointLinear == null || tipV == null) {
            if (view != null) {
                bottomLinear = (RelativeLayout) view.findViewById(R.id.bottomLinear);
                pointLinear = (LinearLayout) view.findViewById(R.id.pointLinear);
                tipV = (TextView) view.findViewById(R.id.tipV);
            } else {
                bottomLinear = (RelativeLayout) activity.findViewById(R.id.bottomLinear);
                pointLinear = (LinearLayout) activity.findViewById(R.id.pointLinear);
                tipV = (TextView) activity.findViewById(R.id.tipV);
            }
        }

        // Clearing first means a second call to init does not duplicate the dots.
        pointLinear.removeAllViews();
        // Semi-transparent grey background, with alpha 100 out of 255.
        bottomLinear.setBackgroundColor(Color.argb(100, 135, 135, 152));
        for (int i = 0; i < imageSize; i++) {
            ImageView pointView = new ImageView(activity);
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                pointView.setBackgroundResource(R.drawable.feature_point);
            }
            pointLinear.addView(pointView);
            // Each pass overwrites the caption, so after the loop it shows the last name. The
            // first selection round trip (message 3, then message 2 at position size*100, which
            // gives dot 0) sets it to the first name. AdNameList needs at least imageSize entries.
            tipV.setText(AdNameList.get(i));
        }
        // 设置画廊与图片
        imageAdapter = new ImageAdapter(activity, this);
        // The adapter reads this view's URL list and current timer task once, when it is
        // constructed.
        imageAdapter.setItemLayout(itemLayout);
        setAdapter(imageAdapter);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                // Auto-advance stays stopped until a drag, a fling or images_ga_onResume restarts
                // it.
                timeTaks.cancel();
                autoGalleryHandler.removeCallbacks(startAniRun);
                return false;
            }
        });
        // Selection callbacks do not fire mid-fling, so the dots update only once the gallery
        // settles.
        setCallbackDuringFling(false);
        // 画廊滚动监听
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Jumping to size*100, for example 500 for 5 images, lands on the same real image,
                // because 500 % 5 = 0.
                if (position == 0 && imageUrls.size() > 0) {
                    // jump far into the endless list so scrolling left still works
                    try {
                        Message msg = new Message();
                        Bundle date = new Bundle();
                        date.putInt("pos", imageUrls.size() * 100);
                        msg.setData(date);
                        msg.what = 3;
                        // Sent through the handler so setSelection runs after this callback
                        // returns, not inside it.
                        autoGalleryHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Message msg = new Message();
                        Bundle date = new Bundle();
                        date.putInt("pos", position);
                        msg.setData(date);
                        msg.what = 2;
                        autoGalleryHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Auto-advance starts even for a single image; the task then posts nothing because
        // isSingleImage is true.
        autoGalleryHandler.postDelayed(startAniRun, 10);
    }

    public boolean isConn() {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        boolean isConnFlag = false;
        // Uses the activity stored by init, so this works only after init. The result is false
        // when there is no active network.
        ConnectivityManager conManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            isConnFlag = network.isAvailable();
        }
        return isConnFlag;
    }

    public void images_ga_onResume() {
        try {
            // Only restarts when there is more than one image.
            if (imageUrls.size() > 1 && !isSingleImage) {
                autoGalleryHandler.removeCallbacks(startAniRun);
                autoGalleryHandler.postDelayed(startAniRun, 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void images_ga_onPause() {

        try {
            // Cancels the current task and any pending restart but keeps the Timer alive, so
            // images_ga_onResume can schedule a fresh task on it.
            if (timeTaks != null) {
                timeTaks.cancel();
            }
            autoGalleryHandler.removeCallbacks(startAniRun);
        } catch (Exception e) {
        }
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {

        // Replaces the list reference only. An adapter already built by init keeps the list it
        // read, so set this before init.
        this.imageUrls = imageUrls;
    }

    public ImageTimerTask getTimeTaks() {
        return timeTaks;
    }

    public void setTimeTaks(ImageTimerTask timeTaks) {
        // ImageAdapter reads this once, when it is constructed; startAniRun replaces the field on
        // every restart.
        this.timeTaks = timeTaks;
    }

    public boolean isSingleImage() {
        return isSingleImage;
    }

    public void setSingleImage(boolean isSingleImage) {
        this.isSingleImage = isSingleImage;
    }

    public List<String> getImageLinkUrls() {
        return imageLinkUrls;
    }

    public void setImageLinkUrls(List<String> imageLinkUrls) {
        this.imageLinkUrls = imageLinkUrls;
    }

    public List<String> getAppIDList() {
        return AppIDList;
    }

    public void setAppIDList(List<String> appIDList) {
        AppIDList = appIDList;
    }

    public List<String> getAdNameList() {
        return AdNameList;
    }

    public void setAdNameList(List<String> adNameList) {
        AdNameList = adNameList;
    }

}
