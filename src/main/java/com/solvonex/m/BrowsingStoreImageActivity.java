/*
 * Browses a list of image URLs passed through the intent, one ViewPager page per URL, each loaded
 * with the project's Volley-based ImageLoader. The position field follows the selected page and is
 * shared by the "n/total" label and the download. A tap on a page closes the screen. A long press
 * or the download button saves the current image into the "SampleDownloadImage" folder through
 * ImageAsynctask, which is given a horizontal progress dialog.
 */
package com.solvonex.m;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.utils.ImageAsynctask;
import com.solvonex.m.utils.ImageAsynctaskParams;
import com.solvonex.m.utils.SDcradUtils;
import com.solvonex.m.volley.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowsingStoreImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private TextView numTextView ;
	private int position ;
	private int totalCount ;
	private ViewPager viewPager ;
	private ImageLoader mImageLoader;
	private VPAdapter vPAdapter;
	private ArrayList<String> urlList ;
	private ArrayList<View> lists = new ArrayList<View>();
	private RequestQueue mQueue;
	private ImageView downImage ;
	private ProgressDialog progressDialog = null;
	/**
	 * Folder name given to SDcradUtils both when the folder is created in initView and when each
	 * download file is created.
	 */
	private String catalog = "SampleDownloadImage";
	@Override
	public int contentViewID() {
		return R.layout.browsing_store_image;
	}

	@Override
	public void initView() {
		downImage = (ImageView) findViewById(R.id.browsing_store_image_return);
		numTextView = (TextView) findViewById(R.id.browsing_store_num_txt);
		viewPager = (ViewPager) findViewById(R.id.browsing_store_vpager);
		Intent intent = getIntent();
		if (null != intent) {
			position = intent.getIntExtra("position", 0);
			// The count comes from its own extra and is not taken from urlList.size().
			totalCount = intent.getIntExtra("totalCount", 0);
			urlList = intent.getStringArrayListExtra("urlList");
			numTextView.setText(position+1 + "/" + totalCount );
		}
		progressDialog = new ProgressDialog(BrowsingStoreImageActivity.this);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在下载...");
		progressDialog.setMax(100);
		// A single dialog is reused for every download, and its progress is reset to 0 before each
		// one.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		SDcradUtils.isCreateCatalog(catalog);
	}

	@Override
	public void initListener() {
		viewPager.setOnPageChangeListener(this);
		downImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downImage();
			}
		});
	}

	/**
	 * Names the file after the last path segment of the current URL, e.g. ".../img/abc.jpg" gives
	 * "abc.jpg", so downloading the same image again resolves to the same file.
	 */
	private void downImage() {
		String url = urlList.get(position);
		String[] urlSplit = url.split("/");
		String fileName = urlSplit[urlSplit.length-1];
		File file = SDcradUtils.isCreateFile(catalog, fileName);
		ImageAsynctaskParams param = new ImageAsynctaskParams();
		param.setContext(BrowsingStoreImageActivity.this);
		param.setUrl(urlList.get(position));
		progressDialog.setProgress(0);
		param.setProgressDialog(progressDialog);
		param.setFile(file);
		progressDialog.show();

				new ImageAsynctask().execute(param);
	}

	@Override
	public void onCreateBody() {
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Views are added in URL order, so the page index equals the urlList index that
		// getImageView and downImage read.
		for (String string : urlList) {
			lists.add(getView(string));
		}
		vPAdapter = new VPAdapter(context, lists, mImageLoader);
		viewPager.setAdapter(vPAdapter);
		viewPager.setCurrentItem(position);
	}
	private View getView(String url) {
		View view = getLayoutInflater().inflate(R.layout.broim_item, null);
		return view;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		numTextView.setText(position+1 + "/" + totalCount );
	}
	/**
	 * Pages are the prebuilt views themselves. A page's image is requested again each time the
	 * pager instantiates it.
	 */
	public class VPAdapter extends PagerAdapter {
		private List<View> viewLists;
		private ImageLoader mImageLoader;

		public VPAdapter(Context mContext, List<View> lists,
				ImageLoader imageLoader) {
			BrowsingStoreImageActivity.this.context = mContext;
			this.viewLists = lists;
			this.mImageLoader = imageLoader;
		}
		@Override
		public int getCount() {
			return viewLists.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the page view itself as the key object.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container)
					.addView(getImageView(viewLists.get(position), position), 0);
			return viewLists.get(position);
		}
		/**
		 * Binds the page's ImageView to a listener using def_bg as the placeholder images, then
		 * requests the URL at the same index. It also sets the tap-to-close and
		 * long-press-to-download handlers on the page.
		 */
		private View getImageView(View view, int position) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					(ImageView) view.findViewById(R.id.broim_item_iv),
					R.drawable.def_bg, R.drawable.def_bg,
					R.color.browse_image_bg_color);
			mImageLoader.get(urlList.get(position), listener);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					downImage();
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					return true;
				}
			});
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the dialog, pager and lists after the screen closes.
		progressDialog = null;
		viewPager = null;
		urlList = null;
		lists = null;
		super.onDestroy();
	}
}
