/*
 * Supplies item views for GuideGallery's endless carousel. getCount reports Integer.MAX_VALUE and
 * every position is wrapped onto the image list by modulo, so the gallery can scroll a very long
 * way in both directions once GuideGallery moves past position 0. getView inflates the item layout
 * once per recycled view and lets a Volley NetworkImageView load the URL through this adapter's
 * ImageLoader. LoadImageTask downloads a bitmap, stores it in GuideGallery.imagesCache and in
 * shared preferences, and falls back to the stored copy on failure. Around the download it pauses
 * and then restarts the gallery's auto-advance; message 0 on mHandler refreshes the adapter.
 */
package com.utils.imageSwitcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import cn.renlero.R;
import cn.renlero.utils.Config;
import cn.renlero.utils.sharedPreferences.SharedPreferences2oUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volleyUtils.BitmapCache;
import com.android.volleyUtils.VolleyUtils1;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    /**
     * Message 0 calls notifyDataSetChanged; other codes, such as the 2 sent by LoadImageTask's
     * constructor, fall through to default.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        self.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };
    NetworkImageView imageView;
    Intent intent;
    Uri uri;
    /**
     * URLs that are being downloaded or already have been, so repeated tasks for the same URL skip
     * the network. A URL is removed again when both the download and the stored copy fail.
     */
    private ArrayList<String> downloadList = new ArrayList<String>();
    /**
     * Routes the refresh through mHandler as message 0, so it runs on the handler's thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message m = new Message();
            m.what = 0;
            mHandler.sendMessage(m);
        }
    };
    private List<String> imageUrls;
    private Activity activity;
    private GuideGallery images_ga;
    private ImageAdapter self;
    private GuideGallery.ImageTimerTask timeTaks;
    private Context context;
    private SharedPreferences sharedPreferences;
    private int itemLayout;
    private ImageLoader imageLoader;

    public ImageAdapter(Context context, GuideGallery images_ga) {
        this.context = context;
        // Kept so the anonymous Handler can reach the adapter, since "this" inside it means the
        // Handler.
        self = this;
        activity = (Activity) context;
        this.images_ga = images_ga;
        // Holds the gallery's list reference, so a later setImageUrls on the gallery is not seen
        // here.
        imageUrls = images_ga.getImageUrls();
        // Captured once. GuideGallery replaces its task on every restart, so this may point to an
        // older, already-cancelled task.
        timeTaks = images_ga.getTimeTaks();
        sharedPreferences = activity.getSharedPreferences(
                Config.packageName + "switcherimage_preferences",
                Context.MODE_PRIVATE);

        imageLoader = new ImageLoader(VolleyUtils1.getInstance(), new BitmapCache());

    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        // Makes the list effectively endless; real data comes from position modulo list size.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {

        // Wraps the position; for example, position 7 with 3 URLs returns entry 1.
        return imageUrls.get(position % imageUrls.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Falls back to the default item layout when setItemLayout was never called or was
            // given 0.
            if (itemLayout == 0) {
                itemLayout = R.layout.item_image_adapter;
            }
            ViewHold holder;
            if (convertView == null) {
                holder = new ViewHold();
                convertView = LayoutInflater.from(context).inflate(
                        itemLayout, null);
                // Inflating with a null parent leaves the view without layout params, so Gallery
                // params are set explicitly.
                Gallery.LayoutParams params = new Gallery.LayoutParams(
                        Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
                holder.imageView = (NetworkImageView) convertView
                        .findViewById(R.id.gallery_image);
                convertView.setTag(holder);
            } else {
                // A recycled view reuses its holder; the URL below replaces whatever image the
                // view showed before.
                holder = (ViewHold) convertView.getTag();
            }
            // With an empty list, the view is returned without an image.
            if (imageUrls.size() != 0) {
                String url = imageUrls.get(position % imageUrls.size());
                holder.imageView.setImageUrl(url, imageLoader);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private View resultView;

        LoadImageTask(View resultView) {
            this.resultView = resultView;
            Message m = new Message();
            m.what = 2;
            mHandler.sendMessage(m);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is attached as resultView's tag, and only when decoding produced one.
            if (bitmap != null) {
                resultView.setTag(bitmap);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap image = null;
            // A URL that is already listed returns null without downloading.
            if (downloadList.contains(params[0])) {

            } else {
                downloadList.add(params[0]);
                // Pauses auto-advance while the download runs, so the carousel does not move onto
                // an image that is still loading.
                if (timeTaks != null) {
                    timeTaks.cancel();
                    images_ga.autoGalleryHandler
                            .removeCallbacks(images_ga.startAniRun);
                }
                try {
                    URL url = new URL(params[0]);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    image = BitmapFactory.decodeStream(is);
                    is.close();
                    // Saved both in memory and in preferences, so the catch branch can recover it
                    // when the network fails later.
                    GuideGallery.imagesCache.put(params[0], image);
                    SharedPreferences2oUtils.saveBitmap(image, sharedPreferences, params[0]);
                    mHandler.post(runnable);
                    // Restarts auto-advance on the UI thread after the download, unless the
                    // gallery shows a single image.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!images_ga.isSingleImage()) {
                                images_ga.autoGalleryHandler
                                        .removeCallbacks(images_ga.startAniRun);
                                images_ga.autoGalleryHandler.postDelayed(
                                        images_ga.startAniRun, 10);
                            }
                        }
                    });
                } catch (Exception e) {
                    // 捕获这个异常
                    image = SharedPreferences2oUtils.readBitmap(sharedPreferences, params[0]);
                    // The stored copy stands in for the download; it is cached and auto-advance
                    // restarts as on success.
                    if (image != null) {
                        GuideGallery.imagesCache.put(params[0], image);
                        mHandler.post(runnable);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!images_ga.isSingleImage()) {
                                    images_ga.autoGalleryHandler
                                            .removeCallbacks(images_ga.startAniRun);
                                    images_ga.autoGalleryHandler.postDelayed(
                                            images_ga.startAniRun, 10);
                                }
                            }
                        });
                    } else {
                        // With neither the network nor a stored copy, the URL is forgotten so a
                        // later task can retry. A refresh is scheduled 2 s later, and any pending
                        // one is cancelled first so refreshes do not pile up.
                        downloadList.remove(params[0]);
                        mHandler.removeCallbacks(runnable);
                        mHandler.postDelayed(runnable, 2000);
                    }
                }
            }
            return image;
        }
    }

    /**
     * Caches the image view lookup on each recycled item view through its tag.
     */
    private final class ViewHold {
        public NetworkImageView imageView;
    }
}
