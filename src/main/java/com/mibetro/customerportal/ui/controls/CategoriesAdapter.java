/*
 * Lists categories in a RecyclerView and remembers, for each category id, whether the user
 * collapsed it. On first bind a category takes its own collapsed default. After that, taps
 * reported by the CategoryLayout update the map and rebind that row. The map can be reset, or
 * carried across recreation through SavedState, which writes it to a parcel.
 */
package com.mibetro.customerportal.ui.controls;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.drilldown.Category;

public class CategoriesAdapter extends ListAdapter<Category<?>, CategoryViewHolder> {
    private final boolean _hideTitleWhenAlone;
    /**
     * Key is the category id cast to int; the value is the collapsed flag. A key is present only
     * after the category has been bound or restored.
     */
    private final SparseBooleanArray _collapsed = new SparseBooleanArray();

    public CategoriesAdapter(boolean hideTitleWhenAlone) {
        super(new DiffUtil.ItemCallback<Category<?>>() {
            @Override
            public boolean areItemsTheSame(@NonNull Category<?> oldItem, @NonNull Category<?> newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull Category<?> oldItem, @NonNull Category<?> newItem) {
                // Contents are never reported equal, so every submitted list rebinds each row
                // whose id still matches, picking up new titles and adapters.
                return false;
            }
        });
        // Stable ids come from the category id, which lets the click callback find its key through
        // holder.getItemId even after rows move.
        setHasStableIds(true);
        _hideTitleWhenAlone = hideTitleWhenAlone;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category<?> category = getItem(position);
        int id = (int) getItemId(position);
        // Seeds the default only once per id; later binds keep the user's choice. For example, a
        // category collapsed by default but expanded by a tap stays expanded when the list is
        // resubmitted.
        if (_collapsed.indexOfKey(id) < 0) {
            _collapsed.put(id, category.isCollapsedByDefault());
        }
        // The last row gets no drop shadow, as CategoryViewHolder.setItem passes !lastInList to
        // the layout.
        holder.setItem(category, position == getItemCount() - 1, _collapsed.get(id), new CategoryLayout.OnCollapsedChangeListener() {
            @Override
            public void onCollapsedChange(boolean collapsed) {
                // Reads the id and position from the holder at click time, not from the bound
                // values, because the holder may have moved since binding.
                _collapsed.put((int) holder.getItemId(), collapsed);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_category_item, parent, false);
        return new CategoryViewHolder(view, _hideTitleWhenAlone);
    }

    /**
     * After clearing, each category falls back to its default on its next bind. Rows already on
     * screen keep their state until they are rebound.
     */
    public void resetCollapsed() {
        _collapsed.clear();
    }

    public SavedState saveState() {
        return new SavedState(_collapsed);
    }

    public void restoreState(SavedState savedState) {
        // Cloning first matters: if the state came from this adapter's own saveState, its array is
        // _collapsed itself, and clearing it would empty the source before the copy.
        SparseBooleanArray saved = savedState.getCollapsed().clone();
        _collapsed.clear();
        for (int i = 0; i < saved.size(); i++) {
            _collapsed.put(saved.keyAt(i), saved.valueAt(i));
        }
    }

    /**
     * Parcelable wrapper around the collapsed map. The reader constructor must read in the same
     * order that writeToParcel writes.
     */
    public static class SavedState implements MibetroParcelable {
        private final SparseBooleanArray _collapsed;

        public SavedState(SparseBooleanArray collapsed) {
            _collapsed = collapsed;
        }

        public SavedState(ParcelReader reader) {
            _collapsed = reader.readSparseBooleanArray();
        }

        public SparseBooleanArray getCollapsed() {
            return _collapsed;
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeSparseBooleanArray(_collapsed);
        }
    }
}
