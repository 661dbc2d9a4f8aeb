/*
 * Sizes the text so the current string fits on one line within the view's width minus padding.
 * Measuring, size changes and text changes each rerun the fit. The fit searches text sizes using a
 * copy of the view's paint, then applies the result in pixels.
 */
package com.brivolin.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.brivolin.checkin.UiHelper;

public class FontFitTextView extends TextView {
	private Paint paint;
	private Context context;
	/**
	 * Text size read at construction; the search's upper bound never starts below it.
	 */
	private float originalTextSize;

	public FontFitTextView(Context context) {
		super(context);

		this.context = context;
		initPaint();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initPaint();
	}

	/**
	 * Copies the view's paint so that trying sizes while measuring leaves the view's own paint
	 * untouched.
	 */
	private void initPaint() {
		paint = new Paint();
		paint.set(this.getPaint());
		originalTextSize = this.getTextSize();
	}

	private void fitTextToWidth(String text, int width) {
		if (width <= 0 || text.isEmpty())
			return;
		// find available width
		int availableWidth = width - this.getPaddingLeft()
				- this.getPaddingRight();
		if (availableWidth <= 2) {
			return;
		}
		// adjust text size
		paint.set(this.getPaint());
		// The upper bound is the larger of the starting size and the available width in pixels;
		// e.g. width 300 and size 40 search 2 to 300, halving the gap until it is at most 0.5.
		float maxTextSize = Math.max(originalTextSize, availableWidth);
		float minTextSize = 2;
		paint.setTextSize(originalTextSize);
		while (maxTextSize - minTextSize > 0.5f) {
			// Get the middle size as text size
			float textSize = (minTextSize + maxTextSize) / 2.0f;
			paint.setTextSize(textSize);
			// A size whose text reaches or exceeds the width becomes the new upper bound, so
			// minTextSize ends as a size that fit, or stays 2 if none did.
			if (paint.measureText(text) >= availableWidth) {
				maxTextSize = textSize; // too big, decrease
			} else {
				// too small, increase
				minTextSize = textSize;
			}
		}
		// When UiHelper.isTablet is false, the found size is divided by 1.2, e.g. 30px becomes
		// 25px.
		if (!UiHelper.isTablet(context)) {
			minTextSize = minTextSize / 1.2f;
		}
		
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = this.getMeasuredHeight();
		// Width comes from the spec's size rather than the measured width, so the view takes the
		// whole offered width and keeps the measured height.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		fitTextToWidth(this.getText().toString(), width);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh)
			fitTextToWidth(this.getText().toString(), w);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		fitTextToWidth(text.toString(), this.getWidth());
	}

}
