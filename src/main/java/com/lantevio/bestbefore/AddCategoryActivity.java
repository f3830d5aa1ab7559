/*
 * Shows a form that creates a category or, when started with EDIT_MODE set to "yes" and a
 * CATEGORY_ID, edits an existing row of the category table. onCreate loads that row when editing
 * and fills in the name, the not-food checkbox and two colour swatches. Each swatch opens a colour
 * picker dialog whose choice comes back through onColorSelected. The shared pickingPrimaryColor
 * flag, set by the swatch click just before the dialog opens, tells that callback which colour to
 * change. The Done button checks the name for emptiness and against existing and translated
 * default names, then inserts or updates the row and, when it writes, returns RESULT_OK with a
 * syncData extra before closing.
 */
package com.lantevio.bestbefore;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.main.DeleteCategoryClickListener;
import app.data.CategoryDao;

import androidx.collection.SimpleArrayMap;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.models.Category;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements the picker listener so that the dialog shown from a swatch click calls back into this
 * activity with the chosen colour.
 */
public class AddCategoryActivity extends AppCompatActivity implements ColorPickerDialogListener {

    public EditText nameInput;
    public CheckBox notFoodCheck;
    public LinearLayout primaryColorLayout;
    public LinearLayout textColorLayout;
    public GradientDrawable primaryColorBackground;
    public GradientDrawable textColorBackground;
    /**
     * True while the primary swatch's picker is open, false for the text colour picker; read only
     * in onColorSelected.
     */
    public boolean pickingPrimaryColor;
    /**
     * Colours are kept as six hex digits without a leading '#', which is added back each time they
     * are parsed or shown.
     */
    public String primaryColor;
    public String textColor;
    /**
     * 1 when the category is marked as not food, otherwise 0; refreshed from the checkbox when
     * Done is pressed.
     */
    public int isNotFood;
    /**
     * The values loaded in edit mode; Done compares the form against them and skips the update
     * when nothing changed.
     */
    public String originalName;
    public String originalColor;
    public String originalTextColor;
    public int originalIsNotFood;
    /**
     * Empty when the activity gets no extras, null when the extras lack the key, and "yes" for
     * edit mode; any other value leaves the form in neither mode's branch.
     */
    public String editMode; // Tell if we are editing
    /**
     * Stays 0 in add mode; it is passed to countByName and used as the row key for the update.
     */
    public long categoryId;
    public boolean isDefault;
    public Context context;
    public int syncMode;
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onBackPressed() {
        // Plays the same reverse transition as the Cancel button so that both ways out look alike.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the toolbar shows no menu; Done and Cancel live in the custom
        // action bar view built in onCreate.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);

        // Kept so that the listeners below can reach the DAO and resources through this field.
        context = this; // Set context

        // Obtain the FirebaseAnalytics instance.
        try {
            // Any analytics failure is swallowed so that the form still opens.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setCurrentScreen(this, "AddCategory", null /* class override */);
        }
        catch (Exception e) {

        }

        // Name input
        nameInput = findViewById(R.id.category_value);
        // Add mode opens with the keyboard on the name field; edit mode hides it again further
        // down.
        nameInput.requestFocus();

        // Not food checkbox
        notFoodCheck = findViewById(R.id.check_is_not_food);

        // Primary color
        primaryColorLayout = findViewById(R.id.linear_color);
        textColorLayout = findViewById(R.id.linear_color_text);
        // The casts rely on both swatch layouts having a GradientDrawable background, which
        // setColor then tints.
        primaryColorBackground = (GradientDrawable) primaryColorLayout.getBackground();
        textColorBackground = (GradientDrawable) textColorLayout.getBackground();

        primaryColorBackground.setColor(ContextCompat.getColor(context, R.color.primary)); // Set default bg color
        textColorBackground.setColor(ContextCompat.getColor(context, R.color.color_white));

        // The default stored colour strings; a new category is saved with these unless a colour is
        // picked.
        primaryColor = "673AB7"; // Set default color
        textColor = "FFFFFF"; // Default text color

        // Add action handler for primary color clicks
        primaryColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide keyboard
                InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard so that it does not cover the dialog.
                inm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                // This flag must be set before the picker opens, because onColorSelected() reads it to decide
                // which field receives the picked color.
                pickingPrimaryColor = true; // Tells onColorSelected() whether primary or text color is being picked

                int[] presetColors = ColorPickerDialog.MATERIAL_COLORS;
                ColorPickerDialog.Builder colorPickerBuilder = ColorPickerDialog.newBuilder();
                colorPickerBuilder.setShowAlphaSlider(false);
                // Opens the picker on the colour currently held, so a second pick starts from the
                // first one.
                colorPickerBuilder.setColor(Color.parseColor("#" + primaryColor));
                colorPickerBuilder.setShowColorShades(false);
                colorPickerBuilder.setDialogTitle(R.string.select_color);
                colorPickerBuilder.setSelectedButtonText(R.string.done);
                colorPickerBuilder.setPresetsButtonText(R.string.presets_color);
                colorPickerBuilder.setCustomButtonText(R.string.custom);
                // The primary colour offers this fixed preset palette and also lets the user
                // define a custom colour.
                colorPickerBuilder.setPresets(new int[]{-10011977, -769226, -1499549, -54125, -6543440, -12627531,
                        -14575885, -16537100, -16728876, -16738678, -11751600, -7617718, -3285959, -5317, -26624,
                        -8365491, -10453621, -6381922});
                colorPickerBuilder.setAllowCustom(true);

                colorPickerBuilder.show(AddCategoryActivity.this);
            }
        });

        // Add action handler for text color clicks
        textColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide keyboard
                InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                pickingPrimaryColor = false; // Tells onColorSelected() whether primary or text color is being picked

                int[] presetColors = ColorPickerDialog.MATERIAL_COLORS;
                ColorPickerDialog.Builder colorPickerBuilder = ColorPickerDialog.newBuilder();
                colorPickerBuilder.setShowAlphaSlider(false);
                colorPickerBuilder.setColor(Color.parseColor("#" + textColor));
                colorPickerBuilder.setShowColorShades(false);
                colorPickerBuilder.setDialogTitle(R.string.select_color);
                colorPickerBuilder.setSelectedButtonText(R.string.done);
                // The text colour is limited to these two presets, with no custom option.
                colorPickerBuilder.setPresets(new int[]{-1, -16777216});
                colorPickerBuilder.setAllowCustom(false);

                colorPickerBuilder.show(AddCategoryActivity.this);
            }
        });

        // Check if we wanna edit category
        editMode = "";
        // The extras decide between add and edit mode; without them the form stays in add mode.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Get params from bundle
            editMode = bundle.getString("EDIT_MODE");

            // Check if category is being edited
            if (editMode != null && !editMode.isEmpty()) {
                // Only the exact string "yes" turns on edit mode.
                if (editMode.equals("yes")) {
                    // Get params form bundles
                    categoryId = bundle.getLong("CATEGORY_ID");

                    // Connect to DB
                    CategoryDao categoryDao = new CategoryDao(context);
                    // A readable connection is enough here because this block only queries.
                    categoryDao.openReadable();

                    Category category = new Category();
                    // Looks up the single row whose _id matches; if none is found, the Category
                    // stays freshly built with unset fields.
                    Cursor cursor = categoryDao.database.query("category", null, "_id=?",
                            new String[]{String.valueOf(categoryId)}, null, null, null);
                    if (cursor.moveToFirst()) {
                        category = new Category();
                        category.setIdCategory(cursor.getLong(cursor.getColumnIndex("_id")));
                        // An src_install of 0 means the name column holds the key of a string
                        // resource, which is resolved to the localised text shown to the user.
                        int srcInstall = cursor.getInt(cursor.getColumnIndex("src_install"));
                        // Default categories hold the name of a string resource
                        category.setName(srcInstall == 0
                                ? categoryDao.context.getResources()
                                .getString(categoryDao.context.getResources()
                                .getIdentifier(cursor.getString(cursor.getColumnIndex("name")), "string",
                                "com.lantevio.bestbefore")) : cursor.getString(cursor.getColumnIndex("name")));
                        category.setSrcInstall(srcInstall);
                        category.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
                        category.setColor(cursor.getString(cursor.getColumnIndex("color")));
                        category.setTextColor(cursor.getString(cursor.getColumnIndex("text_color")));
                        category.setHide(cursor.getInt(cursor.getColumnIndex("hide")));
                        category.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
                        category.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                        category.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
                        category.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
                        category.setIsNotFood(cursor.getInt(cursor.getColumnIndex("is_not_food")));
                    }
                    // Closed as soon as the one row is read, before the form uses the values.
                    cursor.close();

                    // Saved before any edits so that Done can tell whether anything changed.
                    originalName = category.getName();
                    originalColor = category.getColor();
                    originalTextColor = category.getTextColor();

                    // Keep keyboard hidden
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // Set name for editing
                    nameInput.setText(originalName);
                    // Places the cursor at the end of the loaded name, capped at the
                    // category_name_max resource value.
                    int categoryNameLengthMax = getResources().getInteger(R.integer.category_name_max);
                    if (originalName.length() > categoryNameLengthMax) {
                        nameInput.setSelection(categoryNameLengthMax);
                    } else {
                        nameInput.setSelection(originalName.length());
                    }

                    // Rename actionbar label
                    TextView categoryLabel = findViewById(R.id.category_label);
                    categoryLabel.setText(getString(R.string.category));

                    // Set from the row's is_default column; nothing else in this activity reads
                    // it.
                    isDefault = category.getIsDefault() == 1; // Check if is default

                    originalIsNotFood = category.getIsNotFood();

                    // Set not food checkbox
                    if (originalIsNotFood == 1) {
                        notFoodCheck.setChecked(true);
                        isNotFood = 1;
                    } else {
                        notFoodCheck.setChecked(false);
                        isNotFood = 0;
                    }

                    // Set primary color
                    if (category.getColor() != null) {
                        primaryColor = category.getColor();
                        primaryColorBackground.setColor(Color.parseColor("#" + category.getColor()));

                        // Add action handler for color clicks
                        primaryColorLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Hide keyboard
                                InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                                pickingPrimaryColor = true; // Tells onColorSelected() whether primary or text color is being picked

                                int[] presetColors = ColorPickerDialog.MATERIAL_COLORS;
                                ColorPickerDialog.Builder colorPickerBuilder = ColorPickerDialog.newBuilder();
                                colorPickerBuilder.setShowAlphaSlider(false);
                                colorPickerBuilder.setColor(Color.parseColor("#" + primaryColor));
                                colorPickerBuilder.setShowColorShades(false);
                                colorPickerBuilder.setDialogTitle(R.string.select_color);
                                colorPickerBuilder.setSelectedButtonText(R.string.done);
                                colorPickerBuilder.setPresetsButtonText(R.string.presets_color);
                                colorPickerBuilder.setCustomButtonText(R.string.custom);
                                colorPickerBuilder.setPresets(new int[]{-10011977, -769226, -1499549, -54125, -6543440,
                                        -12627531, -14575885, -16537100, -16728876, -16738678, -11751600, -7617718,
                                        -3285959, -5317, -26624, -8365491, -10453621, -6381922});
                                colorPickerBuilder.setAllowCustom(true);

                                colorPickerBuilder.show(AddCategoryActivity.this);
                            }
                        });
                    } else {
                        primaryColorBackground.setColor(ContextCompat.getColor(context, R.color.primary)); // Set default bg color
                    }

                    // Set text color
                    if (category.getTextColor() != null) {
                        textColor = category.getTextColor();
                        textColorBackground.setColor(Color.parseColor("#" + category.getTextColor()));

                        // Add action handler for color clicks
                        textColorLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Hide keyboard
                                InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                                pickingPrimaryColor = false; // Tells onColorSelected() whether primary or text color is being picked

                                int[] presetColors = ColorPickerDialog.MATERIAL_COLORS;
                                ColorPickerDialog.Builder colorPickerBuilder = ColorPickerDialog.newBuilder();
                                colorPickerBuilder.setShowAlphaSlider(false);
                                colorPickerBuilder.setColor(Color.parseColor("#" + textColor));
                                colorPickerBuilder.setShowColorShades(false);
                                colorPickerBuilder.setDialogTitle(R.string.select_color);
                                colorPickerBuilder.setSelectedButtonText(R.string.done);
                                colorPickerBuilder.setPresets(new int[]{-1, -16777216});
                                colorPickerBuilder.setAllowCustom(false);

                                colorPickerBuilder.show(AddCategoryActivity.this);
                            }
                        });
                    } else {
                        textColorBackground.setColor(ContextCompat.getColor(context, R.color.color_white)); // Set default bg color
                    }
                }
            }
        }

        // Check if category is being edited and show/hide toolbar
        Toolbar bottomToolbar = findViewById(R.id.toolbar_bottom);
        // The bottom toolbar is shown only in edit mode; adding has nothing to delete.
        if (!"yes".equals(editMode)) bottomToolbar.setVisibility(View.GONE);

        // Trash button to remove category
        ImageButton trashButton = findViewById(R.id.trash);
        // Gives the delete listener this activity as its context.
        trashButton.setOnClickListener(new DeleteCategoryClickListener(this));

        // Check and change actionbar
        // Custom toolbar: Hide default title
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout's own toolbar replaces the action bar so that a custom Done/Cancel view can
        // be placed in it.
        setSupportActionBar(toolbar); // Replace support actionbar

        // Custom done and cancel actionbar
        LayoutInflater inflator = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the action bar becomes its parent through setCustomView;
        // the annotation silences the lint warning about the null root.
        @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.actionbar_done_cancel, null);

        // Done button save category
        v.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name input
                String value = nameInput.getText().toString();

                // Messages are appended, so an empty name and a duplicate name can be reported
                // together in one snackbar.
                String snackBarMsgTemp = "";
                boolean showSnackBar = false;

                // If category is empty and does not exist show message to user
                if (TextUtils.isEmpty(value)) {
                    showSnackBar = true;
                    snackBarMsgTemp = snackBarMsgTemp + getResources().getString(R.string.enter_name);
                }

                // Translate default category names
                ArrayList<String> translatedDefaultCategories = new ArrayList<String>();
                SimpleArrayMap<String, String> translatedDefaultCategoriesId = new SimpleArrayMap<>();
                String categoryNameDefaultIdPrefix = "cat_";
                String categoryNameDefaultId = "";

                // Builds the localised names of cat_1 through cat_15; the bound 16 is exclusive.
                for (int i = 1; i < 16; i++) {
                    categoryNameDefaultId = categoryNameDefaultIdPrefix + i;

                    int stringId = getResources().getIdentifier(categoryNameDefaultId, "string", getPackageName());
                    String translatedCategory;

                    // A missing resource adds an empty string, so that list position i still
                    // matches key cat_(i+1).
                    if (stringId == 0) {
                        translatedCategory =  "";
                    } else {
                        translatedCategory = (String) getResources().getText(stringId);
                    }

                    translatedDefaultCategories.add(translatedCategory);
                    // Maps each localised name back to its resource key; if two keys give the same
                    // text, the later key wins.
                    translatedDefaultCategoriesId.put(translatedCategory, categoryNameDefaultIdPrefix + i);
                }

                // Check default names
                CategoryDao categoryDao = new CategoryDao(context);
                // Opened for writing because the same connection is used for the insert or update
                // below.
                categoryDao.open(); // Open connection to write on db
                int count = 0; // Stores count of items matching user's entered name

                // Compares with all whitespace removed and in lower case. If cat_3 read "Frozen
                // Food", typing "frozen  food" would match, since both reduce to "frozenfood". The
                // originalName condition skips this when an edited name is left as it was.
                for (int i = 0; i < translatedDefaultCategories.size(); i++) {
                    if (translatedDefaultCategories.get(i)
                            .replaceAll("\\s+", "")
                            .toLowerCase()
                            .equals(
                                    value.replaceAll("\\s+", "")
                                            .toLowerCase())
                            && !value.equals(originalName)) {
                        // The id lookup is keyed by the matched translated default name, so names
                        // that differ only in case or whitespace still find their key. If no id is
                        // found, count stays 0 and the check falls through to the plain name count
                        // below.
                        if (!TextUtils.isEmpty(translatedDefaultCategoriesId.getOrDefault(translatedDefaultCategories.get(i), null))) {
                            // Default rows store their resource key, so the count is taken by the
                            // key, for example "cat_3", rather than by the typed text.
                            count = categoryDao.countByName(translatedDefaultCategoriesId.getOrDefault(translatedDefaultCategories.get(i), null).replaceAll("\\s+", "")
                                    .toLowerCase(), categoryId);
                        }
                        // Stops at the first matching default name.
                        break;
                    }
                }

                int snackBarMsgDuration = Snackbar.LENGTH_SHORT;

                // Falls back to counting by the typed name, normalised the same way, when no
                // default name matched or its key gave no hit.
                if (count == 0) {
                    count = categoryDao.countByName(value.replaceAll("\\s+", "")
                            .toLowerCase(), categoryId);
                }

                // Any count of one or more blocks saving with the value_exists message.
                if (count >= 1) {
                    showSnackBar = true;
                    snackBarMsgTemp = snackBarMsgTemp + getResources().getString(R.string.value_exists);
                }

                if (!showSnackBar) {
                    // The checkbox is read only now, so toggling it has no effect until Done is
                    // pressed.
                    if (notFoodCheck.isChecked()) {
                        isNotFood = 1;
                    } else {
                        isNotFood = 0;
                    }

                    // Check if is adding or editing category
                    if (editMode == null || editMode.isEmpty()) { // Add
                        // Connect to DB and insert
                        ContentValues values = new ContentValues();
                        values.put("name", value);
                        values.put("color", primaryColor);
                        values.put("text_color", textColor);
                        // 1 marks the name as literal text rather than a resource key, so a later
                        // load shows it as typed.
                        values.put("src_install", 1);
                        // Flags the row as changed in the is_updated column.
                        values.put("is_updated", 1);
                        // Reads the first eight bytes of the random UUID's text as a big-endian
                        // long and writes that in base 36; a negative long gives a leading minus
                        // sign.
                        values.put("uuid",
                                Long.toString(ByteBuffer.wrap(UUID.randomUUID().toString().getBytes()).getLong(), 36));
                        values.put("is_not_food", Integer.valueOf(isNotFood));
                        categoryDao.database.insert("category", null, values);

                        // Tell caller to sync data
                        Intent intent = new Intent();
                        intent.putExtra("syncData", true);
                        setResult(Activity.RESULT_OK, intent);
                    } else if (editMode.equals("yes")) {
                        int shouldUpdate = 1; // 1:true, 0:false
                        // Colours use TextUtils.equals because the loaded values may be null.
                        // Colours from the picker are lower-case hex, so they compare unequal to
                        // an upper-case stored string even when they show the same colour.
                        if (originalName.equals(value) && TextUtils.equals(originalColor, primaryColor) &&
                                TextUtils.equals(originalTextColor, textColor) && originalIsNotFood == isNotFood) {
                            shouldUpdate = 0;
                        }

                        if (shouldUpdate == 1) {
                            // Update category
                            ContentValues values = new ContentValues();
                            values.put("name", value);
                            values.put("color", primaryColor);
                            values.put("text_color", textColor);
                            // Set back to 1 because the saved name is now the typed text, even for
                            // a row whose name was a resource key.
                            values.put("src_install", 1);
                            values.put("is_updated", 1);
                            values.put("is_not_food", Integer.valueOf(isNotFood));
                            // Matches the row by the id read from the extras.
                            categoryDao.database.update("category", values, "_id=?",
                                    new String[]{String.valueOf(categoryId)});

                            Intent intent = new Intent();
                            intent.putExtra("syncData", true);
                            setResult(Activity.RESULT_OK, intent);
                        }
                    }

                    // Closes whether or not a row was written; when nothing was saved no result is
                    // set, so the caller receives RESULT_CANCELED.
                    finish();
                    overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                } else {
                    // Stays on the form so that the user can correct the name.
                    Snackbar.make(findViewById(android.R.id.content), snackBarMsgTemp, snackBarMsgDuration)
                            .show();
                }
            }
        });

        // Cancel button
        v.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without writing or setting a result.
                finish();
                overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
            }
        });

        ActionBar myActionBar = getSupportActionBar();
        // The mask covers custom view, title and home; only the custom view is switched on, so the
        // title and home entries are hidden.
        myActionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME
        );
        // Now set the custom view
        myActionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Integer.toHexString gives alpha plus RGB, for example 0xFF673AB7 becomes "ff673ab7", and
        // substring(2) drops the alpha byte to leave "673ab7".
        if (pickingPrimaryColor) {
            primaryColor = Integer.toHexString(color);
            primaryColor = primaryColor.substring(2);
            primaryColorBackground.setColor(Color.parseColor("#" + primaryColor));
        } else {
            textColor = Integer.toHexString(color);
            textColor = textColor.substring(2);
            textColorBackground.setColor(Color.parseColor("#" + textColor));
        }
    }
}
