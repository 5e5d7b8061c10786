/*
 * Offers QR and NFC tag scanning according to the theme's ScanTagMode, both as a choice dialog and
 * as options-menu entries. QR scanning first checks camera permission before showing the barcode
 * scanner, while NFC scanning calls the handler directly. The menu item created in
 * onCreateOptionsMenu is kept so that onPrepareOptionsMenu can toggle its visibility, so hiding
 * only works after the create call. The nested action classes wrap the handler as parcelable
 * dialog entries that forward to the static scan methods.
 */
package com.mibetro.customerportal.ui.createwo;

import android.view.MenuItem;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.MenuItemWrapper;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.dialogs.ActionListDialogBuilder;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.corrigonet.staticdata.ScanTagMode;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.tags.ShowScanBarCodeAction;
import com.mibetro.customerportal.ui.tags.scan.BaseScanTagHandler;
import com.mibetro.customerportal.ui.tags.scan.CreateWoScanTagHandler;

public class ScanTagButtonsHelper {
    /**
     * Null until onCreateOptionsMenu adds an item, and never set by it when neither tag type is
     * enabled.
     */
    private MenuItem _scanMenuItem;
    private final BaseActivity _activity;

    public ScanTagButtonsHelper(BaseActivity activity) {
        _activity = activity;
    }

    public static <ActivityT extends BaseActivity> void onScanTagButtonClick(ActivityT activity,
                                                                             final CreateWoScanTagHandler scanTagHandler) {
        final ScanTagMode scanTagMode = activity.getContext().getThemeSettings().getScanTagMode();
        final ActionListDialogBuilder<ActivityT> dialogBuilder = new ActionListDialogBuilder<>();
        // Only enabled tag types become entries, so the builder holds zero, one or two actions
        // when showDialogOrAction runs.
        if (scanTagMode.isQrTagsEnabled()) {
            dialogBuilder.add(LS.fromResId(R.string.Cmn_Value_ScanQrTag),
                    new OnScanQrTagAction<>(scanTagHandler));
        }
        if (scanTagMode.isNfcTagsEnabled()) {
            dialogBuilder.add(LS.fromResId(R.string.Cmn_Value_ReadNfcTag),
                    new OnScanNfcTagAction<>(scanTagHandler));
        }
        dialogBuilder.showDialogOrAction(activity);
    }

    public void onCreateOptionsMenu(MenuBuilder menuBuilder, final CreateWoScanTagHandler scanTagHandler) {
        final ScanTagMode scanTagMode = _activity.getContext().getThemeSettings().getScanTagMode();
        // Both actions are built up front, although each branch below uses only the ones it needs.
        final ActivityAction<BaseActivity> qrAction = (ActivityAction<BaseActivity>) activity -> onScanQrTag(activity, scanTagHandler);
        final ActivityAction<BaseActivity> nfcAction = (ActivityAction<BaseActivity>) activity -> onScanNfcTag(activity, scanTagHandler);

        MenuItem menuItem;
        // isBothEnabled is checked first, so with QR and NFC both on a single submenu icon holds
        // both choices instead of two separate buttons.
        if (scanTagMode.isBothEnabled()) {
            MenuBuilder submenu = menuBuilder.addSubMenu(
                    R.string.Cmn_Value_ScanTag,
                    R.drawable.ic_float_nfc_qr,
                    MenuBuilder.ShowInActionBar.ALWAYS
            );
            submenu.add(R.string.Cmn_Value_ScanQrTag, qrAction);
            submenu.add(R.string.Cmn_Value_ReadNfcTag, nfcAction);
            // The submenu's item is wrapped before it is stored, unlike the items returned by
            // menuBuilder.add.
            menuItem = MenuItemWrapper.wrap(_activity.getContext(), submenu.getMenuItem());
        } else if (scanTagMode.isQrTagsEnabled()) {
            menuItem = menuBuilder.add(
                    R.string.Cmn_Value_ScanQrTag,
                    R.drawable.ic_float_qr,
                    true,
                    qrAction
            );
        } else if (scanTagMode.isNfcTagsEnabled()) {
            menuItem = menuBuilder.add(
                    R.string.Cmn_Value_ReadNfcTag,
                    R.drawable.ic_float_nfc,
                    true,
                    nfcAction
            );
        } else {
            // With no tag type enabled nothing is added and _scanMenuItem keeps whatever value it
            // had.
            return;
        }

        _scanMenuItem = menuItem;
    }

    /**
     * Applies isVisible to the single item or submenu that was created, and does nothing before
     * onCreateOptionsMenu or when scanning is disabled.
     */
    public void onPrepareOptionsMenu(boolean isVisible) {
        if (_scanMenuItem != null) {
            _scanMenuItem.setVisible(isVisible);
        }
    }

    /**
     * QR scanning needs the camera, so ShowScanBarCodeAction is passed to the permission check
     * instead of being run directly.
     */
    public static void onScanQrTag(BaseActivity activity, BaseScanTagHandler<?, ?> scanTagHandler) {
        activity.checkRequestPermissionForAction(
                Permission.CAMERA,
                new ShowScanBarCodeAction(scanTagHandler));
    }


    public static void onScanNfcTag(BaseActivity activity, BaseScanTagHandler<?, ?> scanTagHandler) {
        scanTagHandler.scanNfcTag(activity);
    }


    /**
     * Parcelable dialog entry that forwards to onScanQrTag with the stored handler.
     */
    public static class OnScanQrTagAction<ActivityT extends BaseActivity> extends SimpleActivityAction<ActivityT> {
        private final BaseScanTagHandler<?, ?> _scanTagHandler;

        public OnScanQrTagAction(ParcelReader parcel) {
            super(parcel);
            _scanTagHandler = parcel.readMibetroParcelable();
        }

        public OnScanQrTagAction(BaseScanTagHandler<?, ?> scanTagHandler) {
            _scanTagHandler = scanTagHandler;
        }

        @Override
        public void onAction(ActivityT activity) {
            ScanTagButtonsHelper.onScanQrTag(activity, _scanTagHandler);
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            parcel.writeMibetroParcelable(_scanTagHandler);
        }
    }

    /**
     * Same as OnScanQrTagAction, but forwards to onScanNfcTag.
     */
    public static class OnScanNfcTagAction<ActivityT extends BaseActivity> extends SimpleActivityAction<ActivityT> {
        private final BaseScanTagHandler<?, ?> _scanTagHandler;

        public OnScanNfcTagAction(ParcelReader parcel) {
            super(parcel);
            _scanTagHandler = parcel.readMibetroParcelable();
        }

        public OnScanNfcTagAction(BaseScanTagHandler<?, ?> scanTagHandler) {
            _scanTagHandler = scanTagHandler;
        }

        @Override
        public void onAction(ActivityT activity) {
            ScanTagButtonsHelper.onScanNfcTag(activity, _scanTagHandler);
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            parcel.writeMibetroParcelable(_scanTagHandler);
        }
    }
}
