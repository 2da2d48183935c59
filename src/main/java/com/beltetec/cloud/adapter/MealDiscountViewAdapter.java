/*
 * Shows discount tiers from a list the caller owns and keeps the selection in each tier's own
 * select flag, changed in place, so whoever holds the list sees the same state. selectItem is the
 * one path that changes selection, for row taps and for callers alike, and each change redraws the
 * whole list. setItemClick does not redraw, so it reaches rows only when they are next bound.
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
import com.beltetec.cloud.data.model.MealDiscount;
import com.beltetec.cloud.util.CommonUtil;

import java.util.List;

/**
 * Lists discount tiers (quantity range and unit price) with the selected one highlighted; taps
 * toggle a tier only when item clicks are enabled.
 */
public class MealDiscountViewAdapter extends RecyclerView.Adapter<MealDiscountViewAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is never copied; select flags on these tiers are changed in place.
     */
    private final List<MealDiscount> items;
    /**
     * False by default, so several tiers may be selected; it is read when a selection changes, not
     * when rows bind.
     */
    private boolean single;
    /**
     * Read in onBindViewHolder to decide whether a row gets a click listener.
     */
    private boolean itemClick = true;

    public MealDiscountViewAdapter(Context context, List<MealDiscount> items) {
        this.context = context;
        this.items = items;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setItemClick(boolean itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Selects the tier (in single mode clearing the others) and redraws; asClick toggles it
     * instead, as a tap does.
     */
    public void selectItem(MealDiscount item, boolean asClick) {
        // A direct call always selects, while a tap flips the flag. For example, a tap on a tier
        // that is already selected gives select = false and deselects it without touching the
        // others.
        boolean select = !asClick || !item.isSelect();
        // Others are cleared only when selecting, so deselecting in single mode leaves no tier
        // selected.
        if (single && select) {
            items.forEach(d -> d.setSelect(false));
        }
        item.setSelect(select);
        // Redraws every row because in single mode other rows' backgrounds may have changed too.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_meal_discount, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MealDiscount discount = items.get(position);
        holder.tvRange.setText(context.getString(R.string.meal_discount_range, discount.getStartNum(), discount.getEndNum()));
        holder.tvPrice.setText(CommonUtil.formatPrice(discount.getPrice()));
        holder.itemView.setBackgroundResource(discount.isSelect() ? R.color.item_selected_bg : R.color.item_normal_bg);
        // Setting null when clicks are off removes a listener left on this recycled view by an
        // earlier bind.
        holder.itemView.setOnClickListener(itemClick ? v -> selectItem(discount, true) : null);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvRange;
        final TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvRange = itemView.findViewById(R.id.tv_range);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
