/*
 * Lists messages, showing each one's title and display time. Tapping a message opens its URL in
 * WebActivity.
 */
package com.brilazo.daguzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.WebActivity;
import com.brilazo.daguzhe.model.MessageItem;

public class MessaggAdaper extends LoadMoreAdapter<MessageItem> {
    public MessaggAdaper(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_message_layout, parent, false);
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
        @BindView(R.id.tv_display_time)
        TextView timeView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final MessageItem message) {
            // A null message leaves the texts as they were from the row's last binding.
            if (message != null) {
                titleView.setText(message.title);
                timeView.setText(message.sendTimeText);
            }
            // The listener is set even for a null message, which opens nothing on click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message != null) {
                        // The tap opens the message's URL with the plain start, so closing that
                        // page never redirects to the main screen.
                        WebActivity.start(context, message.url);
                    }
                }
            });
        }
    }
}
