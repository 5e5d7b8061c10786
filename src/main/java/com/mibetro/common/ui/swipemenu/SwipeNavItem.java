/*
 * Leaf menu entry that runs a stored parcelable activity action when clicked. The public
 * constructor rejects a null title or action. The parcel constructor reads the action after the
 * base titles, matching the order writeToParcel uses.
 */
package com.mibetro.common.ui.swipemenu;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;

public class SwipeNavItem<ActivityT extends MibetroActivity> extends BaseSwipeNavItem<ActivityT> {

    private final ParcelableActivityAction<ActivityT> _action;

    public SwipeNavItem(LS title, LS subMenuTitle, ParcelableActivityAction<ActivityT> action) {
        super(title, subMenuTitle);

        if (title == null) {
            throw new IllegalArgumentException("title is null");
        }

        if (action == null) {
            throw new IllegalArgumentException("action is null");
        }
        _action = action;
    }

    private SwipeNavItem(ParcelReader in) {
        super(in);
        _action = in.readMibetroParcelable();
    }

    public void onClick(final ActivityT activity) {
        // Runs the action at once. Any delay comes from the base handleClick, not from here.
        _action.onAction(activity);
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeMibetroParcelable(_action);
    }
}
