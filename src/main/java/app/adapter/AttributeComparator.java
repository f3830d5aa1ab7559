/*
 * Comparator whose subclasses also report, through getAttributeToSearch, the attribute string they
 * compare by.
 */
package app.adapter;

import java.util.Comparator;

public abstract class AttributeComparator<T> implements Comparator<T> {
    public abstract String getAttributeToSearch();


}
