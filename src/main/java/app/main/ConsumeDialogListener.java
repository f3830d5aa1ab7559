/*
 * Saves the edits made through the consumption dialog. All state sits on the activity reached
 * through owner, which this listener both reads and changes. It first collects the form fields
 * into that activity's fields, builds zero-padded buy and expiry date strings, and fills in
 * default category, location and unit ids. Then, between beginTransaction and commitTransaction on
 * the product DAO, it creates or updates the matching preset, rewrites the product row, marks the
 * product finished or opened, and inserts a historic row. Only after a commit does it show a
 * snackbar. The snackbar's callback decides what happens next: FinishActivityCallback when
 * quantity remains, otherwise ShoppingListCallback or ExitActivityCallback depending on the
 * add_to_list preference.
 */
package app.main;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.data.CategoryDao;
import app.data.HistoricDao;
import app.data.LocationDao;
import app.data.PresetDao;
import app.data.ProductDao;
import app.data.UnitDao;
import app.data.UserDao;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 Saves the product with its new quantity once the consumption dialog is confirmed, records the change in the historic table and reports the result in a snackbar.
 */
public class ConsumeDialogListener implements DialogInterface.OnClickListener {
    /**
     * Set by OpenProductClickListener, which passes itself here. Through it onClick reaches the
     * activity whose fields hold both the form inputs and the values written back.
     */
    public final OpenProductClickListener owner;
    /**
     * The remaining-quantity field of the dialog. Its text, not the consumed field, is what
     * becomes the product's new quantity.
     */
    public final TextInputEditText remainingQtyValue;
    /**
     * The qty_increase step handed over by OpenProductClickListener. onClick itself never reads
     * it; it stays available to the callbacks, which are given this listener.
     */
    public final double step;

    /**
     * Built once per dialog, so owner, field and step always belong to the dialog that is being
     * confirmed.
     */
    public ConsumeDialogListener(OpenProductClickListener owner, TextInputEditText remainingQtyValue, double step) {
        super();
        this.owner = owner;
        this.remainingQtyValue = remainingQtyValue;
        this.step = step;
    }

    /**
     * Runs when the positive button is pressed. Every value to be saved is computed before the
     * transaction opens. A parse failure for price leaves 0.0. A parse failure for opening days or
     * expiry days keeps the value the activity already held, not zero. A non-numeric remaining
     * quantity ends the method before anything is written.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is read from the activity's own form, not from the dialog, so renaming and
        // consuming are saved together.
        this.owner.activity.productName = this.owner.activity.productNameInput.getText().toString();
        // If user leaves the name empty while updating a product, reset its name
        if (this.owner.activity.productName.trim().length() == 0) {
            this.owner.activity.productName = this.owner.activity.product.getName();
        }
        // Checkbox states are turned into 1/0 ints because that is the form in which they are
        // passed to updatePreset and updateProductById below.
        if (this.owner.activity.openIndividuallyCheck.isChecked()) {
            this.owner.activity.openIndividually = 1;
        } else {
            this.owner.activity.openIndividually = 0;
        }

        String productDescription = this.owner.activity.commentInput.getText().toString();
        double price = 0.0d;

        // A comma decimal separator is accepted; other text that Double.parseDouble rejects, e.g. empty, leaves price at 0.0.
        try {
            price = Double.parseDouble(this.owner.activity.priceInput.getText().toString().replace(',', '.'));
        } catch (Exception e) {
        }
        // Check if an opening notification is in place
        if (this.owner.activity.openNotifyCheck.isChecked()) {
            this.owner.activity.openNotifyFlag = 1;
        } else {
            this.owner.activity.openNotifyFlag = 0;
        }

        // On a parse failure openNotifyDays is left as it was, so an emptied field keeps the
        // earlier day count instead of writing 0.
        try {
            this.owner.activity.openNotifyDays = Integer.parseInt(this.owner.activity.openingDaysValue.getText().toString());
        } catch (Exception e) {
            // nothing to do
        }

        if (this.owner.activity.expiryNotifyCheck.isChecked()) {
            this.owner.activity.expiryNotifyFlag = 1;
        } else {
            this.owner.activity.expiryNotifyFlag = 0;
        }

        try {
            // Same rule as the opening days: a failed parse keeps the earlier expiryNotifyDays.
            this.owner.activity.expiryNotifyDays = Integer.parseInt(this.owner.activity.expiryDaysValue.getText().toString());
        } catch (Exception e) {
            // nothing to do
        }
        // When checked, the product gets no real expiry date.
        int isBestBefore;
        if (this.owner.activity.bestBeforeCheck.isChecked()) {
            isBestBefore = 1;
        } else {
            isBestBefore = 0;
        }

        String currentDayString;
        String currentMonthString;

        // The historyAdded flag lets the +1 on the buy month happen once per activity, so
        // confirming again does not shift it twice.
        currentDayString = Integer.toString(this.owner.activity.buyDayFromDb);
        // Shift the month only once
        if (!this.owner.activity.historyAdded) {
            // The stored month is adjusted in place, so the +1 must not repeat. For example, a
            // buyMonthFromDb of 2 becomes 3 and is written as "03" in the date string.
            this.owner.activity.buyMonthFromDb = this.owner.activity.buyMonthFromDb + 1;
            this.owner.activity.historyAdded = true;
        }
        currentMonthString =  Integer.toString(this.owner.activity.buyMonthFromDb);
        // If the day/month is under 10, prepend it with 0
        if (this.owner.activity.buyDayFromDb < 10) {
            currentDayString = "0" + this.owner.activity.buyDayFromDb;
        }
        if (this.owner.activity.buyMonthFromDb < 10) {
            currentMonthString = "0" + this.owner.activity.buyMonthFromDb;
        }
        // Store the purchase date
        if (!TextUtils.isEmpty(this.owner.activity.buyTime)) {
            this.owner.activity.buyDate = this.owner.activity.buyYearFromDb + "-" + currentMonthString + "-" + currentDayString + " " + this.owner.activity.buyTime;
        } else {
            // Only the hour, minute and second of now are taken, each padded to two digits, so
            // 9:05:03 is written as "09:05:03".
            final Calendar calendar = Calendar.getInstance();
            String currentHourString;
            String currentMinuteString;
            String currentSecondString;

            currentHourString = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
            currentMinuteString = Integer.toString(calendar.get(Calendar.MINUTE));
            currentSecondString = Integer.toString(calendar.get(Calendar.SECOND));

            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                currentHourString = "0" + calendar.get(Calendar.HOUR_OF_DAY);
            }
            if (calendar.get(Calendar.MINUTE) < 10) {
                currentMinuteString = "0" + calendar.get(Calendar.MINUTE);
            }
            if (calendar.get(Calendar.SECOND) < 10) {
                currentSecondString = "0" + calendar.get(Calendar.SECOND);
            }

            this.owner.activity.buyDate = this.owner.activity.buyYearFromDb + "-" + currentMonthString + "-" + currentDayString + " " + (currentHourString + ":" + currentMinuteString + ":" + currentSecondString);
        }
        // Store the expiry date only if the product has an expiry date.
        if (isBestBefore != 1) {
            String currentExpiryDayString;
            String currentExpiryMonthString;

            currentExpiryDayString = Integer.toString(this.owner.activity.expiryDayFromDb);
            // Shift the month only once
            if (!(this.owner.activity.openDateAdded)) {
                this.owner.activity.expiryMonthFromDb = this.owner.activity.expiryMonthFromDb + 1;
                this.owner.activity.openDateAdded = true;
            }
            currentExpiryMonthString =  Integer.toString(this.owner.activity.expiryMonthFromDb);

            if (this.owner.activity.expiryDayFromDb < 10) {
                currentExpiryDayString = "0" + this.owner.activity.expiryDayFromDb;
            }
            if (this.owner.activity.expiryMonthFromDb < 10) {
                currentExpiryMonthString =  "0" + this.owner.activity.expiryMonthFromDb;
            }
            // The expiry date is date-only (yyyy-MM-dd), unlike buyDate, which also carries a
            // time.
            this.owner.activity.expiryDate = this.owner.activity.expiryYearFromDb + "-" + currentExpiryMonthString + "-" + currentExpiryDayString;
        // Store the date 2300-01-01 for products that never expire.
        } else {
            this.owner.activity.expiryDate = "2300-01-01";
        }
        // Store the picture of the product
        this.owner.activity.pictureName = this.owner.activity.picturePath;

        String isPhotoFromPresets = "";

        try {
            // The tag under R.id.product_picture records where the shown picture came from; only
            // the value "FromPreset" is tested below.
            isPhotoFromPresets = (String) this.owner.activity.productPicture.getTag(R.id.product_picture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the picture has been taken, use the cropped URI path instead of the previous path.
        if (!TextUtils.isEmpty(this.owner.activity.croppedUri.getPath())) {
            this.owner.activity.pictureName = this.owner.activity.croppedUri.getPath();
        // Else if the picture is taken in presets, use the picture name from presets.
        } else if (isPhotoFromPresets.equals("FromPreset")) {
            this.owner.activity.pictureName = this.owner.activity.presetPicturePath;
        }
        // If the categoryId/locationId/unitId is not set, use default values
        if (this.owner.activity.categoryId == 0) {
            CategoryDao category = new CategoryDao(this.owner.activity.appContext);
            category.open();
            long categoryId = category.getDefaultId();

            this.owner.activity.categoryId = categoryId;
        }
        if (this.owner.activity.locationId == 0) {
            LocationDao locationDb = new LocationDao(this.owner.activity.appContext);
            locationDb.openWritable();
            long defaultLocationId = locationDb.getDefaultId();

            this.owner.activity.locationId = defaultLocationId;
        }
        if (this.owner.activity.unitId == 0) {
            UnitDao unitDb = new UnitDao(this.owner.activity.appContext);
            unitDb.open();
            long defaultUnitId = unitDb.getDefaultUnitId();
            this.owner.activity.unitId = defaultUnitId;
        }

        // This is parsed before the transaction begins, so a non-numeric value returns from
        // onClick before anything is written.
        double doubleQty;
        try {
            // A comma becomes a dot, so "1,5" parses as 1.5. Text like "abc" throws, and onClick
            // returns here.
            doubleQty = Double.parseDouble(this.remainingQtyValue.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            return;
        }
        // Set to 1 once the product has been marked as finished
        int isFinished = 0;
        // Becomes true only after commitTransaction succeeds. It is the only gate for the
        // snackbar, so an exception swallowed in either try block ends onClick without any message
        // once endTransaction has run.
        boolean committed = false;

        // The product DAO is kept on the activity and owns the transaction. The preset, product,
        // open or finish, and historic writes are all called before its commit, and the finally
        // block always ends the transaction.
        this.owner.activity.productTable = new ProductDao(this.owner.activity.appContext);
        this.owner.activity.productTable.openWritableDatabase();
        this.owner.activity.productTable.beginTransaction();

        try {
            this.owner.activity.productDb = new PresetDao(this.owner.activity.appContext);
            this.owner.activity.productDb.openWritableDatabase();

            // findPresetName looks up a preset name for the product name, and its result is passed
            // to updatePreset as the preset name. If it is empty, the lookup falls back to
            // getPresetByName.
            String pictureName = this.owner.activity.fileHelper.findPresetName(this.owner.activity.productName);

            if (TextUtils.isEmpty(pictureName)) {
                // An id of 0 means no preset has this exact name, so a new user preset is inserted
                // with the current category, location, unit and picture.
                long presetShoppingId = this.owner.activity.productDb.getPresetByName(this.owner.activity.productName).getIdPreset();

                if (presetShoppingId == 0) {
                    this.owner.activity.productDb.insertUserPreset(this.owner.activity.productName, this.owner.activity.pictureName, this.owner.activity.categoryId, this.owner.activity.locationId, this.owner.activity.unitId, this.owner.activity.expiryDays, isBestBefore, this.owner.activity.openIndividually, this.owner.activity.iconColor);
                // else a preset with this name exists already, so update it
                } else {
                    this.owner.activity.productDb.updatePreset(this.owner.activity.productName, this.owner.activity.pictureName, this.owner.activity.categoryId, this.owner.activity.locationId, this.owner.activity.unitId, this.owner.activity.expiryDays, isBestBefore, this.owner.activity.openIndividually, this.owner.activity.iconColor);
                }
            // else update the preset found under the matching name
            } else {
                this.owner.activity.productDb.updatePreset(pictureName, this.owner.activity.pictureName, this.owner.activity.categoryId, this.owner.activity.locationId, this.owner.activity.unitId, this.owner.activity.expiryDays, isBestBefore, this.owner.activity.openIndividually, this.owner.activity.iconColor);
            }

            // Without qtyLocked, the starting quantity saved is the quantity held when the
            // dialog opened; otherwise the product's stored qtyStart is kept.
            if (!this.owner.activity.qtyLocked) {
                this.owner.activity.productTable.updateProductById(this.owner.activity.productId, this.owner.activity.productName, this.owner.activity.categoryId, this.owner.activity.locationId, doubleQty, this.owner.activity.originalQty, this.owner.activity.unitId, this.owner.activity.buyDate, this.owner.activity.expiryDate, this.owner.activity.expiryDays, this.owner.activity.pictureName, price, this.owner.activity.openNotifyFlag, this.owner.activity.openNotifyDays, this.owner.activity.expiryNotifyFlag, this.owner.activity.expiryNotifyDays, isBestBefore, this.owner.activity.openIndividually, productDescription, this.owner.activity.iconColor);
            } else {
                this.owner.activity.productTable.updateProductById(this.owner.activity.productId, this.owner.activity.productName, this.owner.activity.categoryId, this.owner.activity.locationId, doubleQty, this.owner.activity.product.getQtyStart(), this.owner.activity.unitId, this.owner.activity.buyDate, this.owner.activity.expiryDate, this.owner.activity.expiryDays, this.owner.activity.pictureName, price, this.owner.activity.openNotifyFlag, this.owner.activity.openNotifyDays, this.owner.activity.expiryNotifyFlag, this.owner.activity.expiryNotifyDays, isBestBefore, this.owner.activity.openIndividually, productDescription, this.owner.activity.iconColor);
            }

            // currentMonth is set from Calendar.MONTH when the dialog opens, so it is zero-based.
            // The +1 puts it in the 1–12 range for the open-date string; the historic block
            // subtracts 1 again for Calendar.set.
            this.owner.activity.currentMonth = this.owner.activity.currentMonth + 1;
            // If the user fully consumed the product, mark it as finished

            if (doubleQty == 0) {
                // Mark the product as finished
                this.owner.activity.productTable.markAsFinished(this.owner.activity.productId);
                isFinished = 1;
            } else {
                String day;
                String month;
                // If the day/month is under 10, prepend it with 0
                day = Integer.toString(this.owner.activity.currentDay);
                month = Integer.toString(this.owner.activity.currentMonth);

                if ((this.owner.activity.currentDay) < 10) {
                    day = "0" + this.owner.activity.currentDay;
                }
                if ((this.owner.activity.currentMonth) < 10) {
                    month = "0" + this.owner.activity.currentMonth;
                }

                // For example, currentDay 3 and currentMonth 11 (after the increment) give year +
                // "-11-03".
                String openDate = this.owner.activity.currentYear + "-" + month + "-" + day;
                // The opening date is stored only for products not opened individually
                if (this.owner.activity.openIndividually == 0) {
                    this.owner.activity.productTable.markOpened(this.owner.activity.productId, doubleQty, openDate);
                } else {
                    // Products opened individually get only their quantity updated and no opening
                    // date.
                    this.owner.activity.productTable.updateQuantity(this.owner.activity.productId, doubleQty);
                }
            }
            // The commit sits inside this inner try. A failure while building the historic date,
            // reading the current user or inserting the historic row skips the commit, and the
            // product changes are not committed.
            try {
                final Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                calendar.set(Calendar.YEAR, this.owner.activity.currentYear);
                // Subtracting 1 undoes the earlier increment for the zero-based Calendar.MONTH.
                // The hour, minute and second are those of now, so historicDate combines the
                // dialog date with the current clock time.
                calendar.set(Calendar.MONTH, this.owner.activity.currentMonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, this.owner.activity.currentDay);

                String historicDate = dateFormat.format(calendar.getTime());
                UserDao mainDb = new UserDao(this.owner.activity.appContext);
                mainDb.useReadableDatabase();
                User user = mainDb.getCurrentUser();

                HistoricDao table = new HistoricDao(this.owner.activity.appContext);
                table.open();

                // Type 1 is written when quantity remains and type 2 when the product was marked
                // finished. Both record originalQty as the quantity before and doubleQty as the
                // quantity after.
                if (isFinished == 0) {
                    table.insertNew(this.owner.activity.productId, historicDate, 1, this.owner.activity.originalQty, doubleQty, user.getUserServerId());
                } else {
                    table.insertNew(this.owner.activity.productId, historicDate, 2, this.owner.activity.originalQty, doubleQty, user.getUserServerId());
                }

                this.owner.activity.productTable.commitTransaction();
                committed = true;
            } catch (Exception e) {
            }

        } catch (Exception e) {
            // An exception in the product or preset writes leaves the transaction uncommitted,
            // so nothing is reported below.
        } finally {
            this.owner.activity.productTable.endTransaction();
        }
        if (!committed) {
            return;
        }
        // If the default unit is selected, save its name as ""
        if (this.owner.activity.isDefaultUnit == 1) {
            this.owner.activity.unitName = "";
        }

        Snackbar snackbar;

        // There are three outcomes. If quantity is left, FinishActivityCallback runs. If the
        // product is finished and add_to_list is on (true when unset), ShoppingListCallback runs;
        // otherwise ExitActivityCallback runs. 750 is the snackbar duration in milliseconds. The
        // text reads, for example, "Milk\n2 -> 1.5 L".
        if (isFinished == 0) {
            snackbar = Snackbar.make(this.owner.activity.findViewById(android.R.id.content), this.owner.activity.productName + "\n" + this.owner.activity.numberFormat.format(this.owner.activity.originalQty).replace(',', '.') + " -> " + this.owner.activity.numberFormat.format(doubleQty).replace(',', '.') + " " + this.owner.activity.unitName, 750);
            snackbar.show();
            // The callback is attached after show(); it acts when the snackbar is dismissed, which
            // is when the activity is closed.
            snackbar.addCallback(new FinishActivityCallback(this));
        } else if (this.owner.activity.prefs.getBoolean("add_to_list", true)) {
            snackbar = Snackbar.make(this.owner.activity.findViewById(android.R.id.content), this.owner.activity.getString(R.string.action_consume, this.owner.activity.productName) + "\n" + this.owner.activity.numberFormat.format(this.owner.activity.originalQty).replaceAll("\\s+","").replace(',', '.') + " -> " + this.owner.activity.numberFormat.format(doubleQty).replaceAll("\\s+","").replace(',', '.') + " " + this.owner.activity.unitName, 750);
            snackbar.show();
            // isBestBefore is passed to ShoppingListCallback, which receives it as its checked
            // field.
            snackbar.addCallback(new ShoppingListCallback(this, isBestBefore));
        } else {
            snackbar = Snackbar.make(this.owner.activity.findViewById(android.R.id.content), this.owner.activity.getString(R.string.action_consume, this.owner.activity.productName) + "\n" + this.owner.activity.numberFormat.format(this.owner.activity.originalQty).replace(',', '.') + " -> " + this.owner.activity.numberFormat.format(doubleQty).replace(',', '.') + " " + this.owner.activity.unitName, 750);
            snackbar.show();
            snackbar.addCallback(new ExitActivityCallback(this));
        }
    }
}
