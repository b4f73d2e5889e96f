/*
 * Binds each name to a row whose tick and remove button depend on the two flags, and routes taps
 * to the callback. The tapped name is remembered in the adapter and all rows are redrawn, so the
 * tick follows the name, not the position. Removal only reports an index; the adapter never
 * changes the list itself, so whoever owns the list must update it.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.SetLocationsCallBack;

import java.util.ArrayList;

/**
 * Suggested place names. A tap passes the name to addPresetLocation; when selectable the tapped
 * name is ticked, and when removable each row has a remove button that passes its index to
 * removePreset. The list is the caller's own, or null for none.
 */
public class PresetForMeAdapter extends RecyclerView.Adapter<PresetForMeAdapter.MyViewHolder> {

    private final ArrayList<String> presetList;
    private final boolean selectable;
    private final SetLocationsCallBack mCallBack;
    private final boolean removable;
    /**
     * The last tapped name; it is null until the first tap, so no row is ticked. Rows holding the
     * same text are all ticked together.
     */
    private String selected;

    /**
     * The user is not needed for the rows.
     */
    public PresetForMeAdapter(Context mContext, ArrayList<String> presetList, boolean selectable,
                              SetLocationsCallBack mCallBack, User mUser, boolean removable) {
        this.presetList = presetList;
        this.selectable = selectable;
        this.mCallBack = mCallBack;
        this.removable = removable;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preset_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        String preset = presetList.get(position);
        holder.title.setText(preset);
        holder.tick.setVisibility(selectable && preset.equals(selected) ? View.VISIBLE : View.GONE);
        holder.remove.setVisibility(removable ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list is redrawn so the previously ticked row clears, and only then is
                // the callback told.
                selected = preset;
                notifyDataSetChanged();
                mCallBack.addPresetLocation(preset);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time, so it stays correct after earlier rows shift.
                // It is RecyclerView.NO_POSITION (-1) if the row is no longer laid out.
                mCallBack.removePreset(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A screen opened without presets passes none.
        return presetList == null ? 0 : presetList.size();
    }

    /**
     * Holds one item_preset_row's title, tick and remove views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title;
        private final AppCompatImageView tick, remove;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            tick = view.findViewById(R.id.item_tick);
            remove = view.findViewById(R.id.item_remove);
        }
    }
}
