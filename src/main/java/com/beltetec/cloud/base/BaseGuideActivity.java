/*
 * Builds a full-screen guide in code: a ViewPager2 fed by the subclass's resource list, one
 * centre-cropped image per page, with a skip button laid over the top end corner. Subclasses
 * supply the pages and the screen to open afterwards. onCreateActivity runs from onCreate and can
 * be overridden to build another layout. Skip clears the first-open setting, opens the next screen
 * and finishes this one.
 */
package com.beltetec.cloud.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.beltetec.cloud.R;
import com.beltetec.cloud.util.SettingSPUtils;

import java.util.List;

/**
 * Pages the guide images one per screen; the skip control ends "first open" and opens
 * getSkipClass.
 */
public abstract class BaseGuideActivity extends AppCompatActivity {
    /**
     * Each element must be an Integer drawable resource id; the binder casts it, so any other type
     * fails when that page binds.
     */
    protected abstract List<Object> getGuideResourceList();

    /**
     * The screen opened after skip; it is read on each press.
     */
    protected abstract Class<? extends Activity> getSkipClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateActivity();
    }

    protected void onCreateActivity() {
        List<Object> pages = getGuideResourceList();
        ViewPager2 pager = new ViewPager2(this);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                // ViewPager2 requires each page view to fill the pager (match parent in both
                // dimensions).
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageResource((Integer) pages.get(position));
            }

            @Override
            public int getItemCount() {
                // One page per list element; an empty list shows no pages, only the skip button.
                return pages.size();
            }
        });
        Button skip = new Button(this);
        skip.setId(R.id.guide_skip);
        skip.setText(R.string.guide_skip);
        skip.setOnClickListener(v -> {
            // The flag is cleared before leaving, so the guide counts as seen.
            SettingSPUtils.getInstance().setIsFirstOpen(false);
            startActivity(new Intent(this, getSkipClass()));
            // Finishing takes the guide off the back stack, so back does not return to it.
            finish();
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        // Added after the pager, so the button draws on top of the images.
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }
}
