/*
 * Vertical home layout that runs the normal measure pass and then resizes two children. The top
 * image gets whatever height remains after the nav block and slide area. The slide overlay is
 * given the slide area's height and the full width.
 */
package com.sydarix.appitise.activities.about.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elgin.appitise.R;

public class NavLayout extends LinearLayout {

    /**
     * The zero sizes are placeholders. onMeasure overwrites them and reuses these two objects on
     * every pass.
     */
    private LayoutParams topParams = new LinearLayout.LayoutParams(0,0);
    private RelativeLayout.LayoutParams overlayParams =
            new RelativeLayout.LayoutParams(0,0);

    public NavLayout(Context context) {
        super(context);
    }

    public NavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ImageView topView = (ImageView) this.findViewById(R.id.top_image);
        View blockView = this.findViewById(R.id.nav_block);
        View slideView = this.findViewById(R.id.slide_area);
        ImageView slideOverlay = (ImageView) this.findViewById(R.id.slide_overlay_image);


        int blockHeight = blockView.getMeasuredHeight();
        int slideHeight = slideView.getMeasuredHeight();

        // With a 480-pixel height, a 110-pixel block and a 225-pixel slide area, the top image
        // gets 145 pixels. It can go negative if those two are taller than the space given.
        int topHeight = MeasureSpec.getSize(heightMeasureSpec) - blockHeight - slideHeight;
        int topWidth = MeasureSpec.getSize(widthMeasureSpec);
        topParams.height = topHeight;
        topParams.width = topWidth;

        // Setting layout params here asks for another layout pass, which then uses the new top
        // height.
        topView.setLayoutParams(topParams);


        overlayParams.height = slideHeight;
        overlayParams.width = topWidth;

        slideOverlay.setLayoutParams(overlayParams);


    }
}
