/*
 * Pre-login root screen showing a fixed headline, a description and a continue button that opens
 * the first login step. createUI looks up the three views and onFillUI sets their texts and click
 * listener, so createUI must run first. During init it checks the flag the exception handler
 * leaves when the app restarts after an uncaught exception. It logs that restart once and clears
 * the flag.
 */
package com.mibetro.customerportal.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.Log;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.login.LoginStep1Activity;

public class WelcomeActivity extends ActivityWithEmptyDataSource {
    private TextView _headlineView;
    private TextView _descriptionView;
    private Button _continueBtn;

    @Override
    public void createUI() {
        setContentView(R.layout.activity_welcome);
        _headlineView = (TextView)findViewById(R.id.welcome_headline);
        _descriptionView = (TextView)findViewById(R.id.welcome_description);
        _continueBtn = (Button)findViewById(R.id.welcome_continue_btn);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_LOGO;
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Cmn_Value_AppName);
    }

    @Override
    public void init(Intent params) {
        super.init(params);
        // The flag is cleared right after it is checked. Only the first init after such a restart
        // logs the message, and later inits see false.
        if (MibetroExceptionHandler.isRestoringAfterUncaughtException(this)) {
            Log.d(TAG, "Restored welcome activity after unhandled exception.");
            MibetroExceptionHandler.setRestoringAfterUncaughtException(this, false);
        }
    }

    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public boolean isRootStackActivity() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.addAboutMenuItem();
    }

    @Override
    public void onFillUI(IDataHolder data) {
        super.onFillUI(data);
        // All the texts here are fixed string resources. The data holder passed in is not read.
        _headlineView.setText(R.string.Login_Value_WelcomeHeadline);
        _descriptionView.setText(R.string.Login_Value_WelcomeDescription);

        _continueBtn.setText(getStringFromResId(R.string.Cmn_Btn_Continue));
        // setOnClickListener replaces any earlier listener, so refilling the screen does not stack
        // duplicate handlers on the button.
        _continueBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                LoginStep1Activity.show(WelcomeActivity.this, true);
            }
        });
    }
}
