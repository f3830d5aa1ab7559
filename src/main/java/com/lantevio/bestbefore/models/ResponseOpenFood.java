/*
 * Top-level reply of an Open Food Facts product lookup, with the code, a numeric status, its
 * verbose text and the nested ProductOpenFoodFacts. getProduct returns null until a product is
 * set.
 */
package com.lantevio.bestbefore.models;

public class ResponseOpenFood {

    /**
     * Held as a long, so a code written with leading zeros loses them, for example 0123 becomes
     * 123.
     */
    private long code;
    private ProductOpenFoodFacts product;
    private int status;
    private String status_verbose;

    public long getCode() {
        return code;
    }

    public ProductOpenFoodFacts getProduct() {
        return product;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_verbose() {
        return status_verbose;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public void setProduct(ProductOpenFoodFacts product) {
        this.product = product;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_verbose(String status_verbose) {
        this.status_verbose = status_verbose;
    }
}
