/*
 * Shows a form for adding a location or, when the intent's EDIT_MODE extra is "yes", editing the
 * row whose _id is LOCATION_ID, with a name field and two color swatches. onCreate loads that row,
 * paints the swatches and wires the swatches and the Done, Cancel and trash buttons. A swatch tap
 * records in pickingPrimaryColor which color is being chosen and opens a ColorPickerDialog.
 * onColorSelected then stores the picked color as six hex digits and repaints the matching swatch.
 * Done checks the name against the predefined location texts and the database, updates or inserts
 * the location row, and finishes.
 */
package com.lantevio.bestbefore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.main.DeleteLocationClickListener;
import app.data.LocationDao;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.SimpleArrayMap;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.models.Location;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public class AddLocationActivity extends AppCompatActivity implements ColorPickerDialogListener {

    /**
     * Swatch views whose backgrounds are cast to GradientDrawable in onCreate, so the layout must
     * give both a GradientDrawable background or the cast throws.
     */
    public LinearLayout colorLayout;
    public LinearLayout textColorLayout;
    /**
     * Backgrounds of the two swatches; calling setColor on them repaints the swatch in place.
     */
    public GradientDrawable colorDrawable;
    public GradientDrawable textColorDrawable;
    public EditText locationInput;
    public Context context;
    /**
     * Row id from the LOCATION_ID extra in edit mode; it stays 0 when adding and is passed to
     * isNameTaken in both cases.
     */
    public long locationId;
    /**
     * Name loaded in edit mode and null when adding; Done compares the typed text with it, both to
     * skip the predefined-name check and to decide whether anything changed.
     */
    public String locationName;
    /**
     * Raw EDIT_MODE extra: "" without extras, null when the extras lack the key, and "yes" for
     * editing.
     */
    public String editMode;
    public FirebaseAnalytics analytics;
    public boolean isDefault;
    /**
     * Current colors as hex digits without the leading '#', which is added each time they are
     * parsed; these are the exact strings saved to the color and text_color columns.
     */
    public String primaryColorHex;
    public String textColorHex;
    /**
     * Each swatch click sets this just before the picker opens. onColorSelected() reads it to decide which color
     * the picked value replaces, so the swatch tapped last receives the next result.
     */
    public boolean pickingPrimaryColor;
    /**
     * Colors as read from the row in edit mode, kept so that Done can tell whether either color
     * changed; they stay null when adding.
     */
    public String originalColorHex;
    public String originalTextColorHex;
    public int pendingSelection;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_prev_in,R.anim.activity_prev_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);

        context = this;

        // Any failure here is swallowed, leaving analytics null; nothing else in this class reads
        // it.
        try {
            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(this);

            analytics.setCurrentScreen(this, "AddLocation", null /* class override */);
        } catch (Exception e) {
            // nothing to do here
        }

        locationInput = (EditText) findViewById(R.id.location_value);
        // The name field gets focus; in edit mode the window setting further down keeps the soft
        // keyboard hidden anyway.
        locationInput.requestFocus();

        colorLayout = (LinearLayout) findViewById(R.id.linear_color);
        textColorLayout = (LinearLayout) findViewById(R.id.linear_color_text);
        colorDrawable = (GradientDrawable) colorLayout.getBackground();
        textColorDrawable = (GradientDrawable) textColorLayout.getBackground();
        // Swatches start at the primary color resource and the white resource, while the hex
        // defaults below are what Done saves if no color is picked and no row overrides them.
        colorDrawable.setColor(ContextCompat.getColor(context ,R.color.primary));
        textColorDrawable.setColor(ContextCompat.getColor(context ,R.color.color_white));
        primaryColorHex = "673AB7";
        textColorHex = "FFFFFF";

        colorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the soft keyboard before the dialog is shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                pickingPrimaryColor = true;
                int[] customPalette = new int[]{
                        -10011977,
                        -769226,
                        -1499549,
                        -54125,
                        -6543440,
                        -12627531,
                        -14575885,
                        -16537100,
                        -16728876,
                        -16738678,
                        -11751600,
                        -7617718,
                        -3285959,
                        -5317,
                        -26624,
                        -8365491,
                        -10453621,
                        -6381922,
                };
                // The dialog opens on the current color; parseColor throws
                // IllegalArgumentException unless primaryColorHex holds six or eight hex digits.
                int selectedColor = Color.parseColor("#" + primaryColorHex);

                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                // Gives a preset grid plus a custom picker, with no alpha slider and no shade row.
                builder.setShowAlphaSlider(false);
                builder.setColor(selectedColor);
                builder.setShowColorShades(false);
                builder.setDialogTitle(R.string.select_color);
                builder.setSelectedButtonText(R.string.done);
                builder.setPresetsButtonText(R.string.presets_color);
                builder.setCustomButtonText(R.string.custom);
                builder.setPresets(customPalette);
                builder.setAllowCustom(true);
                builder.show(AddLocationActivity.this);
            }
        });

        textColorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                pickingPrimaryColor = false;
                int[] customPalette = new int[]{
                        0xffffffff,
                        0xff000000,
                };
                int selectedColor = Color.parseColor("#" + textColorHex);

                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                builder.setShowAlphaSlider(false);
                builder.setColor(selectedColor);
                builder.setShowColorShades(false);
                builder.setDialogTitle(R.string.select_color);
                builder.setSelectedButtonText(R.string.done);
                builder.setPresets(customPalette);
                // Text color choice is limited to the two presets because custom colors are turned
                // off.
                builder.setAllowCustom(false);
                builder.show(AddLocationActivity.this);
            }
        });

        // Load location data
        editMode = "";
        Bundle extras = getIntent().getExtras();
        // A row is loaded only when EDIT_MODE is "yes"; any other value leaves an empty form with
        // default colors.
        if(extras != null) {
            editMode = extras.getString("EDIT_MODE");
            if(editMode != null && !editMode.isEmpty() && editMode.equals("yes")) {
                locationId = extras.getLong("LOCATION_ID");
                LocationDao locationDao = new LocationDao(getApplicationContext());
                locationDao.openReadable();
                Location location = new Location();
                // Queries the location table by _id with a bound argument; only the first row is
                // read.
                Cursor cursor = locationDao.database.query("location", null, "_id=?", new String[]{String.valueOf(locationId)}, null, null, null);
                if (cursor.moveToFirst()) {
                    location = new Location();
                    location.setIdLocation(cursor.getLong(cursor.getColumnIndex("_id")));
                    int srcInstall = cursor.getInt(cursor.getColumnIndex("src_install"));
                    // Names of installed locations are string resource keys
                    location.setName(srcInstall == 0
                            ? locationDao.context.getResources().getString(locationDao.context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("name")), "string", "com.lantevio.bestbefore"))
                            : cursor.getString(cursor.getColumnIndex("name")));
                    location.setSrcInstall(srcInstall);
                    location.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
                    location.setColor(cursor.getString(cursor.getColumnIndex("color")));
                    location.setTextColor(cursor.getString(cursor.getColumnIndex("text_color")));
                    location.setHide(cursor.getInt(cursor.getColumnIndex("hide")));
                    location.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
                    location.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    location.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
                    location.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
                }
                // The cursor is closed whether or not a row matched.
                cursor.close();
                locationName = location.getName();
                originalColorHex = location.getColor();
                originalTextColorHex = location.getTextColor();

                // Show form
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                locationInput.setText(locationName);
                // Puts the cursor after the name but no further than location_name_max: a
                // 40-character name with a limit of 30 gets position 30.
                int maxLength = getResources().getInteger(R.integer.location_name_max);
                if (locationName.length() > maxLength) {
                    locationInput.setSelection(maxLength);
                } else {
                    locationInput.setSelection(locationName.length());
                }

                TextView locationLabel = (TextView) findViewById(R.id.location_label);
                locationLabel.setText(getString(R.string.location));

                // isDefault is true only when is_default is exactly 1.
                isDefault = location.getIsDefault() == 1;

                // Get location color
                if (location.getColor() != null) {
                    primaryColorHex = location.getColor();
                    colorDrawable.setColor(Color.parseColor("#" + location.getColor()));

                    // This listener replaces the one set earlier; it reads primaryColorHex at tap
                    // time, so the picker opens on the stored color.
                    colorLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                            pickingPrimaryColor = true;
                            int[] customPalette = new int[]{
                                    -10011977,
                                    -769226,
                                    -1499549,
                                    -54125,
                                    -6543440,
                                    -12627531,
                                    -14575885,
                                    -16537100,
                                    -16728876,
                                    -16738678,
                                    -11751600,
                                    -7617718,
                                    -3285959,
                                    -5317,
                                    -26624,
                                    -8365491,
                                    -10453621,
                                    -6381922,
                            };
                            int selectedColor = Color.parseColor("#" + primaryColorHex);

                            ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                            builder.setShowAlphaSlider(false);
                            builder.setColor(selectedColor);
                            builder.setShowColorShades(false);
                            builder.setDialogTitle(R.string.select_color);
                            builder.setSelectedButtonText(R.string.done);
                            builder.setPresetsButtonText(R.string.presets_color);
                            builder.setCustomButtonText(R.string.custom);
                            builder.setPresets(customPalette);
                            builder.setAllowCustom(true);
                            builder.show(AddLocationActivity.this);
                        }
                    });
                } else {
                    // With a null stored color, primaryColorHex keeps its default, so at Done it
                    // differs from the null original and the row is rewritten with that default.
                    colorDrawable.setColor(ContextCompat.getColor(context ,R.color.primary));
                }



                // Get location text color
                if (location.getTextColor() != null) {
                    textColorHex = location.getTextColor();
                    textColorDrawable.setColor(Color.parseColor("#" + location.getTextColor()));

                    textColorLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                            pickingPrimaryColor = false;
                            int[] customPalette = new int[]{
                                    0xffffffff,
                                    0xff000000,
                            };
                            int selectedColor = Color.parseColor("#" + textColorHex);

                            ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                            builder.setShowAlphaSlider(false);
                            builder.setColor(selectedColor);
                            builder.setShowColorShades(false);
                            builder.setDialogTitle(R.string.select_color);
                            builder.setSelectedButtonText(R.string.done);
                            builder.setPresets(customPalette);
                            builder.setAllowCustom(false);
                            builder.show(AddLocationActivity.this);
                        }
                    });
                } else {
                    textColorDrawable.setColor(ContextCompat.getColor(context ,R.color.color_white));
                }

            }
        }

        // Hide menu on add location
        Toolbar bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
        // "yes".equals is null-safe, so both missing extras and a null EDIT_MODE hide the bottom
        // toolbar with its trash button.
        if(!"yes".equals(editMode)) {
            bottomToolbar.setVisibility(View.GONE);
        }

        // Listen for trash button click
        ImageButton trashButton = (ImageButton) findViewById(R.id.trash);
        // The delete listener is given this activity instance.
        trashButton.setOnClickListener(new DeleteLocationClickListener(AddLocationActivity.this));

        // Init action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get custom action bar layout
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customActionBarView = inflater.inflate(R.layout.actionbar_done_cancel, null);

        // Done button
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // This local shadows the field of the same name; the loaded name is reached as
                // AddLocationActivity.this.locationName.
                final String locationName = locationInput.getText().toString();

                boolean validationError = false;
                // Messages are appended one after the other, so a single Snackbar can carry both
                // the empty-name and the duplicate text.
                String validationMessage = "";

                //Check for empty name
                if (TextUtils.isEmpty(locationName)) {
                    validationError = true;
                    validationMessage += getResources().getString(R.string.enter_name);
                }

                // Collects the localized texts of resources location_1 to location_8, adding ""
                // for a missing one. The map leads from each text back to its resource key, and
                // when two texts are equal the key put last wins.
                ArrayList<String> predefinedLocations = new ArrayList<String>();
                SimpleArrayMap<String, String> predefinedLocationsId = new SimpleArrayMap<>();
                for(Integer location = 1; location < 9; location++) {
                    int defaultLocation = getResources().getIdentifier("location_" + location.toString(), "string", getPackageName());
                    String locationString = defaultLocation == 0 ? "" : (String) getResources().getText(defaultLocation);
                    predefinedLocations.add(locationString);
                    predefinedLocationsId.put(locationString, "location_" + location.toString());
                }
                Boolean nameExists = false;
                for(int index = 0; index < predefinedLocations.size(); index++) {
                    // When the typed name matches a predefined text, ignoring whitespace and case,
                    // and differs from the loaded name, the check uses the resource key. For
                    // example, a match on the text of location_3 asks isNameTaken about
                    // "location_3", the key form kept by rows with src_install 0.
                    if(predefinedLocations.get(index).replaceAll("\\s+","").toLowerCase().equals(locationName.replaceAll("\\s+", "").toLowerCase()) && !locationName.equals(AddLocationActivity.this.locationName)) {
                        // The lookup uses the matched localized text, so its key is found;
                        // a missing key gives "".
                        String locationStringId = !TextUtils.isEmpty(predefinedLocationsId.getOrDefault(predefinedLocations.get(index), null)) ? predefinedLocationsId.getOrDefault(predefinedLocations.get(index), null) : "";
                        LocationDao locationDao = new LocationDao(getApplicationContext());
                        locationDao.openWritable();
                        nameExists = locationDao.isNameTaken(locationStringId.replaceAll("\\s+","").toLowerCase(), locationId);
                        break;
                    }
                }
                // If the key check finds nothing, the typed name itself is checked, normalized the
                // same way, with locationId passed along.
                if(!nameExists) {
                    LocationDao locationDao = new LocationDao(getApplicationContext());
                    locationDao.openWritable();
                    nameExists = locationDao.isNameTaken(locationName.replaceAll("\\s+","").toLowerCase(), locationId);
                }
                //Check for duplicate name
                if(nameExists) {
                    validationError = true;
                    validationMessage += getResources().getString(R.string.value_exists);
                }

                //Handle validation error
                if (validationError) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), validationMessage, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    //Save location to database
                    LocationDao locationDao = new LocationDao(getApplicationContext());
                    locationDao.openWritable();
                    // A null or empty editMode inserts a new row; a non-empty value other than
                    // "yes" writes nothing but still finishes.
                    if (editMode != null && !editMode.isEmpty()) {
                        if (editMode.equals("yes")) {
                            // The row is rewritten only if the name or a color differs. The
                            // comparisons are exact and case-sensitive, and a null original color
                            // always counts as a change. When nothing changed, no result is set
                            // before finishing.
                            boolean updateLocation =
                                    !AddLocationActivity.this.locationName.equals(locationName) ||
                                    !primaryColorHex.equals(originalColorHex) ||
                                    !textColorHex.equals(originalTextColorHex);
                            if (updateLocation) {
                                long locationId = AddLocationActivity.this.locationId;
                                String primaryColor = primaryColorHex;
                                String textColor = textColorHex;

                                ContentValues values = new ContentValues();
                                values.put("name", locationName); // value to update
                                values.put("color", primaryColor); // value to update
                                values.put("text_color", textColor); // value to update
                                // src_install 1 marks the name as literal text, so the
                                // resource-key lookup at load time no longer applies to this row.
                                values.put("src_install", 1);
                                values.put("is_updated", 1);

                                // Which row to update, based on the ID
                                String selection = "_id=?";
                                String[] selectionArgs = {String.valueOf(locationId)};

                                locationDao.database.update("location", values, selection, selectionArgs);

                                Intent returnIntent = new Intent();
                                // RESULT_OK carries syncData true back to the caller only when a
                                // row was written.
                                returnIntent.putExtra("syncData", true);
                                setResult(Activity.RESULT_OK, returnIntent);
                            }
                        }
                    } else {
                        ContentValues newLocationValues = new ContentValues();
                        newLocationValues.put("name", locationName);
                        newLocationValues.put("color", primaryColorHex);
                        newLocationValues.put("text_color", textColorHex);
                        newLocationValues.put("src_install", 1);
                        newLocationValues.put("is_updated", 1);
                        UUID uuid = UUID.randomUUID();
                        // Only the first eight characters of the UUID text feed this value: their
                        // bytes are read as a big-endian long and written in base 36, so the
                        // result can begin with a minus sign.
                        String encodedUuid = Long.toString(ByteBuffer.wrap(uuid.toString().getBytes()).getLong(), 36);
                        newLocationValues.put("uuid", encodedUuid);

                        // Insert the new row
                        locationDao.database.insert("location", null, newLocationValues);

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

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The hex string of an opaque color has eight digits, alpha first, and substring(2) drops
        // the alpha: 0xFF673AB7 gives "ff673ab7", stored as "673ab7". The result is lowercase, and
        // it assumes the alpha byte is at least 0x10.
        if(pickingPrimaryColor) {
            primaryColorHex = Integer.toHexString(color);
            primaryColorHex = primaryColorHex.substring(2);
            colorDrawable.setColor(Color.parseColor("#" + primaryColorHex));
        } else {
            textColorHex = Integer.toHexString(color);
            textColorHex = textColorHex.substring(2);
            textColorDrawable.setColor(Color.parseColor("#" + textColorHex));
        }
    }
}
