/*
 * Passes Result_B items unchanged to AppLinkAdapter, which sizes items and opens store pages on
 * tap.
 */
package com.melledor.adapter;

import android.content.Context;

import com.melledor.ws.models.Result_B;

import java.util.List;

/**
 * The exit screen's result_b section.
 */
public class RV_Two_Adp extends AppLinkAdapter {

    public RV_Two_Adp(Context context, int height, int width, List<Result_B> list) {
        super(context, height, width, list);
    }
}
