/*
 * Shows a four-tab collection screen: clicking a tab label slides a cursor image under it and
 * swaps the fragment shown in R.id.new_per_content. onCreateBody first fetches any fragments the
 * FragmentManager already holds under their tags. It then measures the cursor and selects tab 0.
 * The lookup must come before setTabSelection so that existing fragments are shown rather than
 * added a second time. currIndex is the only state the click path shares: animationStart reads it
 * to pick the start position and then overwrites it.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.app.JApplication;
import com.solvonex.m.fragment.NPrivateAtlasTab;
import com.solvonex.m.fragment.NPrivateGoodTab;
import com.solvonex.m.fragment.NPrivateListTab;
import com.solvonex.m.fragment.NPrivateSpecialTab;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SpecialPerAcitivty extends BaseActivity implements View.OnClickListener {
	private TextView titleTextView, atlasTextView, experienceTextView, specialTextView, commodityTextView;
	private ImageView animationImageView;
	/**
	 * Width in pixels of the channel_tv_bar bitmap, used to centre the cursor inside a quarter of
	 * the screen.
	 */
	private int imageWidth;

	/**
	 * Left margin that centres the cursor in the first quarter; startX1 to startX3 are the x
	 * positions for tabs 1 to 3, all set in intiAnimationImageData.
	 */
	private int offset = 0;
	/**
	 * Tab the cursor currently sits under; only animationStart changes it.
	 */
	private int currIndex = 0;
	private int startX1 = 0;
	private int startX2 = 0;
	private int startX3 = 0;

	private FragmentManager fragmentManager;

	private NPrivateAtlasTab nPrivateAtlasTab;
	private NPrivateListTab nPrivateListTab;
	private NPrivateSpecialTab nPrivateSpecialTab;
	private NPrivateGoodTab nPrivateGoodTab;

	@Override
	public int contentViewID() {
		return R.layout.new_per_collection;
	}

	@Override
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
		atlasTextView = (TextView) findViewById(R.id.new_per_collection_atlas);
		experienceTextView = (TextView) findViewById(R.id.new_per_collection_experience);
		specialTextView = (TextView) findViewById(R.id.new_per_collection_special);
		commodityTextView = (TextView) findViewById(R.id.new_per_collection_commodity);
		animationImageView = (ImageView) findViewById(R.id.new_per_collection_title_cursor);

	}

	@Override
	public void initListener() {
		atlasTextView.setOnClickListener(this);
		experienceTextView.setOnClickListener(this);
		specialTextView.setOnClickListener(this);
		commodityTextView.setOnClickListener(this);

	}

	@Override
	public void onCreateBody() {
		fragmentManager = getFragmentManager();
		// Fragments are fetched by the same tags setTabSelection adds them with; any still null
		// are created when first selected.
		nPrivateAtlasTab = (NPrivateAtlasTab) fragmentManager.findFragmentByTag("atlasTab");
		nPrivateListTab = (NPrivateListTab) fragmentManager.findFragmentByTag("listTab");
		nPrivateSpecialTab = (NPrivateSpecialTab) fragmentManager.findFragmentByTag("specialTab");
		nPrivateGoodTab = (NPrivateGoodTab) fragmentManager.findFragmentByTag("goodTab");
		titleTextView.setText("收藏");
		intiAnimationImageData();
		setTabSelection(0);
	}

	public void intiAnimationImageData() {

		imageWidth = BitmapFactory.decodeResource(getResources(), R.drawable.channel_tv_bar).getWidth();
		int screenW = JApplication.displayWidth;
		// Integer arithmetic: with a 1080-pixel display and a 90-pixel bar, a quarter is 270, so
		// offset = (270 - 90) / 2 = 90. A bar wider than a quarter gives a negative offset.
		offset = (screenW / 4 - imageWidth) / 2;
		Matrix matrix = new Matrix();
		// The matrix shifts only the drawn image inside the view, while the animations below move
		// the view itself.
		matrix.postTranslate(offset, 0);
		animationImageView.setImageMatrix(matrix);

		// One tab step is the bar plus a margin on each side: with the numbers above, startX1 =
		// 90*2 + 90 = 270, which is exactly one quarter, so startX2 = 540 and startX3 = 810.
		startX1 = offset * 2 + imageWidth;// 平移的距离
		startX2 = startX1 * 2;
		startX3 = startX1 * 3;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_per_collection_atlas:

			// The cursor animation runs before the fragment switch, and both take the same 0-3
			// index in the label order.
			animationStart(0);
			setTabSelection(0);
			break;

		case R.id.new_per_collection_experience:
			animationStart(1);
			setTabSelection(1);
			break;
		case R.id.new_per_collection_special:
			animationStart(2);

			setTabSelection(2);
			break;
		case R.id.new_per_collection_commodity:
			animationStart(3);
			setTabSelection(3);
			break;

		default:
			break;
		}
	}

	private void animationStart(int index) {
		// Clicking the tab already selected skips the animation, but setTabSelection still runs.
		if (currIndex != index) {// 判断是否发生切换
			Animation animation = null;
			// Each case picks the from-x for currIndex and the to-x for the new tab. Because index
			// differs from currIndex and both lie in 0-3, exactly one branch sets animation. Going
			// from tab 2 to tab 1 with the numbers above slides from 540 to 270.
			switch (index) {
			case 0:

				if (currIndex == 1) {
					animation = new TranslateAnimation(startX1, 0, 0, 0);

				} else if (currIndex == 2) {
					animation = new TranslateAnimation(startX2, 0, 0, 0);

				} else if (currIndex == 3) {
					animation = new TranslateAnimation(startX3, 0, 0, 0);
				}

				break;
			case 1:

				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, startX1, 0, 0);

				} else if (currIndex == 2) {
					animation = new TranslateAnimation(startX2, startX1, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(startX3, startX1, 0, 0);
				}

				break;
			case 2:
				if (currIndex == 0) {

					animation = new TranslateAnimation(offset, startX2, 0, 0);

				} else if (currIndex == 1) {
					animation = new TranslateAnimation(startX1, startX2, 0, 0);

				} else if (currIndex == 3) {
					animation = new TranslateAnimation(startX3, startX2, 0, 0);
				}

				break;
			case 3:

				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, startX3, 0, 0);

				} else if (currIndex == 1) {
					animation = new TranslateAnimation(startX1, startX3, 0, 0);

				} else if (currIndex == 2) {
					animation = new TranslateAnimation(startX2, startX3, 0, 0);

				}

				break;

			default:
				break;
			}
			// Updated before the animation starts, so the next click measures its start position
			// from this tab.
			currIndex = index;
			// Without fill-after the view snaps back when the 300 ms animation ends, since a
			// TranslateAnimation does not move the view's real position.
			animation.setFillAfter(true);
			animation.setDuration(300);
			animationImageView.startAnimation(animation);
		}

	}

	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		resetBtn();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 选中图集tab时，改变文字颜色
			atlasTextView.setTextColor(getResources().getColor(R.color.collection_txt_selected));
			// Each fragment is created once and added with its tag. Later selections show the same
			// instance, so its state is kept while it is hidden.
			if (nPrivateAtlasTab == null) {
				nPrivateAtlasTab = new NPrivateAtlasTab();
				transaction.add(R.id.new_per_content, nPrivateAtlasTab, "atlasTab");
			} else {
				transaction.show(nPrivateAtlasTab);
			}
			break;
		case 1:
			experienceTextView.setTextColor(getResources().getColor(R.color.collection_txt_selected));
			if (nPrivateListTab == null) {
				nPrivateListTab = new NPrivateListTab();
				transaction.add(R.id.new_per_content, nPrivateListTab, "listTab");
			} else {
				transaction.show(nPrivateListTab);
			}
			break;
		case 2:
			specialTextView.setTextColor(getResources().getColor(R.color.collection_txt_selected));
			if (nPrivateSpecialTab == null) {
				nPrivateSpecialTab = new NPrivateSpecialTab();
				transaction.add(R.id.new_per_content, nPrivateSpecialTab, "specialTab");
			} else {
				transaction.show(nPrivateSpecialTab);
			}
			break;
		case 3:
			commodityTextView.setTextColor(getResources().getColor(R.color.collection_txt_selected));
			if (nPrivateGoodTab == null) {
				nPrivateGoodTab = new NPrivateGoodTab();
				transaction.add(R.id.new_per_content, nPrivateGoodTab, "goodTab");
			} else {
				transaction.show(nPrivateGoodTab);
			}
			break;

		}
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void resetBtn() {
		atlasTextView.setTextColor(getResources().getColor(R.color.collection_txt_onselected));
		experienceTextView.setTextColor(getResources().getColor(R.color.collection_txt_onselected));
		specialTextView.setTextColor(getResources().getColor(R.color.collection_txt_onselected));
		commodityTextView.setTextColor(getResources().getColor(R.color.collection_txt_onselected));

	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip tabs that have never been selected, since only fragments already
		// created belong to the manager.
		if (nPrivateListTab != null) {
			transaction.hide(nPrivateListTab);
		}
		if (nPrivateAtlasTab != null) {
			transaction.hide(nPrivateAtlasTab);
		}
		if (nPrivateGoodTab != null) {
			transaction.hide(nPrivateGoodTab);
		}
		if (nPrivateSpecialTab != null) {
			transaction.hide(nPrivateSpecialTab);
		}
	}

}
