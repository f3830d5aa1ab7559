/*
 * Shows a form for creating a food preset or, when started with EDIT_MODE "yes" and a PRESET_ID
 * extra, for editing an existing row of the preset table. onCreate builds the form and fills the
 * location, category and unit spinners from DataHelper. In edit mode it also loads the stored row
 * into the fields, then wires the Done and Cancel buttons of a custom action bar. Done checks the
 * name against the built-in preset strings and the database, then inserts or updates the row. A
 * picture comes from the camera or gallery after the permission flow in
 * onRequestPermissionsResult, goes through the crop screen in onActivityResult, and is kept as a
 * copied file. Without a picture, a letter icon shows the name on a color the user can pick.
 */
package com.lantevio.bestbefore;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.data.PresetDao;
import app.sync.DataHelper;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.lantevio.bestbefore.tools.GlideApp;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.Preset;
import com.lantevio.bestbefore.models.UnitList;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the screen and as the color picker's listener, so ColorPickerDialog reports the chosen
 * color back through onColorSelected.
 */
public class AddPresetActivity extends AppCompatActivity implements ColorPickerDialogListener{
    public FirebaseAnalytics analytics;
    /**
     * Row id of the preset being edited; it stays 0 in add mode, and that value is passed as the
     * id to exclude in the duplicate-name counts.
     */
    public long presetId;
    public EditText nameEditText;
    public ImageView pictureView;
    public MaterialLetterIcon letterIcon;
    public DataHelper imageManager;
    /**
     * Name shown when the edit form opened, used to let an unchanged name pass the built-in name
     * check and to detect a rename on save.
     */
    public String originalName;
    public SharedPreferences preferences;
    /**
     * Hex digits without a leading '#', saved as icon_color and prefixed with '#' before every
     * Color.parseColor call; onColorSelected may store eight digits including alpha.
     */
    public String iconColor;
    /**
     * Color the picker opens on; it is kept equal to iconColor wherever either is set.
     */
    public String selectedIconColor;
    /**
     * Path of the picture currently on the form, either loaded from the row or set after a crop;
     * an empty string means no picture.
     */
    public String picturePath;
    public String finalPicturePath;
    public EditText nbDaysEditText;
    public CheckBox checkBestBefore;
    public CheckBox checkOpenIndividually;
    public int openIndividually;
    /**
     * "yes" for edit mode, "" when the intent has no extras, or whatever string (possibly null)
     * the EDIT_MODE extra held.
     */
    public String editMode;
    public Preset preset;
    /**
     * The three preset*Id fields hold the ids loaded from the row, and the selected*Id fields hold
     * the current spinner choices; comparing the two sets tells save whether anything changed.
     */
    public long presetCategoryId;
    public long presetLocationId;
    public long presetUnitId;
    public long selectedCategoryId;
    public long selectedLocationId;
    public long selectedUnitId;
    public Spinner categorySpinner, locationSpinner, unitSpinner;
    public List<CategoryList> categories;
    public List<LocationList> locations;
    public List<UnitList> units;
    /**
     * Both start as empty Uris so their paths read as empty; cameraImageUri is where the camera
     * writes its photo, and imageUri points at the copied crop result.
     */
    public Uri cameraImageUri,imageUri;
    public File tempImageFile;
    public Context context;
    /**
     * Set to 1 for a camera capture and 0 for a gallery pick, so the crop result handler knows
     * whether a temporary camera photo must be removed.
     */
    public int imageFromCamera;
    public AlertDialog bigPictureDialog = null;
    public AlertDialog deletePictureDialog = null;
    /**
     * Request code 1 asks for both storage permissions together; request code 2 asks for the
     * camera alone.
     */
    public static String[] storagePermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Records which button started the permission flow (1 camera, 2 gallery, 0 none), so the
     * permission result can resume the right action.
     */
    public int pendingPermissionAction = 0;
    /**
     * Kept so onResume can remove the previous watcher before adding a new one; otherwise every
     * resume would stack another listener.
     */
    private TextWatcher nameWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_preset);

        // Held so that anonymous listeners below can build dialogs and DAOs without naming the
        // outer class.
        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //DATA HELPER
        imageManager = new DataHelper(context);

        //ANALYTICS
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setCurrentScreen(this, "AddPreset", null /* class override */);
        } catch (Exception e){}

        nameEditText = (EditText) findViewById(R.id.preset_value);
        nameEditText.requestFocus();

        //Button
        ImageButton cameraButton = (ImageButton) findViewById(R.id.button_camera);
        ImageButton selectPictureButton = (ImageButton) findViewById(R.id.button_select_picture);

        pictureView = (ImageView) findViewById(R.id.preset_picture);
        // The tag under key R.id.preset_picture records where the shown picture came from; it
        // becomes "FromDB" once a stored file is loaded.
        pictureView.setTag(R.id.preset_picture, "byDefault");

        letterIcon = (MaterialLetterIcon) findViewById(R.id.iconLetter);
        Random generator_color = new Random();
        String [] tmpArray = getResources().getStringArray(R.array.color_icon_product);
        // Picks a random starting color from the first 19 entries of the color_icon_product array;
        // in edit mode a stored icon color replaces it later.
        iconColor = tmpArray[generator_color.nextInt(19)];

        // Hard-coded fallback color string, used again when an edited preset has no stored color.
        if (iconColor == null){
            iconColor = "48159A";
        }
        selectedIconColor = iconColor;

        // A new preset starts with no picture, so the letter icon is shown in its place.
        pictureView.setVisibility(View.GONE);
        letterIcon.setVisibility(View.VISIBLE);
        letterIcon.setLettersNumber(3);
        letterIcon.setLetterSize(18);
        letterIcon.setShapeType(MaterialLetterIcon.Shape.ROUND_RECT);
        letterIcon.setRoundRectRx(7);
        letterIcon.setRoundRectRy(7);
        // iconColor holds hex digits only, so '#' is prepended to form a string Color.parseColor
        // accepts.
        letterIcon.setShapeColor(Color.parseColor("#"+iconColor));
        // Tapping the letter icon opens the color picker; the chosen color comes back through
        // onColorSelected, which recolors the icon.
        letterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  HIDE KEYBOARD
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard first so it doesn't cover the picker dialog.
                inputMgr.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                // loads the color picker's default palette
                int[] defaultColors = ColorPickerDialog.MATERIAL_COLORS;
                ColorPickerDialog.Builder colorPickerBuilder = ColorPickerDialog.newBuilder();
                colorPickerBuilder.setShowAlphaSlider(false);
                // The dialog opens on the color last chosen, not on the random starting one.
                colorPickerBuilder.setColor(Color.parseColor("#"+selectedIconColor));
                colorPickerBuilder.setShowColorShades(false);
                colorPickerBuilder.setDialogTitle(R.string.select_color);
                colorPickerBuilder.setSelectedButtonText(R.string.done);
                colorPickerBuilder.setPresetsButtonText(R.string.presets_color);
                colorPickerBuilder.setCustomButtonText(R.string.custom);
                // Fixed ARGB ints offered as the preset swatches; the same list is used by the
                // edit-mode listener further down.
                colorPickerBuilder.setPresets(new int[]{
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
                        -6381922});
                // Also lets the user enter a color outside the preset swatches.
                colorPickerBuilder.setAllowCustom(true);
                colorPickerBuilder.show(AddPresetActivity.this);
            }
        });

        // An empty Uri has an empty path, so the TextUtils.isEmpty checks on imageUri.getPath()
        // treat it as "no new picture".
        cameraImageUri = Uri.parse("");
        imageUri = Uri.parse("");

        nbDaysEditText = (EditText) findViewById(R.id.nb_days_before_expiry_value);
        nbDaysEditText.setSelectAllOnFocus(true);
        checkBestBefore = (CheckBox) findViewById(R.id.check_best_before);
        checkOpenIndividually = (CheckBox) findViewById(R.id.check_open_individually);

        // No permission flow is pending when the screen opens.
        pendingPermissionAction = 0;

        //LOCATION DROPDOWN
        //get reference widget in the layout
        locationSpinner = (Spinner) findViewById(R.id.spinner_location);
        //prepare the data
        locations = new ArrayList<LocationList>();
        // The list is replaced by whatever DataHelper returns, so the empty ArrayList created
        // above is discarded.
        locations = imageManager.getLocations(this, preferences);
        //declare an adapter to act as a bridge between the data source and the spinner
        ArrayAdapter<LocationList> locationsAdapter = new ArrayAdapter<LocationList>(this, android.R.layout.simple_spinner_item, locations);
        //specify the layout to use when list of choices appears
        locationsAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_right);
        //assign the adapter to the widget
        locationSpinner.setAdapter(locationsAdapter);
        // The selected*Id fields are set only here and in the two matching listeners below, from
        // the item the spinner reports as selected.
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the selected item from the spinner itself instead of using position i;
                // both refer to the same entry.
                LocationList currentLocation = (LocationList) locationSpinner.getSelectedItem();
                selectedLocationId = currentLocation.getIdLocation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // CATEGORY DROPDOWN
        //get reference widget in the layout
        categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        //prepare the data
        categories = new ArrayList<CategoryList>();
        categories = imageManager.getCategories(this, preferences);
        //declare an adapter to act as a bridge between the data source and the spinner
        ArrayAdapter<CategoryList> categoriesAdapter = new ArrayAdapter<CategoryList>(this, android.R.layout.simple_spinner_item, categories);
        //specify the layout to use when list of choices appears
        categoriesAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_right);
        //assign the adapter to the widget
        categorySpinner.setAdapter(categoriesAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                CategoryList currentCategory = (CategoryList) categorySpinner.getSelectedItem();
                selectedCategoryId = currentCategory.getIdCategory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // UNIT DROPDOWN
        //get reference widget in the layout
        unitSpinner = (Spinner) findViewById(R.id.spinner_unit);
        //prepare the data
        units = new ArrayList<UnitList>();
        units = imageManager.getUnits(this, preferences);
        //declare an adapter to act as a bridge between the data source and the spinner
        ArrayAdapter<UnitList> unitsAdapter = new ArrayAdapter<UnitList>(this, android.R.layout.simple_spinner_item, units);
        //specify the layout to use when list of choices appears
        unitsAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_right);
        //assign the adapter to the widget
        unitSpinner.setAdapter(unitsAdapter);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UnitList currentUnit = (UnitList) unitSpinner.getSelectedItem();
                selectedUnitId = currentUnit.getIdUnit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // EDIT MODE
        Bundle extras = getIntent().getExtras();
        // Defaults to "" so that an intent without extras goes to the add branch when saving.
        editMode = "";
        if (extras != null) {
            editMode = extras.getString("EDIT_MODE");
            // Only the exact value "yes" loads a stored preset; any other value leaves the form
            // blank.
            if (editMode != null && !editMode.isEmpty() && editMode.equals("yes")) {
                // GET PRESET INFO
                presetId = extras.getLong("PRESET_ID");
                PresetDao presetDao = new PresetDao(context);
                presetDao.openWritableDatabase();
                // Looks up the one row with this id; moveToFirst places the cursor on it before
                // the columns are read.
                Cursor cursor = presetDao.db.query("preset", null, "_id=?", new String[]{String.valueOf(presetId)}, null, null, null);
                cursor.moveToFirst();
                Preset loadedPreset = new Preset();
                loadedPreset.setIdPreset(cursor.getLong(cursor.getColumnIndex("_id")));
                // src_install 0 marks a row shipped with the app, whose name column holds a string
                // resource name that must be resolved to the shown text.
                int srcInstall = cursor.getInt(cursor.getColumnIndex("src_install"));
                // presets shipped with the app store a string resource name instead of the name itself
                loadedPreset.setName(srcInstall == 0
                        ? presetDao.context.getResources().getString(presetDao.context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("name")), "string", "com.lantevio.bestbefore"))
                        : cursor.getString(cursor.getColumnIndex("name")));
                // The remaining columns are copied as stored; only the name needs resolving.
                loadedPreset.setSrcInstall(srcInstall);
                loadedPreset.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
                loadedPreset.setOrder(cursor.getInt(cursor.getColumnIndex("order_preset")));
                loadedPreset.setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
                loadedPreset.setLocationId(cursor.getLong(cursor.getColumnIndex("location_id")));
                loadedPreset.setUnitId(cursor.getLong(cursor.getColumnIndex("unit_id")));
                loadedPreset.setOpenIndividually(cursor.getInt(cursor.getColumnIndex("open_individually")));
                loadedPreset.setNbDaysBeforeExpiry(cursor.getInt(cursor.getColumnIndex("nb_days_expiry")));
                loadedPreset.setNoBestBefore(cursor.getInt(cursor.getColumnIndex("no_best_before")));
                loadedPreset.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                loadedPreset.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
                loadedPreset.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
                loadedPreset.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
                loadedPreset.setIconColor(cursor.getString(cursor.getColumnIndex("icon_color")));
                // The cursor is closed once every column has been copied into the Preset.
                cursor.close();
                preset = loadedPreset;
                // In edit mode the keyboard stays hidden on entry, unlike add mode, where the name
                // field asks for focus.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // PUT INFO ON FORM
                originalName = preset.getName();
                // Holds the resolved text, so for a shipped preset it is the displayed name, not
                // the resource name.
                nameEditText.setText(originalName);

                // CURSOR AT THE END OF THE STRING
                int nameMaxLength = AddPresetActivity.this.getResources().getInteger(R.integer.product_name_max);
                // Places the caret at the end of the name, but never past the product_name_max
                // integer resource.
                if (originalName.length() <= nameMaxLength) {
                    nameEditText.setSelection(originalName.length());
                } else {
                    nameEditText.setSelection(nameMaxLength);
                }

                // SET EXPIRY OPTIONS
                if (preset.getNbDaysBeforeExpiry() != 0) {
                    // Zero days is left out, so the field keeps its empty or hint state instead of
                    // showing "0".
                    nbDaysEditText.setText(String.valueOf(preset.getNbDaysBeforeExpiry()));
                }
                // A stored 1 means the preset has no best-before date, and the checkbox is ticked
                // to match.
                if (preset.getNoBestBefore() == 1) {
                    checkBestBefore.setChecked(true);
                }

                // SET PICTURE IF AVAILABLE
                picturePath = preset.getPicture();
                // A stored color overrides the random one chosen earlier and is applied to the
                // icon at once.
                if (!TextUtils.isEmpty(preset.getIconColor())) {
                    iconColor = preset.getIconColor();
                    selectedIconColor = iconColor;
                    letterIcon.setShapeColor(Color.parseColor("#" + iconColor));
                }
                // A picture is shown only when the path is set and the file still exists; a
                // missing file leaves the letter icon in place.
                if (!TextUtils.isEmpty(picturePath)) {
                    File imgFile = new File(picturePath);
                    if (imgFile.exists()) {
                        pictureView.setVisibility(View.VISIBLE);
                        letterIcon.setVisibility(View.GONE);
                        GlideApp.with(this)
                                .load(imgFile.getAbsolutePath())
                                .centerCrop()
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                                .into(pictureView);
                        // Marks that the shown picture came from the stored row.
                        pictureView.setTag(R.id.preset_picture, "FromDB");
                    }
                } else {
                    // No stored picture: the letter icon is set up with the stored or default
                    // color and the preset's name.
                    pictureView.setVisibility(View.GONE);
                    letterIcon.setVisibility(View.VISIBLE);
                    // A null color falls back to the same default string used for new presets.
                    if (preset.getIconColor() == null) {
                        preset.setIconColor("48159A");
                    }

                    // Always true once the null case above has been replaced; an empty stored
                    // string still skips the block.
                    if (!TextUtils.isEmpty(preset.getIconColor())) {
                        iconColor = preset.getIconColor();
                        selectedIconColor = iconColor;
                        int iconColor2 = Color.parseColor("#" + preset.getIconColor());
                        letterIcon.setLettersNumber(3);
                        letterIcon.setLetterSize(18);
                        letterIcon.setShapeType(MaterialLetterIcon.Shape.ROUND_RECT);
                        letterIcon.setRoundRectRx(7);
                        letterIcon.setRoundRectRy(7);
                        letterIcon.setShapeColor(iconColor2);
                        letterIcon.setLetter(preset.getName());
                        // Picks the letter color for contrast: a luminance above 149 gets black
                        // letters, and a luminance of 149 or less gets white ones.
                        if (getColorLuminance(iconColor2) > 149) {
                            letterIcon.setLetterColor(Color.BLACK);
                        } else {
                            letterIcon.setLetterColor(Color.WHITE);
                        }

                        // Replaces the listener set earlier with one that can fall back to the
                        // preset's stored color.
                        letterIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //  HIDE KEYBOARD
                                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMgr.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                                // loads the color picker's default palette
                                int[] defaultColors = ColorPickerDialog.MATERIAL_COLORS;
                                ColorPickerDialog.Builder colorPickerBuilder = ColorPickerDialog.newBuilder();
                                colorPickerBuilder.setShowAlphaSlider(false);
                                // Uses selectedIconColor when it has a value, otherwise the
                                // preset's stored color.
                                colorPickerBuilder.setColor(Color.parseColor(!TextUtils.isEmpty(selectedIconColor) ? "#" + selectedIconColor : "#" + preset.getIconColor()));
                                colorPickerBuilder.setShowColorShades(false);
                                colorPickerBuilder.setDialogTitle(R.string.select_color);
                                colorPickerBuilder.setSelectedButtonText(R.string.done);
                                colorPickerBuilder.setPresetsButtonText(R.string.presets_color);
                                colorPickerBuilder.setCustomButtonText(R.string.custom);
                                colorPickerBuilder.setPresets(new int[]{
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
                                        -6381922});
                                colorPickerBuilder.setAllowCustom(true);
                                colorPickerBuilder.show(AddPresetActivity.this);
                            }
                        });
                    }
                }
                // Mirrors the stored flag into the checkbox and into the field used when saving;
                // save reads the checkbox again anyway.
                if (preset.getOpenIndividually() == 1) {
                    checkOpenIndividually.setChecked(true);
                    openIndividually = 1;
                } else {
                    checkOpenIndividually.setChecked(false);
                    openIndividually = 0;
                }

                // SET SPINNERS POSITION BASED ON DB VALUES
                presetCategoryId = preset.getCategoryId();
                // Kept so save can tell whether the user moved any spinner away from its stored
                // value.
                presetLocationId = preset.getLocationId();
                presetUnitId = preset.getUnitId();

                // Each loop finds the list index whose id matches the stored id, stopping at the
                // first match; without a match, position 0 is used. Setting the selection then
                // makes the listeners above store that item's id.
                int categoryPosition = 0;
                for (int i = 0, c = categories.size(); i < c; i++) {
                    if (categories.get(i).getIdCategory() == presetCategoryId) {
                        categoryPosition = i;
                        break;
                    }
                }
                categorySpinner.setSelection(categoryPosition);
                int locationPosition = 0;
                for (int i = 0, c = locations.size(); i < c; i++) {
                    if (locations.get(i).getIdLocation() == presetLocationId) {
                        locationPosition = i;
                        break;
                    }
                }
                locationSpinner.setSelection(locationPosition);
                int unitPosition = 0;
                for (int i = 0, c = units.size(); i < c; i++) {
                    if (units.get(i).getIdUnit() == presetUnitId) {
                        unitPosition = i;
                        break;
                    }
                }
                unitSpinner.setSelection(unitPosition);
            }
        }

        // ACTION BAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be set as the support action bar before getSupportActionBar can return
        // it below.
        this.setSupportActionBar(toolbar);

        // Inflates with the action bar's themed context so the Done and Cancel buttons take the
        // toolbar's styling.
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_done_cancel, null);

        View actionbar_done = v.findViewById(R.id.actionbar_done);
        // Done collects the form values, checks the name, and then inserts or updates the preset
        // and closes the screen.
        actionbar_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String presetName = nameEditText.getText().toString();
                // A blank or non-numeric day count is saved as 0, because the parse failure is
                // ignored.
                int nbDaysValue = 0;
                try {
                    nbDaysValue = Integer.parseInt(nbDaysEditText.getText().toString());
                }catch (NumberFormatException nfe) {}
                int checkBestBeforeValue = 0;
                if (checkBestBefore.isChecked()){
                    checkBestBeforeValue = 1;
                }
                if (checkOpenIndividually.isChecked()){
                    openIndividually = 1;
                } else{
                    openIndividually = 0;
                }
                // A newly cropped picture wins over the stored one; without one, the stored path
                // or "" is saved.
                finalPicturePath = picturePath;
                // The picture-removal actions reset imageUri to an empty Uri, so a removed new
                // picture falls back to picturePath.
                if (!TextUtils.isEmpty(imageUri.getPath())){
                    finalPicturePath = imageUri.getPath();
                }

                // CHECK IF ALL FIELDS ARE OK

                // NAME EMPTY?
                boolean hasError = false;
                // Messages are concatenated without a separator, so an empty name that is also a
                // duplicate shows both texts joined.
                String errorMessage = "";
                // A name made only of whitespace counts as empty.
                if (presetName.trim().length()==0){
                    hasError = true;
                    errorMessage = errorMessage + AddPresetActivity.this.getResources().getString(R.string.enter_name);
                }

                // NAME ALREADY EXISTS?
                int nameCount = 0;
                // Builds a list of the texts of string resources preset_1 to preset_649 and a map
                // from each text to its resource name.
                ArrayList<String> arrayList = new ArrayList<>();
                SimpleArrayMap<String, String> hashMap = new SimpleArrayMap<>();
                // The bound is fixed, so shipped names numbered 650 or above are not checked here.
                for (Integer id =1; id<650;id++){
                    String resourceName = "preset_"+id.toString();
                    int resId = getResources().getIdentifier(resourceName, "string", getPackageName());
                    String elt = "";
                    // A missing resource gives an id of 0 and leaves the entry as an empty string,
                    // which the match loop skips.
                    if (resId != 0) {
                        elt = (String) getResources().getText(resId);
                    }

                    // When two resources share a text, the map keeps the resource name of the
                    // later one.
                    arrayList.add(elt);
                    hashMap.put(elt,resourceName);
                }

                // Finds the first built-in text matching the typed name when whitespace is removed
                // and case is ignored; for example, "Green Tea" and "green tea" both reduce to
                // "greentea".
                for(int i=0;i<arrayList.size();i++){
                    // Both sides are normalised the same way, so spacing and case differences
                    // alone count as the same name.
                    if(!TextUtils.isEmpty(arrayList.get(i)) && arrayList.get(i).replaceAll("\\s+", "").toLowerCase().equals(presetName.replaceAll("\\s+", "").toLowerCase())){
                        // An unchanged name in edit mode is not checked against the built-in list.
                        if(!presetName.equals(originalName)) {
                            // The map is keyed by the resource text, so the matched built-in name
                            // finds its key whatever case or spacing was typed.
                            if (!TextUtils.isEmpty(hashMap.getOrDefault(arrayList.get(i), null))) {
                                // The lookup uses the built-in text itself, which is the map's
                                // key.
                                String tmpValue = hashMap.getOrDefault(arrayList.get(i), null);
                                PresetDao presetDao = new PresetDao(AddPresetActivity.this.context);
                                presetDao.openWritableDatabase();
                                // Counts rows by the lower-cased resource name, since shipped rows
                                // store that name, excluding this preset's own id.
                                nameCount = presetDao.countPresetsByNameExcludingId(tmpValue.replaceAll("\\s+", "").toLowerCase(), presetId);
                                break;
                            }
                        }
                    }
                }

                //CHECK IN DB
                if (nameCount == 0) {
                    // When no built-in match was counted, the typed name itself is checked against
                    // the stored rows with the same normalisation.
                    PresetDao presetDao = new PresetDao(AddPresetActivity.this.context);
                    presetDao.openWritableDatabase();
                    // presetId is 0 in add mode, so no real row is excluded there.
                    nameCount = presetDao.countPresetsByNameExcludingId(presetName.replaceAll("\\s+", "").toLowerCase(), presetId);
                }

                // Any other row with the same normalised name blocks the save.
                if (nameCount >= 1) {
                    hasError = true;
                    errorMessage = errorMessage + AddPresetActivity.this.getResources().getString(R.string.value_exists);
                }

                // The form is written only when both checks pass; otherwise a Snackbar shows the
                // collected messages and the screen stays open.
                if (!hasError) {
                    PresetDao presetDao = new PresetDao(AddPresetActivity.this.context);
                    presetDao.openWritableDatabase();
                    // A null or empty editMode takes the insert branch; a non-empty value other
                    // than "yes" saves nothing before the screen closes.
                    if (editMode != null && !editMode.isEmpty()) {
                        if (editMode.equals("yes")) {
                            // Every editable column is rewritten, including the picture and the
                            // icon color.
                            ContentValues values = new ContentValues();
                            values.put("name", presetName);
                            // Sets src_install to 1 so the saved name is read back as literal
                            // text, not as a resource name.
                            values.put("src_install", 1);
                            values.put("picture", finalPicturePath);
                            values.put("category_id", selectedCategoryId);
                            values.put("location_id", selectedLocationId);
                            values.put("unit_id", selectedUnitId);
                            values.put("nb_days_expiry", nbDaysValue);
                            values.put("no_best_before", checkBestBeforeValue);
                            values.put("open_individually", openIndividually);
                            values.put("icon_color", iconColor);
                            values.put("is_updated", 1);
                            // The row is updated by id with every value in one call.
                            presetDao.db.update("preset", values, "_id=?", new String[]{String.valueOf(presetId)});
                            // Only changes to the name, spinners, day count and the two checkboxes
                            // count here; a new color or picture alone does not send the syncData
                            // result.
                            if (!originalName.equals(presetName)
                                    || selectedCategoryId != presetCategoryId
                                    || selectedLocationId != presetLocationId
                                    || selectedUnitId != presetUnitId
                                    || nbDaysValue != preset.getNbDaysBeforeExpiry()
                                    || checkBestBeforeValue != preset.getNoBestBefore()
                                    || openIndividually != preset.getOpenIndividually()) {
                                // Writes is_updated again and then tells the caller through the
                                // result intent that data should be synced.
                                ContentValues updatedValues = new ContentValues();
                                updatedValues.put("is_updated", 1);
                                presetDao.db.update("preset", updatedValues, "_id=?", new String[]{String.valueOf(presetId)});
                                //SYNC DATA
                                Intent i = new Intent();
                                // The caller reads syncData from the result intent passed to
                                // setResult.
                                i.putExtra("syncData", true);
                                setResult(RESULT_OK, i);
                            }
                        }
                    } else {
                        // New presets go through the DAO helper with the same values the edit
                        // branch writes column by column.
                        presetDao.insertUserPreset(presetName, finalPicturePath, selectedCategoryId, selectedLocationId, selectedUnitId, nbDaysValue, checkBestBeforeValue, openIndividually, iconColor);

                        // SYNC DATA
                        Intent i = new Intent();
                        i.putExtra("syncData", true);
                        setResult(RESULT_OK, i);
                    }
                    // Closes with the reverse slide animation used by every exit path of this
                    // screen.
                    finish();
                    overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                } else {
                    // ERROR MESSAGE
                    Snackbar.make(AddPresetActivity.this.findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Cancel discards a picture cropped during this visit, ignoring any failure, and closes
        // without saving.
        View actionbar_cancel = v.findViewById(R.id.actionbar_cancel);
        actionbar_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no picture was cropped, imageUri is still the empty Uri.
                try {
                    imageManager.deleteFile(imageUri);
                } catch (Exception e) {}

                finish();
                overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        // Shows only the custom view, turning off the home icon and title so the Done and Cancel
        // layout fills the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // The gallery needs both storage permissions; the picker opens directly only when both are
        // already held.
        selectPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request so the permission result knows to open the gallery.
                pendingPermissionAction = 2;
                // Missing either storage permission triggers a request for both under request code
                // 1.
                if (ContextCompat.checkSelfPermission(AddPresetActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(AddPresetActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddPresetActivity.this, AddPresetActivity.storagePermissions, 1);
                } else {
                    openGallery();
                }
            }
        });

        // The camera needs storage first and then the camera permission; each missing one is
        // requested in turn before startCamera runs.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request so the permission results know to continue with the
                // camera.
                pendingPermissionAction = 1;
                if (ContextCompat.checkSelfPermission(AddPresetActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(AddPresetActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddPresetActivity.this, AddPresetActivity.storagePermissions, 1);
                }else if (ContextCompat.checkSelfPermission(AddPresetActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Storage is already granted here, so only the camera permission is requested,
                    // under code 2.
                    ActivityCompat.requestPermissions(AddPresetActivity.this, cameraPermissions, 2);
                } else {
                    startCamera();
                }
            }
        });

        //Button Picture to delete picture
        pictureView.setLongClickable(true);
        // A long press offers to delete the current picture file and, in edit mode, clears the
        // stored picture at once.
        pictureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPresetActivity.this);
                builder.setTitle(context.getString(R.string.delete_picture) + " ?");

                builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the file at picturePath only when one is set and exists; delete
                        // failures are ignored.
                        if (!TextUtils.isEmpty(picturePath)){
                            File imgFile = new File(picturePath);
                            if(imgFile.exists()){
                                try{
                                    imgFile.delete();
                                } catch (Exception e){}
                            }
                        }

                        // Clears both the stored path and any new crop, so the next save writes an
                        // empty picture path.
                        picturePath = "";
                        imageUri = Uri.parse("");
                        pictureView.setImageResource(R.drawable.no_picture);
                        dialog.dismiss();
                        pictureView.setVisibility(View.GONE);
                        letterIcon.setVisibility(View.VISIBLE);

                        // Unlike the other fields, the picture column is cleared right away in
                        // edit mode instead of waiting for Done.
                        if ("yes".equals(editMode)) {
                            PresetDao presetDao = new PresetDao(AddPresetActivity.this.context);
                            presetDao.openWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("picture", "");
                            presetDao.db.update("preset", values, "_id=?", new String[]{String.valueOf(presetId)});
                        }
                    }
                });
                builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Kept in a field, matching bigPictureDialog below.
                deletePictureDialog = builder.create();
                deletePictureDialog.show();
                return true;
            }
        });

        //Button Picture larger
        pictureView.setOnClickListener(new View.OnClickListener() {
            // A tap on the picture opens it in a larger dialog that can also remove it from the
            // form.
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_big_picture, null);
                final ImageView imageViewDialog = (ImageView) dialogLayout.findViewById(R.id.img_big);
                File imgFile;
                // Loads the file when the path is set and exists, otherwise shows the no_picture
                // drawable.
                if (!TextUtils.isEmpty(picturePath) && (imgFile = new File(picturePath)).exists()) {
                    GlideApp.with(context)
                            .load(imgFile.getAbsolutePath())
                            .centerCrop()
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                            .into(imageViewDialog);
                } else {
                    imageViewDialog.setImageResource(R.drawable.no_picture);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogLayout);
                builder.setCancelable(true);
                builder.setTitle(nameEditText.getText().toString());

                // The buttons dismiss through the bigPictureDialog field, which is assigned before
                // the dialog is shown.
                builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        bigPictureDialog.dismiss();
                    }
                });

                // "Remove picture" clears the picture from the form only; the stored row changes
                // when Done is pressed.
                builder.setNegativeButton(getString(R.string.remove_picture), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The letter icon replaces the picture and is redrawn with the current
                        // name and a letter color chosen for contrast.
                        pictureView.setImageResource(R.drawable.no_picture);
                        picturePath = "";
                        imageUri = Uri.parse("");
                        bigPictureDialog.dismiss();

                        pictureView.setVisibility(View.GONE);
                        letterIcon.setVisibility(View.VISIBLE);
                        // Up to three letters of the current name are shown.
                        letterIcon.setLettersNumber(3);
                        letterIcon.setLetter(nameEditText.getText().toString());
                        int tmpColor = Color.parseColor("#" + iconColor);
                        if (getColorLuminance(tmpColor) > 149) {
                            letterIcon.setLetterColor(Color.BLACK);
                        } else {
                            letterIcon.setLetterColor(Color.WHITE);
                        }

                        // tempImageFile is only set after a crop; the try block keeps a failed
                        // delete from breaking the dialog.
                        try{
                            tempImageFile.delete();
                        } catch (Exception e){}
                    }
                });

                // Assigned before show so the button handlers above can dismiss it.
                bigPictureDialog = builder.create();
                bigPictureDialog.show();
            }
        });
    }

    /**
     * Starts the camera app with an output Uri so the full-size photo is written where
     * onActivityResult can crop it.
     */
    public void startCamera(){
        PackageManager pm = getApplicationContext().getPackageManager();
        // Without a camera feature, a Snackbar is shown instead.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Proceeds only if some app can handle the capture intent; otherwise it does nothing.
            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null){
                // Above KITKAT the output location comes from DataHelper.getImageUri; on KITKAT
                // and below a file Uri for a new image file is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                    cameraImageUri = imageManager.getImageUri(context, 1);
                } else{
                    File croppedImageFile = imageManager.createImageFile(1);
                    cameraImageUri = Uri.fromFile(croppedImageFile);
                }
                // Without a pictures folder there is no file for the photo.
                if (cameraImageUri == null) return;
                // EXTRA_OUTPUT makes the camera write to cameraImageUri instead of returning a
                // thumbnail.
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Request code 1 sends the capture result to the camera branch of
                // onActivityResult.
                startActivityForResult(imageCaptureIntent, 1);
            }
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_camera), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Resumes the action saved in pendingPermissionAction once the needed permissions are granted,
     * or explains a refusal in a dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the storage request, and code 2 is the camera request.
        switch (requestCode) {
            case 1: {
                // Only the first result is checked, though both storage permissions were requested
                // together.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // For the camera path, a storage grant leads to the camera permission request,
                    // and startCamera runs from that request's result (case 2). If the camera
                    // permission is already held, startCamera runs right away.
                    if (pendingPermissionAction == 1) {
                        if (ContextCompat.checkSelfPermission(AddPresetActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(AddPresetActivity.this, cameraPermissions, 2);
                            pendingPermissionAction = 1;
                        } else {
                            startCamera();
                            pendingPermissionAction = 0;
                        }
                    } else if (pendingPermissionAction == 2) {
                        // Gallery needs only storage, so it opens as soon as storage is granted.
                        openGallery();
                        pendingPermissionAction = 0;
                    }
                } else {
                    // shouldShowRequestPermissionRationale will return true 2nd time onwards if the the user
                    // didn't check on "Never ask again"
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddPresetActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(AddPresetActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(context.getString(R.string.permission_title_storage));
                        builder.setMessage(context.getString(R.string.permission_desc_storage));
                        builder.show();
                    }
                }
                break;
            }
            // Camera grant: resumes whichever action was pending, then clears it.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // In practice the camera request comes only from the camera path, where
                    // pendingPermissionAction is 1.
                    if (pendingPermissionAction == 1) {
                        startCamera();
                    } else if (pendingPermissionAction == 2) {
                        openGallery();
                    }
                    // Cleared after a grant so a later unrelated result does not repeat the
                    // action.
                    pendingPermissionAction = 0;
                } else {
                    // shouldShowRequestPermissionRationale will return true 2nd time onwards if the the user
                    // didn't check on "Never ask again"
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddPresetActivity.this,
                            Manifest.permission.CAMERA)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(context.getString(R.string.permission_title_camera));
                        builder.setMessage(context.getString(R.string.permission_desc_camera));
                        builder.show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles the three result codes: 1 for the camera photo, 2 for the gallery pick, and 203 for
     * the crop screen. Both picture sources lead to the crop screen, whose result is copied into
     * an app image file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FROM CAMERA
        if (requestCode == 1) {
            // A cancelled or failed capture shows the no_camera Snackbar.
            if (resultCode == RESULT_OK) {
                // Marks the source so the crop handler later removes the temporary camera photo.
                this.imageFromCamera = 1;
                // Starts the crop screen on the photo the camera wrote to cameraImageUri.
                CropImage.ActivityBuilder cropBuilder = CropImage.activity(cameraImageUri);
                cropBuilder.setGuidelines(CropImageView.Guidelines.OFF);
                cropBuilder.setFixAspectRatio(true);
                cropBuilder.setAllowFlipping(false);
                // Keeps a square crop, resized to fit within 400 by 400 pixels.
                cropBuilder.setRequestedSize(400, 400, CropImageView.RequestSizeOptions.RESIZE_INSIDE);
                cropBuilder.setCropShape(CropImageView.CropShape.RECTANGLE); // crop rectangle or oval
                cropBuilder.start(AddPresetActivity.this);
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_camera), Snackbar.LENGTH_SHORT).show();
            }
        }

        //FROM GALLERY
        if (requestCode == 2) {
            // The gallery branch uses the same crop settings, starting from the Uri the picker
            // returned.
            if (resultCode == RESULT_OK) {
                this.imageFromCamera = 0;
                // data.getData() is the chosen image's Uri.
                CropImage.ActivityBuilder cropBuilder = CropImage.activity(data.getData());
                cropBuilder.setGuidelines(CropImageView.Guidelines.OFF);
                cropBuilder.setFixAspectRatio(true);
                cropBuilder.setAllowFlipping(false);
                cropBuilder.setRequestedSize(400, 400, CropImageView.RequestSizeOptions.RESIZE_INSIDE);
                cropBuilder.setCropShape(CropImageView.CropShape.RECTANGLE); // crop rectangle or oval
                cropBuilder.start(AddPresetActivity.this);
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.image_selection_cancelled), Snackbar.LENGTH_SHORT).show();
            }
        }

        // 203 is the request code the crop screen reports back with; its result is read from the
        // CROP_IMAGE_EXTRA_RESULT extra.
        if (requestCode == 203) {
            // Get the cropped image...
            CropImage.ActivityResult result = data != null ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;

            // The cropped file is copied into a new file from createImageFile(1) and then deleted,
            // so the form keeps only the copy.
            if (resultCode == RESULT_OK) {
                // First points at the crop library's output file.
                imageUri = result.getUri();

                //COPY
                File croppedImageFile = new File(imageUri.getPath());

                //PASTE
                tempImageFile = imageManager.createImageFile(1);
                // A failed copy or delete is ignored, and the code below still points at
                // tempImageFile.
                try {
                    DataHelper.copyFile(croppedImageFile, tempImageFile);
                    croppedImageFile.delete();
                } catch (Exception e) {
                }

                // Parsing a bare path gives a Uri whose getPath returns that path, so Done can
                // save imageUri.getPath().
                imageUri = Uri.parse(tempImageFile.getPath());

                pictureView.setVisibility(View.VISIBLE);
                letterIcon.setVisibility(View.GONE);
                // picturePath also points at the copy, so the larger view and the delete dialog
                // find it.
                picturePath = imageUri.getPath();
                GlideApp.with(context)
                        .load(tempImageFile.getAbsolutePath())
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                        .into(pictureView);

                //Delete picture from camera
                if (this.imageFromCamera == 1) {
                    // Above KITKAT the camera wrote through a content Uri, removed through the
                    // ContentResolver; older versions used a file Uri, removed through DataHelper.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        getContentResolver().delete(cameraImageUri, null, null);
                    } else {
                        imageManager.deleteFile(cameraImageUri);
                    }
                }
            } else if (resultCode == 204) {
                // crop error: nothing to do
            } else {
                // Any other result is treated as a cancel; a camera photo is still removed so it
                // doesn't remain on the device.
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.image_selection_cancelled), Snackbar.LENGTH_SHORT).show();

                //Delete picture from camera
                if (this.imageFromCamera == 1) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        getContentResolver().delete(cameraImageUri, null, null);
                    } else {
                        imageManager.deleteFile(cameraImageUri);
                    }
                }
            }
        }
    }

    /**
     * Finishes with the same reverse animation as the Done and Cancel buttons, after the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }

    /**
     * Required by ColorPickerDialogListener; nothing happens when the picker closes without a
     * choice.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Weighted sum of the RGB channels with weights 0.299, 0.587 and 0.114, giving 0 to 255;
     * callers compare it with 149 to choose black or white letters.
     */
    public double getColorLuminance(int color){
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // White (255,255,255) gives 255, so black letters; grey (100,100,100) gives 100, so white
        // letters.
        return (double) b * 0.114 + (double) g * 0.587 + (double) r * 0.299;
    }

    /**
     * Stores the picked color as hex text for saving and for the picker's next opening, then
     * recolors the icon and its letters.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        // toHexString includes the alpha byte, so opaque black becomes "ff000000"; "#" plus eight
        // digits still parses as AARRGGBB.
        iconColor = Integer.toHexString(color);

        letterIcon.setShapeColor(color);
        selectedIconColor = iconColor;
        // Same 149 luminance threshold as elsewhere, so the letters stay readable on the new fill.
        if (getColorLuminance(color) >149){
            letterIcon.setLetterColor(Color.BLACK);
        }else{
            letterIcon.setLetterColor(Color.WHITE);
        }
    }

    /**
     * Opens a chooser for any image content; request code 2 sends the result to the gallery branch
     * of onActivityResult.
     */
    public void openGallery() {
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Does nothing when no app can handle the pick intent.
        if (pickIntent.resolveActivity(AddPresetActivity.this.getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(pickIntent, "Select picture"), 2);
        }
    }

    /**
     * Re-registers the name watcher on every resume so the letter icon follows the typed name.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Removes the watcher from the previous resume first so only one is attached.
        if (nameWatcher != null) {
            nameEditText.removeTextChangedListener(nameWatcher);
        }
        // Only onTextChanged does work; the other two callbacks are required by the interface.
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // With text present, the icon shows up to three of its letters in black or white,
                // depending on the fill's luminance.
                if (!TextUtils.isEmpty(nameEditText.getText().toString())) {
                    letterIcon.setLettersNumber(3);
                    letterIcon.setLetter(nameEditText.getText().toString());
                    int tmpColor = Color.parseColor("#"+iconColor);
                    if (getColorLuminance(tmpColor) >149){
                        letterIcon.setLetterColor(Color.BLACK);
                    }else{
                        letterIcon.setLetterColor(Color.WHITE);
                    }
                }else{
                    // With the field empty, the letters take the shape's own color, so the old
                    // letters blend into the fill.
                    letterIcon.setLetterColor(Color.parseColor("#"+iconColor));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        // Attached after the listener is built, so text set in onCreate does not trigger it.
        nameEditText.addTextChangedListener(nameWatcher);
    }

    /**
     * Returns true without inflating a menu, so the menu is shown but has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * No menu items are handled here, so every selection is reported as not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
