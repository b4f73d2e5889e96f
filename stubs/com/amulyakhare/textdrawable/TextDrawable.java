// Stand-in for TextDrawable (a letter-avatar drawable library, not served here): a filled shape with its text drawn centered over it; see README, "Stand-ins".
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;
import java.util.Locale;

public class TextDrawable extends ShapeDrawable
{
	private final String mText;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(Shape shape, String text, int color, boolean bold)
	{
		super(shape);
		getPaint().setColor(color);
		mText = text;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		mTextPaint.setFakeBoldText(bold);
	}

	public static Builder builder()
	{
		return new Builder();
	}

	// The text is half as tall as the shorter side of the bounds.
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		Rect bounds = getBounds();
		mTextPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
		float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(mText, bounds.exactCenterX(), baseline, mTextPaint);
	}

	// No size can be configured, so none is reported (-1); the drawable fills the bounds it gets.
	@Override
	public int getIntrinsicWidth()
	{
		return -1;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return -1;
	}

	public static class Builder
	{
		private boolean mBold;
		private boolean mUpperCase;

		private Builder()
		{
		}

		public Builder beginConfig()
		{
			return this;
		}

		public Builder bold()
		{
			mBold = true;
			return this;
		}

		public Builder toUpperCase()
		{
			mUpperCase = true;
			return this;
		}

		public Builder endConfig()
		{
			return this;
		}

		// A rectangle of the color with corners of the radius (px), the text white over it.
		public TextDrawable buildRoundRect(String text, int color, int radius)
		{
			float[] radii = new float[8];
			Arrays.fill(radii, radius);
			String shown = mUpperCase ? text.toUpperCase(Locale.ROOT) : text;
			return new TextDrawable(new RoundRectShape(radii, null, null), shown, color, mBold);
		}
	}
}
