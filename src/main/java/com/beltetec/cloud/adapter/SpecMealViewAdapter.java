/*
 * Shows meals from a list the caller owns and keeps the selection in each meal's select flag,
 * changed in place, so the list the caller holds (also returned by getSpecMeals) reflects every
 * tap. A tap flips the tapped meal, clears the rest first when single mode is on and the tap
 * selects, redraws every row, then passes the meal to the listener. No method here selects a meal
 * from code; only taps do.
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
import com.beltetec.cloud.data.model.SpecMeal;
import com.beltetec.cloud.util.CommonUtil;

import java.util.List;

/**
 * Lists meals (name and price); a tap toggles the meal's select flag (in single mode, selecting
 * one clears the others), then goes to the click listener.
 */
public class SpecMealViewAdapter extends RecyclerView.Adapter<SpecMealViewAdapter.ViewHolder> {
    private final Context context;
    /**
     * May be null, which gives zero rows; setItems replaces it without copying.
     */
    private List<SpecMeal> specMeals;
    /**
     * Off by default, which allows several selected meals; it is read at tap time, so a change
     * takes effect on the next tap.
     */
    private boolean single;
    private OnItemClickListener onItemClickListener;

    public SpecMealViewAdapter(Context context, List<SpecMeal> specMeals) {
        this.context = context;
        this.specMeals = specMeals;
    }

    /**
     * Shows the given list (kept, not copied).
     */
    public void setItems(List<SpecMeal> specMeals) {
        this.specMeals = specMeals;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter shows, with select flags as taps left them.
     */
    public List<SpecMeal> getSpecMeals() {
        return specMeals;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_spec_meal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SpecMeal meal = specMeals.get(position);
        holder.tvName.setText(meal.getMealName());
        holder.tvPrice.setText(CommonUtil.formatPrice(meal.getPrice()));
        holder.itemView.setBackgroundResource(meal.isSelect() ? R.color.item_selected_bg : R.color.item_normal_bg);
        holder.itemView.setOnClickListener(v -> {
            // A tap toggles: a selected meal becomes unselected and an unselected one becomes
            // selected.
            boolean select = !meal.isSelect();
            // Only a selecting tap clears the others, so in single mode a second tap on the
            // selected meal leaves none selected. For example, with A selected and B not, tapping
            // B clears A and selects B; tapping B again leaves neither selected.
            if (single && select) {
                specMeals.forEach(m -> m.setSelect(false));
            }
            meal.setSelect(select);
            // Redraws the whole list because clearing in single mode can change rows other than
            // the tapped one.
            notifyDataSetChanged();
            // Runs after the flag change and the redraw, so the listener reads the new state.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(meal);
            }
        });
    }

    @Override
    public int getItemCount() {
        return specMeals == null ? 0 : specMeals.size();
    }

    /**
     * Called with the meal the user tapped, after its select flag changed.
     */
    public interface OnItemClickListener {
        void onItemClick(SpecMeal data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
