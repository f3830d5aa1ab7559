/*
 * Binds product cards for a searchable list, showing name, quantity, unit, category and location
 * with color dots, a comment, a picture or letter icon, open status, a new label and days until
 * best-before. Category, location and unit are found by mapping the product's id through an index
 * map to a position in the shared lookup lists, and any failure falls back to the DAO's default
 * entry. Dates are parsed as yyyy-MM-dd and compared with midnight of the day the adapter was
 * built. getFilter replaces the displayed list with an accent- and case-insensitive name match
 * against the full list. Each bind attaches a ProductActionListener that handles clicks and long
 * clicks.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.CategoryDao;
import app.data.LocationDao;
import app.data.UnitDao;
import app.core.main.listeners.SyncListener;
import app.sync.DataHelper;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.ObjUtilList;
import com.lantevio.bestbefore.models.ProductList;
import com.lantevio.bestbefore.models.UnitList;

import java.io.File;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductAdapter2 extends SearchableAdapter {

    /**
     * Starts as the same list as allProducts and is replaced by each filter result; allProducts
     * keeps the unfiltered set that every search runs against.
     */
    public List<ProductList> products;
    public List<ProductList> allProducts;

    public RequestManager requestManager;
    public Context context;
    public ObjUtilList lookupLists;
    /**
     * Each maps an id to the position of its entry in the matching lookupLists list; an id missing
     * from the map makes the lookup in onBindViewHolder throw, which selects the default entry.
     */
    public LongSparseArray<Integer> categoryIndex, locationIndex, unitIndex;
    public SyncListener callback;

    public DataHelper dateHelper;
    /**
     * startOfToday is midnight of the construction day; calendar is reused as scratch space for
     * every date parsed during binding.
     */
    public Calendar startOfToday, calendar;
    /**
     * Computed once in the constructor, so every day count is measured from that same midnight.
     */
    public long todayMillis;
    public SimpleDateFormat dateFormat;
    public boolean showNewLabel;

    public static class ProductViewHolder extends AttributeViewHolder implements
            View.OnClickListener,
            View.OnLongClickListener {

        public ImageView pictureView;
        public TextView nameView, qtyView, unitView, commentView, categoryView, locationView,
                expiryDaysView, statusView, sinceOpenView, openLabelView, daysLabelView, newLabelView, usernameView;
        public LinearLayout categoryColorView, locationColorView;
        public MaterialLetterIcon letterIcon;

        /**
         * isDelete is false for a plain click and true for a long click.
         */
        public interface ProductClickListener { void onActionSelected(View view, int position, boolean isDelete); }

        public ProductClickListener clickListener;

        public ProductViewHolder(View itemView) {
            super(itemView);
            CardView cv = (CardView) itemView.findViewById(R.id.cv);

            pictureView = (ImageView) itemView.findViewById(R.id.product_picture);
            nameView = (TextView) itemView.findViewById(R.id.product_name);
            qtyView = (TextView) itemView.findViewById(R.id.product_qty);
            unitView = (TextView) itemView.findViewById(R.id.product_unit);
            commentView = (TextView) itemView.findViewById(R.id.product_comment);
            categoryView = (TextView) itemView.findViewById(R.id.product_category);
            locationView = (TextView) itemView.findViewById(R.id.product_location);
            expiryDaysView = (TextView) itemView.findViewById(R.id.product_expiry_days);
            statusView = (TextView) itemView.findViewById(R.id.product_status);
            sinceOpenView = (TextView) itemView.findViewById(R.id.product_days_since_opening);
            openLabelView = (TextView) itemView.findViewById(R.id.product_open_days_label);
            daysLabelView = (TextView) itemView.findViewById(R.id.product_days_label);
            categoryColorView = (LinearLayout) itemView.findViewById(R.id.product_category_color);
            locationColorView = (LinearLayout) itemView.findViewById(R.id.product_location_color);
            newLabelView = (TextView) itemView.findViewById(R.id.product_new_label);
            letterIcon = (MaterialLetterIcon) itemView.findViewById(R.id.iconLetter);
            usernameView = (TextView) itemView.findViewById(R.id.product_username);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Forwards the holder's current adapter position; the listener is cast to
         * ProductActionListener, the type onBindViewHolder assigns.
         */
        @Override
        public void onClick(View view) {
            ((ProductActionListener) clickListener).onActionSelected(view, getAdapterPosition(), false);
        }

        /**
         * Returning true consumes the long press, so no plain click is delivered after it.
         */
        @Override
        public boolean onLongClick(View view) {
            ((ProductActionListener) clickListener).onActionSelected(view, getAdapterPosition(), true);
            return true;
        }
    }

    public ProductAdapter2(Context context, RequestManager requestManager, List<ProductList> products, ObjUtilList lookupLists,
                           LongSparseArray<Integer> categoryIndex, LongSparseArray<Integer> locationIndex,
                           LongSparseArray<Integer> unitIndex, boolean showNewLabel) {
        this.products = products;
        this.allProducts = products;
        this.context = context;
        this.requestManager = requestManager;
        this.lookupLists = lookupLists;
        this.categoryIndex = categoryIndex;
        this.locationIndex = locationIndex;
        this.unitIndex = unitIndex;
        this.showNewLabel = showNewLabel;

        // Zeroing the hour, minute, second and millisecond fields gives midnight in the default
        // time zone.
        this.startOfToday = Calendar.getInstance();
        this.calendar = Calendar.getInstance();
        this.startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        this.startOfToday.set(Calendar.MINUTE, 0);
        this.startOfToday.set(Calendar.SECOND, 0);
        this.startOfToday.set(Calendar.MILLISECOND, 0);
        this.todayMillis = startOfToday.getTimeInMillis();

        // The context must implement SyncListener, or this cast throws ClassCastException.
        callback = (SyncListener) context;
        dateHelper = new DataHelper(context);

        // Uses the default locale and must match how product dates are stored; a date in any other
        // form fails to parse and is counted as 0 days.
        this.dateFormat =  new SimpleDateFormat("yyyy-MM-dd");
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_product, viewGroup, false);
        ProductViewHolder pvh = new ProductViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ProductViewHolder holder = (ProductViewHolder) viewHolder;
        holder.nameView.setText(products.get(position).getName());

        // quantity label
        holder.qtyView.setText(products.get(position).getQtyToDisplay());
        // get right category and location lists based on id
        CategoryList category;
        // A missing id makes LongSparseArray.get return null, and unboxing it as the list index
        // throws; that exception, like an out-of-range index, is caught and the DAO's default
        // category is used.
        try {
            category = lookupLists.getCategory().get(categoryIndex.get(products.get(position).getCategoryId()));
        } catch (Exception e) {
            CategoryDao catDao = new CategoryDao(context);
            catDao.open();
            category = catDao.getDefaultCategory();
        }
        holder.categoryView.setText(category.getName());
        GradientDrawable circle = (GradientDrawable) holder.categoryColorView.getBackground();
        if (category.getColor() != null){
            circle.setColor(Color.parseColor("#" + category.getColor()));
        } else {
            circle.setColor(ContextCompat.getColor(context, R.color.primary));
        }

        LocationList location;
        try {
            location = lookupLists.getLocation().get(locationIndex.get(products.get(position).getLocationId()));
        } catch (Exception e) {
            LocationDao locDao = new LocationDao(context);
            // Location fallback works the same way as the category fallback, opening the DAO and
            // taking its default list.
            locDao.openWritable();
            location = locDao.getDefaultList();
        }
        holder.locationView.setText(location.getName());
        GradientDrawable circle1 = (GradientDrawable) holder.locationColorView.getBackground();
        if (location.getColor() != null){
            circle1.setColor(Color.parseColor("#" + location.getColor()));
        } else {
            circle1.setColor(ContextCompat.getColor(context, R.color.primary));
        }
        // optional product info
        final String info = products.get(position).getInfo();
        holder.commentView.setText(info);
        // Modify layout if location name is longer then categories name
        if (location.getName().length() > category.getName().length()){
            // Get layout params and add attribute if location name longer then category name
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.commentView.getLayoutParams();
            // RIGHT_OF product_location places the comment beside the location label when that
            // label is the longer one.
            rl.addRule(RelativeLayout.RIGHT_OF, R.id.product_location);
            holder.commentView.setLayoutParams(rl);
        } else {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.commentView.getLayoutParams();
            // An anchor of 0 removes the RIGHT_OF rule, so a recycled row bound earlier to a
            // longer location name loses that placement.
            rl.addRule(RelativeLayout.RIGHT_OF, 0);
            holder.commentView.setLayoutParams(rl);
        }

        // Get picture
        final String picturePath = products.get(position).getPictureName();
        // A null or empty path shows a three-letter rounded icon instead of a picture; both
        // branches set both views' visibility because rows are recycled.
        if (picturePath == null || picturePath.isEmpty()) {
            holder.pictureView.setVisibility(View.GONE);
            holder.letterIcon.setVisibility(View.VISIBLE);
            holder.letterIcon.setLettersNumber(3);
            holder.letterIcon.setLetterSize(16);
            holder.letterIcon.setShapeType(MaterialLetterIcon.Shape.ROUND_RECT);
            holder.letterIcon.setRoundRectRx(7);
            holder.letterIcon.setRoundRectRy(7);
            // Stored icon colors lack the '#', so one is added; a null or empty value uses the
            // fixed fallback color.
            final String color = TextUtils.isEmpty(products.get(position).getIconColor()) ? "#48159A" : "#" + products.get(position).getIconColor();
            int colorDark = Color.parseColor(color);
            holder.letterIcon.setShapeColor(colorDark);
            holder.letterIcon.setLetter(products.get(position).getName());

            // Weights 0.299, 0.587 and 0.114 sum to 1, so brightness runs from 0 to 255; white
            // gives 255, which is above 149, so its letters are black, while pure blue (0,0,255)
            // gives about 29, so its letters are white.
            int r = Color.red(colorDark);
            int g = Color.green(colorDark);
            int b = Color.blue(colorDark);
            // Perceived brightness of the shape color
            double wcag = (b * 0.114) + (g * 0.587) + (r * 0.299);
            // Choose black or white letters for maximum contrast
            wcag = (wcag > 149) ? Color.BLACK : Color.WHITE;
            // A double represents every 32-bit int exactly, so Color.BLACK and Color.WHITE come
            // back unchanged through the cast.
            holder.letterIcon.setLetterColor((int) wcag);
        } else {
            holder.pictureView.setVisibility(View.VISIBLE);
            holder.letterIcon.setVisibility(View.GONE);

            File imageFile = new File(picturePath);
            // Glide loads the file with a center crop and 16-pixel rounded corners.
            if (imageFile.exists()) {
                // Load the picture with rounded corners
                requestManager.load(imageFile)
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                        .into(holder.pictureView);

            } else {
                // Clearing cancels any Glide load still aimed at this recycled view, so it cannot
                // overwrite the no_picture drawable set next.
                requestManager.clear(holder.pictureView);
                holder.pictureView.setImageResource(R.drawable.no_picture);
            }
        }
        // Get status
        String dateOpen, productStatus;
        int diffInDays;
        // Status 1 shows the days-since-opening views and clears the username's ALIGN_PARENT_RIGHT
        // rule; every other status hides them and sets that rule.
        if (products.get(position).getStatus() == 1){
            productStatus = context.getString(R.string.status_open);
            holder.openLabelView.setVisibility(View.VISIBLE);
            holder.sinceOpenView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams userParams = (RelativeLayout.LayoutParams) holder.usernameView.getLayoutParams();
            userParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holder.usernameView.setLayoutParams(userParams);

            dateOpen = products.get(position).getDateOpen();
            if (!TextUtils.isEmpty(dateOpen)) {
                try {
                    // An unparsable open date counts as 0 days, while an empty one leaves the
                    // count blank.
                    calendar.setTime(dateFormat.parse(dateOpen));
                    diffInDays = DataHelper.daysBetween(calendar.getTimeInMillis(), todayMillis);
                } catch (ParseException e) {
                    diffInDays = 0;
                    e.printStackTrace();
                }
                holder.sinceOpenView.setText(String.valueOf(diffInDays));
            } else {
                holder.sinceOpenView.setText("");
            }
            holder.openLabelView.setText(context.getString(R.string.days_short));
        } else {
            productStatus = "";
            holder.openLabelView.setVisibility(View.GONE);
            holder.sinceOpenView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.usernameView.getLayoutParams();
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.usernameView.setLayoutParams(rl);
        }
        holder.statusView.setText(productStatus);
        // Show new label
        if (showNewLabel){
            // A null or unparsable buy date gives 0, so the label is shown; otherwise it shows
            // only when daysBetween from the buy date to today is 0 or less.
            String dateBuy = products.get(position).getDateBuy();
            try {
                calendar.setTime(dateFormat.parse(dateBuy));
                diffInDays = DataHelper.daysBetween(calendar.getTimeInMillis(), todayMillis);
            } catch (ParseException | NullPointerException e) {
                diffInDays = 0;
                e.printStackTrace();
            }
            if (diffInDays <= 0) {
                holder.newLabelView.setVisibility(View.VISIBLE);
                holder.newLabelView.setText(context.getString(R.string.new_label));
            } else {
                holder.newLabelView.setVisibility(View.GONE);
            }
        } else {
            holder.newLabelView.setVisibility(View.GONE);
        }
        holder.usernameView.setText(products.get(position).getUserName());

        // Get best before days and measurement unit
        if (products.get(position).getNoBestBefore() == 1) {
            holder.expiryDaysView.setText("");
            holder.daysLabelView.setHint("");
        } else {
            String expiryDate = products.get(position).getDateExpiry();
            int diffInDates;
            System.out.println("expiryDate " + expiryDate);
            try {
                calendar.setTime(dateFormat.parse(expiryDate));
                // The arguments are in the reverse order of the other two counts, measuring from
                // today to the expiry date; a null or unparsable date shows 0.
                diffInDates = DataHelper.daysBetween(todayMillis, calendar.getTimeInMillis());
                System.out.println("diffInDays1 " + diffInDates);
            } catch (ParseException | NullPointerException e) {
                diffInDates = 0;
                e.printStackTrace();
            }
            holder.expiryDaysView.setText(String.valueOf(diffInDates));
            holder.daysLabelView.setHint(context.getString(R.string.days_short));
        }
        UnitList unit;
        try {
            unit = lookupLists.getUnit().get(unitIndex.get(products.get(position).getUnitId()));
        } catch (Exception e) {
            UnitDao unitDao = new UnitDao(context);
            unitDao.open();
            unit = unitDao.getDefaultUnitList();
        }
        // The default unit is left unlabeled, so only non-default units appear next to the
        // quantity.
        if(unit.getIsDefault() == 1) {
            holder.unitView.setText("");
        } else {
            holder.unitView.setText(unit.getName());
        }

        // handle click on the item
        final long itemId = products.get(position).getIdProduct();
        final String productName = products.get(position).getName();
        holder.clickListener = new ProductActionListener(this, productName, itemId, holder);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    // get filter that will be used when performing search
    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call; Android runs performFiltering on a worker thread
        // and publishResults on the UI thread.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // The query and each name get the same treatment: œ and æ become oe and ae, NFD
                // splits accented letters into a base letter plus combining marks, and the marks
                // are stripped; e.g. 'Crème Brûlée' becomes 'creme brulee' after lowercasing,
                // which a search for 'creme' matches.
                String result, query = constraint.toString();
                // Replace to remove digraph which then can be normalized
                query = query.replace("œ", "oe").replace("Œ", "OE").replace("æ", "ae").replace("Æ", "AE");
                // Normalize for comparison
                result = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
                List<ProductList> matchedProducts;
                // An empty query after normalization restores the full list instead of filtering.
                if (result.isEmpty()) {
                    matchedProducts = allProducts;
                } else {
                    // Create new array list of matching products
                    ArrayList<ProductList> filteredProducts = new ArrayList<>();
                    // Iterate over all products
                    for (ProductList product : allProducts) {
                        String productName = product.getName().replace("œ", "oe").replace("Œ", "OE").replace("æ", "ae").replace("Æ", "AE");
                        productName = Normalizer.normalize(productName, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                        // Names are lowercased only here, after normalization, so the test is a
                        // case- and accent-insensitive substring match.
                        if (productName.toLowerCase().contains(result)) {
                            filteredProducts.add(product);
                        }
                    }
                    matchedProducts = filteredProducts;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matchedProducts;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed list is replaced; allProducts stays unchanged, so each later
                // query searches the full set again.
                products = (ArrayList<ProductList>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
