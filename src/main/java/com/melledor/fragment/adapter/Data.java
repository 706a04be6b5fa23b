package com.melledor.fragment.adapter;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The stickers of one category: the drawables that the array resource arrayId lists.
     */
    public static List<Data> fromArray(Resources resources, int arrayId) {
        TypedArray stickers = resources.obtainTypedArray(arrayId);
        List<Data> list = new ArrayList<>();
        for (int i = 0; i < stickers.length(); i++) {
            list.add(new Data(stickers.getResourceId(i, 0)));
        }
        stickers.recycle();
        return list;
    }
}
