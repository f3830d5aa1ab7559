package common.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;

/**
 * Small helpers shared by the DAOs, adapters and notifications: ContentValues built from
 * key/value pairs, and the string and layout shortcuts their callers use.
 */
public final class ContentValuesFactory {

    private ContentValuesFactory() {
    }

    /** Values from alternating keys and values. */
    public static ContentValues of(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    public static ContentValues create(String key, String value) {
        return of(key, value);
    }

    public static ContentValues fromPair(String key, String value) {
        return of(key, value);
    }

    public static ContentValues fromPairs(String... keysAndValues) {
        return of(keysAndValues);
    }

    /** Puts the id under key and the flag under flagKey. */
    public static void putLinkedFlag(long id, ContentValues values, String key, int flag, String flagKey) {
        values.put(key, id);
        values.put(flagKey, flag);
    }

    public static void putLongAndInt(long id, ContentValues values, String key, int flag, String flagKey) {
        putLinkedFlag(id, values, key, flag, flagKey);
    }

    public static String appendResourceString(Context context, int resId, StringBuilder builder, String suffix) {
        return builder.append(context.getString(resId)).append(suffix).toString();
    }

    public static View inflateLayout(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    public static String appendLine(String text, String line, String separator) {
        return text + line + separator;
    }

    public static String appendEllipsis(String text, String ellipsis) {
        return text + ellipsis;
    }

    /** Maps id to position and returns the next index. */
    public static int putAndAdvance(int index, LongSparseArray<Integer> positions, long id, int position, int step) {
        positions.put(id, position);
        return index + step;
    }
}
