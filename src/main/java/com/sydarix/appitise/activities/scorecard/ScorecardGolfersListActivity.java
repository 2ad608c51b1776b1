/*
 * Shows the golfers held by the GolferManager singleton as a list the user can reorder, with one
 * button that adds a golfer and one that opens the landscape scorecard. loadGolfers wraps each
 * Golfer in a one-key map, and a custom ViewBinder fills each row's tee icon, name and handicap
 * text from that Golfer. Adding a golfer or tapping a row opens the settings screen as a tab
 * inside the parent TabGroupActivity. onResume saves, rebuilds the list and rechecks the
 * four-golfer limit whenever the user comes back. Dragging a row reorders GolferManager's list,
 * rebuilds the adapter and saves a moment later.
 */
package com.sydarix.appitise.activities.scorecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sydarix.appitise.activities.BrandedBaseListActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.scorecard.Golfer;
import com.sydarix.appitise.models.course.scorecard.GolferManager;
import com.sydarix.appitise.utils.TabGroupActivity;
import com.sydarix.appitise.utils.list.TouchInterceptor;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ScorecardGolfersListActivity extends BrandedBaseListActivity {

    private Button addGolferButton;
    private Button scorecardButton;

    /**
     * Allow adding golfers only while fewer than four are listed
     */
    private void updateAddButtonState() {
        int numGolfers = GolferManager.getInstance().getGolfers().size();
        addGolferButton.setEnabled(numGolfers < 4);
    }

    /**
     * Builds a new adapter on every call, so row positions always match GolferManager's current
     * list order, which onListItemClick relies on.
     */
    protected final void loadGolfers() {
        List<Map<String, Object>> data = new ArrayList<>();
        List<Golfer> golfers = GolferManager.getInstance().getGolfers();

        for (Golfer g : golfers) {
            Map<String, Object> row = new Hashtable<>();
            row.put("row", g);
            data.add(row);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.golfer_list_row, new String[] { "row" }, new int[] { R.id.row_content });
        // One key is mapped to one view, so the binder runs once per row with the row_content view
        // and fills that view's children itself. Returning true stops SimpleAdapter's default
        // binding.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                Golfer g = (Golfer) data;
                ImageView img = view.findViewById(R.id.imgTee);
                TextView text1 = view.findViewById(R.id.textViewName);
                TextView text2 = view.findViewById(R.id.textViewHcpInfo);
                List<CourseTee> tees = AppManager.getInstance().getSelectedCourse().getTees();
                // A stored tee index past the end of the selected course's tee list falls back to
                // the first tee, so index 3 on a course with two tees becomes 0. The change is
                // made on the golfer object itself.
                if (g.getTeeIndex() >= tees.size()) g.setTeeIndex(0);
                img.setImageDrawable(tees.get(g.getTeeIndex()).createIcon(getResources(), 40));
                text1.setText(g.getFirstName());
                String s = "HCP Index: " + g.getHandicap() +
                        "  Course HCP: " + g.getPlayingHandicap();
                text2.setText(s);
                return true;
            }
        });
        setListAdapter(adapter);
    }

    protected final void openGolferSettings(Golfer g) {
        TabGroupActivity parent = (TabGroupActivity) getParent();
        Intent intent = new Intent(this, GolferSettingsActivity.class);
        intent.putExtra("golfer", g);
        // The first argument joins a fixed prefix with the golfer's hashCode, so it differs from
        // one golfer to another.
        parent.startTabActivity("Contact " + g.hashCode(), intent, true, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutResource(R.layout.golfer_list);

        addGolferButton = this.findViewById(R.id.btnAddGolfer);
        scorecardButton = this.findViewById(R.id.btnScorecard);

        addGolferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addGolfer returns the new golfer, which goes straight to its settings screen.
                // The add button's enabled state is refreshed by onResume on return, not here.
                Golfer g = GolferManager.getInstance().addGolfer();
                openGolferSettings(g);
            }
        });

        scorecardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ScorecardGolfersListActivity.this,
                        LandscapeScorecardActivity.class);
                startActivity(intent);
            }
        });

        updateAddButtonState();
        loadGolfers();

        TouchInterceptor listView = findViewById(android.R.id.list);
        listView.setDropListener(new TouchInterceptor.DropListener() {
            @Override
            public final void drop(int from, int to) {
                // from and to are list positions. The adapter is rebuilt at once so the shown
                // order follows the model, while the save is posted to run 500 ms later on the
                // list view's handler.
                GolferManager.getInstance().moveGolfer(from, to);
                loadGolfers();
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GolferManager.getInstance().save();
                    }
                }, 500);
            }
        });
    }

    @Override
    protected void onListItemClick(ListView list, View view, int pos, long id) {
        super.onListItemClick(list, view, pos, id);
        // pos indexes GolferManager's list directly; this is valid because loadGolfers adds rows
        // in that same order.
        Golfer g = (Golfer) GolferManager.getInstance().getGolfers().get(pos);
        openGolferSettings(g);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on each return from another screen, such as the settings screen
        // opened from here. The list and the add button's limit then reflect any golfers added or
        // changed in the meantime.
        GolferManager.getInstance().save();
        loadGolfers();
        updateAddButtonState();
    }

}
