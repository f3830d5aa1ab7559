/*
 * Holds the product name and small front-image URL that ResponseOpenFood nests for an Open Food
 * Facts product. The setters keep the snake_case field names while the getters use camelCase.
 */
package com.lantevio.bestbefore.models;

public class ProductOpenFoodFacts {
    private String image_front_small_url;
    private String product_name;

    public String getImageFrontSmallUrl() {
        return image_front_small_url;
    }

    public String getProductName() {
        return product_name;
    }

    public void setImage_front_small_url(String image_front_small_url) {
        this.image_front_small_url = image_front_small_url;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
