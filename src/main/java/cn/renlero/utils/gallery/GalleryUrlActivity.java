package cn.renlero.utils.gallery;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volleyUtils.BitmapCache;
import com.android.volleyUtils.VolleyUtils1;
import com.utils.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen photo viewer. Extras: "pic", a JSON array of image URLs as text (entries may also be
 * objects holding "imageUrl"); "picIndex", the photo to open at (default 0);
 * "projectInterfaceType", "NEW" when the URLs come from the REST interface and are used as they
 * are, otherwise they are legacy paths made absolute with CommonUtils.getAbsoluteUrl. Swiping moves
 * between the photos; the counter shows "n/total".
 */
public class GalleryUrlActivity extends MyActivity {
	private final String tag = getClass().getSimpleName();

	private Gallery gallery;
	private TextView imgNumV;
	private List<String> imageUrls = new ArrayList<String>();
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery_url);

		boolean newInterface = "NEW".equals(CommonUtils.getExtra(getIntent(), "projectInterfaceType"));
		String pic = CommonUtils.getExtra(getIntent(), "pic");
		try {
			JSONArray picJsonArray = new JSONArray(pic);
			for (int i = 0; i < picJsonArray.length(); i++) {
				Object item = picJsonArray.get(i);
				String url = item instanceof JSONObject ? ((JSONObject) item).optString("imageUrl") : item.toString();
				if (!url.equals("")) {
					imageUrls.add(newInterface ? url : CommonUtils.getAbsoluteUrl(url));
				}
			}
		} catch (Exception e) {
			// No or unreadable "pic": the viewer opens empty.
			Log.d(tag, "pic: " + pic, e);
		}

		imageLoader = new ImageLoader(VolleyUtils1.getInstance(), new BitmapCache());

		imgNumV = (TextView) findViewById(R.id.img_num);
		gallery = (Gallery) findViewById(R.id.Gallery01);
		gallery.setUnselectedAlpha(1.0f);
		gallery.setAdapter(new UrlAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				imgNumV.setText((position + 1) + "/" + imageUrls.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (imageUrls.isEmpty()) {
			imgNumV.setText("0张图片");
		} else {
			int picIndex = getIntent().getIntExtra("picIndex", 0);
			if (picIndex < 0 || picIndex >= imageUrls.size()) {
				picIndex = 0;
			}
			gallery.setSelection(picIndex);
			imgNumV.setText((picIndex + 1) + "/" + imageUrls.size());
		}
	}

	private class UrlAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NetworkImageView imageView;
			if (convertView instanceof NetworkImageView) {
				imageView = (NetworkImageView) convertView;
			} else {
				imageView = new NetworkImageView(GalleryUrlActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setDefaultImageResId(R.drawable.adv_default);
				imageView.setErrorImageResId(R.drawable.adv_default);
			}
			imageView.setImageUrl(imageUrls.get(position), imageLoader);
			return imageView;
		}
	}
}
