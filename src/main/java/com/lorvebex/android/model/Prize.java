package com.lorvebex.android.model;

/**
 * A tournament prize. Tournament lists its prizes by their order value.
 */
public class Prize {

    private String name, description;
    private String image_thumbnail;
    private int order;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_thumbnail() {
        return image_thumbnail;
    }

    public int getOrder() {
        return order;
    }
}
