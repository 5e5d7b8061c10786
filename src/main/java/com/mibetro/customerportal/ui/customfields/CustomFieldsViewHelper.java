/*
 * Drives a header, an edit button and a list container that together show a summary of custom
 * fields. fillUiImpl builds the label/value rows from a CustomFieldsList and sets the visibility
 * of all three views. Subclasses supply onEdit for the button and may turn off bold labels through
 * shouldUseStrongLabels.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;

import java.util.Collections;
import java.util.List;

public abstract class CustomFieldsViewHelper {
    private final View _headerContainerView;
    private final TextView _headerView;
    private final View _editBtnView;
    private final ViewGroup _listContainerView;

    public CustomFieldsViewHelper(View headerContainerView,
                                  TextView headerView,
                                  View editBtnView,
                                  ViewGroup listContainerView) {
        _headerContainerView = headerContainerView;
        _headerView = headerView;
        _editBtnView = editBtnView;
        _listContainerView = listContainerView;
    }

    public final void fillUiImpl(final BaseActivity activity, int titleResId, CustomFieldsList fields, boolean canEdit) {

        // A null list is treated the same as an empty one.
        boolean hasFields = fields != null && !fields.isEmpty();

        //init values views
        List<View> valueViews;
        if (hasFields) {
            boolean boldLabel = shouldUseStrongLabels();
            valueViews = fields.createLabelValueViews(activity, _listContainerView, boldLabel);
        } else {
            valueViews = Collections.emptyList();
        }
        boolean hasValueViews = !valueViews.isEmpty();

        //init edit controls
        final boolean needShowEditBtn = hasFields && canEdit;


        // The header shows when there are rows or an edit button. Editable fields whose values are
        // all empty show only the header and button. No fields at all hides the header even when
        // canEdit is true.
        _headerContainerView.setVisibility((hasValueViews || needShowEditBtn) ? View.VISIBLE : View.GONE);
        _headerView.setText(activity.getStringFromResId(titleResId));
        _editBtnView.setVisibility(needShowEditBtn ? View.VISIBLE : View.GONE);
        // Hiding the button also clears its listener. The activity parameter is final because this
        // anonymous listener captures it.
        _editBtnView.setOnClickListener(!needShowEditBtn ? null : new SafeClickListener() {
            @Override
            public void handle() {
                onEdit(activity);
            }
        });
        // With no rows, the container is cleared and hidden.
        _listContainerView.setVisibility(hasValueViews ? View.VISIBLE : View.GONE);
        // Old rows are removed on every call, so refilling never duplicates them.
        _listContainerView.removeAllViews();
        if (hasValueViews) {
            for(View valueView : valueViews) {
                _listContainerView.addView(valueView);
            }
        }
    }

    public abstract void onEdit(BaseActivity activity);

    public boolean shouldUseStrongLabels() {
        return true;
    }
}
