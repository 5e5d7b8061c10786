package com.mibetro.common.ui.filters;

import android.view.ViewGroup;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;

/**
 * UI для фильтра.
 */
public interface UIFilter {
    /**
     * создать ui-компоненту фильтра.
     */
    void createUI(BaseActivity sourceActivity, LayoutInflaterWrapper inflater, ViewGroup container);

    /**
     * записать данные в UI.
     */
    void fillUI(BaseActivity sourceActivity);

    /**
     * прочитать данные из UI.
     */
    void readFromUI();

    /**
     * отцепиться от UI-компоненты.
     */
    void detachUI();

    void validate(ValidationMessageBuilder errors);

    boolean isEmpty();

    void clear();

    /**
     * Separate from isEmpty: a filter may hold a value and still not be enough to start a request.
     */
    boolean isEnoughForRequest();
}
