package com.sydarix.appitise.models.course.scorecard;

import android.graphics.Point;

import com.sydarix.appitise.models.course.GolfCourse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Layout of the shareable printed page. It adds rows, sharing texts and sizes to the columns and
 * image of a plain page.
 */
public class PrintedScorecardDef extends ScorecardPageDef implements Serializable {
    private static final long serialVersionUID = -7964004198237658007L;

    private String emailSubject;
    private String emailBody;
    private String fbMessage;

    private Point imageOffset;
    private List rows;
    private ScorecardRow extraRow;
    private List verificationLines;

    private double rowHeight;

    // number of score rows that refer to a golfer index
    private int scoreRowCount;

    private int backgroundColor;

    private int width;
    private int height;

    private Point pageSize;

    // define the layout of the various pages
    public static PrintedScorecardDef fromJson(JSONObject element) {
        // define the printed page
        ScorecardPageDef defaultDef = ScorecardPageDef.fromJson(element);
        // fromJson builds a plain ScorecardPageDef, so its columns and image are parsed first and
        // then copied into this subclass instance.
        PrintedScorecardDef def = new PrintedScorecardDef();
        // copy from the default
        def.setColumns(defaultDef.getColumns());
        def.setImage(defaultDef.getImage());
        def.emailSubject = element.optString("emailSubject");
        def.emailBody = element.optString("emailBody");
        def.fbMessage = element.optString("fbMessage");
        Point offset = new Point();
        // When absent, the offset defaults to 29, 30. Values are truncated toward zero, so 29.9
        // becomes 29.
        offset.x = (int) element.optDouble("img.x", 29.0);
        offset.y = (int) element.optDouble("img.y", 30.0);
        def.imageOffset = offset;
        Point size = new Point();
        // pageSize defaults to 1200 x 768, unlike the width and height fields read below.
        size.x = (int) element.optDouble("width", 1200.0);
        size.y = (int) element.optDouble("height", 768);
        def.pageSize = size;
        // get the rows
        JSONArray array = element.optJSONArray("rows");
        def.rows = new ArrayList();

        // add the rows
        for (int i = 0; i < array.length(); i++) {
            def.rows.add(ScorecardRow.fromJson(array.optJSONObject(i)));
        }

        // and the rest
        def.rowHeight = element.optDouble("rowHeight");
        // ScorecardRow.fromJson dereferences its argument, so "extraRow" must be present.
        def.extraRow = ScorecardRow.fromJson(element.optJSONObject("extraRow"));
        def.verificationLines = VerificationLineItem.fromJsonArray(element
                .optJSONArray("verificationLine"));
        def.backgroundColor = element.optInt("bgColor", 0xFFFFFF);

        // Counts rows of type 4 whose index is not -1. A row with no "index" key parses as 0 and
        // is therefore counted.
        def.scoreRowCount = 0;
        for (Iterator r = def.rows.iterator(); r.hasNext(); ) {
            ScorecardRow row = (ScorecardRow) r.next();
            if (row.getType() == 4
                    && row.getIndex() != -1) {
                def.scoreRowCount++;
            }
        }

        // These default to 0 when absent, even though pageSize above falls back to 1200 x 768.
        def.width = element.optInt("width");
        def.height = element.optInt("height");

        return def;
    }

    /**
     * gets the list of rows associated with the scorecard tab.
     *
     * @return the rows, where each row is a ScorecardRow object
     * @see ScorecardRow
     */
    public final List getRows() {
        return rows;
    }

    /**
     * Request the default messages for the email/facebook sharing
     *
     * @param selectedCourse Course Object containing the name
     */
    public final void setDefaultMessages(GolfCourse selectedCourse) {
        // Only null or empty texts are filled. optString gives "" for missing keys, so any text
        // not in the definition gets a default.
        if (emailSubject == null || emailSubject.length() == 0)
            emailSubject = "Your " + selectedCourse.getName() + " Scorecard";
        if (emailBody == null || emailBody.length() == 0)
            emailBody = "Here is your scorecard from " + selectedCourse.getName();

        if (fbMessage == null || fbMessage.length() == 0)
            fbMessage = "Check out my scorecard from " + selectedCourse.getName();

    }

    /**
     * returns the scorecard email subject.
     *
     * @return the subject
     */
    public final String getEmailSubject() {
        return emailSubject;
    }

    /**
     * returns the scorecard email body.
     *
     * @return the body
     */
    public final String getEmailBody() {
        return emailBody;
    }

    /**
     * @return the imageOffset
     */
    public final Point getImageOffset() {
        return imageOffset;
    }

    /**
     * returns the list of verification line definitions.
     *
     * @return list with objects corresponding to the verificationLine element.
     * @see VerificationLineItem
     */
    public final List getVerificationLines() {
        return verificationLines;
    }

    /**
     * @return the backgroundColor
     */
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final String getFbMessage() {
        return this.fbMessage;
    }

}
