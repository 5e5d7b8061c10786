/*
 * List screen where the user picks where a picture comes from. "Take picture" appears only if the
 * device reports a camera, and "Select picture" always appears. A personal-data warning and a
 * dismiss footer row are shown as well. A tapped item's action is not run here. It is wrapped in a
 * NavigateBackAndStartAction and applied as compound navigation, because those actions cast the
 * activity they receive to AttachPictureActivity, which this screen does not implement.
 */
package com.mibetro.customerportal.ui.attachment;

import android.content.Intent;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.common.ui.delegatedactions.BaseGoOneBackNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;

import java.util.ArrayList;
import java.util.List;

public class AttachPictureSourceListActivity
        extends BaseListActivity<AttachPictureSourceListActivity.PictureSource,
        AttachPictureSourceListActivity.DataSource,
        NonParcelableListDataHolder<AttachPictureSourceListActivity.PictureSource>> {

    /**
     * Intent extra key under which show() stores the helper.
     */
    private static final String INTENT_ATTACH_PICTURE_HELPER = "helper";
    /**
     * Footer row built in createUI and attached in onFillUI.
     */
    private DefaultFieldLayout _dismissItemView;


    public AttachPictureSourceListActivity() {
        super(R.layout.activity_attach_picture_source);
    }

    /**
     * Opened by AttachPictureUiHelper.showSelectPictureScreenOrAction with the helper of the
     * calling screen.
     */
    public static void show(BaseActivity activity, AttachPictureUiHelper attachPictureUiHelper) {
        Intent intent = new Intent(activity, AttachPictureSourceListActivity.class);
        IntentHelper.putExtra(intent, INTENT_ATTACH_PICTURE_HELPER, attachPictureUiHelper);
        activity.startActivity(intent);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    public void createUI() {
        super.createUI();
        // Created once per createUI; onFillUI only re-attaches it.
        _dismissItemView = FieldFactory.getLabelOnlyField(this);
        _dismissItemView.setLabel(R.string.Cmn_DlgBtn_Dismiss);
        // Dismiss just closes this screen without running any action.
        _dismissItemView.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                finish();
            }
        });
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Cmn_ScrTitle_SelectImageSource);
    }

    @Override
    public void onClick(PictureSource item) {
        // Running item.getAction() directly on this screen would fail its cast to
        // AttachPictureActivity, so it goes through compound navigation instead.
        applyCompoundNavigation(new NavigateBackAndStartAction(item.getAction()));
    }

    @Override
    public void onFillUI(NonParcelableListDataHolder<PictureSource> dataHolder) {
        super.onFillUI(dataHolder);

        // The warning is shown again on every fill.
        showTopFeedback(LS.fromResId(R.string.Cmn_DlgMsg_PersonalDataInAttachmentsWarning), null, null);
        // Removing first keeps repeated fills from adding the footer twice.
        removeListFooterView(_dismissItemView);
        addListFooterView(_dismissItemView);
    }

    /**
     * Parcelable navigation step that carries the chosen source action until it runs.
     */
    public static class NavigateBackAndStartAction extends BaseGoOneBackNavigation {

        private final ParcelableActivityAction<BaseActivity> _action;

        /**
         * Reads the base fields first and then the action, the same order writeToParcel writes
         * them.
         */
        public NavigateBackAndStartAction(ParcelReader parcelReader) {
            super(parcelReader);
            _action = parcelReader.readMibetroParcelable();
        }

        public NavigateBackAndStartAction(ParcelableActivityAction<BaseActivity> action) {
            _action = action;
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity sourceActivity) {
            // Runs the carried action on the activity navigation supplies and reports forward
            // navigation as done.
            _action.onAction(sourceActivity);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeMibetroParcelable(_action);
        }

    }

    /**
     * One list row: a localized label plus the action it starts.
     */
    public static class PictureSource implements Displayable {
        private final LS _displayableName;
        private final ParcelableActivityAction<BaseActivity> _action;

        public PictureSource(LS displayableName, ParcelableActivityAction<BaseActivity> action) {
            _displayableName = displayableName;
            _action = action;
        }

        public ParcelableActivityAction<BaseActivity> getAction() {
            return _action;
        }

        @Override
        public LS getDisplayableName() {
            return _displayableName;
        }
    }

    /**
     * Builds the fixed list in memory, so forceReload has no effect.
     */
    public static class DataSource extends SimpleNonParcelableListDataSource<PictureSource> {

        public DataSource() {
        }

        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public List<PictureSource> loadDataListImpl(boolean forceReload, DataSourceLoadingContext context) {
            List<PictureSource> items = new ArrayList<>();
            // The camera entry is added only if either a back or a front camera feature is
            // present.
            if (AttachPictureUiHelper.hasCamera(context.getAndroidContext())) {
                items.add(new PictureSource(LS.fromResId(R.string.Cmn_Btn_TakePicture), new AttachPictureUiHelper.CheckPermissionAndShowCameraAction()));
            }
            items.add(new PictureSource(LS.fromResId(R.string.Cmn_Btn_SelectPicture), new AttachPictureUiHelper.CheckPermissionAndShowDocumentsAction()));
            return items;
        }
    }
}
