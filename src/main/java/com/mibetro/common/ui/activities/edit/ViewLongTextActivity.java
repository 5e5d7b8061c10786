/*
 * Shows a block of text read-only, inside a scroll view. show packs the title and text into a
 * TextConfig, stores it in the intent and starts this activity. init reads the config back before
 * createUI and getTitleProvider use it. Only the title, subtitle and text from BaseConfig's
 * settings are used here.
 */
package com.mibetro.common.ui.activities.edit;

import android.app.Activity;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.LegacyLinearListView;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;

public final class ViewLongTextActivity extends ActivityWithEmptyDataSource {

    protected static final String INTENT_CONFIG = "viewTextConfig";
    private TextConfig _config;

    /**
     * The config travels inside the intent, so the title and text need no other storage. The
     * activity is started for a result using BaseActivity's fake request code.
     */
    public static void show(Activity currentActivity, LS title, String message) {
        TextConfig config = new TextConfig.Builder().setTitle(title).setText(message).build();
        Intent activityIntent = new Intent(currentActivity, ViewLongTextActivity.class);
        IntentHelper.putExtra(activityIntent, INTENT_CONFIG, config);
        currentActivity.startActivityForResult(activityIntent, BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE);
    }

    @Override
    public void createUI() {
        ScrollView scrollView = new ScrollView(this);
        LegacyLinearListView layoutView = new LegacyLinearListView(this);
        // dividers between items only
        layoutView.setSupportShowDividers(2);
        TextView textView = new TextView(this);
        // Applies 10 dp of padding on every side, converted to pixels for the current screen
        // density.
        textView.setPaddingRelative(Tools.dp2px(this, 10), Tools.dp2px(this, 10), Tools.dp2px(this, 10), Tools.dp2px(this, 10));
        textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        // A null text leaves the view empty, because TextView treats null as empty text.
        textView.setText(_config.getText());
        layoutView.addView(textView);
        scrollView.addView(layoutView);
        setContentView(scrollView);
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return StaticTitleProvider.fromLS(_config.getTitle(), _config.getSubTitle());
    }

    @Override
    public void init(final Intent initIntent) {
        super.init(initIntent);
        _config = IntentHelper.<TextConfig>getParcelableExtra(initIntent, INTENT_CONFIG);
    }


    /**
     * Adds only the text to BaseConfig; the text is parcelled after all base fields.
     */
    public static class TextConfig extends BaseConfig<String> {

        private final String _text;

        /**
         * Base fields are read first and the text last, matching writeToParcel.
         */
        private TextConfig(ParcelReader in) {
            super(in);
            _text = in.readString();
        }

        private TextConfig(TextConfig.Init<?> theBuilder) {
            super(theBuilder);
            this._text = theBuilder._text;
        }


        public String getText() {
            return _text;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_text);
        }


        public static class Builder extends TextConfig.Init<TextConfig.Builder> {

            @Override
            public TextConfig.Builder self() {
                return this;
            }
        }

        /**
         * Self-typed builder whose build returns this TextConfig type. The text defaults to null
         * when setText is never called.
         */
        public static abstract class Init<T extends TextConfig.Init<T>> extends BaseConfig.Init<String, T> {

            private String _text = null;

            @Override
            public abstract T self();

            @Override
            public TextConfig build() {
                return new TextConfig(this);
            }

            public T setText(String text) {
                _text = text;
                return self();
            }

        }

    }

}
