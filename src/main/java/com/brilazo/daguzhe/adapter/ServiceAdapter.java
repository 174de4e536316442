/*
 * Lists service entries, each a title with an arrow icon. Tapping an entry opens its URL in
 * WebActivity. Each holder gets its arrow once, when it is created, and its title and click action
 * each time it is bound.
 */
package com.brilazo.daguzhe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.WebActivity;
import com.brilazo.daguzhe.model.ServiceItem;

public class ServiceAdapter extends LoadMoreAdapter<ServiceItem> {
    public ServiceAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_service_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of other types are left untouched.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(getItem(position));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView titleView;
        @BindView(R.id.img_right)
        ImageView rightView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The arrow is the same for every row, so it is drawn once per holder, as a 16dp
            // square, rather than on each bind.
            int size = AppUtils.dpToPx(context, 16.0F);
            ImageLoader.setPicture(context, rightView, R.raw.class_load_more_36px,
                    Color.BLACK, ContextCompat.getColor(context, R.color.color_origin_price), size, size);
        }

        public void bind(final ServiceItem item) {
            // Only a non-null item sets the title and the click action.
            if (item != null) {
                titleView.setText(item.title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebActivity.start(context, item.url);
                    }
                });
            }
        }
    }
}
