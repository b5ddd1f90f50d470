/*
 * Drives the water effect of TitanicTextView with two endless animators played together. One
 * sweeps the wave offset from 0 to 1 every second, and the other raises and lowers the water level
 * over five seconds each way. On each animation frame the values are pushed into the view through
 * setMaskX and setLevel, which redraw it. The animatorSet field doubles as the running flag, so
 * start and cancel can be called repeatedly.
 */
package com.solvonex.m.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * TitanicTextView的加载动画：水波横向流动，水位在图标里升起又落下
 */
public class Titanic {

	/** 水波流过一个波长的时间 */
	private static final int WAVE_DURATION = 1000;
	/** 水位从底升到顶的时间 */
	private static final int LEVEL_DURATION = 5000;

	private AnimatorSet animatorSet;

	/**
	 * Starts the animation on the view; does nothing while it already runs.
	 */
	public void start(final TitanicTextView textView) {
		if (animatorSet != null) {
			return;
		}
		ValueAnimator waveAnimator = ValueAnimator.ofFloat(0f, 1f);
		waveAnimator.setDuration(WAVE_DURATION);
		// Restarting at 0 after reaching 1 gives the same wave shape, because maskX covers exactly
		// one wavelength.
		waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
		waveAnimator.setInterpolator(new LinearInterpolator());
		waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				textView.setMaskX((Float) animation.getAnimatedValue());
			}
		});
		ValueAnimator levelAnimator = ValueAnimator.ofFloat(0f, 1f);
		levelAnimator.setDuration(LEVEL_DURATION);
		levelAnimator.setRepeatCount(ValueAnimator.INFINITE);
		// REVERSE makes the level go from 0 to 1 and then back from 1 to 0 rather than jumping
		// down.
		levelAnimator.setRepeatMode(ValueAnimator.REVERSE);
		levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				textView.setLevel((Float) animation.getAnimatedValue());
			}
		});
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(waveAnimator, levelAnimator);
		animatorSet.start();
	}

	public void cancel() {
		if (animatorSet != null) {
			animatorSet.cancel();
			// Cleared so that a later start builds fresh animators.
			animatorSet = null;
		}
	}
}
