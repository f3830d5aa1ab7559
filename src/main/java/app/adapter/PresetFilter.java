package app.adapter;

import android.widget.Filter;

import com.lantevio.bestbefore.models.PresetList;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

//PRESET SEARCH FILTER "ACCENTS-INSENSITIVE"
public class PresetFilter extends Filter {

    private final PresetAdapter presetAdapter;

    public PresetFilter(PresetAdapter presetAdapter) {
        super();
        this.presetAdapter = presetAdapter;
    }

    //CharSequence that receives the search query text
    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        //"ae" ("latin small letter ae" ; U+00E6)
        //"AE" ("latin capital letter AE"; U+00C6)
        //"OE" ("latin capital ligature OE"; U+0152)
        //"oe" ("latin small ligature oe"; U+0153)
        String cut = charSequence.toString()
                .replace("\u0153","oe")
                .replace("\u0152","OE")
                .replace("\u00e6","ae")
                .replace("\u00c6","AE");
        //java.text.Normalizer puts the given String into its decomposed form
        String accentsInsensitive = Normalizer.normalize(cut, Normalizer.Form.NFD);
        //Remove the accents characters
        String chars = accentsInsensitive.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

        List<PresetList> filteredList = new ArrayList<>();

        // An empty query, also one made only of accents, gives back the full presets list itself,
        // not a copy.
        if (chars.isEmpty()) {
            filteredList = presetAdapter.presets;
        }
        else {
            for (PresetList preset : presetAdapter.presets) {
                //Replace and compare with the presets name inside the BD (accents-insensitive too)
                String hyphen = preset.getName().
                        replace("\u0153","oe")
                        .replace("\u0152","OE")
                        .replace("\u00e6","ae")
                        .replace("\u00c6","AE");

                // The ligatures are spelled out first because NFD does not split them. For
                // example, "Crème" becomes "Cre", "e", grave accent, then "Creme" once the marks
                // are stripped.
                String normalizedPresets = Normalizer.normalize(hyphen, Normalizer.Form.NFD);
                //Remove the accents characters
                String preset_name = normalizedPresets.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                // Both sides are lower-cased after accent removal, so "creme" matches "Crème
                // Brûlée".
                if (preset_name.toLowerCase().contains(chars.toLowerCase())) {
                    filteredList.add(preset);
                }
            }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.count = filteredList.size();
        filterResults.values = filteredList;

        return filterResults;
    }
    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Runs on the UI thread after performFiltering; the adapter then shows only the matching
        // presets.
        presetAdapter.filteredPresets = (ArrayList<PresetList>)filterResults.values;
        presetAdapter.notifyDataSetChanged();
    }
}
