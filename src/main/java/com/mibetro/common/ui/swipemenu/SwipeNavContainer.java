/*
 * Menu node that groups navigation items. When clicked, it shows them in a pick-list dialog whose
 * listener forwards the choice to the picked item's own onClick. The title/action helpers wrap
 * each pair in a SwipeNavItem, and smartAddToParent moves a single child up instead of nesting it.
 * Serialization writes the base titles first and then the typed item list, and the parcel
 * constructor reads them back in that order.
 */
package com.mibetro.common.ui.swipemenu;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;

import java.util.ArrayList;
import java.util.List;

public class SwipeNavContainer<ActivityT extends BaseActivity> extends BaseSwipeNavItem<ActivityT> {
    private final List<BaseSwipeNavItem<ActivityT>> _items;

    public SwipeNavContainer(int title) {
        this(LS.fromResId(title), false);
    }

    /**
     * isFake lets a null title through only for the root instance, and every public constructor
     * path otherwise needs a title.
     */
    private SwipeNavContainer(LS title, boolean isFake) {
        super(title, null);
        if (title == null && !isFake ) {
            throw new IllegalArgumentException("title is null");
        }
        _items = new ArrayList<BaseSwipeNavItem<ActivityT>>();
    }

    public SwipeNavContainer(ParcelReader in) {
        super(in);
        _items = in.readTypedList();
    }

    private void addItem(BaseSwipeNavItem<ActivityT> item) {
        _items.add(item);
    }

    /**
     * Built with a null title and isFake set, so the root collects items without a title of its
     * own.
     */
    public static <ParentContainerActivity extends BaseActivity> SwipeNavContainer<ParentContainerActivity> createRootInstance() {
        return new SwipeNavContainer<ParentContainerActivity>(null, true);
    }

    public void addItem(int title, ParcelableActivityAction<ActivityT> action) {
        addItem(LS.fromResId(title), action);
    }

    public void addItem(LS title, ParcelableActivityAction<ActivityT> action) {
        addSubMenuItem(title, null, action);
    }

    public void addSubMenuItem(int title, int submenuTitle, ParcelableActivityAction<ActivityT> action) {
        addSubMenuItem(LS.fromResId(title), LS.fromResId(submenuTitle), action);
    }

    public void addSubMenuItem(LS title, LS subMenuTitle, ParcelableActivityAction<ActivityT> action) {
        addItem(new SwipeNavItem<ActivityT>(title, subMenuTitle, action));
    }

    /**
     * Returns the backing list itself, so callers see later additions and can change it.
     */
    public final List<BaseSwipeNavItem<ActivityT>> getVisibleItems() {
        return _items;
    }

    public void onClick(ActivityT activity) {
        // Each dialog gets a new listener, which calls the picked item's onClick directly, without
        // the delay that handleClick adds.
        activity.showDialog(PersistentPickListDialog.createDialog(getTitle(), getVisibleItems(), true, new SubNavClickListener()));
    }


    /**
     * Does not add the container if it has no items; a single item is added to the parent directly.
     * @param parent
     */
    public void smartAddToParent(SwipeNavContainer<ActivityT> parent) {
        if (_items.isEmpty()) {
            return;
        } else if (_items.size() == 1) {
            // The lone child goes up without this container's title, so its own title appears in
            // the parent.
            parent.addItem(_items.get(0));
        } else {
            parent.addItem(this);
        }
    }

    static public class SubNavClickListener<ActivityT extends BaseActivity> implements PersistentPickListDialog.OnItemClickListener<ActivityT, BaseSwipeNavItem<ActivityT>> {
        private SubNavClickListener() {

        }
        public void onClick(ActivityT parent, BaseSwipeNavItem<ActivityT> clicked) {
            clicked.onClick(parent);
        }
    }

    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeTypedList(_items);
    }
}
