/*
 * Base class for swipe navigation menu entries. It holds a title and an optional submenu title and
 * serializes both in a fixed order. It hands clicks to subclasses after a short delayed post. The
 * parcel constructor must read fields in the same order writeToParcel writes them, and subclasses
 * add their own data after the super call.
 */
package com.mibetro.common.ui.swipemenu;

import android.os.Handler;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;

public abstract class BaseSwipeNavItem<ActivityT extends MibetroActivity> implements MibetroParcelable, Displayable {
    private final LS _title;
    private final LS _subMenuTitle;

    public BaseSwipeNavItem(LS title, LS subMenuTitle) {
        _title = title;
        _subMenuTitle = subMenuTitle;
    }

    public BaseSwipeNavItem(ParcelReader in) {
        _title = (LS) in.readSerializable();
        _subMenuTitle = (LS) in.readSerializable();
    }

    public LS getDisplayableName() {
        // Prefers the submenu title for display and falls back to the main title when none was
        // given.
        return _subMenuTitle != null ? _subMenuTitle : _title;
    }

    public LS getSubMenuTitle() {
        return _subMenuTitle;
    }

    public LS getTitle() {
        return _title;
    }
    /**
     * The no-argument Handler binds to the calling thread's looper, so this must run on a looper
     * thread. onClick then fires about 100 ms later on that thread.
     */
    public final void handleClick(final ActivityT activity) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                onClick(activity);
            }
        }, 100);
    }

    public abstract void onClick(ActivityT activity);

    public void writeToParcel(ParcelWriter out) {
        out.writeSerializable(_title);
        out.writeSerializable(_subMenuTitle);
    }
}
