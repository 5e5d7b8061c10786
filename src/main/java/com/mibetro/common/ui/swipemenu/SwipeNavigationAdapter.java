/*
 * List adapter that draws navigation items as label-only field rows. It reports each tap to one
 * settable listener, passing the item and its position. setList copies the given items into an
 * internal list and notifies the view, so later changes to the caller's list show only after
 * setList is called again. Rows are recycled, and a new field layout is built only when no convert
 * view is given.
 */
package com.mibetro.common.ui.swipemenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.R;

import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.MibetroActivity;

import java.util.ArrayList;
import java.util.List;

public class SwipeNavigationAdapter<ActivityT extends MibetroActivity> extends BaseAdapter {

	private final ActivityT _activity;

    private final List<BaseSwipeNavItem<ActivityT>> _list = new ArrayList<BaseSwipeNavItem<ActivityT>>();
    private SwipeNavigationClickListener<ActivityT> _clickListener = null;

	public SwipeNavigationAdapter(final ActivityT activity) {
		_activity = activity;
	}

	private View createView(View convertView) {
		if (convertView == null) {
			DefaultFieldLayout f = FieldFactory.getDefaultField(_activity.getBaseContext());
			f.applyLabelOnlyStyle();
			f.setLabelColor(-1);
			f.setBackgroundResource(R.drawable.abc_list_selector_holo_dark);
			convertView = f;
		}
		return convertView;
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return _list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item across setList calls.
		return position;
	}

    public View getView(final int position, View convertView, final ViewGroup parent) {
        DefaultFieldLayout layout = (DefaultFieldLayout) createView(convertView);
        final BaseSwipeNavItem<ActivityT> navItem = _list.get(position);
        // Uses getTitle rather than getDisplayableName, so submenu titles are not shown in this
        // list.
        layout.setLabel(navItem.getTitle());
        // A new listener is attached on every bind because a recycled view would otherwise keep
        // the previous row's item and position.
        layout.setOnClickListener(new SafeClickListener() {
            public void handle() {
                // Taps before setClickListener has been called are ignored.
                if (_clickListener == null) return;
                _clickListener.onClick(navItem,position);
            }
        });
		return layout;
	}

    public void setClickListener(SwipeNavigationClickListener<ActivityT> clickListener) {
        _clickListener = clickListener;
    }

    public void setList(List<BaseSwipeNavItem<ActivityT>> list) {
        _list.clear();
        _list.addAll(list);
        notifyDataSetChanged();
    }
    public interface SwipeNavigationClickListener<ActivityT extends MibetroActivity> {
        public void onClick(BaseSwipeNavItem<ActivityT> navItem,int position);
    }
}
