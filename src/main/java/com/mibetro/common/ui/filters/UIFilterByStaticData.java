/*
 * Parent-id filter whose value is picked from a static data list. Its StaticDataEditor builds an
 * intent for StaticDataFilterActivity that carries the filter model and the filter's editor screen
 * title. It then turns that activity's result back into the filter's selection.
 */
package com.mibetro.common.ui.filters;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.staticdata.StaticData;

public class UIFilterByStaticData<T extends StaticData> extends UIFilterByParentServerId {

    public UIFilterByStaticData(SimpleDataFilter<IdAndNameDataHolder, ?> filter, StaticDataFilterModel<T> filterModel) {
        super(filter, new StaticDataEditor<>(filterModel));
    }

    public static class StaticDataEditor<T extends StaticData> implements UIFilterEditor<UIFilterByStaticData<T>> {
        private final StaticDataFilterModel<T> _filterModel;

        public StaticDataEditor(StaticDataFilterModel<T> _filterModel) {
            this._filterModel = _filterModel;
        }

        @Override
        public Intent createEditIntent(UIFilterByStaticData<T> filter, Context context) {
            Intent res = new Intent(context, StaticDataFilterActivity.class);
            IntentHelper.putExtra(res, StaticDataFilterActivity.INTENT_STATIC_DATA_MODEL, _filterModel);
            res.putExtra(StaticDataFilterActivity.INTENT_NAME, filter.getEditorScrTitle());
            return res;
        }

        @Override
        public void handleEditResult(UIFilterByStaticData<T> filter, Intent data) {
            // If the result carries no IdAndName, setCurrentSelection receives null and clears the
            // holder.
            IdAndName idAndName = IntentHelper.getParcelableExtra(data, StaticDataFilterActivity.INTENT_STATIC_DATA);
            filter.setCurrentSelection(idAndName);
        }
    }

}
