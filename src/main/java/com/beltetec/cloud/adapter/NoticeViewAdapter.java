/*
 * Shows notices from a caller-supplied list as rows of title and formatted creation time, and
 * reports which notice was tapped. setItems swaps the list and redraws every row. The listener is
 * looked up at tap time, so it may be set or replaced after rows are bound.
 */
package com.beltetec.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltetec.cloud.R;
import com.beltetec.cloud.data.model.Notice;
import com.beltetec.cloud.util.TimeUtil;

import java.util.List;

/**
 * Lists notices (title and time); a tap on one goes to the click listener.
 */
public class NoticeViewAdapter extends RecyclerView.Adapter<NoticeViewAdapter.ViewHolder> {
    private final Context context;
    /**
     * May be null; getItemCount then reports no rows, so null is accepted both here and in
     * setItems.
     */
    private List<Notice> items;
    private OnItemClickListener onItemClickListener;

    public NoticeViewAdapter(Context context, List<Notice> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Shows the given list (kept, not copied).
     */
    public void setItems(List<Notice> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The lambda below captures this notice, so a tap reports it directly rather than looking
        // the position up again.
        Notice notice = items.get(position);
        holder.tvTitle.setText(notice.getTitle());
        // The raw boxed creation time is passed on unchanged, null included; TimeUtil does the
        // formatting.
        holder.tvTime.setText(TimeUtil.formatNoticeTime(notice.getCreateTime()));
        holder.itemView.setOnClickListener(v -> {
            // A tap made before any listener is set does nothing.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(notice);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Called with the notice the user tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Notice notice);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
