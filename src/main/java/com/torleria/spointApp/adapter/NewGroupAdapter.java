/*
 * Shows groups as rows with a title carrying an admin tag and member count, an optional invite
 * code and a rounded group image, and lets a title search narrow the list. newGroupList is what
 * the rows show, and mFilter keeps the full list that the filter searches. Both point to the same
 * list until a filter result replaces newGroupList. Row taps and the switch or more button pass
 * the row's group to the GroupCallBack, and fromLocationSharing picks which of those two controls
 * a row shows.
 */
package com.torleria.spointApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.interfaces.GroupCallBack;

import java.util.ArrayList;
import java.util.List;

public class NewGroupAdapter extends RecyclerView.Adapter<NewGroupAdapter.ViewHolder>
        implements Filterable {

    /**
     * The list currently shown; publishResults replaces it, so it may be a filtered subset of
     * mFilter.
     */
    private List<NewGroup> newGroupList;
    /**
     * Full list the filter searches; an empty query makes this same list the shown one again.
     */
    private List<NewGroup> mFilter;
    private Context mContext;
    private GroupCallBack mCallBack;
    /**
     * Image loaded for groups whose own image URL is null or empty.
     */
    private String defaultGroupImage = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Spoint-ProdDatabase%2FgroupImage%2Ffamily.png?alt" +
            "=media&token=YOUR_DOWNLOAD_TOKEN";
    /**
     * When true, rows show the location switch and hide the more button; when false, the reverse.
     */
    private boolean fromLocationSharing = false;

    public NewGroupAdapter(List<NewGroup> newGroupList, Context mContext, GroupCallBack mCallBack, boolean fromLocationSharing) {
        this.newGroupList = newGroupList;
        this.mFilter = newGroupList;
        this.mContext = mContext;
        this.mCallBack = mCallBack;
        this.fromLocationSharing = fromLocationSharing;
    }

    /**
     * Points both the shown and the full list at the new list, which drops any active filter; the
     * adapter is not notified here, so the caller has to refresh the view.
     */
    public void setGroupList(List<NewGroup> newGroupList) {
        this.newGroupList = newGroupList;
        this.mFilter = newGroupList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_group_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes the shown list, which after filtering is a subset of the full list.
        NewGroup data = newGroupList.get(position);
        String title = User.toCamelCase(data.getTitle());
        // The title gets an Admin tag when the current user created the group; a three-member
        // group created by the user reads "Name (Admin - 3 members)", otherwise "Name (3
        // members)".
        if (data.getCreatedBy().equalsIgnoreCase(SpointApplication.getInstance().mUser.getId())) {
            title = title + " (Admin - " + data.getMembers().size() + " members)";
        } else {
            title = title + " (" + data.getMembers().size() + " members)";
        }
        holder.title.setText(title);
        // Display invite code when present
        if (data.getInviteCode() != null && !data.getInviteCode().isEmpty()) {
            holder.message.setText("Invite Code: " + data.getInviteCode());
            holder.message.setVisibility(View.VISIBLE);
        } else {
            holder.message.setVisibility(View.GONE);
        }


        // getDimension returns pixels as a float; it is truncated to int for RoundedCorners.
        int cornerRadius = (int) mContext.getResources().getDimension(R.dimen.padd_12);
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(cornerRadius));
        // Both branches load with the same cache, thumbnail, placeholder and corner options; only
        // the source URL differs.
        if (data.getGroupImageUrl() != null && !data.getGroupImageUrl().isEmpty()) {
            Glide.with(mContext).load(data.getGroupImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.groups_dp)
                    .apply(requestOptions)
                    .into(holder.imageView);
        } else {
            Glide.with(mContext).load(defaultGroupImage).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.groups_dp)
                    .apply(requestOptions)
                    .into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.redirectOnMap(data);
            }
        });

        // The switch reflects the current user's own membership entry; if the user has no entry,
        // setChecked is not called and the switch keeps whatever state the recycled holder had.
        for (GroupMember member : data.getMembers()) {
            if (member.getUserId().equals(SpointApplication.getInstance().mUser.getId())) {
                holder.locationSwitch.setChecked(member.getIsLocationSharing());
            }
        }
        // Listeners are set again on each bind so that a recycled holder calls back with the group
        // it now shows.
        if (fromLocationSharing) {
            holder.locationSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.info(data);
                }
            });
            holder.locationSwitch.setVisibility(View.VISIBLE);
            holder.more.setVisibility(View.GONE);
        } else {
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.info(data);
                }
            });

            holder.more.setVisibility(View.VISIBLE);
            holder.locationSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return newGroupList != null ? newGroupList.size() : 0;
    }

    /**
     * Position is used as the id, so ids follow rows rather than groups.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Matching is a case-insensitive substring test on the title, and rows or titles
                // that are null are skipped; for example "fam" matches "Family Trip".
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();

                if (charString.isEmpty()) {

                    // An empty query yields the full list itself, not a copy.
                    filterResults.values = mFilter;
                } else {
                    List<NewGroup> filteredList = new ArrayList<>();
                    for (NewGroup row : mFilter) {
                        if (row == null) continue;
                        if (row.getTitle() == null) continue;
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {


                // The shown list is replaced here, on the main thread, as the list is told;
                // performFiltering runs on a worker thread while the rows may be bound.
                newGroupList = (List<NewGroup>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView title, message;
        AppCompatImageView imageView, more;
        SwitchCompat locationSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.name);
            message = itemView.findViewById(R.id.message);
            imageView = itemView.findViewById(R.id.pic);
            more = itemView.findViewById(R.id.more);
            locationSwitch = itemView.findViewById(R.id.location_switch);
        }
    }
}
