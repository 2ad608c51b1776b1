/*
 * Draws a camera-view pin for one map point. It keeps an unscaled source bitmap and a copy scaled
 * by the current factor, and turns the GeoPoint's integer coordinates into a Location by dividing
 * by MapUtils.COORDINATE_SCALE. When drawn, the scaled image sits with its bottom centre on the
 * view's left and top position, under a callout holding the label, an optional distance line and
 * an optional extra icon. A touch-down passes the pin to the owning ArActivity, which moves it to
 * the front of the pin list and redraws.
 */
package com.sydarix.appitise.activities.map.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.utils.MapUtils;
import com.sydarix.appitise.utils.arkit.ARSphericalView;
import com.elgin.appitise.R;
import com.google.android.maps.GeoPoint;

public class ArPinView extends ARSphericalView {

    /**
     * These sizes are in dp and are converted with dpToPx when drawing: the text's horizontal
     * inset, then the title and distance baselines measured from the callout top.
     */
    private static int padding = 12, titleBaseline = 23, subtitleBaseline = 52;
    /**
     * icon is the unscaled source; scaledImage is what draw uses, rebuilt from icon when the scale
     * changes.
     */
    private Bitmap icon, scaledImage;
    private float scale = 1.0f;

    private String label;

    private Drawable extraIcon, background;

    private int textColor;

    private ArActivity activity;

    public ArPinView(ArActivity arActivity, Context context, GeoPoint poiPoint, int imageId, String pointName) {
        // Short form with the default callout background, no extra icon and white text.
        this(arActivity, context, poiPoint, imageId, pointName, R.drawable.callout, null, Color.WHITE);
    }

    public ArPinView(ArActivity arActivity, Context context, GeoPoint poiPoint, int imageId, String pointName, int callout, Drawable extraIcon, int textColor) {
        super(context);

        //reference to the activity this is added to
        activity = arActivity;

        //set the extra icon
        this.extraIcon = extraIcon;

        //set the color to use for drawing the text
        this.textColor = textColor;

        // Decodes the resource and builds scaledImage at the starting scale of 1.
        setIcon(Integer.valueOf(imageId));
        background = context.getResources().getDrawable(callout);
        label = pointName;
        setLocation(new Location("arView"));
        getLocation().setLatitude((double) poiPoint.getLatitudeE6() / MapUtils.COORDINATE_SCALE);
        getLocation().setLongitude((double) poiPoint.getLongitudeE6() / MapUtils.COORDINATE_SCALE);
    }

    /**
     * Draws a point with a label on it's callout
     */
    @Override
    public void draw(Canvas canvas) {
        if (!isVisible())
            return;

        final Rect rect = new Rect();

        //draw the icon
        {
            // position the image so its bottom centre sits on the point
            int w = scaledImage.getWidth();
            int h = scaledImage.getHeight();
            rect.left = getLeft();
            rect.top = getTop();
            rect.right = rect.left + w;
            rect.bottom = rect.top + h;
            // Shifts left by half the width and up by the full height. A 40x60 image at 100,200
            // gives the rect 80,140 to 120,200.
            rect.offset((int) (w * -1 * 0.5f), (int) (h * -1 * 1.0f));

            // draw the image
            canvas.drawBitmap(scaledImage, rect.left, rect.top, getPaint());

            //draw the text
            getPaint().setColor(textColor);
            // Forces full opacity, since setColor also takes textColor's alpha.
            getPaint().setAlpha(255);
            getPaint().setTextSize(AppManager.getInstance().dpToPx(24));
            Rect nameRect = new Rect();
            getPaint().getTextBounds(label, 0, label.length(), nameRect);

            Rect distanceRect = new Rect();
            String distance = MapUtils.formatDistance(getDistance());
            if(distance != null)
            {
                getPaint().getTextBounds(distance, 0, distance.length(), distanceRect);
                // With a distance shown, nameRect becomes a box at 0,0 sized to the larger of the
                // two texts, so the callout fits the longer line.
                nameRect.top = 0;
                nameRect.bottom = Math.max(nameRect.height(), distanceRect.height());
                nameRect.left = 0;
                nameRect.right = Math.max(nameRect.width(), distanceRect.width());
            }

            //space between icons
            int gap = AppManager.getInstance().dpToPx(3);

            //if the extra icon exists then make room for it on the nameRect
            if (extraIcon != null)
                nameRect.right += gap*2 + extraIcon.getBounds().width();

            // Draw the callout background
            rect.left = getLeft() - AppManager.getInstance().dpToPx(21);
            // The callout's bottom is the icon's top, and it is 1.2 times the background's natural
            // height tall. Its width is the text width plus padding on both sides.
            rect.bottom = rect.top;
            rect.top -= (int) (background.getIntrinsicHeight() * 1.2);
            rect.right = rect.left + nameRect.width() + 2 * AppManager.getInstance().dpToPx(padding);
            background.setBounds(rect);
            background.draw(canvas);

            // Draw the extra icon (if any), if there is one move the text start past it
            if (extraIcon != null) {
                // The extra icon keeps its current size and sits gap pixels in from the callout's
                // top-left corner.
                extraIcon.setBounds(rect.left + gap,
                        rect.top + gap,
                        rect.left + gap + extraIcon.getBounds().width(),
                        rect.top + gap + extraIcon.getBounds().height());

                //move the text start past the icon
                rect.left += gap*2 + extraIcon.getBounds().width();

                //draw the icon
                extraIcon.draw(canvas);
            }

            // Put some padding inside the rect and draw text in it
            rect.inset(AppManager.getInstance().dpToPx(padding), 0);
            // After the inset, rect.left is where the text starts.
            canvas.drawText(label, rect.left, rect.top + AppManager.getInstance().dpToPx(titleBaseline), getPaint());
            if (distance != null)
                canvas.drawText(distance, rect.left, rect.top + AppManager.getInstance().dpToPx(subtitleBaseline), getPaint());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and up events are both consumed, but only down reorders the pins.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.activity.onPinTouched(this);

                return true;
            case MotionEvent.ACTION_UP:
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setIcon(Bitmap icon) {
        // A null icon clears only the source; the last scaledImage is kept and still drawn.
        if (icon == null) {
            this.icon = null;
        }
        else {
            this.icon = icon;
            setImage(Bitmap.createScaledBitmap(this.icon, (int) (this.icon.getWidth() * scale), (int) (this.icon.getHeight() * scale), false));
        }
    }

    public void setIcon(Integer imageId) {
        if (imageId == null) {
            this.icon = null;
        }
        else {
            this.icon = BitmapFactory.decodeResource(getContext().getResources(), imageId.intValue());
            setImage(Bitmap.createScaledBitmap(this.icon, (int) (this.icon.getWidth() * scale), (int) (this.icon.getHeight() * scale), false));
        }
    }

    public void setImage(Bitmap image) {
            this.scaledImage = image;
    }

    public void setImageScaleFree(Bitmap icon) {
        // Replaces the source without rebuilding scaledImage, so the new icon shows only after the
        // next scale change.
        this.icon = icon;
    }

    public void setName(String name) {
        this.label = name;
    }

    @Override
    public void setScale(float scale) {
            // Rescales only when the factor changes, always from the unscaled icon, so scales
            // never compound. A 40x60 icon at 0.5 becomes 20x30.
            if (scale != this.scale) {
                this.scale = scale;
                setImage(Bitmap.createScaledBitmap(this.icon,
                        (int) (this.icon.getWidth() * this.scale),
                        (int) (this.icon.getHeight() * this.scale), false));
            }


    }

}
