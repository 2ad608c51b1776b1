/*
 * Shows a hole callout in the AR screen with its close button hidden. It lists three rows, for the
 * green centre, marker one and the tee point. Each row has an icon and the whole-number converted
 * distance from the current point, or "-" when the distance is unknown or 999 or more.
 */
package com.sydarix.appitise.activities.map.ar;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.sydarix.appitise.activities.map.HoleMarkerCallout;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.utils.MapUtils;
import com.elgin.appitise.R;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArGpsCallout extends HoleMarkerCallout {
    public ArGpsCallout(Activity activity) {
        super(activity);

        Button closeButton = (Button) this.findViewById(R.id.close_button);
        // INVISIBLE hides the button but it still takes up its space in the layout.
        closeButton.setVisibility(INVISIBLE);
    }

    @Override
    protected final Map buildRow(GeoPoint point, Drawable icon) {
        Map<String, Object> row = new HashMap<String, Object>();

        Rect bounds = icon.getBounds();
        // Moves the bounds to start at 0,0 and keeps their size, so bounds of 10,10,30,40 become
        // 0,0,20,30.
        bounds.set(0, 0, bounds.width(), bounds.height());
        icon.setBounds(bounds);
        String distanceStr = "-";

        if (point != null && getCurrentPoint() != null) {
            int distance = (int) MapUtils.convertDistance(MapUtils.distanceBetween(point, getCurrentPoint()));
            // The cast truncates the distance. 150.7 shows "150", while 999 or 1200 keep the "-"
            // placeholder.
            if (distance < 999)
                distanceStr = distance + "";
        }
        row.put("text", distanceStr);
        row.put("img", icon);

        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        // Each row is wrapped in an outer map under the key "row".
        map.put("row", row);

        return map;
    }

    @Override
    protected final List buildRows() {
        List rowList = new ArrayList();
        // Rows come in the order green, marker one, tee; a null marker or tee point gives a "-"
        // row.
        rowList.add(buildRow(getHole().getCenter(), getHoleFlag()));
        rowList.add(buildRow(getHole().getMarkerOne(), getThisTouch()));
        rowList.add(buildRow(getTeePoint(), AppManager.getInstance().getSelectedCourse().getDefaultTee().createIcon(getResources(), 20)));
        return rowList;
    }
}
