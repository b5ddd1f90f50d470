/*
 * Shows a swipeable full-screen gallery of pictures passed through JApplication's static fields,
 * titled "n/total". onCreateBody copies the non-empty entries of pictrueList, clamps the start
 * index into range and shows that page. PictureAdapter builds a Fresco view per page on demand,
 * and the page listener keeps the title current. JApplication.pictrueList and pictrueSelectIdx
 * must be set before this activity starts.
 */
package com.solvonex.m;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solvonex.m.app.JApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of JApplication.pictrueList (local paths or http URLs), opened at
 * JApplication.pictrueSelectIdx. The callers' lists end with the empty "+" cell, which is left
 * out.
 */
public class PictureViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager pic_gallery;
	/**
	 * Filtered copy of the shared list with null and empty entries dropped, so indexes here can
	 * differ from those in pictrueList.
	 */
	private List<String> pictures = new ArrayList<String>();

	@Override
	public int contentViewID() {
		return R.layout.picture_view_activity;
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		FrameLayout pic_fra = (FrameLayout) findViewById(R.id.pic_fra);
		// picture_view is inflated into pic_fra by hand, so the pager is looked up in that
		// inflated view rather than in the activity layout.
		View pictureView = LayoutInflater.from(context).inflate(R.layout.picture_view, pic_fra, false);
		pic_fra.addView(pictureView);
		pic_gallery = (ViewPager) pictureView.findViewById(R.id.pic_gallery);
	}

	@Override
	public void initListener() {
		pic_gallery.setOnPageChangeListener(this);
	}

	@Override
	public void onCreateBody() {
		if (JApplication.pictrueList != null) {
			for (String p : JApplication.pictrueList) {
				if (p != null && p.length() > 0) {
					pictures.add(p);
				}
			}
		}
		pic_gallery.setAdapter(new PictureAdapter());
		// Clamps the start index to 0..size-1. With 3 pictures, an index of 5 opens the third and
		// -1 opens the first; an empty list gives 0.
		int idx = Math.min(Math.max(JApplication.pictrueSelectIdx, 0), Math.max(pictures.size() - 1, 0));
		pic_gallery.setCurrentItem(idx);
		// Called directly so the title is set even when the pager reports no page change, as when
		// idx is 0.
		onPageSelected(idx);
	}

	@Override
	public void onPageSelected(int position) {
		// Positions count from 0 and the title from 1, so page 0 of 4 reads 1/4. An empty list
		// leaves the title blank.
		titleText.setText(pictures.size() == 0 ? "" : (position + 1) + "/" + pictures.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is made for each page and removed again in destroyItem.
			SimpleDraweeView page = new SimpleDraweeView(context);
			page.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
			String path = pictures.get(position);
			// Strings starting with http load as URLs; anything else is treated as a local file
			// path.
			Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
			// Camera photos are large: decode them at about screen size
			DisplayMetrics dm = getResources().getDisplayMetrics();
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
					.setResizeOptions(new ResizeOptions(dm.widthPixels, dm.heightPixels))
					.build();
			page.setController(Fresco.newDraweeControllerBuilder()
					.setImageRequest(request)
					.setOldController(page.getController())
					.build());
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned, which is also the key object
			// compared in isViewFromObject.
			container.removeView((View) object);
		}
	}
}
