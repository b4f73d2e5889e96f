/*
 * Shows each Favorite as a checkbox row and writes every tick straight back into that Favorite's
 * checked flag. The list passed in therefore holds the selection itself. getSelectedList reads the
 * names of the checked items back in list order.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * A checklist of names (the near-me gender filter); ticking a row marks its item.
 */
public class UserProfessionAdapter extends RecyclerView.Adapter<UserProfessionAdapter.MyViewHolder> {

    /**
     * Held as given and not copied, so ticks change the caller's Favorite objects and stay across
     * rebinds and scrolling.
     */
    private final List<Favorite> itemList;

    /**
     * The context is not needed for the rows.
     */
    public UserProfessionAdapter(Context mContext, List<Favorite> itemList) {
        this.itemList = itemList;
    }

    /** The names of the ticked items. */
    public List<String> getSelectedList() {
        // Names come in list order, and the result is an empty list when nothing is ticked.
        List<String> selected = new ArrayList<>();
        for (Favorite item : itemList) {
            if (item.getIsChecked()) {
                selected.add(item.getProfessionName());
            }
        }
        return selected;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_check_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Favorite item = itemList.get(position);
        // The old listener is removed before setChecked, because on a recycled row it would still
        // point at the previously bound item. Leaving it in place would write this row's state
        // into that other item.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(item.getProfessionName());
        holder.check.setChecked(item.getIsChecked());
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // This item is the effectively final local from this bind, so each tick reaches
                // the Favorite at the row's position at bind time.
                item.setIsChecked(checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's root view must itself be the checkbox, because the constructor casts the whole
         * view to AppCompatCheckBox.
         */
        private final AppCompatCheckBox check;

        public MyViewHolder(View view) {
            super(view);
            check = (AppCompatCheckBox) view;
        }
    }
}
