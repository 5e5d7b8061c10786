/*
 * Merges several section adapters into one adapter whose rows are the sections' rows laid end to
 * end. Each flat position is turned into a section index and row index by walking the sections and
 * subtracting their counts, and the view, click, enabled and view-type calls are passed to that
 * row of that section. View types stay distinct across sections because each section's types are
 * shifted by the type counts of the sections before it. setList registers an observer on every
 * section, so a change in any section refreshes the whole group.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

public class SectionGroup extends BaseSectionAdapter<SectionAdapter> {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Kept in the same order as _list, so setList can unregister each observer from the section it
     * was added to.
     */
    private final List<DataSetObserver> _sectionObservers = new ArrayList<DataSetObserver>();

    public SectionGroup(Context context) {
        super(context);
    }

    public void setList(List<? extends SectionAdapter> list) {
        // Keeps its own copy of the list. An observer on each section forwards change and
        // invalidation so the whole group refreshes.
        // Observers on the previous sections, registered in _list's order, are removed first.
        for (int i = 0; i < _sectionObservers.size(); i++) {
            _list.get(i).unregisterDataSetObserver(_sectionObservers.get(i));
        }
        _sectionObservers.clear();
        // Copying keeps positions stable if the caller later changes its own list.
        _list = new ArrayList<SectionAdapter>(list);
        for (SectionAdapter section : list) {
            DataSetObserver observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    SectionGroup.this.notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    SectionGroup.this.notifyDataSetInvalidated();
                }
            };
            section.registerDataSetObserver(observer);
            _sectionObservers.add(observer);
        }

        notifyDataSetChanged();
    }


    /**
     * Example: sections holding 3 and 5 rows, position 4: 4 is not below 3, so it becomes 1, which
     * is below 5, giving section 1, row 1. Sections with no rows are skipped, and a position past
     * the total throws.
     */
    private InternalPosition getInternalPosition(int position) {
        for (int i = 0; i < _list.size(); i++) {
            Adapter section = _list.get(i);
            int count = section.getCount();
            if (position < count) {
                return new InternalPosition(i, position);
            } else {
                position -= count;
            }
        }

        throw new IllegalStateException("Unknown position " + position);
    }

    @Override
    public SectionAdapter getExactInnerItem(int position) {
        // Returns null, and onInnerClick and getInnerView do not use their data argument; they
        // find the row from the position.
        return null;
    }

    @Override
    public int getInnerCount() {
        int count = 0;
        for (Adapter list : _list) {
            count += list.getCount();
        }
        return count;
    }

    @Override
    public void onInnerClick(int position, SectionAdapter data) {
        InternalPosition internalPosition = getInternalPosition(position);
        _list.get(internalPosition.sectionIndex).onClick(internalPosition.rowIndex);
    }

    @Override
    public int getViewTypeCount() {
        int sum = 0;
        for (Adapter list : _list) {
            sum += list.getViewTypeCount();
        }
        // Example: sections with 1 and 2 view types give 1 + 2 + 1 = 4.
        return sum + 1;
    }

    /**
     * Example: sections with 1 and 2 types, a row in the second section of type 1 gives offset 1 +
     * 1 = 2. A negative type, such as Adapter.IGNORE_ITEM_VIEW_TYPE, is returned unchanged.
     */
    @Override
    public int getInnerItemViewType(int position) {
        InternalPosition internalPosition = getInternalPosition(position);
        int offset = 0;
        for (int i = 0; i < internalPosition.sectionIndex; i++) {
            offset += _list.get(i).getViewTypeCount();
        }
        int type = _list.get(internalPosition.sectionIndex).getItemViewType(internalPosition.rowIndex);
        return type < 0 ? type : offset + type;
    }

    @Override
    public boolean isInnerEnabled(int position) {
        InternalPosition internalPosition = getInternalPosition(position);
        return _list.get(internalPosition.sectionIndex).isEnabled(internalPosition.rowIndex);
    }

    @Override
    public View getInnerView(int position, SectionAdapter data, View convertView, ViewGroup parent) {
        InternalPosition internalPosition = getInternalPosition(position);
        // convertView is passed on as is; the offset view types keep a reused view within the same
        // section and type.
        return _list.get(internalPosition.sectionIndex).getView(internalPosition.rowIndex, convertView, parent);
    }

    public static class InternalPosition {
        public final int sectionIndex;
        public final int rowIndex;

        public InternalPosition(int sectionIndex, int rowIndex) {
            this.sectionIndex = sectionIndex;
            this.rowIndex = rowIndex;
        }

        @Override
        public String toString() {
            return "InternalPosition{" +
                    "sectionIndex=" + sectionIndex +
                    ", rowIndex=" + rowIndex +
                    '}';
        }

        public static final int HEADER_INDEX = -1;
    }
}
