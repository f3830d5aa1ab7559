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
    public final OpenProductClickListener owner;
    /**
     * This field's text becomes the saved quantity; a product saved with 0 here is marked
     * finished.
     */
    public final TextInputEditText remainingQtyValue;
    public final double step;

    public ConsumeDialogListener(OpenProductClickListener owner, TextInputEditText remainingQtyValue, double step) {
        super();
        this.owner = owner;
        this.remainingQtyValue = remainingQtyValue;
        this.step = step;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AddProductActivity.setProductName(this.owner.activity, AddProductActivity.getProductNameInput(this.owner.activity).getText().toString());
        // If user leaves the name empty while updating a product, reset its name
        if (AddProductActivity.getProductName(this.owner.activity).trim().length() == 0) {
            AddProductActivity.setProductName(this.owner.activity, AddProductActivity.getProduct(this.owner.activity).getName());
        }
        // Check boxes are stored as 1 or 0 ints.
        if (AddProductActivity.getOpenIndividuallyCheck(this.owner.activity).isChecked()) {
            AddProductActivity.setOpenIndividually(this.owner.activity, 1);
        } else {
            AddProductActivity.setOpenIndividually(this.owner.activity, 0);
        }

        String productDescription = AddProductActivity.getCommentInput(this.owner.activity).getText().toString();
        double price = 0.0d;

        // Text that Double.parseDouble rejects, e.g. empty or "2,50", leaves price at 0.0.
        try {
            price = Double.parseDouble(AddProductActivity.getPriceInput(this.owner.activity).getText().toString());
        } catch (Exception e) {
        }
        // Check if an opening notification is in place
        if (AddProductActivity.getOpenNotifyCheck(this.owner.activity).isChecked()) {
            AddProductActivity.setOpenNotifyFlag(this.owner.activity, 1);
        } else {
            AddProductActivity.setOpenNotifyFlag(this.owner.activity, 0);
        }

        try {
            // An unparsable value skips the setter, so the activity keeps its previous value.
            AddProductActivity.setExpiryNotifyDays(this.owner.activity, Integer.parseInt(AddProductActivity.getOpeningDaysValue(this.owner.activity).getText().toString()));
        } catch (Exception e) {
            // nothing to do
        }

        if (AddProductActivity.getExpiryNotifyCheck(this.owner.activity).isChecked()) {
            AddProductActivity.setOpenNotifyDays(this.owner.activity, 1);
        } else {
            AddProductActivity.setOpenNotifyDays(this.owner.activity, 0);
        }

        try {
            // An unparsable value skips the setter, so the activity keeps its previous value.
            AddProductActivity.setDayCounter(this.owner.activity, Integer.parseInt(AddProductActivity.getExpiryDaysValue(this.owner.activity).getText().toString()));
        } catch (Exception e) {
            // nothing to do
        }
        // When checked, the product gets no real expiry date.
        int isBestBefore;
        if (AddProductActivity.getBestBeforeCheck(this.owner.activity).isChecked()) {
            isBestBefore = 1;
        } else {
            isBestBefore = 0;
        }

        String currentDayString;
        String currentMonthString;

        // The isHistoryAdded flag lets the +1 on the buy month happen once per activity, so
        // confirming again does not shift it twice.
        currentDayString = Integer.toString(AddProductActivity.getBuyDayFromDb(this.owner.activity));
        // Shift the month only once
        if (!AddProductActivity.getIsHistoryAdded(this.owner.activity)) {
            AddProductActivity.setBuyMonthFromDb(this.owner.activity, AddProductActivity.getBuyMonthFromDb(this.owner.activity) + 1);
            AddProductActivity.setIsHistoryAdded(this.owner.activity, true);
        }
        currentMonthString =  Integer.toString(AddProductActivity.getBuyMonthFromDb(this.owner.activity));
        // If the day/month is under 10, prepend it with 0
        if (AddProductActivity.getBuyDayFromDb(this.owner.activity) < 10) {
            currentDayString = "0" + AddProductActivity.getBuyDayFromDb(this.owner.activity);
        }
        if (AddProductActivity.getBuyMonthFromDb(this.owner.activity) < 10) {
            currentMonthString = "0" + AddProductActivity.getBuyMonthFromDb(this.owner.activity);
        }
        // Store the purchase date
        if (!TextUtils.isEmpty(AddProductActivity.getBuyTime(this.owner.activity))) {
            AddProductActivity.setBuyDate(this.owner.activity, AddProductActivity.getBuyYearFromDb(this.owner.activity) + "-" + currentMonthString + "-" + currentDayString + " " + AddProductActivity.getBuyTime(this.owner.activity));
        } else {
            final Calendar calendar = Calendar.getInstance();
            String currentHourString;
            String currentMinuteString;
            String currentSecondString;

            currentHourString = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
            currentMinuteString = Integer.toString(calendar.get(Calendar.MINUTE));
            currentSecondString = Integer.toString(calendar.get(Calendar.SECOND));

            // Zero padding gives "HH:mm:ss", e.g. 9, 5 and 3 become "09:05:03".
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                currentHourString = "0" + calendar.get(Calendar.HOUR_OF_DAY);
            }
            if (calendar.get(Calendar.MINUTE) < 10) {
                currentMinuteString = "0" + calendar.get(Calendar.MINUTE);
            }
            if (calendar.get(Calendar.SECOND) < 10) {
                currentSecondString = "0" + calendar.get(Calendar.SECOND);
            }

            AddProductActivity.setBuyDate(this.owner.activity, AddProductActivity.getBuyYearFromDb(this.owner.activity) + "-" + currentMonthString + "-" + currentDayString + " " + (currentHourString + ":" + currentMinuteString + ":" + currentSecondString));
        }
        // Store the expiry date only if the product has an expiry date.
        if (isBestBefore != 1) {
            String currentExpiryDayString;
            String currentExpiryMonthString;

            currentExpiryDayString = Integer.toString(AddProductActivity.getExpiryDayFromDb(this.owner.activity));
            // Shift the month only once
            if (!(AddProductActivity.getOpenNotifyFlag(this.owner.activity))) {
                AddProductActivity.setExpiryMonthFromDb(this.owner.activity, AddProductActivity.getExpiryMonthFromDb(this.owner.activity) + 1);
                AddProductActivity.setOpenDateAdded(this.owner.activity, true);
            }
            currentExpiryMonthString =  Integer.toString(AddProductActivity.getExpiryMonthFromDb(this.owner.activity));

            if (AddProductActivity.getExpiryDayFromDb(this.owner.activity) < 10) {
                currentExpiryDayString = "0" + AddProductActivity.getExpiryDayFromDb(this.owner.activity);
            }
            if (AddProductActivity.getExpiryMonthFromDb(this.owner.activity) < 10) {
                currentExpiryMonthString =  "0" + AddProductActivity.getExpiryMonthFromDb(this.owner.activity);
            }
            AddProductActivity.setExpiryDate(this.owner.activity, AddProductActivity.getExpiryYearFromDb(this.owner.activity) + "-" + currentExpiryMonthString + "-" + currentExpiryDayString);
        // Store the date 2300-01-01 for products that never expire.
        } else {
            AddProductActivity.setExpiryDate(this.owner.activity, "2300-01-01");
        }
        // Store the picture of the product
        AddProductActivity.setPictureName(this.owner.activity, AddProductActivity.getPicturePath(this.owner.activity));

        String isPhotoFromPresets = "";

        try {
            isPhotoFromPresets = (String) AddProductActivity.getProductPicture(this.owner.activity).getTag(R.id.product_picture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the picture has been taken, use the cropped URI path instead of the previous path.
        if (!TextUtils.isEmpty(AddProductActivity.getCroppedUri(this.owner.activity).getPath())) {
            AddProductActivity.setPictureName(this.owner.activity, AddProductActivity.getCroppedUri(this.owner.activity).getPath());
        // Else if the picture is taken in presets, use the picture name from presets.
        } else if (isPhotoFromPresets.equals("FromPreset")) {
            AddProductActivity.setPictureName(this.owner.activity, AddProductActivity.getPresetPicturePath(this.owner.activity));
        }
        // If the categoryId/locationId/unitId is not set, use default values
        if (AddProductActivity.getCategoryId2(this.owner.activity) == 0) {
            CategoryDao category = new CategoryDao(AddProductActivity.getAppContext(this.owner.activity));
            category.open();
            long categoryId = category.getDefaultId();

            AddProductActivity.setCategoryId(this.owner.activity, categoryId);
        }
        if (AddProductActivity.getLocationId2(this.owner.activity) == 0) {
            LocationDao locationDb = new LocationDao(AddProductActivity.getAppContext(this.owner.activity));
            locationDb.openWritable();
            long defaultLocationId = locationDb.getDefaultId();

            AddProductActivity.setLocationId(this.owner.activity, defaultLocationId);
        }
        if (AddProductActivity.getUnitId2(this.owner.activity) == 0) {
            UnitDao unitDb = new UnitDao(AddProductActivity.getAppContext(this.owner.activity));
            unitDb.open();
            long defaultUnitId = unitDb.getDefaultUnitId();
            AddProductActivity.setUnitId(this.owner.activity, defaultUnitId);
        }

        // This is parsed before the transaction begins, so a non-numeric value throws out of
        // onClick before anything is written.
        double doubleQty = Double.parseDouble(this.remainingQtyValue.getText().toString().replace(',', '.'));
        // Set to 1 once the product has been marked as finished
        int isFinished = 0;

        // commitTransaction is called only at the very end of the history block, and
        // endTransaction always runs in finally. Any exception before the commit skips it.
        AddProductActivity.setProductTable(this.owner.activity, new ProductDao(AddProductActivity.getAppContext(this.owner.activity)));
        AddProductActivity.getProductTable(this.owner.activity).openWritableDatabase();
        AddProductActivity.getProductTable(this.owner.activity).beginTransaction();

        try {
            AddProductActivity.setProductDb(this.owner.activity, new PresetDao(AddProductActivity.getAppContext(this.owner.activity)));
            AddProductActivity.getProductDb(this.owner.activity).openWritableDatabase();

            String pictureName = AddProductActivity.getFileHelper(this.owner.activity).findPresetName(AddProductActivity.getProductName(this.owner.activity));

            // An empty name means no preset file matches. The user preset table is then checked by
            // name, where id 0 means no row exists yet.
            if (TextUtils.isEmpty(pictureName)) {
                long presetShoppingId = AddProductActivity.getProductDb(this.owner.activity).getPresetByName(AddProductActivity.getProductName(this.owner.activity)).getIdPreset();

                if (presetShoppingId == 0) {
                    AddProductActivity.getProductDb(this.owner.activity).insertUserPreset(AddProductActivity.getProductName(this.owner.activity), AddProductActivity.getPictureName(this.owner.activity), AddProductActivity.getCategoryId2(this.owner.activity), AddProductActivity.getLocationId2(this.owner.activity), AddProductActivity.getUnitId2(this.owner.activity), AddProductActivity.getExpiryDays(this.owner.activity), isBestBefore, AddProductActivity.getOpenIndividually2(this.owner.activity), AddProductActivity.getIconColor2(this.owner.activity));
                // else a preset with this name exists already, so update it
                } else {
                    AddProductActivity.getProductDb(this.owner.activity).updatePreset(AddProductActivity.getProductName(this.owner.activity), AddProductActivity.getPictureName(this.owner.activity), AddProductActivity.getCategoryId2(this.owner.activity), AddProductActivity.getLocationId2(this.owner.activity), AddProductActivity.getUnitId2(this.owner.activity), AddProductActivity.getExpiryDays(this.owner.activity), isBestBefore, AddProductActivity.getOpenIndividually2(this.owner.activity), AddProductActivity.getIconColor2(this.owner.activity));
                }
            // else update the preset found under the matching name
            } else {
                AddProductActivity.getProductDb(this.owner.activity).updatePreset(pictureName, AddProductActivity.getPictureName(this.owner.activity), AddProductActivity.getCategoryId2(this.owner.activity), AddProductActivity.getLocationId2(this.owner.activity), AddProductActivity.getUnitId2(this.owner.activity), AddProductActivity.getExpiryDays(this.owner.activity), isBestBefore, AddProductActivity.getOpenIndividually2(this.owner.activity), AddProductActivity.getIconColor2(this.owner.activity));
            }

            // Without keepQtyStart, the starting quantity saved is the quantity held when the
            // dialog opened; otherwise the product's stored qtyStart is kept.
            if (!AddProductActivity.getKeepQtyStart(this.owner.activity)) {
                AddProductActivity.getProductTable(this.owner.activity).updateProductById(AddProductActivity.getProductId(this.owner.activity), AddProductActivity.getProductName(this.owner.activity), AddProductActivity.getCategoryId2(this.owner.activity), AddProductActivity.getLocationId2(this.owner.activity), doubleQty, AddProductActivity.getOriginalQty(this.owner.activity), AddProductActivity.getUnitId2(this.owner.activity), AddProductActivity.getBuyDate(this.owner.activity), AddProductActivity.getExpiryDate(this.owner.activity), AddProductActivity.getExpiryDays(this.owner.activity), AddProductActivity.getPictureName(this.owner.activity), price, AddProductActivity.getOpenNotifyFlagValue(this.owner.activity), AddProductActivity.getExpiryNotifyDays(this.owner.activity), AddProductActivity.getOpenNotifyDays(this.owner.activity), AddProductActivity.getDayCounter(this.owner.activity), isBestBefore, AddProductActivity.getOpenIndividually2(this.owner.activity), productDescription, AddProductActivity.getIconColor2(this.owner.activity));
            } else {
                AddProductActivity.getProductTable(this.owner.activity).updateProductById(AddProductActivity.getProductId(this.owner.activity), AddProductActivity.getProductName(this.owner.activity), AddProductActivity.getCategoryId2(this.owner.activity), AddProductActivity.getLocationId2(this.owner.activity), doubleQty, AddProductActivity.getProduct(this.owner.activity).getQtyStart(), AddProductActivity.getUnitId2(this.owner.activity), AddProductActivity.getBuyDate(this.owner.activity), AddProductActivity.getExpiryDate(this.owner.activity), AddProductActivity.getExpiryDays(this.owner.activity), AddProductActivity.getPictureName(this.owner.activity), price, AddProductActivity.getOpenNotifyFlagValue(this.owner.activity), AddProductActivity.getExpiryNotifyDays(this.owner.activity), AddProductActivity.getOpenNotifyDays(this.owner.activity), AddProductActivity.getDayCounter(this.owner.activity), isBestBefore, AddProductActivity.getOpenIndividually2(this.owner.activity), productDescription, AddProductActivity.getIconColor2(this.owner.activity));
            }

            // From here currentMonth is used as a 1-based month. The opening date pads it
            // directly, and the history date subtracts 1 again before Calendar.set. Each confirm
            // adds 1 again.
            AddProductActivity.setCurrentMonth(this.owner.activity, AddProductActivity.getCurrentMonth(this.owner.activity) + 1);
            // If the user fully consumed the product, mark it as finished

            if (doubleQty == 0) {
                // Mark the product as finished
                AddProductActivity.getProductTable(this.owner.activity).markAsFinished(AddProductActivity.getProductId(this.owner.activity));
                isFinished = 1;
            } else {
                String day;
                String month;
                // If the day/month is under 10, prepend it with 0
                day = Integer.toString(AddProductActivity.getCurrentDay(this.owner.activity));
                month = Integer.toString(AddProductActivity.getCurrentMonth(this.owner.activity));

                if ((AddProductActivity.getCurrentDay(this.owner.activity)) < 10) {
                    day = "0" + AddProductActivity.getCurrentDay(this.owner.activity);
                }
                if ((AddProductActivity.getCurrentMonth(this.owner.activity)) < 10) {
                    month = "0" + AddProductActivity.getCurrentMonth(this.owner.activity);
                }

                String openDate = AddProductActivity.getCurrentYear(this.owner.activity) + "-" + month + "-" + day;
                // The opening date is stored only for products not opened individually
                if (AddProductActivity.getOpenIndividually2(this.owner.activity) == 0) {
                    AddProductActivity.getProductTable(this.owner.activity).markOpened(AddProductActivity.getProductId(this.owner.activity), doubleQty, openDate);
                } else {
                    AddProductActivity.getProductTable(this.owner.activity).updateQuantity(AddProductActivity.getProductId(this.owner.activity), doubleQty);
                }
            }
            try {
                final Calendar calendar = Calendar.getInstance();
                // The date part comes from the current date fields and the time of day from now.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                calendar.set(Calendar.YEAR, AddProductActivity.getCurrentYear(this.owner.activity));
                // For example, currentMonth 3 after the +1 sets Calendar.MONTH to 2.
                calendar.set(Calendar.MONTH, AddProductActivity.getCurrentMonth(this.owner.activity) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, AddProductActivity.getCurrentDay(this.owner.activity));

                String historicDate = dateFormat.format(calendar.getTime());
                UserDao mainDb = new UserDao(AddProductActivity.getAppContext(this.owner.activity));
                mainDb.useReadableDatabase();
                // Any exception in this block, including from getCurrentUser, the insert or the
                // commit itself, is swallowed. The transaction then ends without commit.
                User user = mainDb.getCurrentUser();

                HistoricDao table = new HistoricDao(AddProductActivity.getAppContext(this.owner.activity));
                table.open();

                // Kind 2 is written when the product was marked finished, 1 otherwise.
                if (isFinished == 0) {
                    table.insertNew(AddProductActivity.getProductId(this.owner.activity), historicDate, 1, AddProductActivity.getOriginalQty(this.owner.activity), doubleQty, user.getUserServerId());
                } else {
                    table.insertNew(AddProductActivity.getProductId(this.owner.activity), historicDate, 2, AddProductActivity.getOriginalQty(this.owner.activity), doubleQty, user.getUserServerId());
                }

                AddProductActivity.getProductTable(this.owner.activity).commitTransaction();
            } catch (Exception e) {
            }

        } catch (Exception e) {
            // An exception in the product or preset writes resets isFinished, so the snackbar
            // takes the not-finished branch even if markAsFinished already ran.
            isFinished = 0;
        } finally {
            AddProductActivity.getProductTable(this.owner.activity).endTransaction();
        }
        // If the default unit is selected, save its name as ""
        if (AddProductActivity.getIsDefaultUnit(this.owner.activity) == 1) {
            AddProductActivity.setUnitName(this.owner.activity, "");
        }

        Snackbar snackbar;

        // Three outcomes. Partial consumption finishes the activity. Full consumption offers a
        // shopping list when the "add_to_list" preference is on (its default is true); otherwise
        // it exits the activity.
        if (isFinished == 0) {
            snackbar = Snackbar.k(this.owner.activity.findViewById(android.R.id.content), AddProductActivity.getProductName(this.owner.activity) + "\n" + AddProductActivity.getNumberFormat(this.owner.activity).format(AddProductActivity.getOriginalQty(this.owner.activity)).replace(',', '.') + " -> " + AddProductActivity.getNumberFormat(this.owner.activity).format(doubleQty).replace(',', '.') + " " + AddProductActivity.getUnitName(this.owner.activity), 750);
            snackbar.m();
            snackbar.a(new FinishActivityCallback(this));
        } else if (this.owner.activity.prefs.getBoolean("add_to_list", true)) {
            snackbar = Snackbar.k(this.owner.activity.findViewById(android.R.id.content), this.owner.activity.getString(R.string.action_consume, AddProductActivity.getProductName(this.owner.activity)) + "\n" + AddProductActivity.getNumberFormat(this.owner.activity).format(AddProductActivity.getOriginalQty(this.owner.activity)).replaceAll("\\s+","").replace(',', '.') + " -> " + AddProductActivity.getNumberFormat(this.owner.activity).format(doubleQty).replaceAll("\\s+","").replace(',', '.') + " " + AddProductActivity.getUnitName(this.owner.activity), 750);
            snackbar.m();
            snackbar.a(new ShoppingListCallback(this, isBestBefore));
        } else {
            snackbar = Snackbar.k(this.owner.activity.findViewById(android.R.id.content), this.owner.activity.getString(R.string.action_consume, AddProductActivity.getProductName(this.owner.activity)) + "\n" + AddProductActivity.getNumberFormat(this.owner.activity).format(AddProductActivity.getOriginalQty(this.owner.activity)).replace(',', '.') + " -> " + AddProductActivity.getNumberFormat(this.owner.activity).format(doubleQty).replace(',', '.') + " " + AddProductActivity.getUnitName(this.owner.activity), 750);
            snackbar.m();
            snackbar.a(new ExitActivityCallback(this));
        }
    }
}
