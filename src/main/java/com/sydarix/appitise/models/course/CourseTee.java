/*
 * Describes one tee set of a course, built from JSON by fromJson, with its display name, handicap
 * label, colour, slope and rating. A JSON entry that carries a subtee yields two linked objects:
 * the parent points to the subtee through subTee, the subtee points back through parentTee, and
 * both share colour and handicap label. GolfCourse puts both into its tee list and calls setCourse
 * on each. createIcon draws a small flag bitmap in the tee's colour for display.
 */
package com.sydarix.appitise.models.course;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.utils.DvaColor;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseTee implements Serializable {
	/**
	 * Ratio of the flag icon's width to its height, and of its height to the inner block's width.
	 */
	public static double goldenRatio = 1.6180339887;
	private String name;
	private String baseName; // same as name if no subtee
	private String hcpLabel;
	private String subName; // null if no subtee,
	/**
	 * Owning course, null until GolfCourse.fromJson calls setCourse after parsing.
	 */
	private GolfCourse course;
	private int color;
	/**
	 * Derived from color by DvaColor.getColor at parse time; a subtee copies its parent's value
	 * instead of deriving its own.
	 */
	private int dvaColor;
	private double slope;
	private double rating;
	/**
	 * Set only on a tee whose JSON had a subtee object.
	 */
	private CourseTee subTee;
	/**
	 * Set only on a subtee; GolfHole treats a null here as marking a base tee.
	 */
	private CourseTee parentTee;

	private static final long serialVersionUID = 5431329726743559484L;

	/**
	 * Missing keys fall back to JSONObject's opt defaults, so color becomes 0 and slope and rating
	 * become NaN.
	 */
	public static CourseTee fromJson(JSONObject json) {
		CourseTee tee = new CourseTee();
		tee.name = json.optString("name");
		tee.baseName = json.optString("name");
		tee.hcpLabel = json.optString("hcpLabel");
		tee.color = json.optInt("color");
		tee.dvaColor = DvaColor.getColor(tee.color);
		tee.slope = json.optDouble("slope");
		tee.rating = json.optDouble("rating");
		// Example: name "Blue" with "sub" "A", and a subtee whose "sub" is "B", gives a parent
		// named "BlueA" and a subtee named "BlueB", both with baseName "Blue".
		if (json.has("subtee")) {// has a subtee
			JSONObject subteeJson = json.optJSONObject("subtee");
			CourseTee subtee = new CourseTee();
			subtee.name = tee.baseName + subteeJson.optString("sub");
			subtee.subName = subteeJson.optString("sub");
			// This runs before tee.name gains its suffix below, so the subtee's baseName is the
			// plain name.
			subtee.baseName = tee.name;
			subtee.color = tee.color;
			subtee.dvaColor = tee.dvaColor;
			subtee.parentTee = tee;
			subtee.slope = subteeJson.optDouble("slope");
			subtee.rating = subteeJson.optDouble("rating");
			subtee.hcpLabel = tee.hcpLabel;
			tee.subTee = subtee;

			// Must stay after the subtee is built, or the subtee would inherit the suffixed name
			// as its baseName.
			tee.name = tee.baseName + json.optString("sub");
			tee.subName = json.optString("sub");
		}
		return tee;
	}

	public final Drawable createIcon(Resources res, int height) {
		// White outline by default.
		return createIconWithColor(res, height, Color.WHITE);
	}

	/**
	 * Draws a flag. The outline uses outlineColor and an inner block uses the tee color. The width
	 * is the requested height in dp converted to px, and the flag's height is that width divided
	 * by the golden ratio.
	 */
	public final Drawable createIconWithColor(Resources res, int height,
			int outlineColor) {
		int adjusted_height = AppManager.getInstance().dpToPx(height);
		int adjusted_stroke = AppManager.getInstance().dpToPx(2);

		// Example: if dpToPx returns 100, the bitmap is 100 px wide and (int)(100 / 1.618...) = 61
		// px tall, and the inner block ends at x = (int)(61 / 1.618...) = 37.
		int flag_height = (int) (adjusted_height * (1 / goldenRatio));

		Bitmap bmap = Bitmap.createBitmap(adjusted_height, flag_height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmap);

		Paint paint = new Paint();
		paint.setColor(outlineColor);
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(adjusted_stroke);

		Rect rect = new Rect();
		rect.set(0, 0, adjusted_height, flag_height);
		canvas.drawRect(rect, paint);

		paint = new Paint();
		// The fill uses the raw color, not dvaColor, with alpha 255 applied through
		// DvaColor.withAlpha.
		paint.setColor(DvaColor.withAlpha(255, color));
		paint.setShader(null);

		// *2 accounts for both sides
		rect.set(adjusted_stroke, adjusted_stroke,
				(int) (flag_height * (1 / goldenRatio)), flag_height
						- adjusted_stroke * 2);
		canvas.drawRect(rect, paint);

		Drawable d = new BitmapDrawable(res, bmap);
		// Bounds are in px and match the bitmap size.
		d.setBounds(0, 0, adjusted_height, flag_height);

		return d;
	}

	public final String getName() {
		return name;
	}

	public final void setCourse(GolfCourse course) {
		this.course = course;
	}

	public final void setHcpLabel(String hcpLabel) {
		this.hcpLabel = hcpLabel;
	}

	public final String getHcpLabel() {
		return hcpLabel;
	}

	public final String getBaseName() {
		return baseName;
	}

	public final String getSubName() {
		return subName;
	}

	public final int getColor() {
		return color;
	}

	public final int getDvaColor() {
		return dvaColor;
	}

	public final double getSlope() {
		return slope;
	}

	public final double getRating() {
		return rating;
	}

	public final CourseTee getSubTee() {
		return subTee;
	}

	public final CourseTee getParentTee() {
		return parentTee;
	}

}
