/*
 * Combines any number of UIFilter objects into one filter that passes each lifecycle call (create,
 * fill, read, clear, detach) to every child in the order they were added. An edit result goes to
 * the first child that is also an editor and reports that it handled the result. The whole list
 * counts as empty only if every child is empty, but one sufficient child is enough for a request.
 * Validation runs each child's own checks and may add one extra warning when no child is both
 * non-empty and sufficient.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;
import android.view.ViewGroup;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.List;

public class UIFiltersList implements UIFilterWithEditor {
    private final List<UIFilter> _filters;
    private boolean _enforceNonEmpty;

    public UIFiltersList() {
        _filters = new ArrayList<UIFilter>();
        _enforceNonEmpty = false;
    }

    public void addFilter(UIFilter filter) {
        _filters.add(filter);
    }

    public void clear() {
        for (UIFilter filter : _filters) {
            filter.clear();
        }
    }

    public void createUI(BaseActivity activity, LayoutInflaterWrapper inflater, ViewGroup filtersHolder) {
        for (UIFilter filter : _filters) {
            filter.createUI(activity, inflater, filtersHolder);
        }
    }

    public void detachUI() {
        for (UIFilter filter : _filters) {
            filter.detachUI();
        }
    }

    public void fillUI(BaseActivity activity) {
        for (UIFilter filter : _filters) {
            filter.fillUI(activity);
        }
    }

    /**
     * Stops at the first editor-capable child that returns true, so later children never see the
     * result; children that are not editors are skipped.
     */
    public boolean handleEditResult(final int resultCode, final Intent data) {
        for (UIFilter filter : _filters) {
            if (filter instanceof UIFilterWithEditor) {
                boolean handled = ((UIFilterWithEditor)filter).handleEditResult(resultCode, data);
                if (handled) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no children the loop never runs, so an empty list counts as empty.
     */
    public boolean isEmpty() {
        for (UIFilter filter : _filters) {
            if (!filter.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isEnforceNonEmpty() {
        return _enforceNonEmpty;
    }

    /**
     * With no children this returns false, since one sufficient child is needed.
     */
    public boolean isEnoughForRequest() {
        for (UIFilter filter : _filters) {
            if (filter.isEnoughForRequest()) {
                return true;
            }
        }
        return false;
    }

    public void readFromUI() {
        for (UIFilter filter : _filters) {
            filter.readFromUI();
        }
    }

    /**
     * When set, validation shows the warning "No filters specified" if no filter
     * is filled in enough for a request.
     * @param enforceNonEmpty
     */
    public void setEnforceNonEmpty(boolean enforceNonEmpty) {
        _enforceNonEmpty = enforceNonEmpty;
    }

    /**
     * With no children this returns before the enforce check, so no warning is added even when
     * enforceNonEmpty is set. Example: one child is empty but enough, and another is filled but
     * not enough; neither counts, the flag stays false, and the warning is added if enforcing.
     */
    public void validate(ValidationMessageBuilder msg) {
        if (_filters.isEmpty()) {
            // No filters available
            return;
        }
        boolean atLeastOneFilterEnough = false;
        for (UIFilter filter : _filters) {
            filter.validate(msg);
            // We should take into account filter sensitivity here. If filter is empty, it doesn't matter
            // if it is enough for request or not - it is empty.
            atLeastOneFilterEnough |= !filter.isEmpty() && filter.isEnoughForRequest();
        }
        if (_enforceNonEmpty && !atLeastOneFilterEnough) {
            msg.addWarning(R.string.Filter_Validation_NoFiltersSpecified);
        }
    }
}
