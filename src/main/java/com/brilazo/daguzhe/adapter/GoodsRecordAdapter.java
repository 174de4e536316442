/*
 * Lists goods records with stable ids and a footer. A long press on a record asks for
 * confirmation. On confirm, a delete request is sent to the server and the record is removed from
 * the list at once. When the list becomes empty, the error view is switched to state 3.
 */
package com.brilazo.daguzhe.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.view.viewhold.SingleGoodsViewHold;
import com.brilazo.view.ErrorView;

import java.util.Iterator;

public class GoodsRecordAdapter extends LoadMoreAdapter<Merchandise> {
    private ErrorView errorView;
    /**
     * The last delete dialog shown, kept so that only one is open at a time.
     */
    private AlertDialog dialog;

    public GoodsRecordAdapter(Context context, RecyclerView recyclerView, ErrorView errorView) {
        super(context, recyclerView);
        this.errorView = errorView;
        setHasStableIds(true);
        setFooterEnabled(true);
    }

    private void confirmDelete(final Merchandise merchandise) {
        // Any delete dialog still showing is closed before a new one opens.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = ViewUtils.buildDialogFromRes(context, 0, R.string.msg_alert_del_googs_record);
        builder.setPositiveButton(R.string.msg_posive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The server delete is started and the row is removed locally at once, without
                // waiting for the server's result.
                ApiService.deleteExplodeHistoryAsync(String.valueOf(merchandise.numIid));
                removeItem(merchandise);
            }
        });
        builder.setNegativeButton(R.string.msg_cancel, null);
        dialog = builder.show();
    }

    /**
     * Finds the record by its id, not by reference. pos counts the records passed before the
     * match. For example, a match at the third record gives pos 2, so only position 2 is reported
     * as removed; a match at the first record gives pos 0, which triggers a full refresh.
     */
    private void removeItem(Merchandise item) {
        int pos = 0;
        for (Iterator<Merchandise> it = this.items.iterator(); it.hasNext(); ++pos) {
            Merchandise record = it.next();
            if (item.id == record.id) {
                it.remove();
                break;
            }
        }
        if (pos == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeRemoved(pos, 1);
        }
        if (isEmpty()) {
            errorView.setState(3);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_single_goods_layout, parent, false);
        return new GoodsRecordViewHolder(itemView);
    }

    class GoodsRecordViewHolder extends SingleGoodsViewHold {

        public GoodsRecordViewHolder(View itemView) {
            super(itemView);
            // Records are shown without the coupon part of the goods row.
            setCouponEnabled(false);
        }

        @Override
        public void bind(final Merchandise merchandise) {
            super.bind(merchandise);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(merchandise);
                    return true;
                }
            });
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodsRecordViewHolder) {
            ((GoodsRecordViewHolder) holder).bind(getItem(position));
        }
    }

    @Override
    public long getItemId(int position) {
        // While stable ids are on, the position itself is returned as the id.
        return hasStableIds() ? position : super.getItemId(position);
    }
}
