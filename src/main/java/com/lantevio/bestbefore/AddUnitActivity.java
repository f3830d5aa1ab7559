/*
 * Shows a form for adding a unit or, when EDIT_MODE is "yes", renaming the unit whose id is
 * UNIT_ID. onCreate loads that unit through UnitDao, fills the name field and wires the Done,
 * Cancel and trash buttons. Done rejects an empty name or one that clashes with another loaded
 * unit, ignoring whitespace and case. It then updates or inserts the unit row, returns RESULT_OK
 * with syncData when something was written, and finishes.
 */
package com.lantevio.bestbefore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.main.DeleteUnitClickListener;
import app.data.UnitDao;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.models.Unit;
import com.lantevio.bestbefore.models.UnitList;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddUnitActivity extends AppCompatActivity {

    public EditText unitInput;
    public Context context;
    /**
     * Id from UNIT_ID in edit mode and 0 when adding; Done skips the unit with this id in the
     * duplicate check.
     */
    public long unitId;
    /**
     * Name loaded in edit mode and null when adding; Done compares the typed text with it both in
     * the duplicate check and to decide on an update.
     */
    public String unitName;
    public String editMode;
    public FirebaseAnalytics analytics;
    public boolean isDefault;

    @Override
    public void onBackPressed() {
        // Finishes with the same backward transition used by Cancel and Done.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_prev_in,R.anim.activity_prev_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_unit);

        context = this;

        // Any failure here is swallowed, leaving analytics null.
        try {
            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(this);

            analytics.setCurrentScreen(this, "AddUnit", null /* class override */);
        } catch (Exception e) {
            // nothing to do here
        }

        unitInput = (EditText) findViewById(R.id.unit_value);
        unitInput.requestFocus();

        // Load unit data
        editMode = "";
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // editMode becomes null when the extras lack EDIT_MODE; only "yes" loads a unit.
            editMode = extras.getString("EDIT_MODE");
            if(editMode != null && !editMode.isEmpty() && editMode.equals("yes")) {
                unitId = extras.getLong("UNIT_ID");
                UnitDao unitDao = new UnitDao(context);
                unitDao.useReadableDatabase();
                // The returned Unit is used directly for its name and is_default value.
                Unit unit = unitDao.getUnit(unitId);
                unitName = unit.getName();

                // Show form
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                unitInput.setText(unitName);
                // Puts the cursor after the name but no further than unit_name_max: a 25-character
                // name with a limit of 20 gets position 20.
                int maxLength = getResources().getInteger(R.integer.unit_name_max);
                if (unitName.length() > maxLength) {
                    unitInput.setSelection(maxLength);
                } else {
                    unitInput.setSelection(unitName.length());
                }

                TextView unitLabel = (TextView) findViewById(R.id.unit_label);
                unitLabel.setText(getString(R.string.unit));

                // isDefault is true only when is_default is exactly 1.
                isDefault = unit.getIsDefault() == 1;
            }
        }

        // Hide menu on add unit
        Toolbar bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
        // "yes".equals is null-safe, so the bottom toolbar with the trash button appears only when
        // editing.
        if(!"yes".equals(editMode)) {
            bottomToolbar.setVisibility(View.GONE);
        }

        // Listen for trash button click
        ImageButton trashButton = (ImageButton) findViewById(R.id.trash);
        // The delete listener is given this activity instance.
        trashButton.setOnClickListener(new DeleteUnitClickListener(AddUnitActivity.this));

        // Init action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get custom action bar layout
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customActionBarView = inflater.inflate(R.layout.actionbar_done_cancel, null);

        // Done button
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // This local shadows the field; the loaded name is reached as
                // AddUnitActivity.this.unitName.
                final String unitName = unitInput.getText().toString();

                boolean validationError = false;
                String validationMessage = "";

                //Check for empty name
                if (TextUtils.isEmpty(unitName)) {
                    validationError = true;
                    validationMessage += getResources().getString(R.string.enter_name);
                }
                //Check for duplicate name
                //-- create item list
                UnitDao unitDao = new UnitDao(context);
                // This UnitDao is opened once and serves both the list query and the later update
                // or insert through unitDao.db.
                unitDao.open();

                // Every unit is loaded and compared in memory; the first clash stops the scan.
                List<UnitList> units = new ArrayList<>(unitDao.getAllUnitLists());
                Boolean nameExists = false;
                for(UnitList unit: units) {
                    // Ignores whitespace and case, so "K g" matches "kg". Skipped when the typed
                    // text equals the loaded name exactly, so saving an unchanged name passes, and
                    // for the unit's own row, so a change of case or spacing passes too.
                    if(unit.getName().replaceAll("\\s+","").toLowerCase().equals(unitName.replaceAll("\\s+", "").toLowerCase()) && !unitName.equals(AddUnitActivity.this.unitName) && unit.getIdUnit() != AddUnitActivity.this.unitId) {
                        nameExists = true;
                        break;
                    }
                }
                if(nameExists) {
                    validationError = true;
                    validationMessage += getResources().getString(R.string.value_exists);
                }

                //Handle validation error
                if (validationError) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), validationMessage, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    //Save unit to database
                    if (editMode != null && !editMode.isEmpty()) {
                        if (editMode.equals("yes")) {
                            // Only an exact, case-sensitive change of name rewrites the row;
                            // otherwise nothing is saved, no result is set, and the activity still
                            // finishes.
                            boolean updateUnit = !AddUnitActivity.this.unitName.equals(unitName);
                            if (updateUnit) {
                                long unitId = AddUnitActivity.this.unitId;

                                ContentValues values = new ContentValues();
                                values.put("name", unitName); // value to update
                                // src_install 1 and is_updated 1 are written with every edit and
                                // insert.
                                values.put("src_install", 1);
                                values.put("is_updated", 1);

                                // Which row to update, based on the ID
                                String selection = "_id=?";
                                String[] selectionArgs = {String.valueOf(unitId)};

                                unitDao.db.update("unit", values, selection, selectionArgs);

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("syncData", true);
                                setResult(Activity.RESULT_OK, returnIntent);
                            }
                        }
                    } else {
                        ContentValues newUnitValues = new ContentValues();
                        newUnitValues.put("name", unitName);
                        newUnitValues.put("src_install", 1);
                        newUnitValues.put("is_updated", 1);
                        UUID uuid = UUID.randomUUID();
                        // The full UUID text is stored here, unlike the shortened base-36 form
                        // used for new locations.
                        newUnitValues.put("uuid", uuid.toString());

                        // Insert the new row
                        unitDao.db.insert("unit", null, newUnitValues);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("syncData", true);
                        setResult(Activity.RESULT_OK, returnIntent);
                    }

                    finish();
                    overridePendingTransition(R.anim.activity_prev_in,R.anim.activity_prev_out);
                }
            }
        });

        // Cancel button
        customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_prev_in,R.anim.activity_prev_out);
            }
        });

        // Show custom action bar
        ActionBar actionBar = getSupportActionBar();
        // Shows only the custom Done/Cancel view, with the home icon and title turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true lets the (empty) menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, leaving selections to default handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
