/*
 * Draws a round hole badge: a white ring with a drop shadow around a see-through green disc, with
 * the hole's number centred on top. The constructor turns dp sizes into pixels and wraps both
 * circles in a LayerDrawable. draw paints that layer stack first and then the number. Alpha,
 * colour filter and opacity are passed on to the layer stack.
 */
package com.sydarix.appitise.activities.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.GolfHole;

public class CourseHoleMarker extends Drawable {

	private int intrinsicHeight;
	private int intrinsicWidth;
	
	private Drawable layers;
	private ShapeDrawable ring;
	
	private GolfHole hole;
	
	
	/**
	 * With sz 15dp, inner 13dp and border 3dp, the ring spans 3..30dp and the disc 5..28dp on each
	 * axis, inside a 36dp square (2*(15+3)). That leaves room on the right and bottom for the 2dp
	 * shadow offset.
	 */
	public CourseHoleMarker(GolfHole hole) {
		int sz = AppManager.getInstance().dpToPx(15.0f);
		int inner = AppManager.getInstance().dpToPx(13.0f);
		int bord  = AppManager.getInstance().dpToPx(3.0f);
		int sdw  = AppManager.getInstance().dpToPx(2.0f);
		ring = new ShapeDrawable(new OvalShape());
		ring.getPaint().setColor(Color.WHITE);
		ring.getPaint().setShader(null);
		ring.getPaint().setStyle(Style.STROKE);
		ring.getPaint().setStrokeWidth(bord);
		ring.getPaint().setShadowLayer(sdw, sdw, sdw, Color.argb(160, 0, 0, 0));
		ring.setBounds(bord, bord, 2*sz, 2*sz);
		
		ShapeDrawable inn = new ShapeDrawable(new OvalShape());
		inn.getPaint().setColor(Color.argb(112, 0, 160, 0));
		inn.getPaint().setShader(null);
		inn.setBounds(sz - inner + bord, sz - inner + bord, sz - inner + (2*inner), sz - inner + (2*inner));
		
		intrinsicWidth  = 2*(sz + bord);
		intrinsicHeight = 2*(sz + bord);
		// The drawable's own bounds are fixed to its intrinsic size here, so it has a usable size
		// even when no caller sets bounds.
		setBounds(0, 0, intrinsicWidth, intrinsicHeight); 
		this.hole = hole;
		
		layers = new LayerDrawable(new Drawable[] { ring, inn });
	}

	@Override
	public void draw(Canvas canvas) {
		layers.draw(canvas); 
		
		int sdw  = AppManager.getInstance().dpToPx(1.0f);
		// The text paint copies the ring paint, so it keeps the white stroke style; its shadow is
		// narrowed to 1dp.
		Paint txtp = new Paint(ring.getPaint());
		txtp.setTypeface(Typeface.create(txtp.getTypeface(), Typeface.NORMAL));
		txtp.setStrokeWidth(sdw);
		txtp.setShadowLayer(sdw, sdw, sdw, Color.argb(160, 0, 0, 0));
		
		String holeNumText = "" + hole.getNumber();
		// getTextBounds overwrites this copied rectangle, so only the measured text size is used
		// below.
		Rect txtBnds = new Rect(ring.getBounds());
		txtp.setTextSize(AppManager.getInstance().dpToPx(15.0f));
		txtp.getTextBounds(holeNumText, 0, holeNumText.length(), txtBnds);
		// The text box is centred in the ring using integer halving. drawText takes a baseline, so
		// adding the text height to yp puts the bottom of the glyphs at the bottom of the centred
		// box, and x is moved 1dp to the left.
		float xp = ring.getBounds().left + ((ring.getBounds().width() - txtBnds.width()) / 2);
		float yp = ring.getBounds().top + ((ring.getBounds().height() - txtBnds.height()) / 2); 
		
		canvas.drawText(holeNumText, (int)xp-sdw, (int)yp + txtBnds.height(), txtp);
		
	}

	@Override
	public int getOpacity() {
		return layers.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
		layers.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		layers.setColorFilter(cf);
	}
	
	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

}
