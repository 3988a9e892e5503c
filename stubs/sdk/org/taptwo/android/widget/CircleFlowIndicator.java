/*
 * Stand-in for the ViewFlow library's indicator (no registry here serves it): a dot per item of
 * its ViewFlow, the current one filled.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Colour and radius are fixed here; the library's indicator reads them from layout
		// attributes.
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mViewFlow == null) {
			return;
		}
		int count = mViewFlow.getAdapter().getCount();
		float radius = getHeight() / 4f;
		float step = radius * 3;
		float left = (getWidth() - step * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setStyle(i == mViewFlow.getSelectedItemPosition() ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(left + i * step, getHeight() / 2f, radius, mPaint);
		}
	}
}
