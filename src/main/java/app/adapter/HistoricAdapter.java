/*
 * Binds history entries to cards in a RecyclerView, one card per element of historicList. For each
 * entry, onBindViewHolder cuts the stored date-time text into day, weekday, month, hour and minute
 * fields. It finds the entry's product through productIndex and the product's unit through
 * unitIndex, then shows a picture or a coloured letter icon, the moved quantity and an action
 * label. When the unit lookup fails, it reads the default unit from the database and rewrites the
 * product row to point at it. Each bind attaches a new HistoricItemHandler to the holder, which
 * receives taps and long presses.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.Historic;
import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.models.Unit;

import app.data.ProductDao;
import app.data.UnitDao;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoricAdapter extends RecyclerView.Adapter<HistoricAdapter.HistoricViewHolder> {
    public Context context;
    public List<Historic> historicList;
    /**
     * Locale number format whose grouping separator is forced to a space, so the later replacement
     * of commas with dots only ever touches the decimal separator.
     */
    public NumberFormat quantityFormat;
    /**
     * dateParser reads the stored text in the pattern yyyy-MM-dd HH:mm; dayFormat and monthFormat
     * render weekday and month abbreviations in the default locale.
     */
    public DateFormat dateParser, dayFormat, monthFormat;

    public RequestManager requestManager;
    public List<Product> products;
    public List<Unit> units;
    public Product product;
    public Historic historic;

    /**
     * Each map turns a product id or unit id into an index in products or units, so both maps must
     * stay in step with those lists.
     */
    public SimpleArrayMap<Long, Integer> productIndex;
    public LongSparseArray<Integer> unitIndex;
    public AppCompatDialog actionMode = null;
    public static SelectionListener selectionListener;

    public HistoricAdapter(Context context, RequestManager requestManager, List<Historic> historicList, List<Product> products, List<Unit> units, SimpleArrayMap<Long, Integer> productIndex, LongSparseArray<Integer> unitIndex){
        this.historicList = historicList;
        this.context = context;
        this.requestManager = requestManager;
        this.products = products;
        this.units = units;

        this.productIndex = productIndex;
        this.unitIndex = unitIndex;

        quantityFormat = NumberFormat.getInstance();

        // Only a DecimalFormat exposes its symbols; swapping the grouping separator for a space
        // keeps a grouping comma from being turned into a dot later.
        if (quantityFormat instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat) quantityFormat).getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            ((DecimalFormat) quantityFormat).setDecimalFormatSymbols(symbols);
        } else {//Locale whose NumberFormat is not a DecimalFormat
            // With no access to the symbols, grouping is switched off so no comma can appear as a
            // thousands separator.
            quantityFormat.setGroupingUsed(false);
        }

        dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dayFormat = new SimpleDateFormat("EEE");
        monthFormat = new SimpleDateFormat("MMM");
    }

    /**
     * Holds one card's views and forwards gestures to the HistoricItemHandler set during binding;
     * the last argument is false for a tap and true for a long press.
     */
    public static class HistoricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView dayText, dayLiteral, monthText, hourText, minutesText, formatHourText, usernameText, actionText, quantityText, unitText, productName;
        public ImageView productPicture;
        public MaterialLetterIcon letterIcon;
        public ItemClickListener listener;

        public HistoricViewHolder(View itemView) {
            super(itemView);
            CardView cv = itemView.findViewById(R.id.cv);
            productPicture = itemView.findViewById(R.id.product_picture);
            productName = itemView.findViewById(R.id.product_name);
            monthText = itemView.findViewById(R.id.historic_month);
            dayText = itemView.findViewById(R.id.historic_day);
            dayLiteral = itemView.findViewById(R.id.historic_day_literal);
            hourText = itemView.findViewById(R.id.historic_hour);
            minutesText = itemView.findViewById(R.id.historic_minutes);
            formatHourText = itemView.findViewById(R.id.historic_format_hour);
            usernameText = itemView.findViewById(R.id.historic_username);
            actionText = itemView.findViewById(R.id.historic_action);
            quantityText = itemView.findViewById(R.id.historic_qty_src);
            unitText = itemView.findViewById(R.id.product_unit);
            letterIcon = (MaterialLetterIcon) itemView.findViewById(R.id.iconLetter);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * The listener is cast to HistoricItemHandler, so it has to be set by onBindViewHolder
         * before any tap arrives.
         */
        @Override
        public void onClick(View view) {
            ((HistoricItemHandler) listener).onItemAction(view, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            ((HistoricItemHandler) listener).onItemAction(view, getAdapterPosition(), true);
            // Returning true consumes the long press, so the click handler does not also run for
            // the same gesture.
            return true;
        }

        public interface ItemClickListener {
            void onItemAction(View view, int position, boolean delete);
        }
    }

    @Override
    public int getItemCount() {
        return historicList.size();
    }

    @Override
    public HistoricAdapter.HistoricViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the inflated card to the parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_historic, viewGroup, false);
        HistoricAdapter.HistoricViewHolder HistoricViewHolder = new HistoricAdapter.HistoricViewHolder(v);
        return HistoricViewHolder;
    }

    @Override
    public void onBindViewHolder(HistoricAdapter.HistoricViewHolder historicViewHolder, int position) {
        int action;
        // The history id is kept for the click handler created at the end of binding.
        long idHistoric = historicList.get(position).getIdHistoric();
        String productUnit;
        String date = historicList.get(position).getDate();
        // Fixed offsets in the pattern yyyy-MM-dd HH:mm: characters 8 to 10 hold the day, 11 to 13
        // the hour and 14 to 16 the minutes.
        historicViewHolder.dayText.setText(date.substring(8, 10));
        Date date1 = null;
        try {
            // Parsing is needed only for the weekday and month names; the numeric day, hour and
            // minutes are cut straight from the string.
            date1 = dateParser.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        historicViewHolder.dayLiteral.setText(dayFormat.format(date1));
        historicViewHolder.monthText.setText(monthFormat.format(date1).toUpperCase());
        historicViewHolder.usernameText.setText(historicList.get(position).getUserName());

        int hours = Integer.parseInt(date.substring(11, 13));

        // In 12-hour mode the hour is mapped to 1 to 12 with a suffix: 13 becomes 1 pm, 12 stays
        // 12 pm, 0 becomes 12 am and 9 stays 9 am. In 24-hour mode the suffix is cleared so a
        // recycled card shows none.
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            if (hours > 12) {
                hours -= 12;
                historicViewHolder.formatHourText.setText("pm");
            } else if (hours == 12) {
                historicViewHolder.formatHourText.setText("pm");
            } else if (hours == 0) {
                hours = 12;
                historicViewHolder.formatHourText.setText("am");
            } else {
                historicViewHolder.formatHourText.setText("am");
            }
        } else {
            historicViewHolder.formatHourText.setText("");
        }
        // Single-digit hours get a leading zero, so 1 pm shows as 01.
        if (hours < 10) {
            historicViewHolder.hourText.setText("0" + hours);
        } else {
            historicViewHolder.hourText.setText(String.valueOf(hours));
        }
        historicViewHolder.minutesText.setText(":" + date.substring(14, 16));

        int productKey = productIndex.get(historicList.get(position).getProductId());
        Product product = products.get(productKey);
        String productPicture = product.getPictureName();

        // A non-empty picture path shows the image view and hides the letter icon, and the reverse
        // otherwise, so a recycled holder never shows both.
        if (productPicture != null && !productPicture.isEmpty()) {
            historicViewHolder.productPicture.setVisibility(View.VISIBLE);
            historicViewHolder.letterIcon.setVisibility(View.GONE);
            File imgFile = new File(productPicture);
            if (imgFile.exists()) {
                // Glide loads the file, crops it to fill the view and rounds its corners with a
                // radius of 16.
                requestManager.load(imgFile).centerCrop().apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).into(historicViewHolder.productPicture);
            } else {
                // Cancelling any load still bound to this recycled view stops it from later
                // replacing the placeholder drawable.
                requestManager.clear(historicViewHolder.productPicture);
                historicViewHolder.productPicture.setImageResource(R.drawable.no_picture);
            }
        } else {
            historicViewHolder.productPicture.setVisibility(View.GONE);
            historicViewHolder.letterIcon.setVisibility(View.VISIBLE);
            // The icon shows three letters from the product name on a rounded rectangle with
            // corner radii of 7.
            historicViewHolder.letterIcon.setLettersNumber(3);
            historicViewHolder.letterIcon.setLetterSize(16);
            historicViewHolder.letterIcon.setShapeType(MaterialLetterIcon.Shape.ROUND_RECT);
            historicViewHolder.letterIcon.setRoundRectRx((float) 7);
            historicViewHolder.letterIcon.setRoundRectRy((float) 7);
            String iconColor;
            // An empty stored colour falls back to a fixed hex string; stored colours are hex
            // without the hash, which is added before parsing.
            if (TextUtils.isEmpty(product.getIconColor())) {
                iconColor = "48159A";
            } else {
                iconColor = product.getIconColor();
            }
            iconColor = "#" + iconColor;
            int color = Color.parseColor(iconColor);
            historicViewHolder.letterIcon.setShapeColor(color);
            historicViewHolder.letterIcon.setLetter(product.getName());

            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            // Weighted channel brightness picks the letter colour: pure white gives 255 and black
            // letters, while pure red gives 0.299 × 255 ≈ 76 and white letters.
            double effectiveLuminance = 0.299 * red + 0.587 * green + 0.114 * blue;
            historicViewHolder.letterIcon.setLetterColor(effectiveLuminance > 149 ? Color.BLACK : Color.WHITE);
        }
        String productName = product.getName();

        // A product with an empty name is labelled with the product_deleted string; the letter
        // icon above still used the raw name.
        if (TextUtils.isEmpty(productName)) {
            productName = context.getString(R.string.product_deleted);
        }

        historicViewHolder.productName.setText(productName);
        // This empty Unit is what remains only if the fallback query below finds no default row.
        Unit unit1 = new Unit();
        try {
            // A unit id absent from unitIndex yields null, which fails on unboxing, and a stale
            // index fails in units.get; either exception leads to the default-unit fallback.
            unit1 = units.get(unitIndex.get(product.getUnitId()));
        } catch (Exception e) {
            UnitDao unitDao = new UnitDao(context);
            unitDao.open();

            // Reads the unit rows flagged is_default=1 and keeps the first one.
            Cursor cursor = unitDao.db.query("unit",  // The table to query
                    null,  // The array of columns to return (pass null to get all)
                    "is_default=1",  // The columns for the WHERE clause
                    null,  // The values for the WHERE clause
                    null,  // don't group the rows
                    null,  // don't filter by row groups
                    null  // The sort order
            );
            if (cursor.moveToFirst()) {
                unit1 = unitDao.readUnit(cursor);
            }
            cursor.close();

            //create link
            ProductDao productDao = new ProductDao(context);
            // The product row is repointed to the default unit and flagged is_updated=1, so the
            // broken link is repaired in storage while this card shows the default.
            productDao.openWritableDatabase();
            long idDefaultUnit = unit1.getIdUnit();
            long idProduct = product.getIdProduct();
            ContentValues values = new ContentValues();
            values.put("unit_id", idDefaultUnit);
            values.put("is_updated", 1);
            productDao.db.update(
                    "product",
                    values,
                    "_id=?",
                    new String[]{String.valueOf(idProduct)});
        }

        // A default unit shows as an empty label, leaving only the number.
        if (unit1.getIsDefault() == 1) {
            productUnit = "";
        } else {
            productUnit = unit1.getName();
        }
        historicViewHolder.unitText.setText(productUnit);
        double qtySrc = historicList.get(position).getQtySrc();
        double qtyDest = historicList.get(position).getQtyDest();
        // The amount shown is the quantity before minus the quantity after: 5 before and 3.5 after
        // shows 1.5.
        double quantity = qtySrc - qtyDest;
        // Commas become dots so the decimal mark is always a dot; with the space grouping set up
        // in the constructor, 1234.5 in a comma-decimal locale prints as 1 234.5.
        historicViewHolder.quantityText.setText(quantityFormat.format(quantity).replace(',','.'));

        action = historicList.get(position).getAction();
        String actionString;
        // Action 1 is a consumption, labelled as opening when the quantity before equals the
        // product's starting quantity and some remained after. Action 2 uses the consume label,
        // and any other value is shown as trashed with the quantity cleared.
        if (action == 1) {
            //PRODUCT OPENED only with the first consumption
            if (product.getQtyStart() == qtySrc && qtyDest != 0) {
                actionString = context.getString(R.string.status_open);
            } else {
                actionString = context.getString(R.string.consumption);
            }
        } else if (action == 2) {
            actionString = context.getString(R.string.tab_consume);
        } else {
            actionString = context.getString(R.string.tab_trash);
            historicViewHolder.quantityText.setText("");
        }
        historicViewHolder.actionText.setText(actionString);
        String productDBName = product.getName();
        // A new handler per bind carries this adapter, the raw stored product name and the history
        // id, replacing the one left from the holder's previous row.
        historicViewHolder.listener = new HistoricItemHandler(this, productDBName, idHistoric);
    }

    public interface SelectionListener {
        void onSelectChanged(boolean hasSelected);
    }
}
