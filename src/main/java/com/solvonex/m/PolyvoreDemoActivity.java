/*
 * Lets the user place movable image items on a canvas layout by touching it, then mirror, clone or
 * snapshot them. A touch on empty space in mainRV inflates a new SingleTouchView at the touch
 * point, adds it to both the layout and listView, and makes it the current item, mView. A touch on
 * an existing item makes that item current, dims all others and raises it above them. The button
 * handler acts on mView, so mirror and clone do nothing until an item exists. Save reads mainRV's
 * drawing cache into iv_map.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvonex.m.widget.SingleTouchView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PolyvoreDemoActivity extends Activity implements View.OnTouchListener {

	/**
	 * Kept in a field so the anonymous listeners can use the activity as inflater and toast
	 * context.
	 */
	private Context mContext = this;
	private int screenWidth;
	private int screenHeight;

	private RelativeLayout mainRV;

	private ImageView iv_map; 
	/**
	 * The item that mirror and clone act on; null until the first touch on the layout.
	 */
	private SingleTouchView mView;
	/**
	 * Every item added, in creation order; setEditableFalse walks it to dim them all, and its size
	 * gives each new item's tag.
	 */
	private List<SingleTouchView> listView = new ArrayList<SingleTouchView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_polyvore);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		mainRV = (RelativeLayout) findViewById(R.id.mainRV);
		mainRV.setOnTouchListener(this);
		// The save case depends on this to read the layout's rendered bitmap.
		mainRV.setDrawingCacheEnabled(true);
		// Measuring with unspecified specs gives getMeasuredWidth and getMeasuredHeight values for
		// the save case to lay out with.
		mainRV.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		findViewById(R.id.mirror).setOnClickListener(onClickListener);
		findViewById(R.id.clone).setOnClickListener(onClickListener);
		findViewById(R.id.save).setOnClickListener(onClickListener);
		findViewById(R.id.is_creat).setOnClickListener(onClickListener);

		iv_map = (ImageView) findViewById(R.id.iv_map);
		iv_map.setOnClickListener(onClickListener);

	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressLint("SdCardPath")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mirror:  // 镜像当前界面
				if (mView != null)
					mView.setMirrorSurface();
				break;
			case R.id.clone:  // 克隆当前界面
				if (mView == null)
					break;
				SingleTouchView iv = (SingleTouchView) LayoutInflater.from(mContext).inflate(R.layout.poly_item, null);
				// The source loses editing and drops to half alpha, so the clone is the only
				// editable item.
				mView.setEditable(false);
				mView.setAlpha(0.5f);
				iv.setOnTouchListener(onViewTouch);
				mainRV.addView(iv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				// The clone copies position, rotation and scale; transformDraw runs only after
				// mDegree and mScale are both set.
				iv.setX(mView.getX());
				iv.setY(mView.getY());
				iv.mDegree = mView.mDegree;
				iv.mScale = mView.mScale;
				iv.setEditable(true);
				iv.transformDraw();
				// setMirrorSurface is called on the clone only when the source's makeMirror is
				// set.
				if (mView.makeMirror)
					iv.setMirrorSurface();
				listView.add(iv);
				// The clone becomes current, so a second clone press copies the clone.
				mView = iv;
				break;
			case R.id.save:  // 保存当前界面
				// The layout is laid out at its measured size before the cache is read.
				mainRV.layout(0, 0, mainRV.getMeasuredWidth(), mainRV.getMeasuredHeight());  
				try {
					// Any exception is logged and leaves iv_map unchanged.
					Bitmap bitmap = mainRV.getDrawingCache();
					iv_map.setImageBitmap(bitmap);
				} catch (Exception e) {
					Log.e("MainActivity", e.toString());
				}
				break;
			case R.id.iv_map:
				showToast("生成图片！");
				break;

			default:
				break;
			}
		}
	};
	
	private void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	private void setEditableFalse() {
		if (listView.size() > 0) {   // 置false 当前editable属性
			for (int i = 0; i < listView.size(); i++) {
				SingleTouchView view = listView.get(i);
				view.setEditable(false);
				view.setAlpha(0.5f);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:  // 在主布局载入一个图片
			// Earlier items are dimmed and made non-editable before the new one is added.
			setEditableFalse();
			SingleTouchView iv = (SingleTouchView) LayoutInflater.from(mContext).inflate(R.layout.poly_item, null);
			iv.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			iv.setBackgroundColor(0);
			iv.setOnTouchListener(onViewTouch);

			Log.e("MainActivity", "eventX : " + event.getX() + " eventY " + event.getY());
			Log.e("MainActivity", "RawX : " + event.getRawX() + " RawY " + event.getRawY());
			mainRV.addView(iv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			Log.e("wwwwwwwwwww", "" + mainRV.getChildCount());

			// The tag is the index the item is about to get in listView, e.g. with 3 items already
			// added the new one gets tag 3.
			iv.setTag(listView.size());
			listView.add(iv);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			// Event coordinates are relative to mainRV, so the item's top-left corner lands at the
			// touch point.
			iv.setX(event.getX());
			iv.setY(event.getY());
			Log.e("MainActivity", "setX : " + event.getX() + " setY " + event.getY());

			Log.e("MainActivity", "---------------------------------------------------------");
			iv.requestLayout();
			mView = iv;
			break;

		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming here, though only ACTION_DOWN acts.
		return true;
	}

	View.OnTouchListener onViewTouch = new View.OnTouchListener() {
		
		@Override
		@SuppressLint("NewApi")
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch action on an item makes it current before the action is checked.
			mView = (SingleTouchView) v;
			int index = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:  // 只执行被点击imageView
				setEditableFalse();  // 点击刷新所有的序列，使所有操作框的操作性不可见，touch属性关闭
				index = mainRV.indexOfChild(v);
				mView.setEditable(true);
				mView.setAlpha(1.0f);
				Log.e("TAG", "indexOfChild : " + index);
				// 序列前段不去操作
				for (int i = index; i < listView.size(); i++) {
					if (i >= index) {
						// bringToFront moves the touched item to the end of mainRV's child order
						// so it draws above the rest.
						v.bringToFront();
					}
				}
				break;

			default:
				break;
			}

			// Returning false lets the item's own onTouchEvent still handle the gesture.
			return false;
		}
	};

}
