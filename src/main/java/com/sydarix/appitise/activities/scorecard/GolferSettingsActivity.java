/*
 * Loads the golfer from the "golfer" extra, notes its position in GolferManager's list and fills
 * the form from it. Each change to the handicap text, plus flag or tee reads the form into a copy
 * of the golfer and shows that copy's playing handicap, leaving the edited golfer untouched until
 * Done. Done writes the form into the golfer, puts it back at its position (or through
 * updateGolfer when no position was found) and saves. The past-golfers button opens
 * HistoricalGolfersActivity; a golfer chosen there comes back through GolferManager's selected
 * golfer, which onResume copies in before refilling the form.
 */
package com.sydarix.appitise.activities.scorecard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydarix.appitise.activities.BrandedBaseActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.scorecard.Golfer;
import com.sydarix.appitise.models.course.scorecard.GolferManager;
import com.elgin.appitise.R;

import java.util.List;

/**
 * Edits one golfer of the round: name, e-mail (kept in the golfer's last name, which the
 * scorecard sends to), tee, handicap index and plus flag, with the course handicap shown as it
 * changes. A past golfer can be picked and copied in.
 */
public class GolferSettingsActivity extends BrandedBaseActivity {

    private Golfer golfer;
    // position of the golfer in the round, so Done keeps the order the golfers were dragged into
    private int golferIndex;

    private EditText nameText;
    private EditText emailText;
    private Spinner teesSelector;
    private EditText hcpIndexText;
    private CheckBox checkPlus;
    private TextView calculatedCourseHcp;

    /**
     * The tee index is the spinner position, which is also the index into the course's tee list
     * the adapter is built from.
     */
    private void readForm(Golfer g) {
        g.setFirstName(nameText.getText().toString().trim());
        g.setLastName(emailText.getText().toString().trim());
        g.setTeeIndex(teesSelector.getSelectedItemPosition());
        // For example "12.4" gives 12.4, while an empty field or an unfinished entry such as "-"
        // leaves 0.
        double hcp = 0;
        try {
            hcp = Double.parseDouble(hcpIndexText.getText().toString());
        } catch (NumberFormatException e) {
            // empty or unfinished number: no handicap
        }
        g.setHandicap(hcp);
        g.setPlusHandicap(checkPlus.isChecked());
    }

    private void fillForm() {
        nameText.setText(golfer.getFirstName());
        emailText.setText(golfer.getLastName());
        teesSelector.setSelection(golfer.getTeeIndex());
        // A zero handicap is shown as an empty field, which readForm turns back into 0, so filling
        // and reading agree.
        hcpIndexText.setText(golfer.getHandicap() == 0 ? "" : String.valueOf(golfer.getHandicap()));
        checkPlus.setChecked(golfer.isPlusHandicap());
        updateCourseHcp();
    }

    private void updateCourseHcp() {
        // Working on a copy keeps the shown golfer unchanged while the user types; only Done calls
        // readForm on the real golfer.
        Golfer preview = new Golfer(golfer);
        readForm(preview);
        calculatedCourseHcp.setText(String.valueOf(preview.getPlayingHandicap()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResource(R.layout.golfer_settings);

        golfer = (Golfer) getIntent().getSerializableExtra("golfer");
        // indexOf compares with equals and yields -1 when the golfer is not found, in which case
        // Done falls back to updateGolfer.
        golferIndex = GolferManager.getInstance().getGolfers().indexOf(golfer);

        nameText = (EditText) findViewById(R.id.nameText);
        emailText = (EditText) findViewById(R.id.emailText);
        teesSelector = (Spinner) findViewById(R.id.teesSelector);
        hcpIndexText = (EditText) findViewById(R.id.hcpIndexText);
        checkPlus = (CheckBox) findViewById(R.id.checkPlus);
        calculatedCourseHcp = (TextView) findViewById(R.id.calculatedCourseHcp);

        List<CourseTee> tees = AppManager.getInstance().getSelectedCourse().getTees();
        // A tee index from another course that is past this course's tee list is reset to the
        // first tee before the spinner is set to it.
        if (golfer.getTeeIndex() >= tees.size()) golfer.setTeeIndex(0);
        // Each tee row shows the tee's icon drawn at size 40 next to its name; the drop-down list
        // reuses the same row.
        teesSelector.setAdapter(new ArrayAdapter<CourseTee>(this, R.layout.tee_selector_row, android.R.id.text1, tees) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((ImageView) row.findViewById(R.id.imageViewTee)).setImageDrawable(getItem(position).createIcon(getResources(), 40));
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                return row;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }
        });

        // The listeners are attached only after the first fill, so filling calls updateCourseHcp
        // once itself instead of through the watchers.
        fillForm();

        TextWatcher hcpWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateCourseHcp();
            }
        };
        hcpIndexText.addTextChangedListener(hcpWatcher);
        checkPlus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                updateCourseHcp();
            }
        });
        teesSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateCourseHcp();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                readForm(golfer);
                GolferManager manager = GolferManager.getInstance();
                List golfers = manager.getGolfers();
                // A valid position replaces the golfer in the same slot, keeping the round's
                // order.
                if (golferIndex >= 0 && golferIndex < golfers.size()) {
                    golfers.set(golferIndex, golfer);
                } else {
                    manager.updateGolfer(golfer);
                }
                // Saved before the screen closes, so the round list sees the edit.
                manager.save();
                finish();
            }
        });

        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No save is called here; only the in-memory golfer's score is cleared.
                golfer.resetScore();
                Toast.makeText(GolferSettingsActivity.this, "Score reset", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnDeleteUser).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The golfer is removed and the list saved at once, then the screen closes.
                GolferManager.getInstance().removeGolfer(golfer);
                GolferManager.getInstance().save();
                finish();
            }
        });

        findViewById(R.id.btnSearchGolfers).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(GolferSettingsActivity.this, HistoricalGolfersActivity.class);
                // The choice comes back through GolferManager's selected golfer, which onResume
                // reads, rather than through an activity result.
                getTabGroupActivity().startTabActivity("Golfers", intent, true, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a golfer picked in the past golfers list is copied into this one
        Golfer selected = GolferManager.getInstance().getSelectedGolfer();
        if (selected != null) {
            // Cleared first, so a later resume does not copy the same golfer again.
            GolferManager.getInstance().setSelectedGolfer(null);
            // The picked golfer's data replaces this one's in memory; it is stored only when Done
            // is pressed.
            golfer.copyFrom(selected);
            fillForm();
        }
    }
}
