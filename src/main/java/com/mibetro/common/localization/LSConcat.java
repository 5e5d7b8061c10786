/*
 * Combines several LS values into one. Rendering goes through StringFormatter.concat with the
 * Context, and the result counts as empty only when every part is empty.
 */
package com.mibetro.common.localization;

import android.content.Context;

class LSConcat extends LS {

    private static final long serialVersionUID = -4899049420774515761L;

    private final LS[] _items;

    public LSConcat(LS... items) {
        _items = items;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Stops at the first non-empty part; an empty array falls through to true.
        for (final LS item : _items) {
            if (!item.isEmpty(context)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toDebugString() {
        final StringBuilder buff = new StringBuilder();
        // The parts' debug strings are appended back to back with no separator.
        for (final LS item : _items) {
            buff.append(item.toDebugString());
        }
        return buff.toString();
    }

    @Override
    public String toString(Context context) {
        return StringFormatter.concat(context, _items);
    }
}
