/*
 * Paints either a full circle or a pie-shaped wedge in one background color, set up from XML
 * attributes or setters. init reads the color, the start and end angles and the oval size
 * fractions from the styled attributes, then creates the shared anti-aliased paint that draw uses.
 * Leaving both angles at -1 selects the full circle, and any other pair selects the wedge.
 */
package com.framework.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.framework.library.R;

/**
* This class allows to set a circular background to a View
* It can be used to create a circle shaped Imageview with the bg color.
* Or to create a Progress Ring
*/
@SuppressWarnings("unused")
public class CircledView extends View {
	
	protected float bgCircleStartAngle = -1;
	protected float bgCircleEndAngle = -1;
	protected float ovalPercentWidth = 1.0f;
	protected float ovalPercentHeight = 1.0f;
	
	protected Paint paint;
	protected int bgColor;	
	protected int porterDuffMode;

	
	public CircledView(Context context) {
		super(context);
		init(null, 0);
	}
	
	public CircledView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(attributeSet, 0);
	}
	
	public CircledView(Context context, AttributeSet attributeSet, int arg) {
		super(context, attributeSet, arg);
		init(attributeSet, arg);
	}
	
	protected void init(AttributeSet attributeSet, int arg) {
		// Attributes not set in XML fall back to defaults: a blue color resource, -1 for both
		// angles and 1 for both size fractions.
		TypedArray typeArray =  getContext().obtainStyledAttributes(attributeSet, R.styleable.CircledView, arg, 0);
		
		//Background color
		bgColor = typeArray.getColor(R.styleable.CircledView_nxtcv_bgColor, getResources().getColor(R.color.material_blue_500));

		//Start and End Angle
		bgCircleStartAngle = typeArray.getInteger(R.styleable.CircledView_nxtcv_startAngle, -1);
		bgCircleEndAngle = typeArray.getInt(R.styleable.CircledView_nxtcv_endAngle, -1);
		ovalPercentWidth = typeArray.getFloat(R.styleable.CircledView_nxtcv_percentWidth, 1);
		ovalPercentHeight = typeArray.getFloat(R.styleable.CircledView_nxtcv_percentHeight, 1);

		// The TypedArray must be recycled once reading is done; nothing is read from it after
		// this.
		typeArray.recycle();
		
		
		paint = new Paint();
		paint.setAntiAlias(true);
				
		// Applies the color to the new paint; setBgColor also invalidates.
		setBgColor(bgColor);		
	}

	public void setXFerMode(Xfermode xferMode) {
		paint.setXfermode(xferMode);
		invalidate();
	}

	/**
	 * Angles are in degrees; setting both to -1 goes back to drawing a full circle.
	 */
	public void setStartAndEndAngle(float startAngle, float endAngle) {
		bgCircleStartAngle = startAngle;
		bgCircleEndAngle = endAngle;
		
		invalidate();
	}

	/**
	 * These are fractions of the view size that set the wedge's bounding oval; values above 1
	 * stretch it past the view.
	 */
	public void setPercentWidthAndHeight(float percentWidht, float percentHeight) {
		ovalPercentWidth = percentWidht;
		ovalPercentHeight = percentHeight;
		
		invalidate();
	}
		
	public void setBgColor(int bgColor ) {
		this.bgColor = bgColor;
		paint.setColor(this.bgColor);
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// In the circle case the radius comes only from the width, so the circle spans the view's
		// width.
		if (bgCircleStartAngle == -1 && bgCircleEndAngle == -1) {
			//Draw a simple circle
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
		} else {
			RectF oval = new RectF();
			// The oval is anchored at the top-left corner. Example: with width 100, height 50 and
			// fractions 1 and 2, the oval runs from (0,0) to (100,100), and start 180 with end 360
			// draws its upper half, a dome that fills the view.
			oval.set(0, 0, getWidth() * ovalPercentWidth, getHeight() * ovalPercentHeight);
			
			//Draw an Arc and clip to create circle
			canvas.clipRect(new Rect(0, 0, getWidth(), getHeight() - 1));
			
			// The sweep is end minus start; useCenter true closes the shape through the oval's
			// center, which gives a filled wedge.
			canvas.drawArc(oval, bgCircleStartAngle, bgCircleEndAngle - bgCircleStartAngle, true, paint);
		}
		
	}
	
}
