package com.sydarix.appitise.models.course.scorecard;

import android.graphics.drawable.Drawable;

import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.downloads.DownloadableAsset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * Title:ScorecardPageDef
 * </p>
 * <p/>
 * Description: represents the page of a scorecard, which is front 9, back 9 and
 * also printed scorecard. It contains the columns and rows. It will be rendered
 * differently depending on where viewed or downloaded.
 */
public class ScorecardPageDef implements Serializable {
    private static final long serialVersionUID = 1439191554862333414L;
    private Drawable image;
    private List columns;

    /**
     * Initializes this object from the json object in which the asset containing
     * the image refers to.
     *
     * @param element the json object representing the scorecard page
     * @return the page definition
     */
    public static ScorecardPageDef fromJson(JSONObject element) {
        // Shared parser for the front and back nine pages. PrintedScorecardDef also uses it for
        // its columns and image.
        ScorecardPageDef def = new ScorecardPageDef();

        // load the background image for the scorecard
        DownloadableAsset asset = DownloadableAsset.fromJson(element
                .optJSONObject("pageImage"));
        // Without a pageImage asset, the image stays null. Otherwise it is loaded at the screen
        // size reported by AppManager.
        if (asset != null)
            def.image = AppManager.getInstance().loadDrawable(asset,
                    AppManager.getInstance().getScreenSize().x, AppManager.getInstance().getScreenSize().y);

        // get the columns
        def.columns = new ArrayList();
        // The definition must contain a "columns" array; optJSONArray yields null when it is
        // absent.
        JSONArray array = element.optJSONArray("columns");
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for an entry that is not an object, and
            // ScorecardCol.fromJson dereferences it, so every entry must be an object.
            def.columns.add(ScorecardCol.fromJson(array.optJSONObject(i)));
        }

        return def;
    }

    /**
     * Background image placement and tabular definition.
     *
     * @param image <b>Drawable</b> containing the graphical representation of the score sheet.
     */
    protected final void setImage(Drawable image) {
        this.image = image;
    }

    /**
     * Defines the column layout on the scorecards.
     *
     * @param columns List containing a series of <b>ScorecardCol</b> objects.
     * @see ScorecardCol
     */
    protected final void setColumns(List columns) {
        // Stores the given list itself, so later changes to that list show up here.
        this.columns = columns;
    }

    /**
     * returns the image associated with this layout.
     *
     * @return the whole page's background image.
     */
    public final Drawable getImage() {
        return image;
    }

    /**
     * returns the layout definition for this page.
     *
     * @return list of columns, each item being a ScorecardCol
     */
    public final List getColumns() {
        return columns;
    }
}
