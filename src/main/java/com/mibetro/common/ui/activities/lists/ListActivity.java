package com.mibetro.common.ui.activities.lists;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that creates and fills the item views of a list adapter.
 */
public interface ListActivity<T> {
    View createItemView();

    void fillItemView(View itemView, T item);

    AppCompatActivity getWrappedActivity();
}
