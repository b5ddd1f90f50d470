/*
 * A placeholder container that shows either a loading state or a reload state, and while loading
 * paints animated water over the logo view. onFinishInflate finds or inflates the two child
 * layouts, so showLoading and showReloading depend on inflation having finished. updateWave runs
 * or stops the Titanic animator whenever loading, attachment or visibility changes. The animator
 * feeds maskX and level back. dispatchDraw draws the children, then draws the logo again into a
 * layer and fills a sine-shaped path over it.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solvonex.m.R;

/**
 * 加载中/加载失败的占位视图。加载中显示loading_main，图标里水波起落（Titanic）；
 * 加载失败显示reloading_main，点击重新加载
 */
public class TitanicTextView extends FrameLayout {

	/** 水的颜色 */
	private static final int WAVE_COLOR = 0xCC33B5E5;

	private View loadingMain;
	private View reloadingMain;
	private View logo;
	private Titanic titanic;
	/**
	 * Set only by showLoading and showReloading; both dispatchDraw and updateWave check it.
	 */
	private boolean loading;
	/** 水波横向位置，0到1为一个波长 */
	private float maskX;
	/** 水位，0为图标底部，1为顶部 */
	private float level;
	private final Path wavePath = new Path();
	private final Rect logoRect = new Rect();
	private Paint wavePaint;

	public TitanicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titanic = new Titanic();
		wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wavePaint.setColor(WAVE_COLOR);
		// The water is painted only over the logo's own pixels.
		wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A layout may hold both states itself; otherwise they are inflated here.
		if (findViewById(R.id.loading_main) == null) {
			inflate(getContext(), R.layout.loading_main, this);
		}
		if (findViewById(R.id.reloading_main) == null) {
			inflate(getContext(), R.layout.reloading_main, this);
		}
		loadingMain = findViewById(R.id.loading_main);
		reloadingMain = findViewById(R.id.reloading_main);
		logo = findViewById(R.id.loading_logo_iv);
		// The reload state starts hidden, while loadingMain keeps its layout visibility until
		// showLoading or showReloading runs.
		reloadingMain.setVisibility(View.GONE);
	}

	/**
	 * 显示加载中
	 */
	public void showLoading() {
		loading = true;
		setVisibility(View.VISIBLE);
		loadingMain.setVisibility(View.VISIBLE);
		reloadingMain.setVisibility(View.GONE);
		updateWave();
	}

	/**
	 * 显示加载失败，可点击重新加载
	 */
	public void showReloading() {
		loading = false;
		setVisibility(View.VISIBLE);
		loadingMain.setVisibility(View.GONE);
		reloadingMain.setVisibility(View.VISIBLE);
		updateWave();
	}

	void setMaskX(float maskX) {
		this.maskX = maskX;
		invalidate();
	}

	void setLevel(float level) {
		this.level = level;
		invalidate();
	}

	/** 只在加载中且看得见时播放动画 */
	private void updateWave() {
		// isShown checks this view and all its ancestors, so a hidden parent also stops the
		// animation.
		if (loading && isAttachedToWindow() && isShown()) {
			titanic.start(this);
		} else {
			titanic.cancel();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// View's constructor can get here before this class has set its fields.
		if (titanic != null) {
			updateWave();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateWave();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopped before the superclass detaches, so no animator keeps updating a detached view.
		titanic.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!loading || logo == null || !logo.isShown() || logo.getWidth() == 0
				|| logo.getHeight() == 0) {
			return;
		}
		logoRect.set(0, 0, logo.getWidth(), logo.getHeight());
		// Converts the logo's box into this view's coordinates, since the logo may sit inside
		// nested children.
		offsetDescendantRectToMyCoords(logo, logoRect);
		// One wave across the logo's width.
		float wavelength = logoRect.width();
		// For example, a 96 px tall logo gives a 6 px amplitude, and at level 0.5 the surface sits
		// 48 px above the logo's bottom.
		float amplitude = logoRect.height() / 16f;
		float surface = logoRect.bottom - logoRect.height() * level;
		// The wave starts one wavelength left of the logo and moves right with maskX.
		float startX = logoRect.left - wavelength + maskX * wavelength;
		// Roughly 24 segments per wavelength, each at least 1 px wide.
		float step = Math.max(1f, wavelength / 24f);
		wavePath.reset();
		wavePath.moveTo(startX, logoRect.bottom);
		float x = startX;
		// Starting a full wavelength to the left and running one step past the right edge keeps
		// the logo covered for every maskX from 0 to 1.
		while (x <= logoRect.right + step) {
			double angle = 2 * Math.PI * (x - startX) / wavelength;
			wavePath.lineTo(x, surface + amplitude * (float) Math.sin(angle));
			x += step;
		}
		// The path drops to the bottom and closes back to its start, so it fills everything under
		// the wave.
		wavePath.lineTo(x, logoRect.bottom);
		wavePath.close();

		// The logo is drawn into a layer once more so the water can take its shape.
		int save = canvas.saveLayer(logoRect.left, logoRect.top, logoRect.right,
				logoRect.bottom, null);
		canvas.translate(logoRect.left, logoRect.top);
		logo.draw(canvas);
		canvas.translate(-logoRect.left, -logoRect.top);
		// Drawn into the same layer after the logo, so SRC_ATOP has the logo as its destination.
		canvas.drawPath(wavePath, wavePaint);
		// Restoring composites the layer, so the logo appears a second time over the first draw,
		// now with the water on it.
		canvas.restoreToCount(save);
	}
}
