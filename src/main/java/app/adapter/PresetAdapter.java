/*
 * Shows presets in a RecyclerView, reading category, location and unit details from the shared
 * listCache through id-to-index maps. Binding and the item count read filteredPresets, which
 * starts as the full presets list and is replaced by PresetFilter when a search runs. When a
 * preset's category, location or unit can't be resolved from the cache, the default one is loaded
 * from its DAO, shown, and written back to the preset through PresetDao. Each bind attaches a new
 * PresetItemHandler to the holder for taps and long presses.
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
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.ObjUtilList;
import com.lantevio.bestbefore.models.PresetList;
import com.lantevio.bestbefore.models.UnitList;

import app.data.CategoryDao;
import app.data.LocationDao;
import app.data.PresetDao;
import app.data.UnitDao;
import app.core.main.listeners.SyncListener;

import java.io.File;
import java.util.List;

/**
 * Lists presets with category, location and unit, and supports name search through PresetFilter.
 * The context must implement SyncListener, or construction throws.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> implements Filterable {
    public Context context;
    /**
     * filteredPresets is what the list shows; presets stays the full source that PresetFilter
     * searches.
     */
    public List<PresetList> presets, filteredPresets;
    public RequestManager requestManager;
    public ObjUtilList listCache;
    /**
     * Each map turns an id into a position in the matching listCache list.
     */
    public LongSparseArray<Integer> categoryIndex, locationIndex, unitIndex;
    public SyncListener hostActivity;

    /**
     * Forwards a tap as false and a long press as true to the PresetItemHandler set in
     * onBindViewHolder; the long press is consumed so no tap follows it.
     */
    public static class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView presetName, categoryText, locationText, unitText;
        public ImageView presetPicture;
        public LinearLayout categoryColor, locationColor;
        public MaterialLetterIcon letterIcon;
        public PresetClickListener listener;

        public PresetViewHolder(View itemView) {
            super(itemView);
            CardView cv = itemView.findViewById(R.id.cv);
            presetName = itemView.findViewById(R.id.preset_name);
            presetPicture = itemView.findViewById(R.id.preset_picture);
            categoryText = itemView.findViewById(R.id.preset_category);
            categoryColor = itemView.findViewById(R.id.preset_category_color);
            locationText = itemView.findViewById(R.id.preset_location);
            locationColor = itemView.findViewById(R.id.preset_location_color);
            unitText = itemView.findViewById(R.id.preset_unit);
            letterIcon = (MaterialLetterIcon) itemView.findViewById(R.id.iconLetter);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ((PresetItemHandler) listener).onItemAction(view, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            ((PresetItemHandler) listener).onItemAction(view, getAdapterPosition(), true);
            return true;
        }

        public interface PresetClickListener {
            void onItemAction(View view, int position, boolean delete);
        }
    }

    public PresetAdapter(Context context, RequestManager requestManager, List<PresetList> presets, ObjUtilList listCache, LongSparseArray<Integer> categoryIndex, LongSparseArray<Integer> locationIndex, LongSparseArray<Integer> unitIndex) {
        this.presets = presets;
        this.context = context;
        this.requestManager = requestManager;
        // Both fields start as the same list, so every preset is visible until a filter result
        // replaces filteredPresets.
        this.filteredPresets = presets;
        this.listCache = listCache;
        this.categoryIndex = categoryIndex;
        this.locationIndex = locationIndex;
        this.unitIndex = unitIndex;
        // The cast fails at construction if the context is not a SyncListener.
        this.hostActivity = (SyncListener) context;
    }

    @Override
    public int getItemCount() {
        return filteredPresets.size();
    }

    @Override
    public PresetAdapter.PresetViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_preset, viewGroup, false);
        PresetAdapter.PresetViewHolder presetViewHolder = new PresetAdapter.PresetViewHolder(v);

        return presetViewHolder;
    }

    @Override
    public void onBindViewHolder(PresetAdapter.PresetViewHolder presetViewHolder, int position) {
        // The preset id is needed both for any fallback writes below and for the click handler.
        long idPreset = filteredPresets.get(position).getIdPreset();
        presetViewHolder.presetName.setText(filteredPresets.get(position).getName());
        CategoryList category = new CategoryList();
        // A category id absent from categoryIndex yields null, which fails on unboxing, and a
        // stale index fails in the list lookup; either falls back to the DAO's default category,
        // which is then saved as this preset's category.
        try {
            category = listCache.getCategory().get(categoryIndex.get(filteredPresets.get(position).getCategoryId()));
        } catch (Exception e) {
            CategoryDao categoryDao = new CategoryDao(context);
            categoryDao.open();
            category = categoryDao.getDefaultCategory();
            PresetDao presetDao = new PresetDao(context);
            presetDao.openWritableDatabase();
            presetDao.setPresetCategory(category.getIdCategory(), idPreset);
        }
        presetViewHolder.categoryText.setText(category.getName());
        // The colour strip's background drawable is recoloured in place; stored colours are hex
        // without the hash, and a null colour uses the app's primary colour.
        GradientDrawable drawable = (GradientDrawable) presetViewHolder.categoryColor.getBackground();
        if (category.getColor() != null) {
            String backgroundColor = "#" + category.getColor();
            drawable.setColor(Color.parseColor(backgroundColor));
        } else {
            int backgroundColor = ContextCompat.getColor(context, R.color.primary);
            drawable.setColor(backgroundColor);
        }

        LocationList location = new LocationList();
        // Location follows the same pattern as category: cache first, otherwise the default
        // location is read and assigned to the preset.
        try {
            location = listCache.getLocation().get(locationIndex.get(filteredPresets.get(position).getLocationId()));
        } catch (Exception e) {
            LocationDao locationDao = new LocationDao(context);
            locationDao.openReadable();
            location = locationDao.getDefaultList();
            PresetDao presetDao = new PresetDao(context);
            presetDao.openWritableDatabase();
            presetDao.setPresetLocation(location.getIdLocation(), idPreset);
        }
        presetViewHolder.locationText.setText(location.getName());
        drawable = (GradientDrawable) presetViewHolder.locationColor.getBackground();
        if (location.getColor() != null) {
            String backgroundColor = "#" + location.getColor();
            drawable.setColor(Color.parseColor(backgroundColor));
        } else {
            int backgroundColor = ContextCompat.getColor(context, R.color.primary);
            drawable.setColor(backgroundColor);
        }

        UnitList unit = new UnitList();
        try {
            // Unit repeats the pattern, falling back to the DAO's default unit entry and saving it
            // on the preset.
            unit = listCache.getUnit().get(unitIndex.get(filteredPresets.get(position).getUnitId()));
        } catch (Exception e) {
            UnitDao unitDao = new UnitDao(context);
            unitDao.open();
            unit = unitDao.getDefaultUnitList();
            PresetDao presetDao = new PresetDao(context);
            presetDao.openWritableDatabase();
            presetDao.setPresetUnit(unit.getIdUnit(), idPreset);
        }

        presetViewHolder.unitText.setText(unit.getName());

        String presetPicture = filteredPresets.get(position).getPicture();
        // A picture path shows the image view, otherwise the letter icon; exactly one of them is
        // visible after each bind.
        if (presetPicture != null && !presetPicture.isEmpty()) {
            presetViewHolder.presetPicture.setVisibility(View.VISIBLE);
            presetViewHolder.letterIcon.setVisibility(View.GONE);
            File imgFile = new File(presetPicture);
            if (imgFile.exists()) {
                // The file is loaded with rounded corners of radius 16 but, unlike the history
                // cards, not centre-cropped.
                requestManager.load(imgFile).apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                        .into(presetViewHolder.presetPicture);
            } else {
                // Cancelling any pending load for this recycled view keeps it from overwriting the
                // placeholder.
                requestManager.clear(presetViewHolder.presetPicture);
                presetViewHolder.presetPicture.setImageResource(R.drawable.no_picture);
            }
        } else {
            presetViewHolder.presetPicture.setVisibility(View.GONE);
            presetViewHolder.letterIcon.setVisibility(View.VISIBLE);
            presetViewHolder.letterIcon.setLettersNumber(3);
            presetViewHolder.letterIcon.setLetterSize(16);
            presetViewHolder.letterIcon.setShapeType(MaterialLetterIcon.Shape.ROUND_RECT);
            presetViewHolder.letterIcon.setRoundRectRx((float) 7);
            presetViewHolder.letterIcon.setRoundRectRy((float) 7);
            String iconColor;
            // An empty stored icon colour falls back to a fixed hex value; the hash is added
            // before parsing.
            if (TextUtils.isEmpty(filteredPresets.get(position).getIconColor())) {
                iconColor = "48159A";
            } else {
                iconColor = filteredPresets.get(position).getIconColor();
            }
            iconColor = "#" + iconColor;
            int color = Color.parseColor(iconColor);
            presetViewHolder.letterIcon.setShapeColor(color);
            presetViewHolder.letterIcon.setLetter(filteredPresets.get(position).getName());

            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            // Weighted brightness above 149 gives black letters, otherwise white; pure green gives
            // 0.587 × 255 ≈ 149.7, so black.
            double effectiveLuminance = 0.299 * red + 0.587 * green + 0.114 * blue;

            presetViewHolder.letterIcon.setLetterColor(effectiveLuminance > 149 ? Color.BLACK : Color.WHITE);
        }

        String presetName =  filteredPresets.get(position).getName();
        // The handler receives the holder as well as the adapter and the name and id of the row
        // being bound.
        presetViewHolder.listener = new PresetItemHandler(this, presetName, idPreset, presetViewHolder);
    }

    /**
     * Each call creates a PresetFilter that matches the query against presets, ignoring case,
     * accents and the æ and œ ligatures. On publish it replaces filteredPresets and redraws the
     * whole list, and an empty query restores every preset.
     */
    @Override
    public Filter getFilter() {
        return new PresetFilter(this);
    }
}
