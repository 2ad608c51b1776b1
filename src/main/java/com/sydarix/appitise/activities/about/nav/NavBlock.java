/*
 * Builds the home screen's grid of navigation buttons from a NavPage. The grid has up to 2 rows of
 * 3 buttons. Sizes come from the screen width and from the widths of the two gradient drawables.
 * Each button is a NavButton pairing a text button with an icon button, and tapping either half
 * reports that tab to the NavBlockListener. Everything is built once in the constructor, so later
 * changes to the page are not shown.
 */
package com.sydarix.appitise.activities.about.nav;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.ToolbarTab;
import com.sydarix.appitise.models.about.NavPage;
import com.sydarix.appitise.utils.DvaColor;
import com.elgin.appitise.R;

import java.util.List;

public class NavBlock extends LinearLayout {

    /**
     * Together with rows, this caps the grid at 6 buttons, and tabs past the sixth get no button.
     */
    private int columns = 3;
    private Drawable textGradient;
    private Drawable iconGradient;
    NavBlockListener listener;
    private int rows = 2;
    private int rowHeight;
    private int iconWidth;
    private int textWidth;
    private NavPage navPage;

    /**
     * Called with the tab whose text or icon half was tapped, and only when a listener was given.
     */
    public static interface NavBlockListener {

        void onTabSelected(ToolbarTab tab);
    }

    public NavBlock(Context context, NavPage page, NavBlockListener l) {
        super(context);
        navPage = page;
        textGradient = getResources().getDrawable(R.drawable.text_button_gradient);
        iconGradient = getResources().getDrawable(R.drawable.icon_button_gradient);
        listener = l;

        this.setOrientation(LinearLayout.VERTICAL);
        buildLayout();
    }


    private void buildLayout() {

        Point screenSize = AppManager.getInstance().getScreenSize();
        int screenWidth = screenSize.x;
        // Scales with the width: 320 gives 55 px and 480 gives 82 px.
        rowHeight = (int) (55. * (screenWidth / 320.));
        setLayoutParams(new LinearLayout.LayoutParams(screenWidth, rowHeight * rows));

        // One extra pixel per button so the button widths are not all exactly equal.
        int buttonWidth = (screenWidth / columns) + 1;

        // Splits each button in proportion to the two gradients' intrinsic widths. For example,
        // with an icon gradient 40 wide, a text gradient 120 wide and a 320-pixel screen, the
        // fraction is 0.25 and buttonWidth is 107, so iconWidth is 26 and textWidth is 81.
        double iconFraction = ((double)iconGradient.getIntrinsicWidth()) / (textGradient.getIntrinsicWidth() + iconGradient.getIntrinsicWidth());

        iconWidth = (int)(iconFraction * buttonWidth);
        textWidth = buttonWidth - iconWidth;

        LinearLayout rowLayout;

        int buttonHeight = rowHeight;

        int tabIndex = 0;

        List<ToolbarTab> tabs = navPage.getNavItems();
        for (int row = 0; row < rows; row++) {

            rowLayout = new LinearLayout(getContext());

            rowLayout.setBackgroundColor(DvaColor.withAlpha(255, navPage.getTintColor()));

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(screenSize.x, buttonHeight);
            lp.setMargins(0, 0, 0, 0);
            rowLayout.setLayoutParams(lp);

            addView(rowLayout);


            for (int col = 0; col < columns; col++) {

                // continue rather than break, so each row is still added with the tint background
                // even when it has no buttons left, for example with 2 tabs.
                if (tabs.size() <= tabIndex) {
                    //last row may not be complete
                    continue;
                }

                // tab is final so both click listeners below capture this iteration's tab.
                final ToolbarTab tab = tabs.get(tabIndex);
                // NavButton places the icon half in the first iconWidth pixels, whatever order the
                // children are added in.
                LinearLayout linearLayout = new NavButton(getContext(),  iconWidth);
                linearLayout.setBackgroundColor(DvaColor.withAlpha(255, navPage.getButtonBgColor()));

                Button button = new Button(getContext());
                Button icon = new Button(getContext());
                icon.setBackgroundColor(DvaColor.withAlpha(255, navPage.getButtonBgColor()));
                button.setBackgroundColor(DvaColor.withAlpha(255, navPage.getButtonBgColor()));
                button.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);


                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (listener != null) {
                            listener.onTabSelected(tab);
                        }
                    }
                });

                icon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (listener != null) {
                            listener.onTabSelected(tab);
                        }

                    }
                });

                button.setLayoutParams(new LinearLayout.LayoutParams(textWidth, buttonHeight));
                icon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, buttonHeight));
                button.setText(tab.getTitle().toUpperCase());

                Drawable drawable = tab.getHomeIcon();
                if (drawable != null) {
                    // mutate gives this button its own drawable state, separate from other
                    // drawables loaded from the same resource.
                    drawable = drawable.mutate();

                    // A tall icon is fitted to the button height, and a wide or square one to a
                    // width equal to the height. With a 55-pixel height, a 100 by 50 icon has
                    // aspect 0.5, so it gets width 55 and height 27.
                    double aspect = (double)drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth();
                    int height;
                    int width;
                    if (aspect > 1) {
                        height = buttonHeight;
                        width = (int)(height / aspect);
                    } else {
                        width = buttonHeight;
                        height = (int) (aspect * width);
                    }

                    drawable.setBounds(0, 0, width, height);
                    icon.setCompoundDrawables(null, drawable, null, null);
                }

                // Indents the text by a fifth of the height, which is 11 pixels for a 55-pixel
                // row.
                int textPadding = (int)(buttonHeight * 0.2);
                button.setTextColor(Color.WHITE);
                button.setTextSize(11);

                icon.setBackgroundResource(R.drawable.icon_button_gradient);
                button.setBackgroundResource(R.drawable.text_button_gradient);

                button.setPadding(textPadding, 0, 0, 0);
                icon.setPadding(0, 0, 0, 0);

                linearLayout.setPadding(0,0,0,0);

                ViewGroup.MarginLayoutParams lp2 = new ViewGroup.MarginLayoutParams(textWidth + iconWidth, buttonHeight);
                lp2.setMargins(0, 0, 0, 0);
                linearLayout.setLayoutParams(lp2);

                // The text button is child 0 and the icon is child 1. NavButton.onLayout depends
                // on this order to place the icon on the left.
                linearLayout.addView(button);
                linearLayout.addView(icon);

                rowLayout.addView(linearLayout);
                tabIndex++;
            }
        }
    }
}
