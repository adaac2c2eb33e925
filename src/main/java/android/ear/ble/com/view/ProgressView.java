/*
 * Draws a horizontal progress bar. onDraw fills the whole view with a light background, then draws
 * a bar from the left edge that covers the progress share of the width, in the app's color
 * resource. onSizeChanged stores the size that onDraw uses, and setProgress clamps the value and
 * requests a redraw.
 */
package android.ear.ble.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelbebex.ble.blue.R;

public class ProgressView extends View {

	private Paint m_paint = null;
	
	private int m_width = 0;
	
	private int m_height = 0;
	
	private int m_secondBackgroundColor = Color.rgb(53, 150, 217);
	
	private int m_backgroundColor = Color.rgb(235, 235, 235);
	
	/**
	 * The bar starts half full until setProgress is called.
	 */
	private float m_progress = 0.5f;
	
	public ProgressView(Context context) 
	{
		super(context);
		
		init();
	}
	
	public ProgressView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		init();
	}
	
	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		
		init();
	}
	
	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) 
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		
		init();
	}
	
	/**
	 * Shared by every constructor, so the bar color comes from the app's color resource whichever
	 * constructor creates the view.
	 */
	private void init()
	{
		m_secondBackgroundColor = ContextCompat.getColor(getContext().getApplicationContext(), R.color.circle_progress_color);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		if (null == m_paint)
		{
			m_paint = new Paint();
		}
		
		RectF rect_bkg = new RectF(0, 0, m_width, m_height);  
		m_paint.setColor(m_backgroundColor);
		m_paint.setStrokeWidth(10);
		m_paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect_bkg, m_height / 2, 0, m_paint); 
		
		
		// Bar width scales with progress: in a 300 px wide view, progress 0.25 gives a bar ending
		// at x 75.
		RectF rect = new RectF(0, 0, m_width * m_progress, m_height);  
		m_paint.setColor(m_secondBackgroundColor);
		m_paint.setStrokeWidth(10);
		m_paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, m_height / 2, 0, m_paint); 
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
	 * Values at or below 0 become 0 and values at or above 1 become 1.
	 */
	public void setProgress(float progress) 
	{
		if (progress <= 0)
		{
			m_progress = 0.0f;
		}
		else if (progress >= 1.0f)
		{
			m_progress = 1.0f;
		}
		else
		{
			m_progress = progress;
		}
		
		this.invalidate();
	}
}
