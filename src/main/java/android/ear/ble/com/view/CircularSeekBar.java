package android.ear.ble.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelbebex.ble.blue.R;

/**
 * Round seek bar: a ring in circle_color with the progress arc in circle_progress_color, starting
 * at the top and running clockwise. Dragging on the ring sets the progress from the angle.
 */
public class CircularSeekBar extends View {

	public interface OnCircularSeekBarChangeListener
	{
		void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(CircularSeekBar circularSeekBar);

		void onStopTrackingTouch(CircularSeekBar circularSeekBar);
	}

	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float m_lineWidth = 0;

	private int m_circleColor = 0;

	private int m_progressColor = 0;

	private int m_max = 100;

	private int m_progress = 0;

	private boolean m_enable = true;

	private boolean m_tracking = false;

	private OnCircularSeekBarChangeListener m_listener = null;

	public CircularSeekBar(Context context)
	{
		super(context);

		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init();
	}

	private void init()
	{
		m_lineWidth = 12 * getResources().getDisplayMetrics().density;
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(m_lineWidth);
		m_circleColor = ContextCompat.getColor(getContext(), R.color.circle_color);
		m_progressColor = ContextCompat.getColor(getContext(), R.color.circle_progress_color);
	}

	private float getRadius()
	{
		return Math.min(getWidth(), getHeight()) / 2f - m_lineWidth;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = getRadius();

		m_paint.setColor(m_circleColor);
		canvas.drawCircle(cx, cy, radius, m_paint);

		if (m_max > 0)
		{
			m_paint.setColor(m_progressColor);
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			canvas.drawArc(oval, -90, 360f * m_progress / m_max, false, m_paint);
		}
	}

	/**
	 * Only a touch that starts on the ring is taken; while disabled no touch is taken.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!m_enable)
		{
			return false;
		}

		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (Math.abs(Math.hypot(dx, dy) - getRadius()) > m_lineWidth * 2)
				{
					return false;
				}
				m_tracking = true;
				if (m_listener != null)
				{
					m_listener.onStartTrackingTouch(this);
				}
				setProgress(getAngleProgress(dx, dy), true);
				return true;

			case MotionEvent.ACTION_MOVE:
				if (m_tracking)
				{
					setProgress(getAngleProgress(dx, dy), true);
				}
				return m_tracking;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_tracking)
				{
					m_tracking = false;
					if (m_listener != null)
					{
						m_listener.onStopTrackingTouch(this);
					}
					return true;
				}
				return false;

			default:
				return m_tracking;
		}
	}

	/**
	 * The angle is measured clockwise from the top: 90 degrees with a max of 15 gives 4.
	 */
	private int getAngleProgress(float dx, float dy)
	{
		double angle = Math.toDegrees(Math.atan2(dx, -dy));
		if (angle < 0)
		{
			angle += 360;
		}
		return (int) Math.round(angle / 360 * m_max);
	}

	public void setMax(int max)
	{
		m_max = max;

		this.invalidate();
	}

	public int getProgress()
	{
		return m_progress;
	}

	/**
	 * Clamped to 0..max. As with Android's SeekBar, the listener hears of a change with fromUser
	 * false, and of no call that leaves the value as it was.
	 */
	public void setProgress(int progress)
	{
		setProgress(progress, false);
	}

	private void setProgress(int progress, boolean fromUser)
	{
		int value = Math.max(0, Math.min(m_max, progress));
		if (value == m_progress)
		{
			return;
		}
		m_progress = value;

		this.invalidate();

		if (m_listener != null)
		{
			m_listener.onProgressChanged(this, m_progress, fromUser);
		}
	}

	public void setEnable(boolean enable)
	{
		m_enable = enable;
		m_tracking = false;

		this.invalidate();
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener)
	{
		m_listener = listener;
	}
}
