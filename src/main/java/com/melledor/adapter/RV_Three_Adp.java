/*
 * Passes Result_C items unchanged to AppLinkAdapter, which sizes each item and opens the store
 * page on tap.
 */
package com.melledor.adapter;

import android.content.Context;

import com.melledor.ws.models.Result_C;

import java.util.List;

/**
 * The exit screen's result_c section.
 */
public class RV_Three_Adp extends AppLinkAdapter {

    public RV_Three_Adp(Context context, int height, int width, List<Result_C> list) {
        super(context, height, width, list);
    }
}
