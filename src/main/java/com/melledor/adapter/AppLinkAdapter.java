/*
 * Binds a list of app links to fixed-size items for the exit screen. The item size comes from the
 * constructor and is forced onto each inflated view. Binding loads the icon with Glide from the
 * base icon URL plus the icon name, and sets a tap listener that builds a store link from the
 * package name.
 */
package com.melledor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melledor.R;
import com.melledor.constants.WebConstants;
import com.melledor.ws.models.AppLink;

import java.util.List;

/**
 * One exit screen section: each app at the given size with its icon and name; a tap opens the
 * app's store page.
 */
public class AppLinkAdapter extends RecyclerView.Adapter<AppLinkAdapter.ViewHolder> {

    private Context context;
    private int height, width;
    /**
     * The wildcard lets the subclasses pass lists of their own AppLink subtypes.
     */
    private List<? extends AppLink> apps;

    public AppLinkAdapter(Context context, int height, int width, List<? extends AppLink> apps) {
        this.context = context;
        this.height = height;
        this.width = width;
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_link, parent, false);
        // These override the sizes in item_app_link; the params exist because the view is inflated
        // against its parent without being attached.
        view.getLayoutParams().height = height;
        view.getLayoutParams().width = width;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured per bind, so a recycled holder opens the app it now shows, not the one it
        // showed before.
        final AppLink app = apps.get(position);
        holder.tvName.setText(app.getApp_name());
        Glide.with(context).load(WebConstants.BASE_APP_ICON_URL + app.getApp_icon()).into(holder.ivIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name goes into the id parameter of the store page URL.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackage_name())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
