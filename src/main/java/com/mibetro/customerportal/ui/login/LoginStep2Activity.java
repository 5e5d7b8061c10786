/*
 * Second login screen: shows the company found in step 1, a warning when its customer-portal
 * module is disabled, and otherwise one UI block per login method. The LoginContext comes through
 * the intent and is read both in init and when the UI data holder is created. Each fill discards
 * old handlers and views, creates a LoginMethodHandler per method with the first method placed in
 * the primary container, and fillDataHolder later asks each handler to copy its input back.
 * Choosing a method rebuilds the UI from a clone of the data holder with the method list updated,
 * and the help menu item appears only when the preferred method is TOKEN.
 */
package com.mibetro.customerportal.ui.login;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.StrongLabelValueLayout;

import java.util.ArrayList;
import java.util.List;

public class LoginStep2Activity extends ActivityWithDataHolder<LoginStep2Activity.UIDataHolder, LoginStep2Activity.DataHolder, LoginStep2Activity.DataSource> {

    /**
     * Intent extra key shared by show(), init() and DataHolder.createDataHolder.
     */
    private static final String INTENT_LOGIN_CONTEXT = "loginContext";

    private LoginContext _loginContext;
    private StrongLabelValueLayout _company;
    private TextView _warning;
    private ViewGroup _primaryMethodContainer;
    private ViewGroup _secondaryMethodsContainer;
    private MenuItem _menuItemHelp;
    /**
     * Handlers for the methods currently on screen; rebuilt on every fill so it never keeps
     * handlers for removed views.
     */
    private List<LoginMethodHandler<?>> _methodHelpers = new ArrayList<>();

    @Override
    public DataSource createDataSource(Intent intent) {
        return new LoginStep2Activity.DataSource();
    }

    public static void show(BaseActivity baseActivity, LoginContext loginContext) {
        Intent intent = new Intent(baseActivity, LoginStep2Activity.class);
        IntentHelper.putExtra(intent, INTENT_LOGIN_CONTEXT, loginContext);
        baseActivity.startActivity(intent);
    }

    @Override
    public void createUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login_step2);
        _company = findViewById(R.id.login_step2_company);
        _warning = findViewById(R.id.login_step2_warning);
        _primaryMethodContainer = findViewById(R.id.login_step2_primary_method);
        _secondaryMethodsContainer = findViewById(R.id.login_step2_secondary_methods);
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Login_ScrTitle_LoginStep2);
    }

    @Override
    public void fillDataHolder(UIDataHolder dh) {
        // Each handler writes its own input into the data holder.
        for (LoginMethodHandler<?> helper : _methodHelpers) {
            helper.fillDataHolder();
        }
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_NONE;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        _loginContext = IntentHelper.getParcelableExtra(intent, INTENT_LOGIN_CONTEXT);
    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public void onFillUIImpl(DataHolder dh, final UIDataHolder uiDH) {
        super.onFillUIImpl(dh, uiDH);

        // Relies on step 1 having stored CompanyInfo in the LoginContext before show() was called.
        CompanyInfo companyInfo = _loginContext.getCompanyInfo();
        _company.getLabelView().setText(getStringFromResId(R.string.Login_CellTitle_Company));
        _company.getValueView().setText(companyInfo.getCompanyName());
        _company.setEditBtnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // The edit button goes back to the login flow so another company can be entered.
                getContext().getLifeCycleActivitiesHelper().navigateToLogin(LoginStep2Activity.this);
            }
        });

        _warning.setText(getStringFromResId(R.string.Cmn_DlgMsg_CompanyDoesNotSupportFeatureAnyLonger));
        // The warning and the method list below are mutually exclusive: methods are built only
        // when the module is enabled.
        _warning.setVisibility(companyInfo.isCustomerPortalModuleEnabled() ? View.GONE : View.VISIBLE);

        // Clearing both containers and the handler list first keeps repeated fills, such as after
        // onSelectLoginMethod, from adding duplicates.
        _methodHelpers.clear();
        _primaryMethodContainer.removeAllViews();
        _secondaryMethodsContainer.removeAllViews();

        if (companyInfo.isCustomerPortalModuleEnabled()) {
            List<LoginMethodDataHolder> methodList = uiDH.getMethodList().getMethods();
            // Walks the list backwards with index 0 as primary. Example with three methods:
            // indexes 2 and 1 go to the secondary container, then 0 to the primary, so
            // _methodHelpers ends up in reverse list order.
            for (int i = methodList.size() - 1; i >= 0; i--) {
                LoginMethodDataHolder dataHolder = methodList.get(i);
                boolean isPrimary = i == 0;
                ViewGroup container = isPrimary ? _primaryMethodContainer : _secondaryMethodsContainer;
                LoginMethodHandler<?> helper = dataHolder.createHandler(this, isPrimary);
                helper.createUi(container, _loginContext.getCompanyInfo());
                _methodHelpers.add(helper);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        _menuItemHelp = menuBuilder.addToActionBar(R.string.Login_Btn_Help, R.drawable.ic_menu_help,
                activity ->
                        activity.showDialog(
                                PersistentAlertDialog.infoDialog(LS.fromResId(R.string.Login_DlgMsg_PrimaryEmailDescription))));
    }

    @Override
    public void onPrepareOptionsMenu(DataHolder dh) {
        super.onPrepareOptionsMenu(dh);
        // Help explains the primary email and is offered only when the preferred method is TOKEN.
        _menuItemHelp.setVisible(getUiDataHolder().getMethodList().getPreferredMethod().getLoginMethod() == LoginMethod.TOKEN);
    }

    public void onSelectLoginMethod(LoginMethodDataHolder loginMethodDH) {
        // The index is taken from the current holder before cloning, so it refers to the same
        // position in the clone.
        int selectedIndex = getUiDataHolder().getMethodList().indexOf(loginMethodDH);
        UIDataHolder uiDataHolderClone = getUiDataHolderClone();
        uiDataHolderClone.getMethodList().onSelectMethod(selectedIndex);
        // Changes go through a clone and a full rebuild, so onFillUIImpl recreates the containers
        // for the new selection.
        setDataHolderAndRebuildUI(uiDataHolderClone);
    }

    @Override
    public void saveImpl(UIDataHolder uiDH) {
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    @Override
    public boolean shouldWarnBeforeBack() {
        return false;
    }

    public static class UIDataHolder extends BaseDataHolder {

        /**
         * Ordered login methods built from the LoginContext; it also tracks the preferred method
         * used by the help menu.
         */
        private final LoginMethodList _methodList;

        public LoginMethodList getMethodList() {
            return _methodList;
        }

        public UIDataHolder(LoginMethodList methodList) {
            _methodList = methodList;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_methodList);
        }

        private UIDataHolder(ParcelReader source) {
            super(source);
            // Reads the list written by writeToParcel above.
            _methodList = source.readMibetroParcelable();
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // Builds the method list from the same intent extra that init reads.
            LoginContext loginContext = IntentHelper.getParcelableExtra(intent, INTENT_LOGIN_CONTEXT);
            return new UIDataHolder(new LoginMethodList(loginContext));
        }

        public DataHolder() {
        }

        public DataHolder(AbstractDataHolder abstractDH) {
            super(abstractDH);
        }

        private DataHolder(ParcelReader source) {
            super(source);
        }
    }

    public static class DataSource extends EmptyDataSource<DataHolder> {

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        public DataSource() {
        }

        public DataSource(ParcelReader source) {
            super(source);
        }
    }
}
