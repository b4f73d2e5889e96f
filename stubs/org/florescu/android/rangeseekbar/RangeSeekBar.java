// Stand-in for the range seek bar library (rangeseekbar-library 0.3.0 is served, but its listener takes Object values, not the Number values the app's listeners take): a two-thumb slider; see README, "Stand-ins".
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Keeps a two-thumb slider's thumbs as positions from 0 to 1 and turns them into the range's
 * number type only when telling the listener. Layout attributes set the bounds, color and
 * single-thumb mode. A touch moves the nearer thumb (in single-thumb mode, always the upper one)
 * while keeping the lower thumb at or below the upper. The listener hears of the change on
 * release, or on every move once setNotifyWhileDragging(true) is called. The bar and thumbs are
 * drawn as plain lines and circles.
 */
public class RangeSeekBar<T extends Number> extends View
{
	public interface OnRangeSeekBarChangeListener<T extends Number>
	{
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mThumbRadius;
	private T mAbsoluteMin;
	private T mAbsoluteMax;
	// normalized positions of the thumbs, 0 to 1
	private double mMin = 0d;
	private double mMax = 1d;
	private boolean mSingleThumb;
	private int mActiveColor = Color.parseColor("#1E88E5");
	private boolean mNotifyWhileDragging;
	private boolean mDraggingMin;
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(Context context)
	{
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@SuppressWarnings("unchecked")
	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mThumbRadius = 10 * getResources().getDisplayMetrics().density;
		int min = 0;
		int max = 100;
		if (attrs != null)
		{
			// the layout's app: attributes, in the order of their ids
			String[] names = {"absoluteMinValue", "absoluteMaxValue", "activeColor", "singleThumb"};
			int[] ids = new int[names.length];
			for (int i = 0; i < names.length; i++)
			{
				ids[i] = getResources().getIdentifier(names[i], "attr", context.getPackageName());
			}
			Integer[] order = {0, 1, 2, 3};
			Arrays.sort(order, (a, b) -> Integer.compare(ids[a], ids[b]));
			int[] sorted = new int[ids.length];
			for (int i = 0; i < ids.length; i++)
			{
				sorted[i] = ids[order[i]];
			}
			TypedArray a = context.obtainStyledAttributes(attrs, sorted);
			for (int i = 0; i < order.length; i++)
			{
				switch (order[i])
				{
					case 0:
						min = a.getInt(i, min);
						break;
					case 1:
						max = a.getInt(i, max);
						break;
					case 2:
						mActiveColor = a.getColor(i, mActiveColor);
						break;
					default:
						mSingleThumb = a.getBoolean(i, false);
				}
			}
			a.recycle();
		}
		mAbsoluteMin = (T) Integer.valueOf(min);
		mAbsoluteMax = (T) Integer.valueOf(max);
	}

	public void setRangeValues(T minValue, T maxValue)
	{
		mAbsoluteMin = minValue;
		mAbsoluteMax = maxValue;
		mMin = 0d;
		mMax = 1d;
		invalidate();
	}

	public void setSelectedMinValue(T value)
	{
		mMin = Math.min(normalized(value), mMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value)
	{
		mMax = Math.max(normalized(value), mMin);
		invalidate();
	}

	public void setNotifyWhileDragging(boolean notifyWhileDragging)
	{
		mNotifyWhileDragging = notifyWhileDragging;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener)
	{
		mListener = listener;
	}

	private double normalized(T value)
	{
		double span = mAbsoluteMax.doubleValue() - mAbsoluteMin.doubleValue();
		return span == 0 ? 0d : Math.max(0d, Math.min(1d, (value.doubleValue() - mAbsoluteMin.doubleValue()) / span));
	}

	/** The value at a normalized position, in the number type of the range. */
	@SuppressWarnings("unchecked")
	private T value(double normalized)
	{
		double v = mAbsoluteMin.doubleValue() + normalized * (mAbsoluteMax.doubleValue() - mAbsoluteMin.doubleValue());
		if (mAbsoluteMin instanceof Long)
		{
			return (T) Long.valueOf(Math.round(v));
		}
		if (mAbsoluteMin instanceof Double)
		{
			return (T) Double.valueOf(v);
		}
		if (mAbsoluteMin instanceof Float)
		{
			return (T) Float.valueOf((float) v);
		}
		if (mAbsoluteMin instanceof BigDecimal)
		{
			return (T) BigDecimal.valueOf(v);
		}
		return (T) Integer.valueOf((int) Math.round(v));
	}

	private float xOf(double normalized)
	{
		return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(200, widthMeasureSpec), (int) (mThumbRadius * 3));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float y = getHeight() / 2f;
		mPaint.setStrokeWidth(mThumbRadius / 3);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(xOf(0), y, xOf(1), y, mPaint);
		mPaint.setColor(mActiveColor);
		canvas.drawLine(xOf(mMin), y, xOf(mMax), y, mPaint);
		if (!mSingleThumb)
		{
			canvas.drawCircle(xOf(mMin), y, mThumbRadius, mPaint);
		}
		canvas.drawCircle(xOf(mMax), y, mThumbRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
		{
			return false;
		}
		double position = Math.max(0d, Math.min(1d, (event.getX() - mThumbRadius) / Math.max(1f, getWidth() - 2 * mThumbRadius)));
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mDraggingMin = !mSingleThumb && Math.abs(position - mMin) < Math.abs(position - mMax);
				// fall through: the thumb moves to the touch
			case MotionEvent.ACTION_MOVE:
				if (mDraggingMin)
				{
					mMin = Math.min(position, mMax);
				}
				else
				{
					mMax = Math.max(position, mMin);
				}
				invalidate();
				if (mNotifyWhileDragging)
				{
					notifyListener();
				}
				return true;
			case MotionEvent.ACTION_UP:
				notifyListener();
				return true;
			default:
				return true;
		}
	}

	private void notifyListener()
	{
		if (mListener != null)
		{
			mListener.onRangeSeekBarValuesChanged(this, value(mMin), value(mMax));
		}
	}
}
