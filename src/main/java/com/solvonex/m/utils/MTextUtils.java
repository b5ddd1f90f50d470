/*
 * Appends styled text, either to a SpannableStringBuilder or directly to a TextView. The builder
 * variants append fixed sample words with the span set over indices 0 to 3. The TextView variants
 * style the whole string the caller passes. Each call builds a new SpannableString and appends it,
 * so repeated calls join their segments in call order.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.solvonex.m.R;

public class MTextUtils {
	/**
	 * Add Link
	 * 
	 * @param sb
	 */
	public static void addUrlSpan(SpannableStringBuilder sb) {
		// The text is three characters long, so the 0 to 3 range covers all of it; changing the
		// text needs a matching end index. A URLSpan only reacts to taps when the TextView has a
		// link movement method.
		SpannableString spanString = new SpannableString("超链接");
		URLSpan span = new URLSpan("tel:0123456789");
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(spanString);
	}

	/**
	 * Add Background Color
	 * 
	 * @param sb
	 */
	public static void addBackColorSpan(SpannableStringBuilder sb) {
		SpannableString spanString = new SpannableString("文字背景颜色");
		BackgroundColorSpan span = new BackgroundColorSpan(Color.YELLOW);
		// This text is six characters long but the span ends at index 3, so only the first three
		// characters get the yellow background.
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(spanString);
	}

	/**
	 * Add Forecolor
	 * 
	 * @param head
	 * @param sb
	 */
	public static void addForeColorSpan(Context head, TextView tv_second,
			String sb, int color) {

		// color is a resource id, not an ARGB value; getColor resolves it through the context's
		// resources.
		int foregroundColor = head.getResources().getColor(color);
		SpannableString spanString = new SpannableString(sb);
		ForegroundColorSpan span = new ForegroundColorSpan(foregroundColor);

		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the style from spreading to text inserted later at either
		// edge. An empty string gives a 0 to 0 span that styles nothing.
		spanString.setSpan(span, 0, sb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// append adds to the existing text rather than replacing it, so several calls can build
		// one line with mixed styles.
		tv_second.append(spanString);
	}

	/**
	 * Add FontSize
	 * 
	 * @param tv_second
	 * @param sb
	 * @param fontsize
	 */
	public static void addFontSpan(TextView tv_second, String sb, int fontsize) {
		SpannableString spanString = new SpannableString(sb);
		// The true flag makes fontsize a dip value, so for example 16 scales with screen density
		// instead of being 16 raw pixels.
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(fontsize, true);

		spanString.setSpan(span, 0, sb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_second.append(spanString);
	}

	/**
	 * Add Bold Style
	 * 
	 * @param tv_second
	 * @param sb
	 */
	public static void addStyleSpan(TextView tv_second, String sb) {
		SpannableString spanString = new SpannableString(sb);
		StyleSpan span = new StyleSpan(Typeface.BOLD);
		spanString.setSpan(span, 0, sb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_second.append(spanString);
	}

	/**
	 * Add Strikethrough
	 * 
	 * @param sb
	 */
	public static void addStrikeSpan(SpannableStringBuilder sb) {
		// As with the other fixed samples, the three-character text matches the 0 to 3 span range.
		SpannableString spanString = new SpannableString("删除线");
		StrikethroughSpan span = new StrikethroughSpan();
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(spanString);
	}

	/**
	 * Add Underline
	 * 
	 * @param sb
	 */
	public static void addUnderLineSpan(SpannableStringBuilder sb) {
		SpannableString spanString = new SpannableString("下划线");
		UnderlineSpan span = new UnderlineSpan();
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(spanString);
	}

	/**
	 * Add Pictrue
	 * 
	 * @param head
	 * @param sb
	 */
	public static void addImageSpan(Context head, SpannableStringBuilder sb) {
		// The single space is a placeholder character that the image replaces when drawn, so the
		// span covers exactly index 0 to 1.
		SpannableString spanString = new SpannableString(" ");
		Drawable d = head.getResources().getDrawable(R.drawable.ic_launcher);
		// A drawable with unset bounds has zero size and draws nothing; intrinsic bounds show the
		// launcher icon at its natural size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// ALIGN_BASELINE puts the bottom of the image on the text baseline rather than on the
		// line's descent.
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(spanString);
	}
}
