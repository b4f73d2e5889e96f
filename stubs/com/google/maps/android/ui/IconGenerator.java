// Stand-in for maps-utils IconGenerator (not served here): draws its content view (by default a text) into a bitmap for marker icons; see README, "Stand-ins".
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The content sits in a frame with the background (none by default) and its padding. makeIcon(text)
 * writes the text into the content's TextView with id "amu_text" (the default content is such a
 * TextView); content without one shows no text.
 */
public class IconGenerator
{
	private final Context mContext;
	private final FrameLayout mContainer;
	private TextView mTextView;

	public IconGenerator(Context context)
	{
		mContext = context;
		mContainer = new FrameLayout(context);
		mTextView = new TextView(context);
		mContainer.addView(mTextView);
	}

	public void setBackground(Drawable background)
	{
		mContainer.setBackground(background);
		Rect padding = new Rect();
		if (background != null)
		{
			background.getPadding(padding);
		}
		mContainer.setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	public void setContentView(View contentView)
	{
		mContainer.removeAllViews();
		mContainer.addView(contentView);
		int textId = mContext.getResources().getIdentifier("amu_text", "id", mContext.getPackageName());
		View text = textId != 0 ? contentView.findViewById(textId) : null;
		mTextView = text instanceof TextView ? (TextView) text : null;
	}

	public Bitmap makeIcon(CharSequence text)
	{
		if (mTextView != null)
		{
			mTextView.setText(text);
		}
		return makeIcon();
	}

	/** A bitmap the size the frame measures to; an empty frame throws IllegalArgumentException. */
	public Bitmap makeIcon()
	{
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mContainer.measure(unspecified, unspecified);
		int width = mContainer.getMeasuredWidth();
		int height = mContainer.getMeasuredHeight();
		mContainer.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mContainer.draw(new Canvas(bitmap));
		return bitmap;
	}
}
