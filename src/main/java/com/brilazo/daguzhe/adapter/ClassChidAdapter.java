/*
 * Lists child categories in a RecyclerView, under a header. The header's "look all" row opens the
 * detail screen for the whole category. Each item shows a thumbnail and a title, and a tap opens
 * the detail screen with that item's web path. The category and parent ids passed to the
 * constructor go with every tap.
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

import com.bumptech.glide.Glide;
import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.ClassDetailActivity;
import com.brilazo.daguzhe.model.Category;

public class ClassChidAdapter extends LoadMoreAdapter<Category> {
    private int screenWidth;
    /**
     * Width of one of three columns after taking 72dp from the screen width. For example, a 1080px
     * screen at density 3 gives (1080 - 216) / 3 = 288px.
     */
    private int columnWidth;
    private String categoryId;
    private String parentId;

    public ClassChidAdapter(Context context, RecyclerView recyclerView, String categoryId, String parentId) {
        super(context, recyclerView);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.columnWidth = (screenWidth - AppUtils.dpToPx(context, 72.0F)) / 3;
        this.parentId = parentId;
        // Turns the header on, so the base adapter uses createHeadViewHolder and bindHeader for
        // it.
        setHeaderEnabled(true);
        this.categoryId = categoryId;
    }

    @Override
    public RecyclerView.ViewHolder createHeadViewHolder(ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_head_class_child, parent, false);
        return new MyHeadViewHold(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_class_chid_layout, parent, false);
        return new MyViewHold(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of other types are left untouched.
        if (holder instanceof MyViewHold) {
            ((MyViewHold) holder).bind(getItem(position));
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder headner, int position) {
        super.bindHeader(headner, position);
        if (headner instanceof MyHeadViewHold) {
            ((MyHeadViewHold) headner).bind(categoryId);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Span sizes are configured only once the adapter is attached to a RecyclerView.
        configureSpanSize();
    }

    public class MyHeadViewHold extends HeadViewHolder {
        @BindView(R.id.lin_look_all)
        View lookAllView;
        @BindView(R.id.img_right)
        ImageView rightView;

        public MyHeadViewHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final String categoryId) {
            // Draws the arrow icon as a 12dp square with the two given colors.
            int size = AppUtils.dpToPx(context, 12.0F);
            ImageLoader.setPicture(context, rightView, R.raw.class_load_more_36px,
                    Color.BLACK, ContextCompat.getColor(context, R.color.color_origin_price), size, size);
            lookAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassDetailActivity.start(context, categoryId, parentId);
                }
            });
        }

    }

    class MyViewHold extends RecyclerView.ViewHolder {
        @BindView(R.id.img_thumb)
        ImageView thumbView;
        @BindView(R.id.tv_title)
        TextView titleView;

        public MyViewHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final Category category) {
            // Glide loads the item's category field as the thumbnail source.
            Glide.with(context).load(category.category).into(thumbView);
            titleView.setText(category.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter's own category and parent ids, not ids from the tapped
                    // item, along with the item's web path.
                    ClassDetailActivity.startWithClassName(context, categoryId, parentId,category.webPath);
                }
            });
        }
    }
}
