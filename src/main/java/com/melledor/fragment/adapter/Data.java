package com.melledor.fragment.adapter;

/**
 * One sticker of a picker grid: the id of its drawable.
 */
public class Data {

    private int imageId;

    public Data(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }
}
