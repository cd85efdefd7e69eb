/*
 * Builds one RadioButton row per entry for a ListPreference's choice dialog; entries and
 * selectedIndex are set from outside before binding.
 */
package com.example.xf.negativeonescreen.pro;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.example.xf.negativeonescreen.pro.preference.ListPreference;

/**
 * The rows of a ListPreference's dialog, the selected one checked. Each row's tag is its index,
 * and its click goes to the preference.
 */
public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ListPreference preference;
    public CharSequence[] entries;
    /**
     * A value matching no position leaves every row unchecked.
     */
    public int selectedIndex;

    public OptionAdapter(ListPreference preference) {
        this.preference = preference;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The RadioButton is the whole row, so onBindViewHolder casts itemView back to it.
        RadioButton row = new RadioButton(parent.getContext());
        row.setMinHeight((int) DensityUtil.dpToPx(48));
        // The preference reads the clicked row's index from the tag set in onBindViewHolder.
        row.setOnClickListener(preference);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RadioButton row = (RadioButton) holder.itemView;
        row.setText(entries[position]);
        row.setChecked(position == selectedIndex);
        row.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Zero rows until entries is set.
        return entries == null ? 0 : entries.length;
    }
}
