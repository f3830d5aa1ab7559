/*
 * Drives AddProductActivity on Robolectric through adding, editing, consuming part or all of a
 * product, trashing, and filling the name from a barcode read off a cropped picture. Results are
 * checked with SQL on the helper's database. Products are seeded through ProductDao and reopened
 * in edit mode with the EDIT_MODE and PRODUCT_ID extras, and save presses the Done view in the
 * action bar. Dialogs and snackbars are read only after idling the main looper. The barcode tests
 * start a StandInServer on the fixed port and stop it in a finally block.
 */
package com.lantevio.bestbefore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.ProductDao;
import app.sync.BestBeforeDbHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddProductActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        // Drops the cached database helper and any snackbar a previous test left shown.
        BestBeforeDbHelper.instance = null;
        ListsTest.forgetSnackbar();
    }

    private static AddProductActivity start(Intent intent) {
        return Robolectric.buildActivity(AddProductActivity.class, intent).setup().get();
    }

    /**
     * Edit mode is chosen by the string extra "yes" together with the row id of the product to
     * load.
     */
    private static AddProductActivity edit(long productId) {
        return start(new Intent(RuntimeEnvironment.getApplication(), AddProductActivity.class)
                .putExtra("EDIT_MODE", "yes").putExtra("PRODUCT_ID", productId));
    }

    private static long insertProduct(double qty) {
        ProductDao dao = new ProductDao(RuntimeEnvironment.getApplication());
        dao.openWritableDatabase();
        // Returns the new product's _id, which the edit tests open. The quantity is passed twice,
        // and the consume tests read it back as both qt and qt_start.
        return dao.insertProductWithDetails("Milk", 1, 1, qty, qty, 1, "2024-03-01 10:00:00", "2024-03-11", 10,
                "", 0, 1, 2, 1, 4, 0, 0, "", "48159A", 0);
    }

    private static String query(String sql, String... args) {
        try (Cursor c = BestBeforeDbHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery(sql, args)) {
            // Flattens the result: columns are joined by "|" and each row ends with ";". "Rye
            // bread|2|2;" is one row of three columns, and no rows give "".
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    rows.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.append(";");
            }
            return rows.toString();
        }
    }

    private static void save(AddProductActivity activity) {
        // Done lives in the action bar's custom view, not in the content layout, so it is looked
        // up there.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog opened by a posted task exist before the latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns "" when no snackbar is shown, so polling callers can compare without null
        // checks.
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void addsProductAndItsPreset() {
        AddProductActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), AddProductActivity.class));
        activity.productNameInput.setText("Rye bread");
        activity.qtyInput.setText("2");
        save(activity);

        // A new product starts with qt and qt_start equal, and a preset with the same name is
        // created beside it.
        assertEquals("Rye bread|2|2;", query("SELECT name, qt, qt_start FROM product"));
        assertEquals("1;", query("SELECT count(*) FROM preset WHERE name=?", "Rye bread"));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("syncData", false));
    }

    @Test
    public void emptyNameShowsTheFormsErrorAndSavesNothing() {
        AddProductActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), AddProductActivity.class));
        activity.qtyInput.setText("1");
        save(activity);

        // The resource text is trimmed and looked for inside the snackbar message.
        assertTrue(snackbarText(activity).contains(activity.getString(R.string.enter_name).trim()));
        assertEquals("0;", query("SELECT count(*) FROM product"));
    }

    @Test
    public void editsProduct() {
        long id = insertProduct(3);
        AddProductActivity activity = edit(id);
        assertEquals("Milk", activity.productNameInput.getText().toString());
        activity.productNameInput.setText("Oat milk");
        activity.commentInput.setText("opened carton");
        save(activity);

        // The comment field is stored in info, and the edit sets is_updated to 1.
        assertEquals("Oat milk|opened carton|1;", query("SELECT name, info, is_updated FROM product WHERE _id=" + id));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("syncData", false));
    }

    @Test
    public void consumesPartOfProduct() {
        long id = insertProduct(3);
        AddProductActivity activity = edit(id);
        activity.priceInput.setText("2,50"); // comma decimal separator, as typed in many locales
        activity.findViewById(R.id.layout_open).performClick();
        AlertDialog dialog = latestDialog();
        // With 3 in stock, the dialog proposes 2 remaining.
        assertEquals("2", ((EditText) dialog.findViewById(R.id.remaining_qty_value)).getText().toString());
        press(dialog);

        // After the press, qt is 2 and qt_start stays 3. One history row records the action, and
        // the price typed as "2,50" is stored as 2.5.
        assertEquals("2|3|1;", query("SELECT qt, qt_start, status FROM product WHERE _id=" + id));
        assertEquals("1|3|2;", query("SELECT h_product_action, h_product_qt, h_product_qt_start FROM h_product WHERE h_product_id=" + id));
        assertEquals("2.5;", query("SELECT price FROM product WHERE _id=" + id));
    }

    @Test
    public void openWithEmptyQuantitySplitsTheProductsQuantity() {
        AddProductActivity activity = edit(insertProduct(3));
        activity.qtyInput.setText("");
        activity.findViewById(R.id.layout_open).performClick();
        AlertDialog dialog = latestDialog();
        // With the quantity field empty, the dialog still works from the stored 3: 1 consumed and
        // 2 remaining.
        assertEquals("1", ((EditText) dialog.findViewById(R.id.consumed_qty_value)).getText().toString());
        assertEquals("2", ((EditText) dialog.findViewById(R.id.remaining_qty_value)).getText().toString());
    }

    @Test
    public void consumesAllOfProductAndPutsItOnTheShoppingList() {
        long id = insertProduct(2);
        AddProductActivity activity = edit(id);
        activity.findViewById(R.id.layout_open).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.remaining_qty_value)).setText("0");
        press(dialog);

        // Leaving 0 sets status 2, and the history row records action 2.
        assertEquals("0|2;", query("SELECT qt, status FROM product WHERE _id=" + id));
        assertEquals("2;", query("SELECT h_product_action FROM h_product WHERE h_product_id=" + id));

        // the snackbar times out, then the add-to-list offer comes up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog offer = latestDialog();
        ((EditText) offer.findViewById(R.id.to_buy_qty_value)).setText("3");
        press(offer);
        // The offer adds a row named Milk with status 4, the quantity 3 typed in the offer, and
        // shopping_id 1.
        assertEquals("Milk|3|4|1;", query("SELECT name, qt, status, shopping_id FROM product WHERE status=4"));
    }

    @Test
    public void trashesProduct() {
        long id = insertProduct(2);
        AddProductActivity activity = edit(id);
        activity.findViewById(R.id.layout_trash).performClick();
        press(latestDialog());

        // Trashing sets status 3 and is_updated 1, and history records action 3.
        assertEquals("3|1;", query("SELECT status, is_updated FROM product WHERE _id=" + id));
        assertEquals("3;", query("SELECT h_product_action FROM h_product WHERE h_product_id=" + id));
    }

    /** Hands the activity a crop of a picture showing the barcode, as the crop screen returns it. */
    private static AddProductActivity cropBarcode(String code) throws Exception {
        AddProductActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), AddProductActivity.class));
        // Encodes the code as EAN-13 into a 400 by 200 matrix, paints each module black or white,
        // and saves a PNG in the cache directory. The file is handed over as the crop library's
        // result under request code 203.
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 400, 200);
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(activity.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(203, Activity.RESULT_OK, new Intent()
                .putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(Uri.fromFile(file), null)));
        return activity;
    }

    private static int shownWidth(AddProductActivity activity) {
        // Returns 0 while the picture is not a BitmapDrawable, for example before any bitmap is
        // set.
        return activity.productPicture.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) activity.productPicture.getDrawable()).getBitmap().getWidth() : 0;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Waits at most 200 rounds of 25 ms, about 5 seconds, without asserting. Callers assert
        // afterwards so a failure shows the actual value.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void barcodeTheServerKnowsFillsTheName() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            AddProductActivity activity = cropBarcode("4000000000013");
            // The crop's bytes are kept so the later comparison can show that the file was
            // overwritten.
            byte[] crop = Files.readAllBytes(activity.cameraFile.toPath());
            waitFor(() -> activity.productNameInput.getText().length() > 0);
            // The name the StandInServer returns for this barcode is filled into the form.
            assertEquals("Orange juice", activity.productNameInput.getText().toString());
            // the server's 100-pixel front picture is shown and saved over the crop's copy
            waitFor(() -> shownWidth(activity) == 100);
            assertEquals(100, shownWidth(activity));
            assertEquals(activity.cameraFile.getPath(), activity.picturePath);
            assertFalse(Arrays.equals(crop, Files.readAllBytes(activity.cameraFile.toPath())));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unknownBarcodeShowsNotFound() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            AddProductActivity activity = cropBarcode("1234567890128");
            // The expected message includes the barcode that was not found.
            String expected = activity.getString(R.string.barcode_not_found_open_food_facts, "1234567890128");
            waitFor(() -> snackbarText(activity).equals(expected));
            assertEquals(expected, snackbarText(activity));
        } finally {
            server.stop();
        }
    }
}
