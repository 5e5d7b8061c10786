/*
 * Builds the signed-in home screen as a grid of tile buttons, rebuilt from scratch each time
 * onFillUI runs. Which tiles appear depends on user-data flags, server-version checks and device
 * NFC support. Most tiles open WebViewActivity on a fixed server path, titled with the tile's own
 * label. The QR and NFC tiles hand off to ScanTagButtonsHelper with a ReportIssueScanTagHandler.
 * The QR handler lives in _scanTagHandler: it is created in init, saved and restored with the data
 * state, and given OK results from onOkResult. createUI must run before onFillUI, because it is
 * what sets _gridContainer.
 */
package com.mibetro.customerportal.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.lifecycle.LogoutTask;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.ScanTagButtonsHelper;
import com.mibetro.customerportal.ui.tags.scan.ReportIssueScanTagHandler;
import com.mibetro.customerportal.ui.webview.WebViewActivity;

public class HomeActivity extends ActivityWithEmptyDataSource {
    private ViewGroup _gridContainer;
    private View _requestsBtn;
    private View _customLinksBtn;
    private View _documentsBtn;
    private View _newRequestBtn;
    private View _scanQrCodeBtn;
    private View _scanNfcTagBtn;
    private View _proposalsBtn;
    private View _invoicesBtn;
    private View _preferencesBtn;
    private View _notesBtn;
    /**
     * Handler shared by the QR tile and onOkResult. It is stored under the key "scanTagHandler",
     * so a scan result that arrives after the activity is recreated still reaches the restored
     * instance.
     */
    private ReportIssueScanTagHandler<HomeActivity> _scanTagHandler;

    /**
     * Inflates layoutResId into a new LinearLayout cell, appends that cell to container and
     * returns the inflated view rather than the cell. Callers therefore set labels and listeners
     * directly on the button.
     */
    private View addViewToGrid(ViewGroup container, int layoutResId) {
        // the grid specs are put on a wrapping LinearLayout, which then holds the inflated button
        LinearLayout rootView = new LinearLayout(this);
        GridLayout.LayoutParams contLayout = new GridLayout.LayoutParams();
        // A width of 0 together with the column weight of 1.0 below makes GridLayout share spare
        // row width equally between columns, instead of sizing each cell to its content.
        contLayout.width = 0;
        contLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Horizontal margins are 5dp and vertical margins 30dp, each converted to pixels for the
        // current screen density.
        contLayout.setMargins(Tools.dp2px(this, 5), Tools.dp2px(this, 30), Tools.dp2px(this, 5), Tools.dp2px(this, 30));
        // An UNDEFINED start index lets GridLayout put each cell in the next free slot. Tile order
        // on screen therefore follows the order of addViewToGrid calls in onFillUI.
        contLayout.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0F);
        contLayout.setGravity(Gravity.FILL_HORIZONTAL);
        rootView.setLayoutParams(contLayout);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        rootView.setOrientation(LinearLayout.VERTICAL);

        LayoutInflaterWrapper inflater = LayoutInflaterWrapper.getInstance(this);
        // With attachToRoot false, the layout params from the resource are generated for rootView
        // but the view is not attached yet. The call then returns the inflated view itself, which
        // is added explicitly on the next line. With true, it would return rootView instead.
        View view = inflater.inflate(layoutResId, rootView, false);
        rootView.addView(view);
        container.addView(rootView);
        return view;
    }

    /**
     * Every button layout passed here must contain a TextView with the id button_label. Otherwise
     * findViewById returns null and setText throws.
     */
    private void setButtonLabel(View container, int resId) {
        TextView lbl = (TextView)container.findViewById(R.id.button_label);
        lbl.setText(getStringFromResId(resId));
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_home);
        LayoutInflaterWrapper.getInstance(this);
        _gridContainer = (ViewGroup)findViewById(R.id.grid_container);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_LOGO;
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Home_ScrTitle_MibetroHome);
    }

    @Override
    public void init(Intent params) {
        super.init(params);
        _scanTagHandler = new ReportIssueScanTagHandler<HomeActivity>();
    }

    @Override
    public boolean isEnforceLoadOnBack() {
        return true;
    }

    @Override
    public boolean isRootStackActivity() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.addSettingsMenuItem(false);
        menuBuilder.add(R.string.Cmn_Btn_Logout, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity currentActivity) {
                // Logout runs as a task on whichever activity is current when the menu item fires,
                // not necessarily this one.
                currentActivity.executeTask(new LogoutTask());
            }
        });
    }

    @Override
    public void onFillUI(IDataHolder data) {
        super.onFillUI(data);
        // Clearing the grid first keeps repeated fills, for example on returning to this screen,
        // from stacking duplicate tiles.
        _gridContainer.removeAllViews();
        // Tiles are added in a fixed order: new request, QR scan, requests, NFC, proposals, custom
        // links, documents, notes, invoices, preferences. Only the QR scan and requests tiles are
        // unconditional, so the grid always holds at least two tiles.
        if (getContext().getUserData().isRequestCreationEnabled()) {
            _newRequestBtn = addViewToGrid(_gridContainer, R.layout.btn_new_request);
            setButtonLabel(_newRequestBtn, R.string.Home_Btn_NewRequest);
            _newRequestBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    WebViewActivity.show(HomeActivity.this, "/Wizard/AppMobile", LS.fromResId(R.string.Home_Btn_NewRequest), true);
                }
            });
        }

        _scanQrCodeBtn = addViewToGrid(_gridContainer, R.layout.btn_scan_tag_qr);
        setButtonLabel(_scanQrCodeBtn, R.string.Cmn_Value_ScanQrTag);
        _scanQrCodeBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // This tile uses the shared _scanTagHandler, so the result it triggers, which
                // comes back through onOkResult, lands on the same instance.
                ScanTagButtonsHelper.onScanQrTag(HomeActivity.this, _scanTagHandler);
            }
        });

        _requestsBtn = addViewToGrid(_gridContainer, R.layout.btn_requests);
        setButtonLabel(_requestsBtn, R.string.Home_Btn_Requests);
        _requestsBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                WebViewActivity.show(HomeActivity.this, "/Home/AppMobile", LS.fromResId(R.string.Home_Btn_Requests));
            }
        });

        // The NFC tile is left out entirely on devices where the NFC helper reports no support.
        if (getNfcHelper().isNfcSupported(this)) {
            _scanNfcTagBtn = addViewToGrid(_gridContainer, R.layout.btn_scan_tag_nfc);
            setButtonLabel(_scanNfcTagBtn, R.string.Cmn_Value_TapNfcTag);
            _scanNfcTagBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    // Unlike the QR tile, each tap builds a fresh handler. onOkResult only
                    // forwards to _scanTagHandler, so OK results never reach this instance.
                    ScanTagButtonsHelper.onScanNfcTag(HomeActivity.this, new ReportIssueScanTagHandler<HomeActivity>());
                }
            });
        }

        if (getContext().getUserData().isShowProposals()) {
            _proposalsBtn = addViewToGrid(_gridContainer, R.layout.btn_proposals);
            setButtonLabel(_proposalsBtn, R.string.Home_Btn_Proposals);
            _proposalsBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    WebViewActivity.show(HomeActivity.this, "/ProposalsList/AppMobile", LS.fromResId(R.string.Home_Btn_Proposals));
                }
            });
        }

        // Server-gated tiles need both a server version that supports the feature and the user's
        // own flag. Because && short-circuits, the flag is not read when the server lacks support.
        if (ServerVersionHelper.isCustomLinksSupported(getContext().getUserData()) && getContext().getUserData().isShowCustomLinks()) {
            _customLinksBtn = addViewToGrid(_gridContainer, R.layout.btn_custom_links);
            setButtonLabel(_customLinksBtn, R.string.Home_Btn_CustomLinks);
            _customLinksBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    WebViewActivity.show(HomeActivity.this, "/Links/AppMobile", LS.fromResId(R.string.Home_Btn_CustomLinks));
                }
            });
        }

        if (ServerVersionHelper.isDocumentsSupported(getContext().getUserData()) && getContext().getUserData().isShowDocuments()) {
            _documentsBtn = addViewToGrid(_gridContainer, R.layout.btn_documents);
            setButtonLabel(_documentsBtn, R.string.Home_Btn_Documents);
            _documentsBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    WebViewActivity.show(HomeActivity.this, "/Documents/AppMobile", LS.fromResId(R.string.Home_Btn_Documents));
                }
            });
        }

        if (ServerVersionHelper.isCustomerNotesSupported(getContext().getUserData()) && getContext().getUserData().canViewCustomerNotes()) {
            _notesBtn = addViewToGrid(_gridContainer, R.layout.btn_notes);
            setButtonLabel(_notesBtn, R.string.Home_Btn_Notes);
            _notesBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    WebViewActivity.show(HomeActivity.this, "/Notes/AppMobile", LS.fromResId(R.string.Home_Btn_Notes));
                }
            });
        }

        if (ServerVersionHelper.isInvoicesSupported(getContext().getUserData()) && getContext().getUserData().canViewInvoices()) {
            _invoicesBtn = addViewToGrid(_gridContainer, R.layout.btn_invoices);
            setButtonLabel(_invoicesBtn, R.string.Home_Btn_Invoices);
            _invoicesBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    WebViewActivity.show(HomeActivity.this, "/InvoiceList/AppMobile", LS.fromResId(R.string.Home_Btn_Invoices));
                }
            });
        }

        if (getContext().getUserData().isShowPreferences()) {
            _preferencesBtn = addViewToGrid(_gridContainer, R.layout.btn_preferences);
            setButtonLabel(_preferencesBtn, R.string.Home_Btn_Preferences);
            _preferencesBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    WebViewActivity.show(HomeActivity.this, "/Preferences/AppMobile", LS.fromResId(R.string.Home_Btn_Preferences));
                }
            });
        }
    }

    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // Each OK result goes through the base class first and then, with its request code, to the
        // QR handler. The call is skipped when no handler is set.
        if (_scanTagHandler != null) {
            _scanTagHandler.handleOnOkResult(this, requestCode, data);
        }
    }

    @Override
    public void restoreDataState(BundleReader state) {
        super.restoreDataState(state);
        // This replaces the handler created in init with the saved one. The key must match the one
        // written in saveDataState.
        _scanTagHandler = state.getMibetroParcelable("scanTagHandler");
    }

    @Override
    public void saveDataState(BundleWriter state) {
        super.saveDataState(state);
        // Persists the QR handler so a scan in progress survives activity recreation.
        state.putMibetroParcelable("scanTagHandler", _scanTagHandler);
    }
}
