/*
 * Shows the tasks of a drill-down level in a RecyclerView and sends a tapped task to the
 * activity's onSelectTask. As a ListAdapter it diffs each submitted list using the callback below.
 * Each row is bound through a TaskViewHolder inflated from the drill-down item layout.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

class TaskAdapter extends ListAdapter<Task, TaskViewHolder> {
    private final AssetDrillDownActivity _activity;
    private final MibetroContext _context;

    public TaskAdapter(@NonNull final AssetDrillDownActivity activity, @NonNull final MibetroContext context) {
        // Rows match by server id and count as unchanged when their string values are equal,
        // including when both are null. A change only to the emergency or default flag therefore
        // does not rebind the row.
        super(new DiffUtil.ItemCallback<Task>() {
            @Override
            public boolean areItemsTheSame(Task oldItem, Task newItem) {
                return oldItem.getServerId() == newItem.getServerId();
            }

            @Override
            public boolean areContentsTheSame(Task oldItem, Task newItem) {
                return oldItem.getStringValue() == null ? newItem.getStringValue() == null : oldItem.getStringValue().equals(newItem.getStringValue());
            }
        });
        _activity = activity;
        _context = context;
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TaskViewHolder(inflater.inflate(R.layout.activity_asset_drill_down_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskViewHolder holder, final int position) {
        final Task task = getItem(position);
        // The label comes from the context's getString applied to the task's displayable name.
        holder.setLabel(_context.getString(task.getDisplayableName()));
        // The listener captures the task bound at this moment, and each bind replaces the previous
        // listener, so a recycled row reports its current task.
        holder.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                _activity.onSelectTask(task);
            }
        });
    }
}
