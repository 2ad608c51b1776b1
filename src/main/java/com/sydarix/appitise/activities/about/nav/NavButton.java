/*
 * Two-part button row: onLayout ignores LinearLayout's own placement, puts the second child in the
 * leftmost firstWidth pixels and stretches the first child over the rest. It needs exactly two
 * children.
 */
package com.sydarix.appitise.activities.about.nav;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class NavButton extends LinearLayout {

    private int firstWidth;

    public NavButton(Context context, int firstWidth) {
        super(context);
        this.firstWidth = firstWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View v1 = getChildAt(0);
        View v2 = getChildAt(1);

        v2.layout(0, 0, this.firstWidth, b - t);
        v1.layout(this.firstWidth, 0, r - l, b - t);
    }
}
