package com.lantevio.bestbefore;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.lantevio.bestbefore.tools.GlideApp;
import app.main.AddProductClickListener;
import app.main.DeleteActionErrorListener;
import app.main.OpenProductClickListener;
import app.main.ProductLookupResponseListener;
import app.main.TrashClickListener;
import app.main.UserAgentRequest;
import app.data.CategoryDao;
import app.data.HistoricDao;
import app.data.LocationDao;
import app.data.PresetDao;
import app.data.ProductDao;
import app.data.UnitDao;
import app.data.UserDao;
import app.sync.DataHelper;
import app.sync.PresetAutoCompleteAdapter;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.PresetListShopping;
import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.models.UnitList;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Keeps nearly all form state in public fields, so the inner listener classes below, and listeners
 * built from this activity such as OpenProductClickListener and TrashClickListener, can read and
 * change it. It implements ColorPickerDialogListener, so a color chosen in the icon dialog arrives
 * in onColorSelected and a closed dialog in onDialogDismissed.
 */
public class AddProductActivity extends AppCompatActivity implements ColorPickerDialogListener
{
    /**
     * Request codes passed to startActivityForResult for the camera capture and the gallery pick;
     * onActivityResult matches them, along with 203 for the crop screen that both of them start.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int REQUEST_PICTURE = 2;
    /**
     * Permission request codes passed to ActivityCompat.requestPermissions and switched on in
     * onRequestPermissionsResult, PERMISSST for the two storage permissions and PERMCAM for the
     * camera. They have the same values as the ACTION_ constants, but they are never compared with
     * them.
     */
    private static final int PERMISSST = 1;
    private static final int PERMCAM = 2;
    /**
     * Values stored in pendingPermissionAction, so that once a permission is granted the callback
     * knows whether to open the camera or the gallery; 0 means nothing is pending.
     */
    private static final int ACTION_CAMERA = 1;
    private static final int ACTION_GALLERY = 2;
    /**
     * Bundle keys under which onSaveInstanceState stores fileUri and croppedUri and
     * onRestoreInstanceState reads them back, so a capture result that arrives after the activity
     * was recreated still finds the photo's Uri.
     */
    private static final String FILE_URI = "file_uri";
    private static final String FILE_URI_CROPPED = "file_uri_cropped";

    /**
     * Largest quantity allowed, read from R.integer.max_qty in onCreate. The plus button stops at
     * it and Done rejects any quantity above it. Because it is static, every instance of the
     * activity shares it.
     */
    public static int maxQty;
    /**
     * Requested together under PERMISSST; the gallery button and the camera button both require
     * both of them before going further.
     */
    public static String[] storagePermissions = { "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Requested under PERMCAM, and only after the storage permissions are granted.
     */
    public static String[] cameraPermissions = { "android.permission.CAMERA" };

    public TextView expiryLabel;
    public Context appContext;
    public EditText expiryDaysValue;
    /**
     * Which action, ACTION_CAMERA or ACTION_GALLERY, to carry out once a pending permission
     * request is granted. The button handlers set in onResume store it before checking
     * permissions, and onRequestPermissionsResult resets it to 0 once it has acted on it.
     */
    public int pendingPermissionAction;
    public TextView openingLabel;
    /**
     * The stored product, loaded in onCreate only in edit mode and null otherwise. onResume and
     * BestBeforeDateListener read it only after checking that editMode is "yes", and the edit save
     * paths compare the new values against it to decide what to flag for sync.
     */
    public Product product;
    public EditText openingDaysValue;
    /**
     * 0 or 1, as stored in the database; Done sets it from openIndividuallyCheck just before
     * saving.
     */
    public int openIndividually;
    public TextView buyingDateView;
    /**
     * Copied from the selected category; 1 gives the open button the consume icon instead of the
     * open icon.
     */
    public int isNotFood;
    public TextView bestBeforeView;
    public int isDefaultUnit;
    public TextView priceCurrency;
    public String unitName;
    public CheckBox bestBeforeCheck;
    public DateFormat dateFormat;
    public CheckBox alreadyOpenedCheck;
    /**
     * Number of days from the buying date to the expiry date. 0 means unset: onResume then takes
     * expiry_nb_days from preferences, default 30. The days field watcher, the expiry picker,
     * presets and the best-before checkbox all write it, and the buying date picker adds it to the
     * picked date to move the expiry date along.
     */
    public int expiryDays;
    public CheckBox openIndividuallyCheck;
    /**
     * 1 when the crop screen was started from a camera capture, 0 when started from the gallery;
     * the crop result deletes the camera's original file only in the first case.
     */
    public int fromCamera;
    public CheckBox expiryNotifyCheck;
    public EditText daysBeforeExpiryInput;
    public CheckBox openNotifyCheck;
    public TextView openIcon;
    public String formattedDate;
    public String productName;
    public TextView currentDateView;
    /**
     * Buying date string in the form yyyy-MM-dd HH:mm:ss. In edit mode it is read from the product
     * and split into the buy*FromDb fields and buyTime; Done rebuilds it from the int fields
     * before saving.
     */
    public String buyDate;
    /**
     * Date kept by CurrentDateListener, with a zero-based month like the other date fields.
     */
    public int currentDay;
    public int currentMonth;
    public int currentYear;
    /**
     * Expiry date string in the form yyyy-MM-dd, rebuilt by Done from the int fields, or the fixed
     * string set in Done when noBestBefore is 1.
     */
    public String expiryDate;
    public MaterialLetterIcon letterIcon;
    /**
     * Letter icon color as six hex digits without a leading '#'; every use adds '#' before
     * Color.parseColor. It is saved with both the product and the preset, and comes from the
     * random pick in onCreate, the stored product, a preset or the color dialog.
     */
    public String iconColor;
    public String buyTime;
    /**
     * Copy of iconColor that the color dialog opens on; onColorSelected, applyPreset and the
     * edit-mode setup keep the two equal.
     */
    public String selectedIconColor;
    /**
     * Already-opened date chosen in add mode, with a zero-based month. It starts at the buying
     * date when the box is ticked, and AlreadyOpenedDateListener keeps it no earlier than the
     * buying date.
     */
    public int openedDay;
    public int openedMonth;
    public int openedYear;
    /**
     * Buying date used in add mode, with a zero-based month. onResume resets it to today and
     * BuyingDateListener overwrites it; Done adds 1 to the month in place before formatting.
     */
    public int buyDay;
    public int buyMonth;
    public int buyYear;
    /**
     * Buying date used in edit mode, parsed from the stored string with the month made zero-based.
     * Done adds 1 back to the month once, guarded by historyAdded, before formatting.
     */
    public int buyDayFromDb;
    public int buyMonthFromDb;
    public int buyYearFromDb;
    /**
     * Expiry date used in add mode, with a zero-based month. onResume, the day-count watcher,
     * applyPreset and the date pickers all recompute it.
     */
    public int expiryDay;
    public int expiryMonth;
    public int expiryYear;
    /**
     * Expiry date used in edit mode, parsed from the stored string with a zero-based month. Done
     * adds 1 back once, guarded by openDateAdded.
     */
    public int expiryDayFromDb;
    public int expiryMonthFromDb;
    public int expiryYearFromDb;
    /**
     * Selected ids; 0 means no selection has been recorded, and Done then replaces each 0 with the
     * default id from CategoryDao, LocationDao or UnitDao before saving.
     */
    public long locationId;
    public long categoryId;
    public long unitId;
    public Spinner locationSpinner;
    public Spinner categorySpinner;
    public Spinner unitSpinner;
    public List<LocationList> locations;
    public List<CategoryList> categories;
    public List<UnitList> units;
    /**
     * Where the camera writes its photo: a Uri from DataHelper.getImageUri above API 19, otherwise
     * a file Uri. The crop result deletes that original once the crop screen returns.
     */
    public Uri fileUri;
    /**
     * Path of the cropped picture copied into cameraFile, or an empty Uri when there is none. Done
     * prefers it over every other picture, and Cancel deletes it.
     */
    public Uri croppedUri;
    /**
     * Row id of the edited product, taken from the PRODUCT_ID extra; every update and the history
     * delete use it.
     */
    public long productId;
    public SharedPreferences prefs;
    public ImageButton cameraButton;
    public ImageButton pickButton;
    /**
     * Path of the picture currently shown: the stored one in edit mode, or the newly cropped one.
     * presetPicturePath holds a preset's picture, which Done saves only when the picture tag is
     * FromPreset and there is no crop.
     */
    public String picturePath;
    public String presetPicturePath;
    public ImageView productPicture;
    /**
     * "yes" means edit mode; any other value, including the "" it starts with, means add mode. It
     * is never null after onCreate, so the equals calls made on it elsewhere do not throw.
     */
    public String editMode;
    public AutoCompleteTextView productNameInput;
    public EditText qtyInput;
    public EditText qtyStartInput;
    public TextView slashView;
    public EditText commentInput;
    public EditText priceInput;
    public String pictureName;
    /**
     * Quantity as loaded from the product, 0 in add mode; the confirmed save path compares the new
     * qty with it to decide whether to flag the product for sync.
     */
    public double originalQty;
    public DataHelper fileHelper;
    public int openNotifyFlag;
    public int expiryNotifyFlag;
    public int noBestBefore;
    public String comment;
    public PresetDao productDb;
    /**
     * Set to 1 in the history confirmation when the current user has a non-empty email; it decides
     * whether the product's history rows are marked deleted or removed outright.
     */
    public int serverSync;
    public ProductDao productTable;
    /**
     * True in edit mode when the stored qty differs from qtyStart, that is when part of the
     * product has been used. The qty field is then disabled, the plus and minus buttons are hidden
     * and only the start quantity can be edited; Done leaves the quantities out of the update
     * unless the start quantity changed.
     */
    public boolean qtyLocked;
    /**
     * Guard so the edit-mode buying month is turned back to one-based only once, even when Done
     * runs again after the history dialog was cancelled and the activity stayed open.
     * openDateAdded does the same for the expiry month.
     */
    public boolean historyAdded;
    public boolean openDateAdded;
    public FirebaseAnalytics analytics;
    public String pendingNote;
    /** The last barcode read in a cropped picture; the product lookup asks for it. */
    public String barcodeValue;
    public RelativeLayout headerClassification;
    public RelativeLayout classificationContent;
    public ImageView classificationArrow;
    public RelativeLayout dateHeader;
    public RelativeLayout dateContent;
    public ImageView dateArrow;
    public RelativeLayout miscHeader;
    public RelativeLayout miscContent;
    public ImageView miscArrow;
    public RelativeLayout notificationHeader;
    public RelativeLayout notificationContent;
    public ImageView notificationArrow;
    public TextView alreadyOpenedDateView;
    public ImageView alreadyOpenedCalendar;
    public ImageButton alreadyOpenedInfo;
    /**
     * File from DataHelper.createImageFile(1) that receives the cropped picture; resetPicture
     * deletes it. It stays null until a crop succeeds.
     */
    public File cameraFile;
    /**
     * Dialogs kept in fields so their own button handlers can dismiss them; bigPictureDialog is
     * assigned just before show, so it is set by the time any of its buttons is pressed.
     */
    public AlertDialog alertDialog = null;
    public AlertDialog bigPictureDialog = null;
    public AlertDialog removePictureDialog = null;
    /**
     * Values read from the form by Done. A failed parse leaves the previous value, which is 0
     * until a parse succeeds.
     */
    public double qty = 0.0;
    public double qtyStart = 0.0;
    public double price = 0.0;
    public int openNotifyDays = 0;
    public int expiryNotifyDays = 0;
    public TextWatcher daysWatcher = null;
    public TextWatcher nameWatcher = null;
    /**
     * Default-locale number formatter used to show quantities. onCreate sets its grouping
     * separator to a space, so callers can strip grouping by removing whitespace and then turn a
     * comma decimal separator into a point.
     */
    public NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Static helper that takes the activity: it shows the placeholder image, clears picturePath
     * and croppedUri, swaps the picture for the letter icon and deletes cameraFile. Any exception
     * from the delete is swallowed, including the NullPointerException when no crop has created
     * cameraFile yet. It does not change the picture stored in the database.
     */
    public static void resetPicture(AddProductActivity activity) {
        activity.productPicture.setImageResource(R.drawable.no_picture);
        activity.picturePath = "";
        activity.croppedUri = Uri.parse("");
        activity.productPicture.setVisibility(View.GONE);
        activity.letterIcon.setVisibility(View.VISIBLE);
        try {
            activity.cameraFile.delete();
        } catch (Exception e) {}
    }

    /**
     * Handles three results: the camera capture and the gallery pick each start the crop screen
     * with the same settings, and the crop result (203) saves the picture, shows it and scans it
     * for a barcode. A capture or pick that does not return RESULT_OK shows a snackbar and starts
     * no crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int version = Build.VERSION.SDK_INT;
        // Crop settings shared by both branches: rectangular shape, guidelines off, fixed aspect
        // ratio, no flipping, and an output resized to fit inside 400 by 400 pixels.
        CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
        CropImageView.RequestSizeOptions scaleType = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
        CropImageView.Guidelines guidelineMode = CropImageView.Guidelines.OFF;
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("resultCode" + resultCode + " -1");
        System.out.println("requestCode" + requestCode);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                System.out.println("fileUri " + fileUri);
                System.out.println("fileCroppedUri " + croppedUri);
                fromCamera = 1;
                // The photo is not in data; openCamera passed fileUri as EXTRA_OUTPUT, so the crop
                // starts from that Uri.
                CropImage.ActivityBuilder croper = CropImage.activity(fileUri);
                croper.setGuidelines(guidelineMode);
                croper.setFixAspectRatio(true);
                croper.setAllowFlipping(false);
                croper.setRequestedSize(400, 400, scaleType);
                croper.setCropShape(shape);
                croper.start(this);
            } else {
                // Any failure, cancel included, shows the no_camera snackbar; only results other
                // than cancel are also logged.
                if (resultCode != RESULT_CANCELED) {
                    System.out.println("THERE ERROR ");
                }
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_camera), Snackbar.LENGTH_SHORT).show();
            }
        }

        if (requestCode == REQUEST_PICTURE) {
            System.out.println("onActivityResult requestCode == REQUEST_PICTURE ");
            if (resultCode == RESULT_OK) {
                fromCamera = 0;
                // For a gallery pick, the chosen image's content Uri arrives in data.getData().
                CropImage.ActivityBuilder croper = CropImage.activity(data.getData());
                croper.setGuidelines(guidelineMode);
                croper.setFixAspectRatio(true);
                croper.setAllowFlipping(false);
                croper.setRequestedSize(400, 400, scaleType);
                croper.setCropShape(shape);
                croper.start(this);
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.image_selection_cancelled), Snackbar.LENGTH_SHORT).show();
            }
        }

        // Result of the crop activity
        if (requestCode == 203) {
            // cropResult stays null when the crop screen returned no data.
            CropImage.ActivityResult cropResult;
            if (data != null) {
                cropResult = (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            } else {
                cropResult = null;
            }

            // On success the crop output is copied into a fresh file from
            // DataHelper.createImageFile(1) and then removed, and croppedUri and picturePath are
            // set to the copy. The barcode scan starts before the copy and reports later through
            // its listeners.
            if (resultCode == RESULT_OK) {
                croppedUri = cropResult.getUri();
                String croppedPath = croppedUri.getPath();
                File file = new File(croppedPath);
                cameraFile = fileHelper.createImageFile(1);

                // The bitmap is decoded here, before the copy deletes the crop output, so the
                // asynchronous barcode detection works from memory and not from that file.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                FirebaseVisionImage visionImage = FirebaseVisionImage.fromBitmap(bitmap);
                // A barcode read in the cropped picture goes to BarcodeResultCallback, which looks
                // the product up. A failed detection has no effect on the form.
                FirebaseVision.getInstance().getVisionBarcodeDetector().detectInImage(visionImage)
                        .addOnSuccessListener(new BarcodeResultCallback(this))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception ex) {}
                        });

                // A failed copy or delete is ignored; the lines below still point croppedUri at
                // cameraFile.
                try {
                    DataHelper.copyFile(file, cameraFile);
                    file.delete();
                } catch (Exception ex) {}

                croppedUri = Uri.parse(cameraFile.getPath());
                productPicture.setVisibility(View.VISIBLE);
                letterIcon.setVisibility(View.GONE);
                picturePath = croppedUri.getPath();
                // Glide loads the new file into the form with a centre crop and 16-pixel rounded
                // corners; skipMemoryCache(true) makes it bypass its memory cache for this load.
                GlideApp.with(appContext).load(cameraFile.getAbsolutePath()).centerCrop().apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(productPicture);
            } else {
                // Result code 204 returns at once, with no snackbar and without deleting the
                // camera original below; any other failed result shows the cancel snackbar.
                if (resultCode == 204) {
                    Exception error = cropResult.getError();
                    return;
                }
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.image_selection_cancelled), Snackbar.LENGTH_SHORT).show();
            }

            // Delete the original picture taken with the camera
            if (fromCamera == 1) {
                // The original capture is removed the same way openCamera created it: through the
                // ContentResolver for the content Uri used above API 19, through
                // DataHelper.deleteFile for the file Uri otherwise. This also runs after a
                // cancelled crop, though not after result code 204.
                if (version > 19) {
                    getContentResolver().delete(fileUri, null, null);
                } else {
                    fileHelper.deleteFile(fileUri);
                }
            }
        }
    }

    /**
     * Closes with the reverse slide animation used by every exit of this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }

    /**
     * Builds the form in one pass: views and editor actions, section states from preferences, the
     * three spinners, then either edit-mode loading of the stored product or add-mode setup of the
     * already-opened controls, then the Done and Cancel action bar, the picture dialogs and the
     * name autocomplete. The buying date default, the expiry preview, the date listeners and the
     * permission-gated picture buttons are set later in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MaterialLetterIcon.Shape shapeType = MaterialLetterIcon.Shape.ROUND_RECT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fileHelper = new DataHelper(appContext);
        // Analytics errors are swallowed so the form still opens.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setCurrentScreen(this, "AddProduct", null);
        } catch (Exception e) {
        }

        // Number format
        if (numberFormat instanceof DecimalFormat) {
            // Example: in a locale with a comma decimal separator, 1234.5 formats as "1 234,5";
            // removing whitespace and replacing the comma gives "1234.5", which Double.parseDouble
            // reads back.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            ((DecimalFormat) numberFormat).setDecimalFormatSymbols(symbols);
        } else {
            // A formatter that is not a DecimalFormat gets grouping turned off instead, so it adds
            // no separator at all.
            numberFormat.setGroupingUsed(false);
        }

        cameraButton = (ImageButton) findViewById(R.id.button_camera);
        pickButton = (ImageButton) findViewById(R.id.button_select_picture);
        this.productPicture = (ImageView) findViewById(R.id.product_picture);
        // The tag under R.id.product_picture records where the shown picture came from:
        // "byDefault" at start, "FromDB" for a stored picture, "FromPreset" for a preset's.
        // applyPreset replaces the picture only for "byDefault" and "FromPreset", and Done saves
        // presetPicturePath only for "FromPreset".
        productPicture.setTag(R.id.product_picture, "byDefault");

        // Empty Uris rather than null, so Done's TextUtils.isEmpty(croppedUri.getPath()) check and
        // Cancel's delete always have a Uri to work with.
        this.fileUri = Uri.parse("");
        this.croppedUri = Uri.parse("");

        this.productNameInput = (AutoCompleteTextView) findViewById(R.id.autocomplete_product);
        productNameInput.requestFocus();

        this.qtyInput = (EditText) findViewById(R.id.qty_value);
        this.qtyInput.setSelectAllOnFocus(true);
        this.qtyStartInput = (EditText) findViewById(R.id.qty_start);
        this.qtyStartInput.setSelectAllOnFocus(true);
        // The start-quantity field and the slash stay hidden until the already-opened box is
        // ticked in add mode, or until a partly used product is loaded in edit mode.
        this.qtyStartInput.setVisibility(View.GONE);
        this.slashView = (TextView) findViewById(R.id.slash);
        this.slashView.setVisibility(View.GONE);
        FrameLayout buttonQtyAdd = (FrameLayout) findViewById(R.id.layout_qty_add);
        FrameLayout buttonQtyRemove = (FrameLayout) findViewById(R.id.layout_qty_remove);
        this.commentInput = (EditText) findViewById(R.id.comment_value);
        // Single-line text keyboard with a Done key for the comment field.
        this.commentInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.commentInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        this.priceInput = (EditText) findViewById(R.id.price_value);
        this.priceInput.setSelectAllOnFocus(true);
        this.expiryLabel = (TextView) findViewById(R.id.nb_days_expiry_label);
        this.expiryDaysValue = (EditText) findViewById(R.id.nb_days_expiry_value);
        this.openingLabel = (TextView) findViewById(R.id.nb_days_opening_label);
        this.openingDaysValue = (EditText) findViewById(R.id.nb_days_opening_value);
        this.priceCurrency = (TextView) findViewById(R.id.price_currency);
        this.expiryNotifyCheck = (CheckBox) findViewById(R.id.check_notification_expiry);
        this.openNotifyCheck = (CheckBox) findViewById(R.id.check_notification_opening);
        this.bestBeforeView = (TextView) findViewById(R.id.best_before_value);
        this.bestBeforeCheck = (CheckBox) findViewById(R.id.check_best_before);
        this.alreadyOpenedCheck = (CheckBox) findViewById(R.id.check_already_opened);
        // The already-opened controls start hidden and are shown only in the add-mode branch
        // further down.
        this.alreadyOpenedCheck.setVisibility(View.GONE);
        this.alreadyOpenedInfo = (ImageButton) findViewById(R.id.info_already_opened);
        this.alreadyOpenedInfo.setVisibility(View.GONE);
        final TextView alreadyOpenedDateLabel = (TextView) findViewById(R.id.already_opened_date_label);
        this.alreadyOpenedDateView = (TextView) findViewById(R.id.already_opened_date_value);
        this.alreadyOpenedCalendar = (ImageView) findViewById(R.id.already_opened_img_calendar);
        alreadyOpenedDateLabel.setVisibility(View.GONE);
        alreadyOpenedDateView.setVisibility(View.GONE);
        alreadyOpenedCalendar.setVisibility(View.GONE);
        this.openIndividuallyCheck = (CheckBox) findViewById(R.id.check_open_individually);
        this.daysBeforeExpiryInput = (EditText) findViewById(R.id.days_before_expiry_value);
        this.daysBeforeExpiryInput.setSelectAllOnFocus(true);
        // Returning true consumes the Done key and hides the keyboard when the misc section is
        // collapsed, which is its default; returning false lets the default action move focus on.
        daysBeforeExpiryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent textKeyEvent) {
                // Hide the keyboard when there is no further section to fill in
                if (!prefs.getBoolean("displayContentMisc", false)) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Hides the keyboard only when both the date section (open by default) and the misc
        // section (closed by default) are collapsed; these defaults match the ones used below and
        // in SectionToggleListener.
        qtyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent textKeyEvent) {
                if (!prefs.getBoolean("displayContentDate", true) && !prefs.getBoolean("displayContentMisc", false)) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Same rule for the start-quantity field.
        qtyStartInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent textKeyEvent) {
                if (!prefs.getBoolean("displayContentDate", true) && !prefs.getBoolean("displayContentMisc", false)) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        openIcon = (TextView) findViewById(R.id.open);

        // One listener serves all four section headers and tells them apart by view id.
        SectionToggleListener toggleListener = new SectionToggleListener();
        headerClassification = (RelativeLayout) findViewById(R.id.header_classification);
        dateHeader = (RelativeLayout) findViewById(R.id.header_date);
        miscHeader = (RelativeLayout) findViewById(R.id.header_misc);
        notificationHeader = (RelativeLayout) findViewById(R.id.header_notification);
        headerClassification.setClickable(true);
        headerClassification.setOnClickListener(toggleListener);
        dateHeader.setClickable(true);
        dateHeader.setOnClickListener(toggleListener);
        miscHeader.setClickable(true);
        miscHeader.setOnClickListener(toggleListener);
        notificationHeader.setClickable(true);
        notificationHeader.setOnClickListener(toggleListener);
        classificationContent = (RelativeLayout) findViewById(R.id.content_classification);
        classificationArrow = (ImageView) findViewById(R.id.img_expand_classification);
        dateContent = (RelativeLayout) findViewById(R.id.content_date);
        dateArrow = (ImageView) findViewById(R.id.img_expand_date);
        miscContent = (RelativeLayout) findViewById(R.id.content_misc);
        miscArrow = (ImageView) findViewById(R.id.img_expand_misc);
        notificationContent = (RelativeLayout) findViewById(R.id.content_notification);
        notificationArrow = (ImageView) findViewById(R.id.img_expand_notification);

        maxQty = getResources().getInteger(R.integer.max_qty);
        originalQty = 0.0;
        pendingPermissionAction = 0;

        // Display-only format in the default locale; the stored dates are built by hand in Done as
        // yyyy-MM-dd strings.
        dateFormat = new SimpleDateFormat("EEE d MMMM yyyy");
        letterIcon = (MaterialLetterIcon) findViewById(R.id.iconLetter);
        // Random index from 0 to 18, so color_icon_product needs at least 19 entries; a null entry
        // falls back to the fixed hex string below.
        Random rand = new Random();
        iconColor = getResources().getStringArray(R.array.color_icon_product)[rand.nextInt(19)];
        if (iconColor == null) {
            iconColor = "48159A";
        }

        selectedIconColor = iconColor;
        productPicture.setVisibility(View.GONE);
        letterIcon.setVisibility(View.VISIBLE);

        // Rounded-rectangle letter icon showing up to three letters at size 18, corner radius 7 on
        // both axes, filled with iconColor.
        letterIcon.setLettersNumber(3);
        letterIcon.setLetterSize(18);
        letterIcon.setShapeType(shapeType);
        letterIcon.setRoundRectRx(7.0F);
        letterIcon.setRoundRectRy(7.0F);
        letterIcon.setShapeColor(Color.parseColor("#" + iconColor));
        letterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                // The color chosen in this dialog comes back through onColorSelected(int, int), which stores it
                // as six hex digits.
                int[] paletteColor = ColorPickerDialog.MATERIAL_COLORS;
                // The dialog opens on selectedIconColor with no alpha slider and no shades, offers
                // a fixed preset palette and allows custom colors; its choice comes back through
                // onColorSelected.
                ColorPickerDialog.Builder createDialog = ColorPickerDialog.newBuilder();
                createDialog.setShowAlphaSlider(false);
                createDialog.setColor(Color.parseColor("#" + selectedIconColor));
                createDialog.setShowColorShades(false);
                createDialog.setDialogTitle(R.string.select_color);
                createDialog.setSelectedButtonText(R.string.done);
                createDialog.setPresetsButtonText(R.string.presets_color);
                createDialog.setCustomButtonText(R.string.custom);
                createDialog.setPresets(new int[]{-10011977, -769226, -1499549, -54125, -6543440, -12627531, -14575885,
                        -16537100, -16728876, -16738678, -11751600, -7617718, -3285959, -5317, -26624, -8365491,
                        -10453621, -6381922});
                createDialog.setAllowCustom(true);
                createDialog.show(AddProductActivity.this);
            }
        });

        // Show or hide the expiry notification delay
        expiryNotifyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking shows the expiry-notification delay label and field, unticking hides
                // them; the opening-notification box below does the same for its own pair.
                if (expiryNotifyCheck.isChecked()) {
                    expiryLabel.setVisibility(View.VISIBLE);
                    expiryDaysValue.setVisibility(View.VISIBLE);
                } else {
                    expiryLabel.setVisibility(View.GONE);
                    expiryDaysValue.setVisibility(View.GONE);
                }
            }
        });

        openNotifyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openNotifyCheck.isChecked()) {
                    openingLabel.setVisibility(View.VISIBLE);
                    openingDaysValue.setVisibility(View.VISIBLE);
                } else {
                    openingLabel.setVisibility(View.GONE);
                    openingDaysValue.setVisibility(View.GONE);
                }
            }
        });

        // Each section's open or closed state comes from preferences with these defaults:
        // classification and date open, misc and notification closed. SectionToggleListener reads
        // the same keys with the same defaults, so its first toggle flips exactly the state shown
        // here.
        if (!prefs.getBoolean("displayContentClassification", true)) {
            classificationContent.setVisibility(View.GONE);
            classificationArrow.setImageResource(R.drawable.ic_expand_more_black);
        } else {
            classificationContent.setVisibility(View.VISIBLE);
            classificationArrow.setImageResource(R.drawable.ic_expand_less_black);
        }

        if (!prefs.getBoolean("displayContentDate", true)) {
            dateContent.setVisibility(View.GONE);
            dateArrow.setImageResource(R.drawable.ic_expand_more_black);
        } else {
            dateContent.setVisibility(View.VISIBLE);
            dateArrow.setImageResource(R.drawable.ic_expand_less_black);
        }

        if (!prefs.getBoolean("displayContentMisc", false)) {
            miscContent.setVisibility(View.GONE);
            miscArrow.setImageResource(R.drawable.ic_expand_more_black);
        } else {
            miscContent.setVisibility(View.VISIBLE);
            miscArrow.setImageResource(R.drawable.ic_expand_less_black);
        }

        if (!prefs.getBoolean("displayContentNotification", false)) {
            notificationContent.setVisibility(View.GONE);
            notificationArrow.setImageResource(R.drawable.ic_expand_more_black);
        } else {
            notificationContent.setVisibility(View.VISIBLE);
            notificationArrow.setImageResource(R.drawable.ic_expand_less_black);
        }

        String currency;
        // The default currency symbol depends on the device language, "$" for English and "€"
        // otherwise; a stored currency preference overrides both.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            currency = prefs.getString("currency", "€");
        } else {
            currency = prefs.getString("currency", "$");
        }
        priceCurrency.setText(currency);

        // The notification boxes and delays start from the preferences, ticked with 4 and 2 days
        // when unset; edit mode overwrites them with the product's own values below.
        boolean notify_expiry = prefs.getBoolean("notification_expiry", true);
        expiryNotifyCheck.setChecked(notify_expiry);
        // Default expiry notification value
        String expiryNbDays = prefs.getString("notification_expiry_nb_days", "4");
        expiryDaysValue.setText(expiryNbDays);

        boolean notify_open = prefs.getBoolean("notification_opened", true);
        openNotifyCheck.setChecked(notify_open);
        // Default opening notification value
        String openDays = prefs.getString("notification_opened_nb_days", "2");
        openingDaysValue.setText(openDays);

        // Displays categories spinner
        this.categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        // Categories come from DataHelper. The selection listener copies the chosen category's id
        // and isNotFood flag, and the flag switches the open button's icon.
        categories = fileHelper.getCategories(appContext, prefs);
        ArrayAdapter<CategoryList> adapterCategory = new ArrayAdapter<>(appContext, R.layout.item_spinner_selected_right, categories);
        adapterCategory.setDropDownViewResource(R.layout.item_spinner_dropdown_right);
        categorySpinner.setAdapter(adapterCategory);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long id) {
                CategoryList category = (CategoryList) categorySpinner.getSelectedItem();
                categoryId = category.getIdCategory();

                isNotFood = category.getIsNotFood();
                if (isNotFood == 1) {
                    openIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_consume, 0, 0, 0);
                } else {
                    openIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open, 0, 0, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // Displays locations spinner
        this.locationSpinner = (Spinner) findViewById(R.id.spinner_location);
        locations = new ArrayList<LocationList>();
        // Locations come from DataHelper; the listener only records the chosen id.
        locations = fileHelper.getLocations(appContext, prefs);
        ArrayAdapter<LocationList> adapterLocation = new ArrayAdapter<>(appContext, R.layout.item_spinner_selected_right, locations);
        adapterLocation.setDropDownViewResource(R.layout.item_spinner_dropdown_right);
        locationSpinner.setAdapter(adapterLocation);
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long id) {
                LocationList location = (LocationList) locationSpinner.getSelectedItem();
                locationId = location.getIdLocation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // Displays units spinner
        this.unitSpinner = (Spinner) findViewById(R.id.spinner_unit);
        // Units come from DataHelper; the listener records the id, isDefault flag and name of the
        // chosen unit.
        units = fileHelper.getUnits(appContext, prefs);
        ArrayAdapter<UnitList> adapterUnit = new ArrayAdapter<>(appContext, R.layout.item_spinner_selected_left, units);
        adapterUnit.setDropDownViewResource(R.layout.item_spinner_dropdown_right);
        unitSpinner.setAdapter(adapterUnit);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long id) {
                UnitList unit = (UnitList) unitSpinner.getSelectedItem();
                unitId = unit.getIdUnit();
                isDefaultUnit = unit.getIsDefault();
                unitName = unit.getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // The top toolbar becomes the action bar that later carries the custom Done and Cancel
        // view; the bottom toolbar is only hidden, and only in add mode.
        Toolbar toolbar_top = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar_top);
        Toolbar toolbar_bottom = (Toolbar) findViewById(R.id.toolbar_bottom);

        // The info button shows an explanation dialog for the open-individually option, closed by
        // its done button.
        ImageButton info = (ImageButton) findViewById(R.id.info_open_individually);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(AddProductActivity.this);
                builder1.setTitle(appContext.getString(R.string.open_individually));
                builder1.setMessage(appContext.getString(R.string.dialog_open_individually));
                builder1.setPositiveButton(appContext.getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder1.show();
            }
        });

        // Number to add at plus and minus buttons
        final double nb_increase = Double.parseDouble(prefs.getString("qty_increase", "1"));

        // The step used by the plus and minus buttons is read once from the qty_increase
        // preference, default "1". Plus parses the field after removing whitespace and turning a
        // comma into a point, treats an unreadable field as 0, adds the step and caps the sum at
        // maxQty. Example with step 1: "2,5" becomes 3.5; with maxQty 100, 99.5 becomes 100.
        buttonQtyAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double valInput = 0;
                try {
                    valInput = Double.parseDouble(qtyInput.getText().toString().replaceAll("\\s+", "").replace(',', '.'));
                } catch (Exception e) {
                }

                double valIncrease = valInput + nb_increase;
                if (valIncrease > maxQty) {
                    valIncrease = maxQty;
                }

                qtyInput.setText(numberFormat.format(valIncrease).replaceAll("\\s+", "").replace(',', '.'));
            }
        });

        buttonQtyRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double valInput = 0;
                try {
                    valInput = Double.parseDouble(qtyInput.getText().toString().replaceAll("\\s+", "").replace(',', '.'));
                } catch (Exception e) {
                }

                // Minus never goes below 1: with step 1, 1.5 becomes 0.5 and is raised to 1, and
                // an empty field gives -1, which is also raised to 1.
                double valDecrease = valInput - nb_increase;
                if (valDecrease <= 1) {
                    valDecrease = 1;
                }
                qtyInput.setText(numberFormat.format(valDecrease).replaceAll("\\s+", "").replace(',', '.'));
            }
        });

        // Empty by default so the many editMode.equals calls never see null.
        editMode = "";

        // With no extras at all the add-mode branch below runs. Extras whose EDIT_MODE is not
        // "yes" run neither branch, so the already-opened controls stay hidden and the bottom
        // toolbar stays visible.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the exact value "yes" switches to edit mode. Any other value, or no value,
            // gives add mode, with editMode set to whatever the extra held, or "" without one.
            editMode = extras.getString("EDIT_MODE", "");

            // EDIT MODE
            if (!TextUtils.isEmpty(editMode) && editMode.equals("yes")) {
                // Get PRODUCT_ID passed from activity
                productId = extras.getLong("PRODUCT_ID");

                // Get product info in DB
                productTable = new ProductDao(appContext);
                // The product row is read through a writable connection kept in productTable.
                productTable.openWritableDatabase();

                product = productTable.getProductById(productId);

                // The keyboard stays hidden in edit mode, since the fields arrive already filled.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // Update views with saved values
                this.productName = product.getName();
                this.productNameInput.setText(productName);
                // The cursor goes to the end of the name, or to position max_name when the name is
                // at least that long.
                int max_name = getResources().getInteger(R.integer.product_name_max);
                if (productName.length() < max_name) {
                    productNameInput.setSelection(productName.length());
                } else {
                    productNameInput.setSelection(max_name);
                }

                // The quantity is shown in the same normalized form the plus and minus buttons
                // use: no grouping and a point as decimal separator.
                this.qtyInput.setText(numberFormat.format(product.getQty()).replaceAll("\\s+", "").replace(',', '.'));
                this.originalQty = product.getQty();

                // A stored qty different from qtyStart means part of the product was used. The
                // form then shows the quantity, a slash and the start quantity, with only the
                // start value editable, hides plus and minus, and sets qtyLocked. Example: qty 2
                // with start 6 shows 2 / 6, and only the 6 can be changed.
                if (originalQty != product.getQtyStart()) {
                    qtyStartInput.setText(numberFormat.format(product.getQtyStart()).replaceAll("\\s+", "").replace(',', '.'));
                    qtyStartInput.setVisibility(View.VISIBLE);
                    // The start-quantity field is pinned to the right edge of its parent.
                    RelativeLayout.LayoutParams paramsPrice = (RelativeLayout.LayoutParams) qtyStartInput.getLayoutParams();
                    paramsPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    qtyStartInput.setLayoutParams(paramsPrice);

                    slashView.setVisibility(View.VISIBLE);
                    qtyInput.setEnabled(false);
                    qtyInput.setFocusable(false);

                    qtyLocked = true;
                    buttonQtyAdd.setVisibility(View.GONE);
                    buttonQtyRemove.setVisibility(View.GONE);
                }

                // Select product category
                int categoryIndex = 0;
                // Finds the spinner position whose id matches the product's; when none matches,
                // position 0 is selected. Location and unit use the same search.
                for (int i = 0, count = categories.size(); i < count; i++) {
                    if (categories.get(i).getIdCategory() == product.getCategoryId()) {
                        categoryIndex = i;
                        break;
                    }
                }
                categorySpinner.setSelection(categoryIndex);

                // Select product location
                int locationIndex = 0;
                for (int i = 0, count = locations.size(); i < count; i++) {
                    if (locations.get(i).getIdLocation() == product.getLocationId()) {
                        locationIndex = i;
                        break;
                    }
                }
                locationSpinner.setSelection(locationIndex);

                // Select product unit
                int unitIndex = 0;
                for (int i = 0, count = units.size(); i < count; i++) {
                    if (units.get(i).getIdUnit() == product.getUnitId()) {
                        unitIndex = i;
                        break;
                    }
                }
                unitSpinner.setSelection(unitIndex);

                // The stored flag goes into both the checkbox and the field, since Done reads the
                // checkbox again.
                if (product.getOpenIndividually() == 1) {
                    openIndividuallyCheck.setChecked(true);
                    openIndividually = 1;
                } else {
                    openIndividuallyCheck.setChecked(false);
                    openIndividually = 0;
                }

                // The price is shown empty for 0, without decimals when whole and as a plain
                // double otherwise: 3.0 shows "3", 2.5 shows "2.5".
                double unitprice = product.getPrice();
                double retfloat = unitprice - Math.floor(unitprice);
                if (unitprice == 0) {
                    priceInput.setText("");
                } else {
                    if (retfloat == 0) {
                        priceInput.setText(String.valueOf((int) unitprice));
                    } else {
                        priceInput.setText(String.valueOf(unitprice));
                    }
                }
                commentInput.setText(product.getComment());
                // The cursor goes to the end of a non-empty comment.
                if (!TextUtils.isEmpty(product.getComment())) {
                    commentInput.setSelection(product.getComment().length());
                }

                // A product without a best-before date is shown ticked with its date struck
                // through.
                if (product.getNoBestBefore() == 1) {
                    bestBeforeCheck.setChecked(true);
                    bestBeforeView.setPaintFlags(bestBeforeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    bestBeforeCheck.setChecked(false);
                }

                // The stored delays and notification flags replace the preference defaults set
                // earlier, and the delay fields are shown or hidden to match.
                openingDaysValue.setText(String.valueOf(product.getNotificationOpenNbDays()));
                expiryDaysValue.setText(String.valueOf(product.getNotificationExpiryNbDays()));

                if (product.getNotificationExpiry() == 1) {
                    expiryNotifyCheck.setChecked(true);
                    expiryLabel.setVisibility(View.VISIBLE);
                    expiryDaysValue.setVisibility(View.VISIBLE);
                } else {
                    expiryNotifyCheck.setChecked(false);
                    expiryLabel.setVisibility(View.GONE);
                    expiryDaysValue.setVisibility(View.GONE);
                }

                if (product.getNotificationOpen() == 1) {
                    openNotifyCheck.setChecked(true);
                    openingLabel.setVisibility(View.VISIBLE);
                    openingDaysValue.setVisibility(View.VISIBLE);
                } else {
                    openNotifyCheck.setChecked(false);
                    openingLabel.setVisibility(View.GONE);
                    openingDaysValue.setVisibility(View.GONE);
                }

                // A stored picture is shown only if its file still exists, and its tag becomes
                // FromDB so presets will not replace it. When the path is set but the file is
                // gone, the letter icon made visible earlier stays on screen and picturePath keeps
                // the old path.
                picturePath = product.getPictureName();

                if (!TextUtils.isEmpty(picturePath)) {
                    File file = new File(picturePath);
                    if (file.exists()) {
                        letterIcon.setVisibility(View.GONE);
                        productPicture.setVisibility(View.VISIBLE);
                        GlideApp.with(appContext).load(file.getAbsolutePath()).centerCrop().apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(productPicture);
                        productPicture.setTag(R.id.product_picture, "FromDB");
                    }
                } else {
                    productPicture.setVisibility(View.GONE);
                    letterIcon.setVisibility(View.VISIBLE);
                    // A null stored color is replaced by the fixed fallback before use; the icon
                    // is then rebuilt with the product name as its letters.
                    if (product.getIconColor() == null) {
                        product.setIconColor("48159A");
                    }
                    if (!TextUtils.isEmpty(product.getIconColor())) {
                        iconColor = product.getIconColor();
                        selectedIconColor = iconColor;
                        int color = Color.parseColor("#" + product.getIconColor());
                        letterIcon.setLettersNumber(3);
                        letterIcon.setLetterSize(18);
                        letterIcon.setShapeType(shapeType);
                        letterIcon.setRoundRectRx(7.0F);
                        letterIcon.setRoundRectRy(7.0F);
                        letterIcon.setShapeColor(color);
                        letterIcon.setLetter(product.getName());
                        // Letter color comes from computeLuminance: black above 149, white
                        // otherwise, so the letters contrast with the fill.
                        letterIcon.setLetterColor(computeLuminance(color) > 149.0 ? Color.BLACK : Color.WHITE);
                        // Replaces the click listener set earlier with one that opens the dialog
                        // on the product's own color when selectedIconColor is empty.
                        letterIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                                int[] paletteColor = ColorPickerDialog.MATERIAL_COLORS;
                                ColorPickerDialog.Builder createDialog = ColorPickerDialog.newBuilder();
                                createDialog.setShowAlphaSlider(false);
                                if (!TextUtils.isEmpty(selectedIconColor)) {
                                    createDialog.setColor(Color.parseColor("#" + selectedIconColor));
                                } else {
                                    createDialog.setColor(Color.parseColor("#" + product.getIconColor()));
                                }
                                createDialog.setShowColorShades(false);
                                createDialog.setDialogTitle(R.string.select_color);
                                createDialog.setSelectedButtonText(R.string.done);
                                createDialog.setPresetsButtonText(R.string.presets_color);
                                createDialog.setCustomButtonText(R.string.custom);
                                createDialog.setPresets(new int[]{-10011977, -769226, -1499549, -54125, -6543440, -12627531,
                                        -14575885, -16537100, -16728876, -16738678, -11751600, -7617718, -3285959, -5317,
                                        -26624, -8365491, -10453621, -6381922});
                                createDialog.setAllowCustom(true);
                                createDialog.show(AddProductActivity.this);
                            }
                        });
                    }
                }

                // The ids are copied from the product so Done keeps them even when no spinner
                // selection is reported.
                categoryId = product.getCategoryId();
                locationId = product.getLocationId();
                unitId = product.getUnitId();
                // The stored buying date is split by position: characters 0-4 year, 5-7 month,
                // 8-10 day, 11-19 time, and a month "03" becomes index 2. A string without a time
                // part throws at the last substring; the exception is caught after year, month and
                // day are already set, buyTime stays empty and Done then uses the current time of
                // day.
                this.buyDate = product.getDateBuy();
                this.buyDayFromDb = 0;
                this.buyMonthFromDb = 0;
                this.buyYearFromDb = 0;
                this.buyTime = "";

                try {
                    this.buyYearFromDb = Integer.parseInt(this.buyDate.substring(0, 4));
                    this.buyMonthFromDb = Integer.parseInt(this.buyDate.substring(5, 7));
                    this.buyMonthFromDb = this.buyMonthFromDb - 1;
                    this.buyDayFromDb = Integer.parseInt(this.buyDate.substring(8, 10));
                    this.buyTime = this.buyDate.substring(11, 19);
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {}

                // A non-zero stored day count stops onResume from replacing it with the preference
                // default; a stored 0 would be replaced.
                expiryDays = product.getNbDaysBeforeExpiry();
                daysBeforeExpiryInput.setText(String.valueOf(expiryDays));

                // The expiry string is split the same way, without a time part; a null string
                // leaves all three fields at 0.
                this.expiryDate = product.getDateExpiry();
                this.expiryDayFromDb = 0;
                this.expiryMonthFromDb = 0;
                this.expiryYearFromDb = 0;
                try {
                    this.expiryYearFromDb = Integer.parseInt(this.expiryDate.substring(0, 4));
                    this.expiryMonthFromDb = Integer.parseInt(this.expiryDate.substring(5, 7));
                    this.expiryMonthFromDb = this.expiryMonthFromDb - 1;
                    this.expiryDayFromDb = Integer.parseInt(this.expiryDate.substring(8, 10));
                } catch (NumberFormatException | NullPointerException e) {}
            }
        } else {
            // Add mode: the already-opened box and its info button appear. Ticking the box shows
            // the start-quantity field, the slash and the opening date controls, and sets the
            // opening date to the buying date.
            alreadyOpenedCheck.setVisibility(View.VISIBLE);
            alreadyOpenedInfo.setVisibility(View.VISIBLE);
            alreadyOpenedCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        qtyStartInput.setVisibility(View.VISIBLE);
                        slashView.setVisibility(View.VISIBLE);
                        alreadyOpenedDateLabel.setVisibility(View.VISIBLE);
                        alreadyOpenedDateView.setVisibility(View.VISIBLE);
                        alreadyOpenedCalendar.setVisibility(View.VISIBLE);

                        AlreadyOpenedDateListener dateListener = new AlreadyOpenedDateListener();
                        alreadyOpenedDateView.setOnClickListener(dateListener);
                        alreadyOpenedCalendar.setOnClickListener(dateListener);

                        // Opening date defaults to the buying date
                        Calendar cal = Calendar.getInstance();
                        // The Calendar is set to the buying date and read back, so the opened date
                        // starts equal to it in the same zero-based form.
                        cal.set(Calendar.YEAR, buyYear);
                        cal.set(Calendar.MONTH, buyMonth);
                        cal.set(Calendar.DAY_OF_MONTH, buyDay);
                        openedDay = cal.get(Calendar.DAY_OF_MONTH);
                        openedMonth = cal.get(Calendar.MONTH);
                        openedYear = cal.get(Calendar.YEAR);

                        alreadyOpenedDateView.setText(dateFormat.format(cal.getTime()));
                    } else {
                        qtyStartInput.setVisibility(View.GONE);
                        slashView.setVisibility(View.GONE);
                        alreadyOpenedDateLabel.setVisibility(View.GONE);
                        alreadyOpenedDateView.setVisibility(View.GONE);
                        alreadyOpenedCalendar.setVisibility(View.GONE);
                    }
                }
            });

            alreadyOpenedInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(AddProductActivity.this);
                    builder1.setTitle(appContext.getString(R.string.already_opened));
                    builder1.setMessage(appContext.getString(R.string.dialog_already_opened));
                    builder1.setPositiveButton(appContext.getString(R.string.done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder1.show();
                }
            });

            // Hidden in add mode only.
            toolbar_bottom.setVisibility(View.GONE);
        }

        // A product opened individually hides the opening-notification box and its delay;
        // unticking shows them again.
        openIndividuallyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    openNotifyCheck.setVisibility(View.GONE);
                    openingLabel.setVisibility(View.GONE);
                    openingDaysValue.setVisibility(View.GONE);
                } else {
                    openNotifyCheck.setVisibility(View.VISIBLE);
                    openingLabel.setVisibility(View.VISIBLE);
                    openingDaysValue.setVisibility(View.VISIBLE);
                }
            }
        });

        // The open and trash listeners receive the activity itself and work on its fields.
        FrameLayout addOpen = (FrameLayout) findViewById(R.id.layout_open);
        addOpen.setOnClickListener(new OpenProductClickListener(this));

        FrameLayout addTrash = (FrameLayout) findViewById(R.id.layout_trash);
        addTrash.setOnClickListener(new TrashClickListener(this));

        // Custom action bar view holding Done and Cancel, inflated with the action bar's themed
        // context.
        LayoutInflater inflator = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_done_cancel, null);
        View done = v.findViewById(R.id.actionbar_done);
        // Done copies every field into the activity's fields, collects validation messages, and
        // saves only when there is none. Any exception during the save is swallowed, and the
        // transaction then ends without a commit.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productName = productNameInput.getText().toString();
                boolean error = false;
                String error_message = "";

                // A name made only of spaces counts as empty.
                if (productName.trim().length() == 0) {
                    error = true;
                    error_message += getResources().getString(R.string.enter_name) + "\n";
                }
                // Which fields give qty and qtyStart depends on the mode. Locked edit: the start
                // field gives both. Add with already-opened ticked: each comes from its own field.
                // Otherwise the qty field gives both. A field that fails to parse leaves the
                // previous values in place.
                try {
                    if (editMode.equals("yes") && qtyLocked) {
                        qty = Double.parseDouble(qtyStartInput.getText().toString().replaceAll("\\s+", "").replace(',', '.'));
                        qtyStart = qty;
                    } else if (!editMode.equals("yes") && alreadyOpenedCheck.isChecked()) {
                        qtyStart = Double.parseDouble(qtyStartInput.getText().toString().replaceAll("\\s+", "").replace(',', '.'));
                        qty = Double.parseDouble(qtyInput.getText().toString().replaceAll("\\s+", "").replace(',', '.'));
                    } else {
                        qty = Double.parseDouble(qtyInput.getText().toString().replaceAll("\\s+", "").replace(',', '.'));
                        qtyStart = qty;
                    }
                } catch (NumberFormatException ex) {
                }

                // Rejects an empty qty field or a zero quantity.
                if (qtyInput.getText().toString().trim().length() == 0 || qty == 0) {
                    error = true;
                    error_message += getResources().getString(R.string.enter_product_qty) + "\n";
                }

                if (qty > maxQty) {
                    error = true;
                    error_message += getResources().getString(R.string.max_qty_reached_integer, Integer.valueOf(maxQty));
                }
                // For finite values Double.toString always contains a point, so part [1] holds the
                // decimals: 2.5 gives "5" and passes, while 1.125 gives "125" and is rejected for
                // having more than two decimals.
                if ((Double.toString(qty).split("\\.")[1]).length() > 2) {
                    error = true;
                    error_message += getResources().getString(R.string.max_decimal_reached);
                }

                // In add mode with already-opened ticked, the remaining quantity cannot exceed the
                // start: qty 3 with start 2 is rejected. In the other modes the two are equal.
                if (qtyStart < qty) {
                    error = true;
                    error_message += getResources().getString(R.string.error_product_qty_already_opened) + "\n";
                }

                if (openIndividuallyCheck.isChecked()) {
                    openIndividually = 1;
                } else {
                    openIndividually = 0;
                }

                comment = commentInput.getText().toString();

                try {
                    // A failed parse keeps the previous price, which starts at 0.0, so an empty
                    // field saves as 0. A comma decimal separator is read as a point.
                    price = Double.parseDouble(priceInput.getText().toString().replace(',', '.'));
                } catch (Exception ex) {
                }

                if (openNotifyCheck.isChecked()) {
                    openNotifyFlag = 1;
                } else {
                    openNotifyFlag = 0;
                }

                // An unreadable delay keeps the previous value, 0 until one parses; the expiry
                // delay below works the same way.
                try {
                    openNotifyDays = Integer.parseInt(openingDaysValue.getText().toString());
                } catch (Exception ex) {
                }

                if (expiryNotifyCheck.isChecked()) {
                    expiryNotifyFlag = 1;
                } else {
                    expiryNotifyFlag = 0;
                }

                try {
                    expiryNotifyDays = Integer.parseInt(expiryDaysValue.getText().toString());
                } catch (Exception ex) {
                }

                if (bestBeforeCheck.isChecked()) {
                    noBestBefore = 1;
                } else {
                    noBestBefore = 0;
                }

                // Saved picture: a new crop comes first, then a preset's picture when the tag is
                // FromPreset, else picturePath as loaded or last set.
                pictureName = picturePath;

                String tag = "";

                try {
                    tag = (String) productPicture.getTag(R.id.product_picture);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(croppedUri.getPath())) {
                    pictureName = croppedUri.getPath();
                } else if (tag.equals("FromPreset")) {
                    pictureName = presetPicturePath;
                }

                // Unrecorded selections fall back to the default rows.
                if (categoryId == 0) {
                    CategoryDao categoryTable = new CategoryDao(appContext);
                    categoryTable.open();
                    categoryId = categoryTable.getDefaultId();
                }

                if (locationId == 0) {
                    LocationDao locationTable = new LocationDao(appContext);
                    locationTable.openWritable();
                    locationId = locationTable.getDefaultId();
                }

                if (unitId == 0) {
                    UnitDao unitTable = new UnitDao(appContext);
                    unitTable.open();
                    unitId = unitTable.getDefaultUnitId();
                }

                // Display an error message if an error occurred
                if (error) {
                    // On any error only the snackbar appears, with all messages joined; nothing is
                    // written and the form stays open.
                    Snackbar.make(findViewById(android.R.id.content), error_message, Snackbar.LENGTH_SHORT).show();
                } else {
                    // Update DB
                    productTable = new ProductDao(appContext);
                    // A fresh connection; its transaction is begun here, committed on each
                    // successful path and ended in the finally block.
                    productTable.openWritableDatabase();
                    // Begin Transaction
                    productTable.beginTransaction();

                    try {
                        // Preset name that DataHelper matches to the product name; empty means
                        // none matched, and the preset step then inserts or updates a preset under
                        // the product name itself.
                        final String presetName = fileHelper.findPresetName(productName);

                        if (editMode.equals("yes")) {

                            // Edit mode rebuilds the buying date from the FromDb fields: the month
                            // is made one-based once, then day and month are zero-padded. Example:
                            // day 7 and month index 2 give "07" and "03".
                            String day = Integer.toString(buyDayFromDb);

                            if (!historyAdded) {
                                buyMonthFromDb = buyMonthFromDb + 1;
                                historyAdded = true;
                            }

                            String month = Integer.toString(buyMonthFromDb);

                            if (buyDayFromDb < 10) {
                                day = "0" + buyDayFromDb;
                            }

                            if (buyMonthFromDb < 10) {
                                month = "0" + buyMonthFromDb;
                            }

                            // The stored time of day is kept; without one the current time,
                            // zero-padded, is used.
                            if (!TextUtils.isEmpty(buyTime)) {
                                buyDate = buyYearFromDb + "-" + month + "-" + day + " " + buyTime;
                            } else {
                                Calendar cal = Calendar.getInstance();
                                String hours = (cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + cal.get(Calendar.HOUR_OF_DAY);
                                String minutes = (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE);
                                String seconds = (cal.get(Calendar.SECOND) < 10 ? "0" : "") + cal.get(Calendar.SECOND);
                                buyDate = buyYearFromDb + "-" + month + "-" + day + " " + hours + ":" + minutes + ":" + seconds;
                            }
                            // The expiry is rebuilt the same way unless the product has no
                            // best-before date, in which case a fixed string is stored.
                            if (noBestBefore != 1) {
                                String day2 = Integer.toString(expiryDayFromDb);
                                if (!openDateAdded) {
                                    expiryMonthFromDb = expiryMonthFromDb + 1;
                                    openDateAdded = true;
                                }

                                String month2 = Integer.toString(expiryMonthFromDb);

                                if (expiryDayFromDb < 10) {
                                    day2 = "0" + expiryDayFromDb;
                                }

                                if (expiryMonthFromDb < 10) {
                                    month2 = "0" + expiryMonthFromDb;
                                }

                                expiryDate = expiryYearFromDb + "-" + month2 + "-" + day2;
                            } else {
                                expiryDate = "2300-01-01";
                            }

                            // When the start quantity of a partly used product changed, the user
                            // must confirm deleting its history. builder.show() returns at once,
                            // so the commit below and the finally block's endTransaction run
                            // before any answer; the writes in the Delete callback happen after
                            // that.
                            if (qty != product.getQtyStart() && qtyLocked) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(AddProductActivity.this);
                                builder.setTitle(appContext.getString(R.string.warning));
                                builder.setMessage(appContext.getString(R.string.delete_historic));
                                builder.setPositiveButton(appContext.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // A current user with a non-empty email sets serverSync,
                                        // and the product's history rows are then marked deleted;
                                        // otherwise they are deleted outright.
                                        UserDao userTable = new UserDao(appContext);
                                        userTable.useWritableDatabase();
                                        if (!TextUtils.isEmpty(userTable.getCurrentUser().getEmail())) {
                                            serverSync = 1;
                                        }

                                        HistoricDao historyTable = new HistoricDao(appContext);
                                        historyTable.open();

                                        if (serverSync == 0) {
                                            historyTable.deleteByProduct(productId);
                                        } else {
                                            historyTable.markDeletedByProductId(productId);
                                        }

                                        // Full update with the quantities; here qty and qtyStart
                                        // both hold the new start value.
                                        productTable.updateProductById(productId, productName, categoryId, locationId, qty, qtyStart, unitId, buyDate,
                                                expiryDate, expiryDays, pictureName, price, openNotifyFlag, openNotifyDays, expiryNotifyFlag,
                                                expiryNotifyDays, noBestBefore, openIndividually, comment, iconColor);
                                        productDb = new PresetDao(appContext);
                                        // Open DB connection
                                        productDb.openWritableDatabase();
                                        // Preset upsert: with no matched preset name, a preset is
                                        // inserted when none has the product name (id 0 means not
                                        // found) and updated otherwise; with a matched name, that
                                        // preset is updated. The same step follows the other two
                                        // save paths.
                                        if (TextUtils.isEmpty(presetName)) {
                                            if (productDb.getPresetByName(productName).getIdPreset() == 0) {
                                                productDb.insertUserPreset(productName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                                            } else {
                                                productDb.updatePreset(productName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                                            }
                                        } else {
                                            productDb.updatePreset(presetName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                                        }

                                        // The preset is flagged for the server only when a preset
                                        // field differs from the stored product: name, category,
                                        // location, unit, day count, best-before flag, color or
                                        // open-individually flag.
                                        boolean should_resync_preset = false;
                                        boolean should_resync_product = false;
                                        // Check if preset must be 'flag as updated' on server
                                        if (productName.equals(product.getName())
                                                && categoryId == product.getCategoryId()
                                                && locationId == product.getLocationId()
                                                && unitId == product.getUnitId()
                                                && expiryDays == product.getNbDaysBeforeExpiry()
                                                && noBestBefore == product.getNoBestBefore()
                                                && TextUtils.equals(iconColor, product.getIconColor())
                                                && openIndividually == product.getOpenIndividually()) {
                                            // If no need to resync, doesn't perform request
                                        } else {
                                            // Update preset flag to mark it as updated on server
                                            productDb.flagPresetUpdated(productName);
                                            should_resync_preset = true;
                                        }

                                        // The product is flagged when the preset was, or when qty
                                        // differs from the loaded quantity, or when the dates, the
                                        // price or the comment changed.
                                        if (should_resync_preset || qty != originalQty
                                                || !buyDate.equals(product.getDateBuy())
                                                || !expiryDate.equals(product.getDateExpiry())
                                                || price != product.getPrice()
                                                || !comment.equals(product.getComment())) {
                                            // Update product flag to mark it as updated on server
                                            productTable.markUpdated(productId);
                                            should_resync_product = true;
                                        }

                                        // syncData goes into the result only when something was
                                        // flagged.
                                        if (should_resync_preset || should_resync_product) {
                                            Intent intent = new Intent();
                                            intent.putExtra("syncData", true);

                                            setResult(RESULT_OK, intent);
                                        }

                                        // The four updateTab preferences are set to 1 before
                                        // finishing; every successful save path writes the same
                                        // four.
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                                        editor.putInt("updateTabOne", 1);
                                        editor.putInt("updateTabTwo", 1);
                                        editor.putInt("updateTabThree", 1);
                                        editor.putInt("updateTabFour", 1);
                                        editor.apply();
                                        // Finish the activity
                                        finish();
                                        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                                    }
                                });
                                // Cancel leaves the activity open with nothing written; Done can
                                // be pressed again, and historyAdded and openDateAdded keep the
                                // months from being raised twice.
                                builder.setNegativeButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                                builder.show();

                                productTable.commitTransaction();

                            } else {

                                // Without the dialog, a locked product goes through
                                // updateProductFields, which takes no quantities, and an unlocked
                                // one through updateProductById with qty and qtyStart.
                                if (qtyLocked) {
                                    productTable.updateProductFields(productId, productName, categoryId, locationId, unitId, buyDate,
                                            expiryDate, expiryDays, pictureName, price, openNotifyFlag, openNotifyDays, expiryNotifyFlag,
                                            expiryNotifyDays, noBestBefore, openIndividually, comment, iconColor);
                                } else {
                                    productTable.updateProductById(productId, productName, categoryId, locationId, qty, qtyStart, unitId, buyDate,
                                            expiryDate, expiryDays, pictureName, price, openNotifyFlag, openNotifyDays, expiryNotifyFlag,
                                            expiryNotifyDays, noBestBefore, openIndividually, comment, iconColor);
                                }

                                productDb = new PresetDao(appContext);
                                productDb.openWritableDatabase();
                                if (TextUtils.isEmpty(presetName)) {
                                    if (productDb.getPresetByName(productName).getIdPreset() == 0) {
                                        productDb.insertUserPreset(productName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                                    } else {
                                        productDb.updatePreset(productName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                                    }
                                } else {
                                    productDb.updatePreset(presetName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                                }

                                boolean should_resync_preset = false;
                                boolean should_resync_product = false;
                                if (productName.equals(product.getName())
                                        && categoryId == product.getCategoryId()
                                        && locationId == product.getLocationId()
                                        && unitId == product.getUnitId()
                                        && expiryDays == product.getNbDaysBeforeExpiry()
                                        && noBestBefore == product.getNoBestBefore()
                                        && TextUtils.equals(iconColor, product.getIconColor())
                                        && openIndividually == product.getOpenIndividually()) {
                                    // If no need to resync, doesn't perform request
                                } else {
                                    // Update preset flag to mark it as updated on server
                                    productDb.flagPresetUpdated(productName);
                                    should_resync_preset = true;
                                }

                                // Here qty is compared with the stored start quantity: for an
                                // unlocked product that equals the loaded qty, and for a locked
                                // one qty holds the new start value.
                                if (!should_resync_preset && qty == product.getQtyStart()
                                        && buyDate.equals(product.getDateBuy()) && expiryDate.equals(product.getDateExpiry())
                                        && price == product.getPrice() && comment.equals(product.getComment())) {
                                    // If no need to resync, doesn't perform request
                                } else {
                                    // Update product flag to mark it as updated on server
                                    productTable.markUpdated(productId);
                                    should_resync_product = true;
                                }

                                if (should_resync_preset || should_resync_product) {
                                    Intent intent = new Intent();
                                    intent.putExtra("syncData", true);

                                    setResult(RESULT_OK, intent);
                                }

                                // Committed before the preferences are written and the activity
                                // finishes.
                                productTable.commitTransaction();

                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                                editor.putInt("updateTabOne", 1);
                                editor.putInt("updateTabTwo", 1);
                                editor.putInt("updateTabThree", 1);
                                editor.putInt("updateTabFour", 1);
                                editor.apply();
                                // Finish the activity
                                finish();
                                overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                            }

                        } else {

                            // Add mode formats the buying date from buyDay, buyMonth and buyYear,
                            // raising buyMonth to one-based in place, and adds the current time of
                            // day.
                            String day = Integer.toString(buyDay);
                            buyMonth = buyMonth + 1;
                            String month = Integer.toString(buyMonth);
                            if (buyDay < 10) {
                                day = "0" + buyDay;
                            }

                            if (buyMonth < 10) {
                                month = "0" + buyMonth;
                            }

                            Calendar cal = Calendar.getInstance();
                            String hours = (cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + cal.get(Calendar.HOUR_OF_DAY);
                            String minutes = (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE);
                            String seconds = (cal.get(Calendar.SECOND) < 10 ? "0" : "") + cal.get(Calendar.SECOND);
                            buyDate = buyYear + "-" + month + "-" + day + " " + hours + ":" + minutes + ":" + seconds;

                            // The expiry is formatted the same way from expiryDay, expiryMonth and
                            // expiryYear unless there is no best-before date.
                            if (noBestBefore != 1) {
                                String day2 = Integer.toString(expiryDay);
                                expiryMonth = expiryMonth + 1;
                                String month2 = Integer.toString(expiryMonth);

                                if (expiryDay < 10) {
                                    day2 = "0" + expiryDay;
                                }

                                if (expiryMonth < 10) {
                                    month2 = "0" + expiryMonth;
                                }
                                expiryDate = expiryYear + "-" + month2 + "-" + day2;
                            } else {
                                expiryDate = "2300-01-01";
                            }

                            // If iconColor is empty, a random color is picked from the first 19
                            // entries, as in onCreate.
                            if (TextUtils.isEmpty(iconColor)) {
                                Random rand2 = new Random();
                                String[] icon_colors = getResources().getStringArray(R.array.color_icon_product);
                                iconColor = icon_colors[rand2.nextInt(19)];
                                if (iconColor == null) {
                                    iconColor = "48159A";
                                }
                            }

                            // The current user's server id is stored with the new row, and the new
                            // row's id comes back for the opened-date step.
                            UserDao userTable = new UserDao(appContext);
                            userTable.useWritableDatabase();
                            long userId = userTable.getCurrentUser().getUserServerId();
                            long id_product = productTable.insertProductWithDetails(productName,
                                    categoryId, locationId, qty, qtyStart, unitId, buyDate, expiryDate,
                                    expiryDays, pictureName, price, openNotifyFlag, openNotifyDays,
                                    expiryNotifyFlag, expiryNotifyDays, noBestBefore,
                                    openIndividually, comment, iconColor, userId);

                            // An already-opened product gets its opening date, formatted
                            // yyyy-MM-dd with a one-based month. When it is not opened
                            // individually, markOpened receives the remaining qty and that date;
                            // otherwise only updateQuantity runs, without the date.
                            if (alreadyOpenedCheck.isChecked()) {
                                String day2 = Integer.toString(openedDay);
                                openedMonth = openedMonth + 1;
                                String month2 = Integer.toString(openedMonth);

                                if (openedDay < 10) {
                                    day2 = "0" + openedDay;
                                }

                                if (openedMonth < 10) {
                                    month2 = "0" + openedMonth;
                                }

                                String alreadyOpenedDate = openedYear + "-" + month2 + "-" + day2;

                                if (openIndividually == 0) {
                                    productTable.markOpened(id_product, qty, alreadyOpenedDate);
                                } else {
                                    productTable.updateQuantity(id_product, qty);
                                }
                            }

                            // Same preset upsert as in edit mode.
                            productDb = new PresetDao(appContext);
                            productDb.openWritableDatabase();

                            if (TextUtils.isEmpty(presetName)) {
                                if (productDb.getPresetByName(productName).getIdPreset() == 0) {
                                    productDb.insertUserPreset(productName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                                } else {
                                    productDb.updatePreset(productName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                                }
                            } else {
                                productDb.updatePreset(presetName, pictureName, categoryId, locationId, unitId, expiryDays, noBestBefore, openIndividually, iconColor);
                            }

                            // Should resync server so set flag in result
                            Intent intent = new Intent();
                            // An insert always sets syncData, with no comparison.
                            intent.putExtra("syncData", true);

                            setResult(RESULT_OK, intent);

                            productTable.commitTransaction();

                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                            editor.putInt("updateTabOne", 1);
                            editor.putInt("updateTabTwo", 1);
                            editor.putInt("updateTabThree", 1);
                            editor.putInt("updateTabFour", 1);
                            editor.apply();
                            // Finish the activity
                            finish();
                            overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                        }
                    } catch (Exception e) {
                    } finally {
                        // The transaction is ended on every path, including when an exception was
                        // swallowed above; without commitTransaction it rolls back.
                        productTable.endTransaction();
                    }
                }
            }
        });

        // Cancel deletes the cropped file, ignoring any error such as there being none, and leaves
        // with the reverse animation; nothing is saved.
        View cancel = v.findViewById(R.id.actionbar_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fileHelper.deleteFile(croppedUri);
                } catch (Exception ex) {
                }
                finish();
                overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
            }
        });
        ActionBar actionBar = getSupportActionBar();
        // The action bar shows only the custom view, with home and title hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // A long press asks before deleting the picture file at picturePath. In edit mode the
        // stored picture_name is cleared at once through the DAO's db, so the removal stays even
        // if the form is later cancelled.
        productPicture.setLongClickable(true);
        productPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(AddProductActivity.this);

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(appContext.getString(R.string.delete_picture));
                stringBuilder.append(" ?");

                builder1.setMessage(stringBuilder.toString());

                builder1.setPositiveButton(appContext.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!TextUtils.isEmpty(picturePath)) {
                            File fdelete = new File(picturePath);
                            if (fdelete.exists()) {
                                try {
                                    fdelete.delete();
                                } catch (Exception e) {
                                }
                            }
                        }
                        productPicture.setImageResource(R.drawable.no_picture);
                        picturePath = "";
                        croppedUri = Uri.parse("");
                        dialog.dismiss();
                        productPicture.setVisibility(View.GONE);
                        letterIcon.setVisibility(View.VISIBLE);

                        if (editMode.equals("yes")) {
                            productTable = new ProductDao(appContext);
                            productTable.openWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("picture_name", "");
                            productTable.db.update("product", values, "_id=?", new String[]{String.valueOf(productId)});
                        }

                        // The letter icon returns with up to three letters of the typed name and a
                        // letter color chosen by luminance.
                        letterIcon.setLettersNumber(3);
                        letterIcon.setLetter(productNameInput.getText().toString());
                        int color = Color.parseColor("#" + iconColor);
                        letterIcon.setLetterColor(computeLuminance(color) > 149.0 ? Color.BLACK : Color.WHITE);
                    }
                });

                builder1.setNegativeButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                removePictureDialog = builder1.create();
                removePictureDialog.show();
                return true;
            }
        });

        // A tap shows the picture large in a dialog, titled with the stored product's name when
        // there is one, or new_product when there is no picture. Its remove button calls
        // resetPicture, which clears the form's picture and deletes cameraFile, not the file at
        // picturePath.
        productPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View mView = getLayoutInflater().inflate(R.layout.dialog_big_picture, null);
                ImageView bigPicture = (ImageView) mView.findViewById(R.id.img_big);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(AddProductActivity.this);

                if (!TextUtils.isEmpty(picturePath)) {
                    File file = new File(picturePath);
                    if (file.exists()) {
                        GlideApp.with(appContext).load(file.getAbsolutePath()).centerCrop().apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(bigPicture);
                    } else {
                        bigPicture.setImageResource(R.drawable.no_picture);
                    }
                    if (product != null) {
                        builder1.setTitle(product.getName());
                    }
                } else {
                    // Display no picture
                    bigPicture.setImageResource(R.drawable.no_picture);
                    builder1.setTitle(getString(R.string.new_product));
                }
                builder1.setView(mView);
                builder1.setCancelable(true);

                // Dismiss once done
                builder1.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        bigPictureDialog.dismiss();
                    }
                });

                builder1.setNegativeButton(getString(R.string.remove_picture), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        bigPictureDialog.dismiss();
                        resetPicture(AddProductActivity.this);

                        letterIcon.setLettersNumber(3);
                        letterIcon.setLetter(productNameInput.getText().toString());
                        int color = Color.parseColor("#" + iconColor);
                        letterIcon.setLetterColor(computeLuminance(color) > 149.0 ? Color.BLACK : Color.WHITE);
                    }
                });

                bigPictureDialog = builder1.create();
                bigPictureDialog.show();
            }
        });

        // AUTOCOMPLETE
        // Add presets with pictures from db
        productDb = new PresetDao(appContext);
        // Open DB connection
        productDb.openWritableDatabase();

        // The autocomplete lists every preset from PresetDao and starts suggesting after one typed
        // character; picking a suggestion calls applyPreset.
        ArrayList<PresetListShopping> presetList = new ArrayList<>(productDb.getPresets());
        final PresetAutoCompleteAdapter<PresetListShopping> adapter = new PresetAutoCompleteAdapter<>(this,
                R.layout.item_autocomplete_dropdown, presetList);
        productNameInput.setThreshold(1);
        productNameInput.setAdapter(adapter);
        productNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg, int position, long id) {
                // adapter.items is indexed by position, so it must hold the filtered list being
                // shown, not the full preset list.
                applyPreset(adapter.items.get(position));
            }
        });

        // Done on the name field looks up a preset. With no matched preset name it searches by the
        // typed text and applies the preset only if found; with a matched name it searches by that
        // name, then by the typed text if that fails, and applies the result either way. It then
        // closes the dropdown and moves focus to the quantity.
        productNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent textKeyEvent) {
                productDb = new PresetDao(appContext);
                // Open DB connection
                productDb.openWritableDatabase();

                String presetName = fileHelper.findPresetName(productNameInput.getText().toString());

                PresetListShopping preset;
                if (TextUtils.isEmpty(presetName)) {
                    preset = productDb.getPresetByName(productNameInput.getText().toString());

                    if (preset.getIdPreset() != 0) {
                        applyPreset(preset);
                    }
                } else {
                    preset = productDb.getPresetByName(presetName);
                    if (preset.getIdPreset() == 0) {
                        preset = productDb.getPresetByName(productNameInput.getText().toString());
                    }
                    applyPreset(preset);
                }
                productNameInput.dismissDropDown();
                qtyInput.requestFocus();
                return true;
            }
        });
    }

    /**
     * Continues the action stored in pendingPermissionAction. A storage grant for the camera still
     * needs the camera permission, so that is requested and the action stays pending; a storage
     * grant for the gallery opens it. A camera grant opens whichever action is pending. A denial
     * shows an explanation dialog only when the system says one should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingPermissionAction == ACTION_CAMERA) {
                        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, cameraPermissions, PERMCAM);
                            pendingPermissionAction = ACTION_CAMERA;
                        } else {
                            openCamera();
                            pendingPermissionAction = 0;
                        }
                    } else if (pendingPermissionAction == ACTION_GALLERY) {
                        openGallery();
                        pendingPermissionAction = 0;
                    }
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE") || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        AlertDialog.Builder permission = new AlertDialog.Builder(this);
                        permission.setTitle(appContext.getString(R.string.permission_title_storage));
                        permission.setMessage(appContext.getString(R.string.permission_desc_storage));
                        permission.show();
                    }
                }
                break;
            }
            case PERMCAM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingPermissionAction == ACTION_CAMERA) {
                        openCamera();
                    } else if (pendingPermissionAction == ACTION_GALLERY) {
                        openGallery();
                    }
                    pendingPermissionAction = 0;
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                        AlertDialog.Builder permission = new AlertDialog.Builder(this);
                        permission.setTitle(appContext.getString(R.string.permission_title_camera));
                        permission.setMessage(appContext.getString(R.string.permission_desc_camera));
                        permission.show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Launches the camera only when the device has one and some app handles ACTION_IMAGE_CAPTURE.
     * The photo goes to fileUri through EXTRA_OUTPUT, a content Uri from DataHelper above API 19
     * or a file Uri otherwise, and the result comes back to onActivityResult under
     * REQUEST_IMAGE_CAPTURE.
     */
    public void openCamera() {
        if (appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (capture.resolveActivity(getPackageManager()) != null) {
                // Create the file where the photo should go
                if (Build.VERSION.SDK_INT > 19) {
                    fileUri = fileHelper.getImageUri(appContext, 1);
                } else {
                    fileUri = Uri.fromFile(fileHelper.createImageFile(1));
                }
                // Without a pictures folder there is no file for the photo.
                if (fileUri == null) return;
                capture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(capture, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_camera), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Nothing happens when the color dialog closes without a choice; iconColor keeps its value.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports every menu item as handled without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Restores the capture and crop Uris stored by onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = (Uri) savedInstanceState.getParcelable(FILE_URI);
        croppedUri = (Uri) savedInstanceState.getParcelable(FILE_URI_CROPPED);
    }

    /**
     * Runs on every resume, including the return from the camera, gallery and crop screens. It
     * sets the picture buttons and the best-before box, makes today the add-mode buying date,
     * computes the expiry preview from expiryDays, sets the date listeners and adds the two text
     * watchers.
     */
    @Override
    public void onResume() {
        super.onResume();

        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open gallery pick dialog
                pendingPermissionAction = ACTION_GALLERY;
                // The gallery needs both storage permissions; otherwise they are requested and the
                // pick continues in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(AddProductActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(AddProductActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    ActivityCompat.requestPermissions(AddProductActivity.this, storagePermissions, PERMISSST);
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open camera
                pendingPermissionAction = ACTION_CAMERA;
                // The camera needs both storage permissions and then the camera permission, each
                // requested in turn.
                if (ContextCompat.checkSelfPermission(AddProductActivity.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(AddProductActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(AddProductActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AddProductActivity.this, cameraPermissions, PERMCAM);
                    } else {
                        openCamera();
                    }
                } else {
                    ActivityCompat.requestPermissions(AddProductActivity.this, storagePermissions, PERMISSST);
                }
            }
        });

        bestBeforeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking strikes the expiry date through. Unticking recomputes it as the buying
                // date plus the day count, using the FromDb buying date in edit mode, where the
                // result also goes into the FromDb expiry fields.
                if (((CheckBox) v).isChecked()) {
                    bestBeforeView.setPaintFlags(bestBeforeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    bestBeforeView.setPaintFlags(bestBeforeView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    Calendar cal = Calendar.getInstance();
                    if (editMode.equals("yes")) {
                        cal.set(Calendar.YEAR, buyYearFromDb);
                        cal.set(Calendar.MONTH, buyMonthFromDb);
                        cal.set(Calendar.DAY_OF_MONTH, buyDayFromDb);
                    } else {
                        cal.set(Calendar.YEAR, buyYear);
                        cal.set(Calendar.MONTH, buyMonth);
                        cal.set(Calendar.DAY_OF_MONTH, buyDay);
                    }
                    try {
                        // An unreadable day count keeps the previous expiryDays.
                        expiryDays = Integer.valueOf(daysBeforeExpiryInput.getText().toString());
                    } catch (NumberFormatException ex) {
                    }
                    cal.add(Calendar.DATE, expiryDays);

                    expiryDay = cal.get(Calendar.DAY_OF_MONTH);
                    expiryMonth = cal.get(Calendar.MONTH);
                    expiryYear = cal.get(Calendar.YEAR);

                    if (editMode.equals("yes")) {
                        expiryDayFromDb = cal.get(Calendar.DAY_OF_MONTH);
                        expiryMonthFromDb = cal.get(Calendar.MONTH);
                        expiryYearFromDb = cal.get(Calendar.YEAR);
                    }
                }
            }
        });

        // Get today's date information
        Calendar cal = Calendar.getInstance();
        // Today, with a zero-based month, becomes the add-mode buying date.
        buyDay = cal.get(Calendar.DAY_OF_MONTH);
        buyMonth = cal.get(Calendar.MONTH);
        buyYear = cal.get(Calendar.YEAR);

        buyingDateView = (TextView) findViewById(R.id.buying_date_value);
        formattedDate = dateFormat.format(cal.getTime());
        buyingDateView.setText(formattedDate);

        // Setup date picker listeners
        BuyingDateListener buyingDateListener = new BuyingDateListener();
        buyingDateView.setOnClickListener(buyingDateListener);
        ImageView calendarImageView = (ImageView) findViewById(R.id.img_calendar);
        calendarImageView.setOnClickListener(buyingDateListener);

        // When the expiry_date_enable preference is off, the best-before box starts ticked.
        boolean notify_bbefore = prefs.getBoolean("expiry_date_enable", true);
        if (!notify_bbefore) {
            bestBeforeCheck.setChecked(true);
            bestBeforeView.setPaintFlags(bestBeforeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Preference default day count when none came from the product. Example: with 30, the
        // preview below shows the date 30 days after today.
        if (expiryDays == 0) {
            expiryDays = Integer.parseInt(prefs.getString("expiry_nb_days", "30"));
        }
        daysBeforeExpiryInput.setText(String.valueOf(expiryDays));

        // Update preview expiry date based on current date and days before expiry
        cal.add(Calendar.DATE, expiryDays);
        String strDateExpiry = dateFormat.format(cal.getTime());

        expiryDay = cal.get(Calendar.DAY_OF_MONTH);
        expiryMonth = cal.get(Calendar.MONTH);
        expiryYear = cal.get(Calendar.YEAR);

        // User can click on expiry date field or on calendar to show date picker
        BestBeforeDateListener bestBeforeListener = new BestBeforeDateListener();
        bestBeforeView.setText(strDateExpiry);
        bestBeforeView.setOnClickListener(bestBeforeListener);
        ImageView calendarImage = (ImageView) findViewById(R.id.img_calendar_best);
        calendarImage.setOnClickListener(bestBeforeListener);

        // Edit mode shows the stored buying date and, for a product with a best-before date, the
        // stored expiry; a product without one shows the buying date plus the day count instead.
        if (editMode.equals("yes")) {
            cal.set(Calendar.YEAR, buyYearFromDb);
            cal.set(Calendar.MONTH, buyMonthFromDb);
            cal.set(Calendar.DAY_OF_MONTH, buyDayFromDb);

            buyingDateView.setText(dateFormat.format(cal.getTime()));

            if (product.getNoBestBefore() == 1) {
                cal.add(Calendar.DATE, expiryDays);
            } else {
                cal.set(Calendar.YEAR, expiryYearFromDb);
                cal.set(Calendar.MONTH, expiryMonthFromDb);
                cal.set(Calendar.DAY_OF_MONTH, expiryDayFromDb);
            }

            String strDateEdit = dateFormat.format(cal.getTime());

            bestBeforeView.setText(strDateEdit);
        }

        // Update preview if expiry value is changed
        daysBeforeExpiryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit of the day count recomputes the expiry preview from the current buying
                // date. An empty or non-numeric value throws inside and is ignored, leaving the
                // preview and the expiry fields as they were.
                try {
                    Calendar cal = Calendar.getInstance();
                    if (editMode.equals("yes")) {
                        cal.set(Calendar.YEAR, buyYearFromDb);
                        cal.set(Calendar.MONTH, buyMonthFromDb);
                        cal.set(Calendar.DAY_OF_MONTH, buyDayFromDb);
                    } else {
                        cal.set(Calendar.YEAR, buyYear);
                        cal.set(Calendar.MONTH, buyMonth);
                        cal.set(Calendar.DAY_OF_MONTH, buyDay);
                    }
                    expiryDays = Integer.valueOf(daysBeforeExpiryInput.getText().toString());
                    cal.add(Calendar.DATE, expiryDays);
                    String strDateExpiry = dateFormat.format(cal.getTime());
                    bestBeforeView.setText(strDateExpiry);
                    expiryDay = cal.get(Calendar.DAY_OF_MONTH);
                    expiryMonth = cal.get(Calendar.MONTH);
                    expiryYear = cal.get(Calendar.YEAR);
                    if (editMode.equals("yes")) {
                        expiryDayFromDb = cal.get(Calendar.DAY_OF_MONTH);
                        expiryMonthFromDb = cal.get(Calendar.MONTH);
                        expiryYearFromDb = cal.get(Calendar.YEAR);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Update letter icon with the product name
        productNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The letters follow the typed name. With an empty name the letter color is set to
                // the fill color, so nothing shows on the icon.
                if (!TextUtils.isEmpty(productNameInput.getText().toString())) {
                    letterIcon.setLettersNumber(3);
                    letterIcon.setLetter(productNameInput.getText().toString());
                    int color = Color.parseColor("#" + iconColor);
                    letterIcon.setLetterColor(computeLuminance(color) > 149.0 ? Color.BLACK : Color.WHITE);
                } else {
                    letterIcon.setLetterColor(Color.parseColor("#" + iconColor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored so a photo taken while the activity was destroyed can still be found when it
        // returns.
        savedInstanceState.putParcelable(FILE_URI, fileUri);
        savedInstanceState.putParcelable(FILE_URI_CROPPED, croppedUri);
    }

    // On color selected callback
    @Override
    public void onColorSelected(int dialogId, int color) {
        // Example: an opaque color 0xFF112233 gives "ff112233", and dropping the first two
        // characters, the alpha, leaves "112233". The dialog has no alpha slider.
        iconColor = Integer.toHexString(color);
        iconColor = iconColor.substring(2);
        letterIcon.setShapeColor(color);
        selectedIconColor = iconColor;
        letterIcon.setLetterColor(computeLuminance(color) > 149.0 ? Color.BLACK : Color.WHITE);
    }

    /**
     * Weighted brightness 0.299 R + 0.587 G + 0.114 B, from 0 to 255; callers choose black letters
     * above 149. Example: white gives 255 and black letters, while pure blue gives about 29 and
     * white letters.
     */
    public final double computeLuminance(int color) {
        double red = Color.red(color);
        double green = Color.green(color);
        double blue = Color.blue(color);
        return blue * 0.114 + green * 0.587 + red * 0.299;
    }

    /**
     * Fills the form from a preset: day count and expiry, open-individually and best-before boxes,
     * color, picture and the three spinners. A non-zero preset day count is counted from today,
     * not from the buying date. Missing category, location or unit ids in the preset are replaced
     * with the default ids and written back to the preset.
     */
    public void applyPreset(PresetListShopping preset) {
        // Set default expiration values if set by preset
        if (preset.getNbDaysBeforeExpiry() != 0) {
            expiryDays = preset.getNbDaysBeforeExpiry();

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, expiryDays);
            String strDateExpiry = dateFormat.format(cal.getTime());
            expiryDay = cal.get(Calendar.DAY_OF_MONTH);
            expiryMonth = cal.get(Calendar.MONTH);
            expiryYear = cal.get(Calendar.YEAR);
            bestBeforeView.setText(strDateExpiry);
            daysBeforeExpiryInput.setText(String.valueOf(expiryDays));
        }

        if (preset.getOpenIndividually() == 1) {
            openIndividuallyCheck.setChecked(true);
        } else {
            openIndividuallyCheck.setChecked(false);
        }

        if (preset.getNoBestBefore() == 1) {
            bestBeforeCheck.setChecked(true);
            bestBeforeView.setPaintFlags(bestBeforeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            bestBeforeCheck.setChecked(false);
            bestBeforeView.setPaintFlags(bestBeforeView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // An empty preset color keeps the current iconColor.
        if (!TextUtils.isEmpty(preset.getIconColor())) {
            this.iconColor = preset.getIconColor();
        }

        int color = Color.parseColor("#" + this.iconColor);
        letterIcon.setShapeColor(color);
        this.selectedIconColor = this.iconColor;
        letterIcon.setLetterColor(computeLuminance(color) > 149.0 ? Color.BLACK : Color.WHITE);

        // Check if recent user picture is set
        String tag = "";
        try {
            tag = (String) productPicture.getTag(R.id.product_picture);
        } catch (Exception e) {}
        // A stored picture, tagged FromDB, is left alone. Otherwise the preset's picture, or the
        // last preset picture when this one has none, is shown if its file exists, and the tag
        // becomes FromPreset so Done saves it.
        if (tag != null && (tag.equals("byDefault") || tag.equals("FromPreset"))) {
            String picture = preset.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                presetPicturePath = picture;
            }
            if (!TextUtils.isEmpty(presetPicturePath)) {
                File file = new File(presetPicturePath);
                if (file.exists()) {
                    letterIcon.setVisibility(View.GONE);
                    productPicture.setVisibility(View.VISIBLE);
                    GlideApp.with(appContext).load(file.getAbsolutePath()).centerCrop().apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(productPicture);
                    productPicture.setTag(R.id.product_picture, "FromPreset");
                }
            }
        }

        // Select product category
        int categoryIndex = 0;
        // Spinner position from the preset's category id, 0 when not found. A preset with no
        // category gets the default id written to it through setPresetCategory, while the spinner
        // goes to position 0. Location and unit follow the same rule.
        if (preset.getCategoryId() != 0) {
            for (int i = 0, count = categories.size(); i < count; i++) {
                if (categories.get(i).getIdCategory() == preset.getCategoryId()) {
                    categoryIndex = i;
                    break;
                }
            }
        } else {
            CategoryDao categoryTable = new CategoryDao(appContext);
            categoryTable.open();
            categoryId = categoryTable.getDefaultId();
            productDb = new PresetDao(appContext);
            productDb.openWritableDatabase();
            // Update category in DB
            productDb.setPresetCategory(categoryId, preset.getIdPreset());
        }
        categorySpinner.setSelection(categoryIndex);

        // Select product location
        int locationIndex = 0;
        if (preset.getLocationId() != 0) {
            for (int i = 0, count = locations.size(); i < count; i++) {
                if (locations.get(i).getIdLocation() == preset.getLocationId()) {
                    locationIndex = i;
                    break;
                }
            }
        } else {
            LocationDao locationTable = new LocationDao(appContext);
            locationTable.openWritable();
            locationId = locationTable.getDefaultId();
            productDb = new PresetDao(appContext);
            productDb.openWritableDatabase();
            // Update location in DB
            productDb.setPresetLocation(locationId, preset.getIdPreset());
        }
        locationSpinner.setSelection(locationIndex);

        // Select product unit
        int unitIndex = 0;
        if (preset.getUnitId() != 0) {
            for (int i = 0, count = units.size(); i < count; i++) {
                if (units.get(i).getIdUnit() == preset.getUnitId()) {
                    unitIndex = i;
                    break;
                }
            }
        } else {
            UnitDao unitTable = new UnitDao(appContext);
            unitTable.open();
            unitId = unitTable.getDefaultUnitId();
            productDb = new PresetDao(appContext);
            productDb.openWritableDatabase();
            // Update unit in DB
            productDb.setPresetUnit(unitId, preset.getIdPreset());
        }
        unitSpinner.setSelection(unitIndex);
    }

    /**
     * Asks any app that returns an image through ACTION_GET_CONTENT, via a chooser; nothing
     * happens when no app can handle it. The pick returns under REQUEST_PICTURE.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Select picture"), REQUEST_PICTURE);
        }
    }

    // Receives the barcode detection result of the cropped picture
    public static class BarcodeSuccessListener implements OnSuccessListener {
        public final AddProductActivity activity;

        public BarcodeSuccessListener(AddProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object result) {
        }
    }

    /**
     * Receives the barcodes found in the cropped picture. The loop leaves the last barcode's raw
     * value in barcodeValue. With a non-empty value it queues a lookup request for the product
     * name and small front image; with no barcode it shows a snackbar whose delete action
     * AddProductClickListener handles.
     */
    public static class BarcodeResultCallback implements OnSuccessListener<List<FirebaseVisionBarcode>> {

        public final AddProductActivity activity;

        public BarcodeResultCallback(AddProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(List<FirebaseVisionBarcode> barcodes) {

            if (barcodes.size() > 0) {
                for (FirebaseVisionBarcode barcode: barcodes) {
                    activity.barcodeValue = barcode.getRawValue();
                }
                // Search API for product data
                if (!TextUtils.isEmpty(activity.barcodeValue)) {
                    // Request queue from DataHelper; the response and error listeners receive this
                    // callback, whose activity field is public.
                    RequestQueue productLookupQueue = DataHelper.getRequestQueue(activity);
                    // Asks the product lookup (R.string.product_lookup_url) only for the product
                    // name and the small front image URL. The scanned value is encoded before it
                    // goes into the path.
                    String barcodeLookupUrl = activity.getString(R.string.product_lookup_url) + Uri.encode(activity.barcodeValue) + ".json?fields=product_name,image_front_small_url";
                    UserAgentRequest productLookupRequest = new UserAgentRequest(
                            this,
                            1,
                            barcodeLookupUrl,
                            new ProductLookupResponseListener(this),
                            new DeleteActionErrorListener(this)
                    );
                    // Queued; the answer reaches the listeners asynchronously.
                    productLookupQueue.add(productLookupRequest);
                }
            } else {
                final Snackbar deleteSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.barcode_not_picture), Snackbar.LENGTH_SHORT);
                deleteSnackbar.setAction(activity.getString(R.string.delete), new AddProductClickListener(this));
                deleteSnackbar.show();
            }
        }
    }

    // Opening section behavior listener
    public class SectionToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Animation slideDown;
            Animation rotateDown;
            Animation slideUp;
            Animation rotateUp;
            // Toggles the clicked section: reads its stored state with the same defaults as
            // onCreate, animates the arrow and the content, flips the visibility and stores the
            // new state. A click from any other view returns before the editor is applied.
            SharedPreferences.Editor editor = prefs.edit();

            switch (v.getId()) {
                case R.id.header_classification:
                    if (!prefs.getBoolean("displayContentClassification", true)) {
                        slideDown = AnimationUtils.loadAnimation(appContext, R.anim.slide_down);
                        rotateDown = AnimationUtils.loadAnimation(appContext, R.anim.rotate_down);

                        classificationArrow.startAnimation(rotateDown);
                        classificationArrow.setImageResource(R.drawable.ic_expand_less_black);

                        classificationContent.startAnimation(slideDown);
                        classificationContent.setVisibility(View.VISIBLE);
                        editor.putBoolean("displayContentClassification", true);
                    } else {
                        slideUp = AnimationUtils.loadAnimation(appContext, R.anim.slide_up);
                        rotateUp = AnimationUtils.loadAnimation(appContext, R.anim.rotate_up);

                        classificationArrow.startAnimation(rotateUp);
                        classificationArrow.setImageResource(R.drawable.ic_expand_more_black);

                        classificationContent.startAnimation(slideUp);
                        classificationContent.setVisibility(View.GONE);
                        editor.putBoolean("displayContentClassification", false);
                    }
                    break;
                case R.id.header_date:
                    if (!prefs.getBoolean("displayContentDate", true)) {
                        slideDown = AnimationUtils.loadAnimation(appContext, R.anim.slide_down);
                        rotateDown = AnimationUtils.loadAnimation(appContext, R.anim.rotate_down);

                        dateArrow.startAnimation(rotateDown);
                        dateArrow.setImageResource(R.drawable.ic_expand_less_black);

                        dateContent.startAnimation(slideDown);
                        dateContent.setVisibility(View.VISIBLE);
                        editor.putBoolean("displayContentDate", true);
                    } else {
                        slideUp = AnimationUtils.loadAnimation(appContext, R.anim.slide_up);
                        rotateUp = AnimationUtils.loadAnimation(appContext, R.anim.rotate_up);

                        dateArrow.startAnimation(rotateUp);
                        dateArrow.setImageResource(R.drawable.ic_expand_more_black);

                        dateContent.startAnimation(slideUp);
                        dateContent.setVisibility(View.GONE);
                        editor.putBoolean("displayContentDate", false);
                    }
                    break;
                case R.id.header_misc:
                    if (!prefs.getBoolean("displayContentMisc", false)) {
                        slideDown = AnimationUtils.loadAnimation(appContext, R.anim.slide_down);
                        rotateDown = AnimationUtils.loadAnimation(appContext, R.anim.rotate_down);

                        miscArrow.startAnimation(rotateDown);
                        miscArrow.setImageResource(R.drawable.ic_expand_less_black);

                        miscContent.startAnimation(slideDown);
                        miscContent.setVisibility(View.VISIBLE);
                        editor.putBoolean("displayContentMisc", true);
                    } else {
                        slideUp = AnimationUtils.loadAnimation(appContext, R.anim.slide_up);
                        rotateUp = AnimationUtils.loadAnimation(appContext, R.anim.rotate_up);

                        miscArrow.startAnimation(rotateUp);
                        miscArrow.setImageResource(R.drawable.ic_expand_more_black);

                        miscContent.startAnimation(slideUp);
                        miscContent.setVisibility(View.GONE);
                        editor.putBoolean("displayContentMisc", false);
                    }
                    break;
                case R.id.header_notification:
                    if (!prefs.getBoolean("displayContentNotification", false)) {
                        slideDown = AnimationUtils.loadAnimation(appContext, R.anim.slide_down);
                        rotateDown = AnimationUtils.loadAnimation(appContext, R.anim.rotate_down);

                        notificationArrow.startAnimation(rotateDown);
                        notificationArrow.setImageResource(R.drawable.ic_expand_less_black);

                        notificationContent.startAnimation(slideDown);
                        notificationContent.setVisibility(View.VISIBLE);
                        editor.putBoolean("displayContentNotification", true);
                    } else {
                        slideUp = AnimationUtils.loadAnimation(appContext, R.anim.slide_up);
                        rotateUp = AnimationUtils.loadAnimation(appContext, R.anim.rotate_up);

                        notificationArrow.startAnimation(rotateUp);
                        notificationArrow.setImageResource(R.drawable.ic_expand_more_black);

                        notificationContent.startAnimation(slideUp);
                        notificationContent.setVisibility(View.GONE);
                        editor.putBoolean("displayContentNotification", false);
                    }
                    break;
                default:
                    return;
            }

            // apply writes the new state asynchronously.
            editor.apply();
        }
    }

    /**
     * Date picker for the already-opened date, opening on the current opened date.
     */
    public class AlreadyOpenedDateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int year = openedYear;
            int month = openedMonth;
            int day = openedDay;

            DatePickerDialog datePickerDialog = new DatePickerDialog(AddProductActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    // A date before the buying date is replaced by the buying date and an error is
                    // shown. Example with buying month index 2, day 10 of the same year: picking
                    // month index 2, day 9 gives back day 10.
                    openedDay = selectedDay;
                    openedMonth = selectedMonth;
                    openedYear = selectedYear;

                    // The opening date can't be before the buying date
                    if (selectedYear < buyYear || (selectedYear <= buyYear && selectedMonth < buyMonth)
                            || (selectedYear <= buyYear && selectedMonth <= buyMonth && selectedDay < buyDay)) {

                        openedDay = buyDay;
                        openedMonth = buyMonth;
                        openedYear = buyYear;

                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.already_opened_error), Snackbar.LENGTH_SHORT).show();
                    }

                    Calendar calendar = Calendar.getInstance();

                    calendar.set(Calendar.YEAR, openedYear);
                    calendar.set(Calendar.MONTH, openedMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, openedDay);

                    alreadyOpenedDateView.setText(dateFormat.format(calendar.getTime()));
                }
            }, year, month, day);

            Calendar minCal = Calendar.getInstance();
            int calendar_id = v.getId();

            switch (calendar_id) {
                case R.id.already_opened_date_value:
                case R.id.already_opened_img_calendar:
                    // Bounds run from six years before now up to now; the second add brings minCal
                    // back to the present for the maximum.
                    minCal.add(Calendar.YEAR, -6);
                    datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
                    minCal.add(Calendar.YEAR, 6);
                    datePickerDialog.getDatePicker().setMaxDate(minCal.getTimeInMillis());
                    datePickerDialog.show();
                    break;
            }
        }
    }

    /**
     * Date picker for the expiry date. In edit mode, for a product that had a best-before date, it
     * opens on the FromDb expiry; otherwise on the add-mode expiry.
     */
    public class BestBeforeDateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int year = expiryYear;
            int month = expiryMonth;
            int day = expiryDay;
            if (editMode.equals("yes") && product.getNoBestBefore() != 1) {
                year = expiryYearFromDb;
                month = expiryMonthFromDb;
                day = expiryDayFromDb;
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(AddProductActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, selectedYear);
                    calendar.set(Calendar.MONTH, selectedMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    formattedDate = dateFormat.format(calendar.getTime());
                    bestBeforeView.setText(formattedDate);
                    expiryDay = selectedDay;
                    expiryMonth = selectedMonth;
                    expiryYear = selectedYear;
                    // Both sets are written, so Done uses the picked date in either mode.
                    expiryDayFromDb = selectedDay;
                    expiryMonthFromDb = selectedMonth;
                    expiryYearFromDb = selectedYear;

                    // Update the number of days between buying and expiry dates
                    int days = 0;
                    // The day count becomes the number of days between the buying date and the
                    // picked expiry, from DataHelper.daysBetween. Writing it to the field fires
                    // the day-count watcher, which recomputes the expiry as the buying date plus
                    // that count.
                    if (editMode.equals("yes")) {
                        Calendar cal1 = Calendar.getInstance();
                        Calendar cal2 = Calendar.getInstance();
                        try {
                            cal1.set(expiryYearFromDb, expiryMonthFromDb, expiryDayFromDb);
                            cal2.set(buyYearFromDb, buyMonthFromDb, buyDayFromDb);
                            days = DataHelper.daysBetween(cal2.getTimeInMillis(), cal1.getTimeInMillis());
                        } catch (Exception e) {}
                    } else {
                        Calendar cal1 = Calendar.getInstance();
                        Calendar cal2 = Calendar.getInstance();
                        try {
                            cal1.set(expiryYear, expiryMonth, expiryDay);
                            cal2.set(buyYear, buyMonth, buyDay);
                            days = DataHelper.daysBetween(cal2.getTimeInMillis(), cal1.getTimeInMillis());
                        } catch (Exception e) {}
                    }
                    daysBeforeExpiryInput.setText(String.valueOf(days));
                }
            }, year, month, day);

            // Bounds around the buying date: from six years before it to 9999 days after it; the
            // +6 years returns minCal to the buying date first.
            Calendar minCal = Calendar.getInstance();
            if (editMode.equals("yes")) {
                minCal.set(buyYearFromDb, buyMonthFromDb, buyDayFromDb);
            } else {
                minCal.set(buyYear, buyMonth, buyDay);
            }
            int calendar_id = v.getId();

            switch (calendar_id) {
                case R.id.best_before_value:
                case R.id.img_calendar_best:
                    minCal.add(Calendar.YEAR, -6);
                    datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
                    minCal.add(Calendar.YEAR, 6);
                    minCal.add(Calendar.DATE, 9999);
                    datePickerDialog.getDatePicker().setMaxDate(minCal.getTimeInMillis());
                    datePickerDialog.show();
                    break;
            }
        }
    }

    /**
     * Date picker for the buying date, opening on the add-mode fields, or on the FromDb fields
     * when the intent's EDIT_MODE is "yes".
     */
    public class BuyingDateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Calendar calendar = Calendar.getInstance();
            int year = buyYear;
            int month = buyMonth;
            int day = buyDay;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                String mode = extras.getString("EDIT_MODE");

                // EDIT MODE
                if (!TextUtils.isEmpty(mode) && mode.equals("yes")) {
                    year = buyYearFromDb;
                    month = buyMonthFromDb;
                    day = buyDayFromDb;
                }
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(AddProductActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    calendar.set(Calendar.YEAR, selectedYear);
                    calendar.set(Calendar.MONTH, selectedMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    formattedDate = dateFormat.format(calendar.getTime());
                    buyingDateView.setText(formattedDate);
                    // Both sets are written, then the expiry moves to the picked date plus
                    // expiryDays, into the FromDb or the add-mode expiry fields by mode, and the
                    // preview is updated.
                    buyDay = selectedDay;
                    buyMonth = selectedMonth;
                    buyYear = selectedYear;

                    buyDayFromDb = selectedDay;
                    buyMonthFromDb = selectedMonth;
                    buyYearFromDb = selectedYear;

                    // Move the expiry date along with the buying date
                    calendar.add(Calendar.DATE, expiryDays);
                    if (editMode.equals("yes")) {
                        expiryDayFromDb = calendar.get(Calendar.DAY_OF_MONTH);
                        expiryMonthFromDb = calendar.get(Calendar.MONTH);
                        expiryYearFromDb = calendar.get(Calendar.YEAR);
                    } else {
                        expiryDay = calendar.get(Calendar.DAY_OF_MONTH);
                        expiryMonth = calendar.get(Calendar.MONTH);
                        expiryYear = calendar.get(Calendar.YEAR);
                    }
                    String strDateExpiry = dateFormat.format(calendar.getTime());
                    bestBeforeView.setText(strDateExpiry);
                }
            }, year, month, day);

            Calendar minCal = Calendar.getInstance();
            int calendar_id = v.getId();

            switch (calendar_id) {
                case R.id.buying_date_value:
                case R.id.img_calendar:
                    // Allowed from 20 years ago up to now; the maximum is set before minCal is
                    // moved back.
                    datePickerDialog.getDatePicker().setMaxDate(minCal.getTimeInMillis());
                    minCal.add(Calendar.YEAR, -20);
                    datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
                    datePickerDialog.show();
                    break;
            }
        }
    }

    /**
     * Date picker for the current* date fields, opening on them and showing the result in
     * currentDateView.
     */
    public class CurrentDateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Calendar calendar = Calendar.getInstance();
            int year = currentYear;
            int month = currentMonth;
            int day = currentDay;

            DatePickerDialog datePickerDialog = new DatePickerDialog(AddProductActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    calendar.set(Calendar.YEAR, selectedYear);
                    calendar.set(Calendar.MONTH, selectedMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    formattedDate = dateFormat.format(calendar.getTime());
                    currentDateView.setText(formattedDate);
                    currentDay = selectedDay;
                    currentMonth = selectedMonth;
                    currentYear = selectedYear;
                }
            }, year, month, day);

            Calendar minCal = Calendar.getInstance();
            int calendar_id = v.getId();

            switch (calendar_id) {
                case R.id.current_date:
                case R.id.img_calendar:
                    // The maximum is now; the minimum is the FromDb buying date at the current
                    // time of day less 10,000 ms, so when the buying date is today the minimum
                    // stays just under the maximum.
                    datePickerDialog.getDatePicker().setMaxDate(minCal.getTimeInMillis());
                    minCal.set(Calendar.YEAR, buyYearFromDb);
                    minCal.set(Calendar.MONTH, buyMonthFromDb);
                    minCal.set(Calendar.DAY_OF_MONTH, buyDayFromDb);
                    datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis() - 10000L);
                    datePickerDialog.show();
                    break;
            }
        }
    }
}
