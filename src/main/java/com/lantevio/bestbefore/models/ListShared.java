/*
 * Bundles one Shopping list with its ProductListShared items; the two fields sit at the end of the
 * class, are unchecked, and are stored by reference.
 */
package com.lantevio.bestbefore.models;

import java.util.List;

public class ListShared {

    public List<ProductListShared> getProduct() {
        return prdlsh;
    }

    public Shopping getShopping() {
        return lsh;
    }

    public void setProduct(List<ProductListShared> product) {
        this.prdlsh = product;
    }

    public void setShopping(Shopping shopping) {
        this.lsh = shopping;
    }

    private List<ProductListShared> prdlsh;
    private Shopping lsh;
}
