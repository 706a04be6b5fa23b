/*
 * Passes Result_A items unchanged to AppLinkAdapter, which sizes items and opens store pages on
 * tap.
 */
package com.melledor.adapter;

import android.content.Context;

import com.melledor.ws.models.Result_A;

import java.util.List;

/**
 * The exit screen's result_a section.
 */
public class RV_one_Adp extends AppLinkAdapter {

    public RV_one_Adp(Context context, int height, int width, List<Result_A> list) {
        super(context, height, width, list);
    }
}
