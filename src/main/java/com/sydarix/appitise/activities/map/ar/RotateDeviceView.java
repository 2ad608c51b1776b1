package com.sydarix.appitise.activities.map.ar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

import com.elgin.appitise.R;

/**
 * Overlay asking the user to turn the device to landscape. It starts invisible, and ArActivity
 * toggles it.
 */
public class RotateDeviceView extends FrameLayout {
    /**
     * The activity supplies the layout inflater. The rotation animation runs on all children of
     * the message layout with zero delay between them.
     */
    public RotateDeviceView(Context context, Activity mapActivity) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        //initially hidden
        setVisibility(INVISIBLE);

        //the overlay view inflated
        FrameLayout layout = (FrameLayout) mapActivity.getLayoutInflater().inflate(R.layout.ar_rotate_message, null);

        //add the layout to the overlay frame
        this.addView(layout);

        //grab the animation to rotate the phone
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotation);

        //animate the children of the message layout
        layout.setLayoutAnimation(new LayoutAnimationController(rotateAnimation, 0f));
    }
}
