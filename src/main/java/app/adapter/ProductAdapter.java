/*
 * Binds a mixed list of group headers (view type 0) and product rows (view type 1) into a
 * RecyclerView, and filters that list with an accent-insensitive title search. onCreateViewHolder
 * inflates a header or product layout for each view type. onBindViewHolder fills it from the
 * matching ProductItem, turning stored hex colour strings and yyyy-MM-dd dates into card colours
 * and day counts. Two list references are kept: allItems holds the full list and items holds what
 * is displayed, which the Filter swaps for a flat list of matches and back. Day counts are
 * measured from a midnight fixed in the constructor, and one Calendar and one date format are
 * reused by every bind.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.DataHelper;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.lantevio.bestbefore.R;

import java.io.File;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Extends the raw SearchableAdapter type, so each bind receives a plain RecyclerView.ViewHolder
 * and casts it to the concrete holder for its view type.
 */
public class ProductAdapter
        extends SearchableAdapter {

    /**
     * Rows currently displayed. This starts as the same list object as allItems, and within this
     * class it is only replaced, by publishResults.
     */
    public List<ProductItem> items;
    /**
     * Full unfiltered list. The filter only reads it, and hands it back unchanged when the query
     * is empty.
     */
    public List<ProductItem> allItems;
    public Context context;
    public RequestManager glide;

    /**
     * 0 tints product cards with the category colour and any other value uses the location colour;
     * it is read only when showColors is true.
     */
    public int colorMode;
    public boolean showNewLabel;
    public boolean showColors;
    public DataHelper database;
    /**
     * Shared by every date parse in onBindViewHolder; each use sets its time right before reading
     * it, so no value carries over from one row to the next.
     */
    public Calendar scratchCalendar;
    /**
     * Pattern yyyy-MM-dd in the default locale; a stored date in another shape throws
     * ParseException, which is caught, and the day count stays at 0.
     */
    public SimpleDateFormat dateFormat;
    public Calendar startOfToday;
    /**
     * Midnight of the day the adapter was constructed, in milliseconds. All three day counts are
     * measured against it, so they do not move while the adapter lives.
     */
    public long todayMillis;
    public ItemActionListener itemListener;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int id) {
        final AttributeViewHolder avh = (AttributeViewHolder) viewHolder;
        // Rows are read from items, the possibly filtered list, so the position refers to what is
        // on screen.
        final ProductItem mItem = items.get(id);
        switch (mItem.viewType) {
            case 0: {
                final HeaderViewHolder holder = (HeaderViewHolder) avh;
                holder.headerItem = mItem;
                holder.titleView.setText(mItem.title);
                // The count text comes from headerId, not from the size of children.
                holder.childCountView.setText(String.valueOf(mItem.headerId));
                // headerColor is a hex string without '#', e.g. "3f51b5" becomes #3f51b5; a null
                // value, or digits that fail to parse, fall back to the primary colour.
                if (mItem.headerColor != null) {
                    try {
                        holder.headerCard.setCardBackgroundColor(Color.parseColor("#" + mItem.headerColor));
                    } catch (NumberFormatException nfe) {
                        holder.headerCard.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.primary));
                    }
                } else {
                    holder.headerCard.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.primary));
                }
                // 1 when the header text is dark, so the dark expand icons are used
                int darkIcons = 1;
                // Only the exact lowercase strings ffffff and ffffffff give white text and white
                // icons, and any other value gives black text with black icons. A null value keeps
                // whatever text colour the views already have and picks white icons.
                if (mItem.headerTextColor != null) {
                    if (mItem.headerTextColor.equals("ffffff")
                            || mItem.headerTextColor.equals("ffffffff")) {
                        holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.childCountView.setTextColor(Color.parseColor("#FFFFFF"));
                        darkIcons = 0;
                    } else {
                        holder.titleView.setTextColor(Color.parseColor("#000000"));
                        holder.childCountView.setTextColor(Color.parseColor("#000000"));
                    }
                } else {
                    darkIcons = 0;
                }
                // A non-null children list selects the expand-more icon and a null one the
                // expand-less icon. The filter also treats a non-null list as the rows to search
                // under that header.
                if (mItem.children == null) {
                    holder.toggleIcon.setImageResource((darkIcons == 0) ? R.drawable.ic_expand_less_white : R.drawable.ic_expand_less_black);
                } else {
                    holder.toggleIcon.setImageResource((darkIcons == 0) ? R.drawable.ic_expand_more_white : R.drawable.ic_expand_more_black);
                }
                // A new listener is built on every bind so a click acts on this row's item and
                // holder and carries the icon colour variant chosen above.
                holder.headerCard.setOnClickListener(new ExpandToggleListener(this, mItem, holder, darkIcons));
                break;
            }
            case 1: {
                final ProductViewHolder holder2 = (ProductViewHolder) avh;
                // showColors is fixed for the adapter's life, so every product card takes the same
                // path here. Elevation and radius are set only together with the tint.
                if (this.showColors) {
                    try {
                        if (this.colorMode == 0) {
                            // The prefix 26 is an alpha byte: "ff0000" becomes #26ff0000, red at
                            // 38/255 opacity. The stored value needs six hex digits to make the
                            // nine-character form. A null colour yields "#26null", which fails to
                            // parse and falls back to primary_opacity.
                            holder2.cardView.setCardBackgroundColor(Color.parseColor("#26" + items.get(id).categoryColor));
                        } else {
                            holder2.cardView.setCardBackgroundColor(Color.parseColor("#26" + items.get(id).locationColor));
                        }
                    } catch (NumberFormatException nfe2) {
                        holder2.cardView.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.primary_opacity));
                    }
                    holder2.cardView.setCardElevation(1.0f);
                    holder2.cardView.setRadius(2.0f);
                }
                holder2.nameView.setText(items.get(id).title);
                // unitView receives the category field and categoryView the location field; the
                // ProductItem constructor decides which arguments end up in those fields.
                final String unit = this.items.get(id).category;
                holder2.unitView.setText(unit);
                final String category = this.items.get(id).location;
                holder2.categoryView.setText(category);
                // The cast requires the layout to give the swatch a GradientDrawable background.
                // setColor recolours that drawable in place, using the same null or unparsable
                // fallback as the header colour.
                final GradientDrawable gdCategoryColor = (GradientDrawable) holder2.categoryColorView.getBackground();
                if (this.items.get(id).categoryColor != null) {
                    try {
                        gdCategoryColor.setColor(Color.parseColor("#" + items.get(id).categoryColor));
                    } catch (NumberFormatException e) {
                        gdCategoryColor.setColor(ContextCompat.getColor(this.context, R.color.primary));
                    }
                } else {
                    gdCategoryColor.setColor(ContextCompat.getColor(this.context, R.color.primary));
                }
                // locationView shows locationName, a different field from the location text placed
                // in categoryView above.
                final String location = this.items.get(id).locationName;
                holder2.locationView.setText(location);
                final GradientDrawable gdLocationColor = (GradientDrawable) holder2.locationColorView.getBackground();
                if (this.items.get(id).locationColor != null) {
                    try {
                        gdLocationColor.setColor(Color.parseColor("#" + items.get(id).locationColor));
                    } catch (NumberFormatException e) {
                        gdLocationColor.setColor(ContextCompat.getColor(this.context, R.color.primary));
                    }
                } else {
                    gdLocationColor.setColor(ContextCompat.getColor(this.context, R.color.primary));
                }
                final String comment = this.items.get(id).comment;
                holder2.commentView.setText(comment);
                final String qty = this.items.get(id).quantity;
                holder2.quantityView.setText(qty);

                String imagePath = this.items.get(id).imagePath;
                // TextUtils.isEmpty treats null and "" alike, so either one shows the letter icon
                // instead of a picture.
                if (!TextUtils.isEmpty(imagePath)) {
                    holder2.pictureView.setVisibility(View.VISIBLE);
                    holder2.letterIcon.setVisibility(View.GONE);
                    File pictureFile = new File(imagePath);
                    // A path that no longer points to a file keeps the picture slot visible and
                    // shows the no_picture placeholder.
                    if (pictureFile.exists()) {
                        glide.load(pictureFile).centerCrop()
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                                .into(holder2.pictureView);
                    } else {
                        // Clearing first cancels any Glide load still bound to this recycled view,
                        // so an earlier row's image cannot land after the placeholder is set.
                        glide.clear(holder2.pictureView);
                        holder2.pictureView.setImageResource(R.drawable.no_picture);
                    }
                } else {
                    holder2.pictureView.setVisibility(View.GONE);
                    holder2.letterIcon.setVisibility(View.VISIBLE);
                    holder2.letterIcon.setLettersNumber(3);
                    holder2.letterIcon.setLetterSize(16);
                    holder2.letterIcon.setShapeType(MaterialLetterIcon.Shape.ROUND_RECT);
                    holder2.letterIcon.setRoundRectRx(7);
                    holder2.letterIcon.setRoundRectRy(7);
                    int backgroundColor;
                    // shapeColor uses the same hex form without '#'. An empty, null or unparsable
                    // value uses the fixed default colour, so backgroundColor is always set before
                    // the brightness test below.
                    if (!TextUtils.isEmpty(items.get(id).shapeColor)) {
                        try {
                            backgroundColor = Color.parseColor("#" + items.get(id).shapeColor);
                            holder2.letterIcon.setShapeColor(backgroundColor);
                        } catch (NumberFormatException nfe3) {
                            backgroundColor = Color.parseColor("#48159A");
                            holder2.letterIcon.setShapeColor(backgroundColor);
                        }
                    } else {
                        backgroundColor = Color.parseColor("#48159A");
                        holder2.letterIcon.setShapeColor(backgroundColor);
                    }
                    // The letters come from the title; every row without a picture path shows this
                    // icon.
                    holder2.letterIcon.setLetter(items.get(id).title);
                    int r = Color.red(backgroundColor);
                    int g = Color.green(backgroundColor);
                    int b = Color.blue(backgroundColor);
                    // Weighted brightness on 0–255 channels. For ffff00: 255*0.299 + 255*0.587 + 0
                    // = 225.9, above 149, so the letter is black. For 000080: 128*0.114 = 14.6, so
                    // the letter is white.
                    double luminance = b * 0.114 + g * 0.587 + r * 0.299;
                    if (luminance > 149) {
                        holder2.letterIcon.setLetterColor(Color.BLACK);
                    } else {
                        holder2.letterIcon.setLetterColor(Color.WHITE);
                    }
                }

                String statusText;
                // Status 1 marks an opened product: the days-since-opening views are shown and the
                // username loses its right-edge rule. Any other status hides those views and pins
                // the username to the right.
                if (this.items.get(id).status == 1) {
                    statusText = this.context.getString(R.string.status_open);
                    final RelativeLayout.LayoutParams openParams = (RelativeLayout.LayoutParams) holder2.usernameView.getLayoutParams();
                    // addRule with 0 as the anchor clears the rule. Both branches set it because a
                    // recycled view may still carry the other state.
                    openParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    holder2.usernameView.setLayoutParams(openParams);
                    holder2.openDaysLabelView.setVisibility(View.VISIBLE);
                    holder2.daysSinceOpeningView.setVisibility(View.VISIBLE);
                    String openedDate = this.items.get(id).openedDate;
                    // A null or empty openedDate leaves the day count blank, while an unparsable
                    // one shows 0.
                    if (openedDate != null && !openedDate.isEmpty()) {
                        int daysSinceOpened = 0;
                        try {
                            this.scratchCalendar.setTime(this.dateFormat.parse(openedDate));
                            // Counts from the opening date to today's midnight; the arguments are
                            // in the order (opened, today).
                            daysSinceOpened = DataHelper.daysBetween(this.scratchCalendar.getTimeInMillis(),
                                    this.todayMillis);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        holder2.daysSinceOpeningView.setText(String.valueOf(daysSinceOpened));
                    } else {
                        holder2.daysSinceOpeningView.setText("");
                    }
                    holder2.openDaysLabelView.setHint(this.context.getString(R.string.days_short));
                } else {
                    statusText = "";
                    holder2.openDaysLabelView.setVisibility(View.GONE);
                    holder2.daysSinceOpeningView.setVisibility(View.GONE);
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder2.usernameView.getLayoutParams();
                    // Pins the username to the right edge once the day views are gone.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    holder2.usernameView.setLayoutParams(params);
                }
                holder2.statusView.setText(statusText);

                // The label compares expiryDate with today. It shows when daysBetween(expiry,
                // today) is zero or less, and also when expiryDate is null or unparsable, because
                // the caught exception leaves the count at 0.
                if (this.showNewLabel) {
                    final String openedDateRaw = this.items.get(id).expiryDate;
                    int openedDays = 0;
                    try {
                        this.scratchCalendar.setTime(this.dateFormat.parse(openedDateRaw));
                        openedDays = DataHelper.daysBetween(this.scratchCalendar.getTimeInMillis(),
                                this.todayMillis);
                    } catch (ParseException | NullPointerException e2) {
                        e2.printStackTrace();
                    }

                    if (openedDays <= 0) {
                        holder2.newLabelView.setVisibility(View.VISIBLE);
                        holder2.newLabelView.setText(this.context.getString(R.string.new_label));
                    } else {
                        holder2.newLabelView.setVisibility(View.GONE);
                    }
                } else {
                    holder2.newLabelView.setVisibility(View.GONE);
                }

                final String username = this.items.get(id).username;
                holder2.usernameView.setText(username);

                // noExpiry 1 blanks the day figure and its label. Any other value shows a count
                // from today to the date in openedDateText, with the arguments in the reverse
                // order from the two counts above; a null or unparsable date shows 0.
                if (this.items.get(id).noExpiry == 1) {
                    holder2.expiryDaysView.setText("");
                    holder2.daysLabelView.setHint("");
                } else {
                    final String openedDateRaw = this.items.get(id).openedDateText;
                    int openedDays = 0;
                    try {
                        this.scratchCalendar.setTime(this.dateFormat.parse(openedDateRaw));
                        openedDays = DataHelper.daysBetween(this.todayMillis, this.scratchCalendar.getTimeInMillis());
                    } catch (ParseException | NullPointerException e2) {
                        e2.printStackTrace();
                    }

                    holder2.expiryDaysView.setText(String.valueOf(openedDays));
                    holder2.daysLabelView.setHint(this.context.getString(R.string.days_short));
                }

                final long productId = this.items.get(id).id;
                final String name = this.items.get(id).title;
                // Rebuilt on each bind so taps on this recycled holder report the current row's
                // name and id. ProductViewHolder casts the field back to ProductMenuClickHandler.
                holder2.clickListener = new ProductMenuClickHandler(this, name, productId, avh);
                break;
            }
        }
    }

    /**
     * items and allItems start as the same list object. Today is truncated to midnight in the
     * default time zone, the same zone in which dateFormat parses the stored dates to their own
     * midnights.
     */
    public ProductAdapter(final List<ProductItem> items, final RequestManager glide,
                          Context context, final int colorMode, final boolean showNewLabel,
                          final boolean showColors) {
        this.items = items;
        this.allItems = items;
        this.glide = glide;
        this.context = context;
        this.colorMode = colorMode;
        this.showNewLabel = showNewLabel;
        this.showColors = showColors;
        this.database = new DataHelper(context);
        this.startOfToday = Calendar.getInstance();
        this.startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        this.startOfToday.set(Calendar.MINUTE, 0);
        this.startOfToday.set(Calendar.SECOND, 0);
        this.startOfToday.set(Calendar.MILLISECOND, 0);
        this.todayMillis = this.startOfToday.getTimeInMillis();
        this.scratchCalendar = Calendar.getInstance();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public int getItemCount() {
        // Counts the displayed, possibly filtered list, not allItems.
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // 0 selects the header layout and holder and 1 the product ones, in both
        // onCreateViewHolder and onBindViewHolder.
        return this.items.get(position).viewType;
    }

    @Override
    public Filter getFilter() {
        // Matches titles only, after the same folding is applied to the query and to each title.
        // The œ/æ ligatures are spelled out because NFD does not split them, NFD plus removal of
        // combining marks strips accents, and the text is lowercased. For example, the query
        // "Crème" becomes "creme" and matches "CRÈME BRÛLÉE", folded to "creme brulee".
        return new Filter() {
            @Override
            public FilterResults performFiltering(final CharSequence charSequence) {
                final String charString = charSequence.toString()
                        .replace("œ", "oe")
                        .replace("Œ", "OE")
                        .replace("æ", "ae")
                        .replace("Æ", "AE");
                // Folding the query once here lets each title be compared with a plain contains.
                final String charNonAccent = Normalizer.normalize(charString, Normalizer.Form.NFD)
                        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
                final List<ProductItem> resultList;
                // An empty query returns allItems itself, headers included.
                if (charNonAccent.isEmpty()) {
                    resultList = allItems;
                } else {
                    // A non-empty query yields a flat list with no headers: it holds matching
                    // children of headers that have a non-null children list, and matching rows
                    // that reach the lastModified == 0 branch.
                    final List<ProductItem> filteredList = new ArrayList<>();
                    for (final ProductItem item : ProductAdapter.this.allItems) {
                        if (item.children != null) {
                            // Search the children held by a header
                            for (final ProductItem child : item.children) {
                                final String childCharString = child.title
                                        .replace("œ", "oe")
                                        .replace("Œ", "OE")
                                        .replace("æ", "ae")
                                        .replace("Æ", "AE");
                                final String childNonAccent = Normalizer.normalize(childCharString, Normalizer.Form.NFD)
                                        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                                // contains makes this a substring match anywhere in the folded
                                // title; titles are lowercased here, while the query was
                                // lowercased once above.
                                if (childNonAccent.toLowerCase().contains(charNonAccent)) {
                                    filteredList.add(child);
                                }
                            }
                        } else if (item.lastModified == 0) {
                            // Leaf search
                            final String itemCharString = item.title
                                    .replace("œ", "oe")
                                    .replace("Œ", "OE")
                                    .replace("æ", "ae")
                                    .replace("Æ", "AE");
                            final String itemNonAccent = Normalizer.normalize(itemCharString, Normalizer.Form.NFD)
                                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                            if (itemNonAccent.toLowerCase().contains(charNonAccent)) {
                                filteredList.add(item);
                            }
                        }
                    }
                    resultList = filteredList;
                }
                final FilterResults filterResults = new FilterResults();
                // items is assigned only in publishResults.
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            public void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
                // Runs on the UI thread, so the swap and the full notify happen where RecyclerView
                // expects them. The cast requires an ArrayList: the filtered branch always builds
                // one, while an empty query passes allItems through, so the list given to the
                // constructor must be an ArrayList as well.
                ProductAdapter.this.items = (ArrayList<ProductItem>) filterResults.values;
                ProductAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        AttributeViewHolder holder = null;
        switch (viewType) {
            case 0: {
                final LayoutInflater listHeaderInflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View listHeaderView = listHeaderInflater.inflate(R.layout.list_header_expandable, parent, false);
                holder = new HeaderViewHolder(listHeaderView);
                break;
            }
            case 1: {
                final LayoutInflater listProductInflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View productView = listProductInflater.inflate(R.layout.list_product, parent, false);
                holder = new ProductViewHolder(productView);
                break;
            }
        }
        return holder;
    }

    /**
     * Finds every product view once at creation and sends both a tap and a long press on the whole
     * row to clickListener.
     */
    public static class ProductViewHolder
            extends AttributeViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameView;
        public ImageView pictureView;
        public TextView quantityView;
        public TextView unitView;
        public TextView categoryView;
        public TextView locationView;
        public TextView expiryDaysView;
        public TextView statusView;
        public TextView daysSinceOpeningView;
        public TextView openDaysLabelView;
        public TextView commentView;
        public TextView daysLabelView;
        public LinearLayout categoryColorView;
        public LinearLayout locationColorView;
        public MaterialLetterIcon letterIcon;
        public CardView cardView;
        public TextView newLabelView;
        public TextView usernameView;

        public ClickListener clickListener;

        public ProductViewHolder(final View v) {
            super(v);
            this.nameView = (TextView) v.findViewById(R.id.product_name);
            this.pictureView = (ImageView) v.findViewById(R.id.product_picture);
            this.quantityView = (TextView) v.findViewById(R.id.product_qty);
            this.unitView = (TextView) v.findViewById(R.id.product_unit);
            this.categoryView = (TextView) v.findViewById(R.id.product_category);
            this.locationView = (TextView) v.findViewById(R.id.product_location);
            this.expiryDaysView = (TextView) v.findViewById(R.id.product_expiry_days);
            this.statusView = (TextView) v.findViewById(R.id.product_status);
            this.daysSinceOpeningView = (TextView) v.findViewById(R.id.product_days_since_opening);
            this.openDaysLabelView = (TextView) v.findViewById(R.id.product_open_days_label);
            this.commentView = (TextView) v.findViewById(R.id.product_comment);
            this.daysLabelView = (TextView) v.findViewById(R.id.product_days_label);
            this.categoryColorView = (LinearLayout) v.findViewById(R.id.product_category_color);
            this.locationColorView = (LinearLayout) v.findViewById(R.id.product_location_color);
            this.newLabelView = (TextView) v.findViewById(R.id.product_new_label);
            this.letterIcon = (MaterialLetterIcon) v.findViewById(R.id.iconLetter);
            this.usernameView = (TextView) v.findViewById(R.id.product_username);
            this.cardView = (CardView) v.findViewById(R.id.cv_item);
            // The holder itself listens on the whole row view and forwards to clickListener, which
            // is only set once the holder has been bound.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        /**
         * Reports the holder's current adapter position with delete false; a long press sends true
         * instead.
         */
        @Override
        public void onClick(final View view) {
            ((ProductMenuClickHandler) clickListener).onProductClick(view, this.getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(final View view) {
            ((ProductMenuClickHandler) clickListener).onProductClick(view, this.getAdapterPosition(), true);
            // Returning true consumes the long press, so the plain click does not also fire.
            return true;
        }

        /**
         * The field is cast to ProductMenuClickHandler where it is
         * used, so any other implementation throws on press.
         */
        public interface ClickListener {
            void onProductClick(View v, int position, boolean delete);
        }
    }


    public static class HeaderViewHolder
            extends AttributeViewHolder {
        public TextView titleView;
        public TextView childCountView;
        public CardView headerCard;
        public ImageView toggleIcon;
        /**
         * Set in onBindViewHolder to the item last bound to this holder.
         */
        public ProductItem headerItem;

        public HeaderViewHolder(final View v) {
            super(v);
            this.headerCard = (CardView) v.findViewById(R.id.cv_header);
            this.titleView = (TextView) v.findViewById(R.id.header_title);
            this.childCountView = (TextView) v.findViewById(R.id.header_nb_children);
            this.toggleIcon = (ImageView) v.findViewById(R.id.btn_expand_toggle);
        }
    }

    /**
     * One row of either kind; which fields carry meaning depends on which constructor built it.
     */
    public static class ProductItem
            extends AttributeComparator {
        public String title;
        /**
         * 0 for a header and 1 for a product; read by getItemViewType.
         */
        public int viewType;
        public long id;
        /**
         * Shown as the header's count text.
         */
        public long headerId;
        public String imagePath;
        public String quantity;
        public String category;
        public String location;
        public String categoryColor;
        public String locationName;
        public String locationColor;
        /**
         * 1 means opened, which turns on the days-since-opening views.
         */
        public int status;
        public String openedDate;
        /**
         * 1 blanks the expiry day count.
         */
        public int noExpiry;
        public String openedDateText;
        public String comment;
        public String shapeColor;
        public String expiryDate;
        public String username;
        public String headerColor;
        /**
         * Set only by the header constructor; the filter title-checks a row with a null children
         * list only when this is 0.
         */
        public long lastModified;
        public String headerTextColor;
        /**
         * Neither constructor sets it. A header's non-null list is what the filter searches and
         * what selects the expand-more icon.
         */
        public ArrayList<ProductItem> children;

        /**
         * Three arguments are stored under other field names: category goes into location,
         * location into locationName, and locationName into category. The bind reads them under
         * those field names. headerId, lastModified and children keep their default values.
         */
        public ProductItem(final int viewType, final long id, String title,
                           String imagePath, String quantity, String category,
                           String categoryColor, String location, String locationColor,
                           String locationName, int status, String openedDate, int noExpiry,
                           String openedDateText, String comment, String shapeColor,
                           String expiryDate, String username) {
            this.viewType = viewType;
            this.id = id;
            this.title = title;
            this.imagePath = imagePath;
            this.quantity = quantity;
            this.location = category;
            this.categoryColor = categoryColor;
            this.locationName = location;
            this.locationColor = locationColor;
            this.category = locationName;
            this.status = status;
            this.openedDate = openedDate;
            this.noExpiry = noExpiry;
            this.openedDateText = openedDateText;
            this.comment = comment;
            this.shapeColor = shapeColor;
            this.expiryDate = expiryDate;
            this.username = username;
        }

        /**
         * Leaves every product field at null or zero and children at null.
         */
        public ProductItem(final int viewType, final String title, final long headerId,
                           String headerColor, final String headerTextColor,
                           final long lastModified, final int margin) {
            this.viewType = viewType;
            this.title = title;
            this.headerId = headerId;
            this.headerColor = headerColor;
            this.headerTextColor = headerTextColor;
            this.lastModified = lastModified;
        }

        @Override
        public int compare(Object first, Object second) {
            return 0;
        }

        @Override
        public String getAttributeToSearch() {
            return null;
        }
    }
}
