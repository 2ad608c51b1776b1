/*
 * Builds the button grid of a venue page and sizes itself to fit it. setActivity must be called
 * once the activity's page is loaded. It inflates one button per info link, one shared phone/email
 * reservations block when the venue has either contact, and a directions button when it has a
 * location, keeping them in that order. It then picks how many buttons go in each of up to three
 * rows and moves the buttons into freshly inflated rows. It records the row count in
 * rowMultiplier, which onMeasure later uses to scale the height.
 */
package com.sydarix.appitise.activities.about.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.web.WebPageActivity;
import com.sydarix.appitise.models.about.list.InfoLink;
import com.sydarix.appitise.models.about.list.VenuePage;
import com.sydarix.appitise.utils.TabGroupActivity;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.List;

public class VenueButtonArea extends LinearLayout {

    public VenueButtonArea(Context context) {
        super(context);
    }

    public VenueButtonArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public VenueButtonArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both incoming modes are dropped and replaced by EXACTLY, so the area takes the full
        // given width and a height of the given size times the row count, e.g. a given height of
        // 80 with two rows measures 160.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //calc height up based on how many rows of buttons
        int height = MeasureSpec.getSize(heightMeasureSpec) * rowMultiplier;

        int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(newWidthSpec, newHeightSpec);
    }

    /**
     * Number of rows setActivity added, from 1 to 3; it starts at 1 so a measure before
     * setActivity uses the given height unchanged.
     */
    private int rowMultiplier = 1;

    /**
     * Kept so the click listeners created in setActivity can reach the activity and its tab-group
     * parent when a button is pressed.
     */
    VenuePageActivity activity;

    public void setActivity(VenuePageActivity venuePageActivity) {
        activity = venuePageActivity;

        VenuePage venuePage = (VenuePage) activity.getPage();
        // A phone or reservation email counts only when it is non-null and non-empty; a location
        // only needs to be non-null.
        boolean hasPhone = venuePage.getPhone() != null && venuePage.getPhone().length() > 0;
        boolean hasEmail = venuePage.getReserveEmail() != null && venuePage.getReserveEmail().length() > 0;
        boolean hasLocation = venuePage.getLocation() != null;

        List<LinearLayout> buttonCollection = new ArrayList<LinearLayout>();

        //for all the infolinks, create a button
        List<InfoLink> infoLinks = venuePage.getInfoLinks();
        for (final InfoLink link : infoLinks) {
            // Inflated with attachToRoot false so the button gets this view's layout params
            // without being attached yet; it is added to a row later.
            LinearLayout button = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.venue_link_button, this, false);
            ImageButton imageButton = (ImageButton) button.findViewById(R.id.venue_link_sample_button);
            imageButton.setImageDrawable(link.getIcon());
            imageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebPageActivity.class);
                    // WebPageActivity receives the link as its external string form under the
                    // "url" extra.
                    intent.putExtra("url", link.getLink().toExternalForm());
                    TabGroupActivity tabGroupActivity = (TabGroupActivity) activity.getParent();
                    // The tab activity is started under an id that includes the link, inside the
                    // tab group that hosts the venue activity.
                    tabGroupActivity.startTabActivity("venue link " + link.getLink(), intent, true, true);
                }
            });
            TextView linkLabel = (TextView) button.findViewById(R.id.venue_link_sample_text);
            linkLabel.setText(link.getLabel());
            buttonCollection.add(button);
        }
        // With neither a phone nor an email, no reservations block is added and the button count
        // is not raised.
        if (!hasPhone && !hasEmail) {
            //no phone or email
        }
        else {
            boolean showPhone;
            boolean showEmail;
            LinearLayout resButtons;
            showPhone = venuePage.getPhone() != null && venuePage.getPhone().length() > 0;
            showEmail = venuePage.getReserveEmail() != null && venuePage.getReserveEmail().length() > 0;
            // The phone and email buttons live in one inflated layout and so take a single slot in
            // the grid.
            resButtons = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.venue_reservations_button, this, false);
            ImageButton reserveBtnEmail = (ImageButton) resButtons.findViewById(R.id.venue_res_email);
            ImageButton reserveBtnPhone = (ImageButton) resButtons.findViewById(R.id.venue_res_phone);

            //make the phone button
            if (showPhone) {
                reserveBtnPhone.setImageDrawable(venuePage.getPage().getPhoneIcon());
                reserveBtnPhone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onPhoneClicked();
                    }
                });
                //long click shows context menu
                reserveBtnPhone.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        activity.phoneLongPressed(v);
                        // Returning true consumes the long press, so the normal click handler does
                        // not also run.
                        return true;
                    }
                });
            }
            else {
                // GONE rather than INVISIBLE, so the missing phone button takes no space and the
                // email button sits alone.
                reserveBtnPhone.setVisibility(View.GONE);
            }

            //make the email button
            if (showEmail) {
                reserveBtnEmail.setImageDrawable(venuePage.getPage().getEmailIcon());
                reserveBtnEmail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The email button opens the page's email page through the same tab group,
                        // keyed by the venue's full title.
                        Intent intent = TabActivityDispatch.intentForAboutPage(activity, ((VenuePage) activity.getPage()).getEmailPage());
                        TabGroupActivity tabGroupActivity = (TabGroupActivity) activity.getParent();
                        tabGroupActivity.startTabActivity("venue reservations "+ ((VenuePage) activity.getPage()).getFullTitle(), intent, true, true);
                    }
                });
            }
            else {
                reserveBtnEmail.setVisibility(View.GONE);
            }

            buttonCollection.add(resButtons);
        }

        //we'll use the map button too!
        if (hasLocation) {
            LinearLayout mapBtn = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.venue_directions_button, this, false);
            ImageButton directionsButton = (ImageButton) mapBtn.findViewById(R.id.venue_directions_button);
            directionsButton.setImageDrawable(venuePage.getPage().getLocationIcon());

            directionsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onDirectionsClicked();
                }
            });
            buttonCollection.add(mapBtn);

        }

        //calculate which layout to use.
        int rowCount1 = 0;
        int rowCount2 = 0;
        int rowCount3 = 0;
        // Maps the button total to per-row counts, e.g. 5 buttons give rows of 3 and 2, and 7 give
        // 3, 2 and 2. Any other total, including 0 or more than 9, leaves every count at zero, so
        // only one empty row is added.
        switch(buttonCollection.size()) {
            case 1:
            case 2:
            case 3:
                rowCount1 = buttonCollection.size();
                break;
            case 4:
                rowCount1 = 2;
                rowCount2 = 2;
                break;
            case 5:
                rowCount1 = 3;
                rowCount2 = 2;
                break;
            case 6:
                rowCount1 = 4;
                rowCount2 = 2;
                break;
            case 7:
                rowCount1 = 3;
                rowCount2 = 2;
                rowCount3 = 2;
                break;
            case 8:
                rowCount1 = 3;
                rowCount2 = 3;
                rowCount3 = 2;
                break;
            case 9:
                rowCount1 = 4;
                rowCount2 = 3;
                rowCount3 = 2;
                break;
        }

        //add the rows
        LinearLayout row1 = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.venue_button_row, this, false);
        row1.setBackgroundColor(0xf00f);
        this.addView(row1);
        // Reset here and raised as each further row is added, so it ends equal to the number of
        // rows.
        rowMultiplier = 1;
        for(int i = 0; i < rowCount1; i++) {
            // Always taking index 0 and removing it fills the rows in collection order: links
            // first, then reservations, then directions.
            row1.addView(buttonCollection.get(0));
            buttonCollection.remove(0);
        }
        if(rowCount2 > 0) {
            rowMultiplier = 2;
            LinearLayout row2 = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.venue_button_row, this, false);
            this.addView(row2);
            for(int i = 0; i < rowCount2; i++) {
                row2.addView(buttonCollection.get(0));
                buttonCollection.remove(0);
            }
            if(rowCount3 > 0){
                rowMultiplier = 3;
                LinearLayout row3 = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.venue_button_row, this, false);
                this.addView(row3);
                for(int i = 0; i < rowCount3; i++) {
                    row3.addView(buttonCollection.get(0));
                    buttonCollection.remove(0);
                }
            }
        }

        this.invalidate();
    }

}
