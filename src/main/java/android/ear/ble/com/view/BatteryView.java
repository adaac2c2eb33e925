/*
 * Draws a vertical battery icon whose fill height follows a progress value from 0 to 1.
 * onSizeChanged records the view size, and onDraw derives every rectangle from it: a filled body,
 * a stroked outline set off from the body, a cap above the outline, and a fill rising from the
 * body's bottom edge. setProgress clamps the value and setEnable switches the fill to the
 * background color, and both request a redraw. The address is only stored and returned, and
 * drawing never reads it.
 */
package android.ear.ble.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelbebex.ble.blue.R;

public class BatteryView extends View {

	/**
	 * Created on the first onDraw and then reused; each shape resets color, style and stroke width
	 * because the paint keeps whatever the previous shape set.
	 */
	private Paint m_paint = null;
	
	private int m_width = 0;
	
	private int m_height = 0;
	
	/**
	 * Stroke width of the outline, also used to place the cap above it.
	 */
	private int m_lineWidth = 20;
	
	/**
	 * Gap in pixels between the body edges and the outline.
	 */
	private int m_space = 25;
	
	/**
	 * Fill fraction, kept within 0 to 1 by setProgress.
	 */
	private float m_progress = 0;
	
	private boolean m_enable = true;
	
	private int m_bkgColor = Color.rgb(225, 225, 225);
	
	private int m_progressColor = Color.rgb(255, 33, 30);
	
	private int m_secondProgressColor = Color.rgb(171, 207, 34);
	
	private boolean m_isSecond = false;
	
	private String m_address = "";
	
	/**
	 * At or below this fraction the fill uses m_progressColor instead of m_secondProgressColor;
	 * for example 0.15 still counts as low, but 0.16 does not.
	 */
	private float m_lowValue = 0.15f;
	
	public BatteryView(Context context) 
	{
		super(context);
		
		// Replaces the field's initial value with the app's color resource; each constructor does
		// the same.
		m_secondProgressColor = context.getResources().getColor(R.color.circle_progress_color);
	}
	
	public BatteryView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		m_secondProgressColor = context.getResources().getColor(R.color.circle_progress_color);
	}
	
	public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		
		m_secondProgressColor = context.getResources().getColor(R.color.circle_progress_color);
	}
	
	public BatteryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) 
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		
		m_secondProgressColor = context.getResources().getColor(R.color.circle_progress_color);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		// Both sizes stay 0 until onSizeChanged runs, so nothing is drawn before layout.
		if ((m_width == 0) && (m_height == 0))
		{
			return;
		}
		
		if (null == m_paint)
		{
			m_paint = new Paint();
		}
		
		// The body is a quarter of the width and half the height, centred. For a 400 x 400 view
		// the body spans x 150–250 and y 100–300, and the outline, pushed out by m_space 25, spans
		// x 125–275 and y 75–325.
		int nBodyWidth = m_width / 4;
		int nBodyHeight = m_height / 2;
		
		m_paint.setColor(m_bkgColor);
		m_paint.setStrokeWidth(10);
		m_paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(
						(m_width / 2) - (nBodyWidth / 2),
						(m_height / 2) - (nBodyHeight / 2),
						(m_width / 2) + (nBodyWidth / 2),
						(m_height / 2) + (nBodyHeight / 2),
						m_paint);
		
		m_paint.setColor(m_bkgColor);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(m_lineWidth);
		canvas.drawRect(
						(m_width / 2) - (nBodyWidth / 2) - m_space,
						(m_height / 2) - (nBodyHeight / 2) - m_space,
						(m_width / 2) + (nBodyWidth / 2) + m_space,
						(m_height / 2) + (nBodyHeight / 2) + m_space,
						m_paint);
		
		// The cap is a fifth of the height wide and centred on x; for the 400 x 400 view it spans
		// x 160–240 and y 35–65, ending where the outline's 20 px stroke starts (75 minus half of
		// 20).
		int cHeight = m_height / 5;
		m_paint.setColor(m_bkgColor);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setStrokeWidth(m_lineWidth);
		canvas.drawRect(
						(m_width / 2) - (cHeight / 2),
						(m_height / 2) - (nBodyHeight / 2) - m_space - m_lineWidth - m_lineWidth,
						(m_width / 2) + (cHeight / 2),
						(m_height / 2) - (nBodyHeight / 2) - m_space - m_lineWidth + (m_lineWidth / 2),
						m_paint);
		
		// The fill's top edge drops by the empty share of the body height: with progress 0.5 and
		// body height 200, (int)(200 * 0.5) = 100, so the fill spans y 200–300.
		if (m_enable)
		{
			if (m_isSecond)
			{
				if (m_progress <= m_lowValue)
				{
					m_paint.setColor(m_progressColor);
				}
				else
				{
					m_paint.setColor(m_secondProgressColor);
				}
				m_paint.setStrokeWidth(10);
				m_paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(
								(m_width / 2) - (nBodyWidth / 2),
								(m_height / 2) - (nBodyHeight / 2) + (int) (nBodyHeight * (1 - m_progress)),
								(m_width / 2) + (nBodyWidth / 2),
								(m_height / 2) + (nBodyHeight / 2),
								m_paint);
			}
			else
			{
				if (m_progress <= m_lowValue)
				{
					m_paint.setColor(m_progressColor);
				}
				else
				{
					m_paint.setColor(m_secondProgressColor);
				}
				m_paint.setStrokeWidth(10);
				m_paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(
								(m_width / 2) - (nBodyWidth / 2),
								(m_height / 2) - (nBodyHeight / 2) + (int) (nBodyHeight * (1 - m_progress)),
								(m_width / 2) + (nBodyWidth / 2),
								(m_height / 2) + (nBodyHeight / 2),
								m_paint);
			}
		}
		else
		{
			// When disabled, the fill is painted in the background color, so it merges into the
			// body and no charge level shows.
			if (m_isSecond)
			{
				if (m_progress <= m_lowValue)
				{
					m_paint.setColor(m_bkgColor);
				}
				else
				{
					m_paint.setColor(m_bkgColor);
				}
				m_paint.setStrokeWidth(10);
				m_paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(
								(m_width / 2) - (nBodyWidth / 2),
								(m_height / 2) - (nBodyHeight / 2) + (int) (nBodyHeight * (1 - m_progress)),
								(m_width / 2) + (nBodyWidth / 2),
								(m_height / 2) + (nBodyHeight / 2),
								m_paint);
			}
			else
			{
				if (m_progress <= m_lowValue)
				{
					m_paint.setColor(m_bkgColor);
				}
				else
				{
					m_paint.setColor(m_bkgColor);
				}
				m_paint.setStrokeWidth(10);
				m_paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(
								(m_width / 2) - (nBodyWidth / 2),
								(m_height / 2) - (nBodyHeight / 2) + (int) (nBodyHeight * (1 - m_progress)),
								(m_width / 2) + (nBodyWidth / 2),
								(m_height / 2) + (nBodyHeight / 2),
								m_paint);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		m_width = w;
		m_height = h;
	}

	public float getProgress() 
	{
		return m_progress;
	}

	/**
	 * Clamps to 0–1, so 1.3 becomes 1 and -0.2 becomes 0, then invalidates so that onDraw runs
	 * with the new value.
	 */
	public void setProgress(float progress) 
	{
		if (progress >= 1.0f)
		{
			m_progress = 1.0f;
		}
		else if (progress <= 0.0f)
		{
			m_progress = 0.0f;
		}
		else
		{
			m_progress = progress;
		}
		
		this.invalidate();
	}
	
	public boolean isSecond()
	{
		return m_isSecond;
	}
	
	/**
	 * Does not invalidate; the new value shows on the next redraw.
	 */
	public void setisSecond(boolean second)
	{
		m_isSecond = second;
	}
	
	public String getAddress() 
	{
		return m_address;
	}

	public void setAddress(String address) 
	{
		m_address = address;
	}
	
	/**
	 * Invalidates so that the icon switches at once between the level colors and the background
	 * color.
	 */
	public void setEnable(boolean enable)
	{
		m_enable = enable;
		this.invalidate();
	}
	
	public boolean isEnable()
	{
		return m_enable;
	}
}
