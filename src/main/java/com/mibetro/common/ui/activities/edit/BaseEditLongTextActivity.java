/*
 * Multi-line text editor screen, driven by a TextConfig passed in the intent under INTENT_CONFIG.
 * init must read that config first, because createUI, the menu, the title and validation all read
 * _config. The initial text travels from the config's start value through
 * DataHolder.createDataHolder into a UIDataHolder, and onFillUIImpl copies it into the field. On
 * save, fillDataHolder copies the field's text back and fillValidationUi checks it; the text is
 * then handed to the config's result handler. Subclasses can place extra views above the field by
 * overriding createCustomUI.
 */
package com.mibetro.common.ui.activities.edit;

import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.TextInputLayout;

import java.util.LinkedHashMap;

public abstract class BaseEditLongTextActivity extends ActivityWithDataHolder<//
        BaseEditLongTextActivity.UIDataHolder,//
        BaseEditLongTextActivity.DataHolder,//
        BaseEditLongTextActivity.DataSource> {

    protected static final String INTENT_CONFIG = "editTextConfig";
    /**
     * Extra key under which DefaultTextResultHandler returns the edited text.
     */
    protected static final String INTENT_RESULT = "editTextResult";
    /**
     * Fixed id so the field has a stable identity inside the layout.
     */
    private static final int EDIT_TEXT_VIEW_ID = 1;
    private TextInputLayout _inputLayout;
    private EditText _inputField;
    private TextConfig _config;

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    /**
     * Reads _config, so it only works after init. The layout params -1 and -2 are MATCH_PARENT
     * width and WRAP_CONTENT height. A read-only config disables the field, and the hint is
     * applied only when it resolves to non-empty text.
     */
    public EditText createEditText() {
        EditText inputEditText = new EditText(this);
        inputEditText.setId(EDIT_TEXT_VIEW_ID);
        inputEditText.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        inputEditText.setSingleLine(false);
        // Multi-line plain text that capitalises the start of each sentence.
        inputEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        inputEditText.setGravity(Gravity.TOP | Gravity.START);
        inputEditText.setMinLines(_config.getMinLines());
        inputEditText.setEnabled(!_config.isReadOnly());
        if (!Tools.isEmpty(this, _config.getHint())) {
            inputEditText.setHint(getString(_config.getHint()));
        }
        return inputEditText;

    }

    @Override
    public void createUI() {
        // A read-only screen keeps the soft keyboard hidden, because the field is disabled anyway.
        if (_config.isReadOnly()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // Top and bottom padding come from the list header dimensions, and start and end padding
        // from the list item dimensions.
        int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.list_header_padding_top);
        int verticalSmallPadding = getResources().getDimensionPixelOffset(R.dimen.list_header_padding_bottom);
        int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.list_item_padding_left);
        int horizontalSmallPadding = getResources().getDimensionPixelOffset(R.dimen.list_item_padding_right);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout rootContainer = new LinearLayout(this);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        rootContainer.setPaddingRelative(horizontalPadding, verticalPadding, horizontalSmallPadding, verticalSmallPadding);
        // The hook runs before the text field is added, so custom views appear above it in the
        // vertical container.
        createCustomUI(rootContainer);
        _inputLayout = new TextInputLayout(this);
        _inputField = createEditText();

        _inputLayout.addView(_inputField);
        rootContainer.addView(_inputLayout);
        scrollView.addView(rootContainer);
        setContentView(scrollView);
    }

    @Override
    public void fillDataHolder(UIDataHolder holder) {
        holder.setValue(_inputField.getStringValue());
    }

    @Override
    public boolean fillValidationUi(UIDataHolder dataHolder) {
        boolean result = super.fillValidationUi(dataHolder);
        final String value = dataHolder.getValue();
        final int maxLength = _config.getMaxLength();
        //noinspection Convert2Diamond
        result &= ValidationMessageBuilder.checkInputLayoutValid(_inputLayout, new LinkedHashMap<String, Boolean>() {{
            put(getStringFromResId(R.string.Cmn_Validation_Required), _config.isRequired() && Tools.isEmpty(value));
            put(getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(maxLength)), (maxLength > 0) && !Tools.isEmpty(value) && StringTools.newLineAwareLength(value) > maxLength);
        }});
        return result;
    }

    public TextConfig getConfig() {
        return _config;
    }

    @Override
    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromLS(_config.getTitle(), _config.getSubTitle());
    }

    @Override
    public View getViewToFocus(DataHolder dataHolder) {
        return _inputField;
    }

    @Override
    public void init(final Intent intent) {
        super.init(intent);
        // super.init runs first; the config is then read from the same intent and kept for the
        // life of the activity.
        _config = IntentHelper.<TextConfig>getParcelableExtra(intent, BaseEditLongTextActivity.INTENT_CONFIG);
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        // A read-only screen gets no confirm item. Otherwise the single confirm item takes its
        // title and icon from PositiveButtonKind, since shouldShowSaveMenuItem suppresses the
        // standard save item.
        if (!_config.isReadOnly()) {
            PositiveButtonKind positiveBtnKind = _config.getPositiveButtonKind();
            addCustomSaveMenuItem(menuBuilder, positiveBtnKind.getTitle(), positiveBtnKind.getIconResourceId());
        }
    }

    /**
     * Empty by default; subclasses add views to the vertical container here.
     */
    public void createCustomUI(ViewGroup rootContainer) {
    }

    @Override
    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _inputField.setStringValue(uiDataHolder.getValue());
    }

    @Override
    public void saveImpl(UIDataHolder holder) {
        // Passes the text on to the config's handler, which throws if neither setHandler nor
        // setDefaultHandler was called on the builder.
        _config.handleResult(this, holder.getValue());
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    /**
     * Carries no data of its own. Its role is to build the UIDataHolder from the intent,
     * re-reading the config there rather than using the activity's _config.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        private DataHolder(ParcelReader in) {
            super(in);
        }

        public DataHolder() {
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext mibetroContext, Intent intent) {
            TextConfig config = IntentHelper.<TextConfig>getParcelableExtra(intent, BaseEditLongTextActivity.INTENT_CONFIG);
            // A null start value gives an empty-state holder whose value stays null until the
            // field is read.
            return new UIDataHolder(config.getStartValue());
        }

    }

    /**
     * Has no data to load; it only supplies blank DataHolder instances.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {

        public DataSource(ParcelReader in) {
            super(in);
        }

        public DataSource() {
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }


    /**
     * Adds the line count, starting text and length limit to the base settings; in the parcel they
     * come after all base fields.
     */
    public static class TextConfig extends BaseConfig<String> {

        private final int _minLines;
        private final String _startValue;
        private final int _maxLength;

        /**
         * Base fields come first, then minLines, startValue and maxLength, matching writeToParcel.
         */
        private TextConfig(ParcelReader in) {
            super(in);
            _minLines = in.readInt();
            _startValue = in.readString();
            _maxLength = in.readInt();
        }

        private TextConfig(TextConfig.Init<?> theBuilder) {
            super(theBuilder);
            _minLines = theBuilder._minLines;
            _startValue = theBuilder._startValue;
            _maxLength = theBuilder._maxLength;
        }

        public int getMaxLength() {
            return _maxLength;
        }

        public int getMinLines() {
            return _minLines;
        }

        public String getStartValue() {
            return _startValue;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeInt(_minLines);
            out.writeString(_startValue);
            out.writeInt(_maxLength);
        }

        /**
         * Defaults are 3 visible lines, no starting text and maxLength 0, which fillValidationUi
         * treats as no limit.
         */
        public static abstract class Init<T extends TextConfig.Init<T>> extends BaseConfig.Init<String, T> {

            private int _minLines = 3;
            private String _startValue = null;
            private int _maxLength = 0;

            @Override
            public abstract T self();

            @Override
            public TextConfig build() {
                return new TextConfig(this);
            }

            /**
             * Installs DefaultTextResultHandler, which returns the text to the caller and closes
             * the screen.
             */
            public T setDefaultHandler() {
                setHandler(new DefaultTextResultHandler());
                return self();
            }

            public T setMaxLength(int maxLength) {
                _maxLength = maxLength;
                return self();
            }

            public T setMinLines(int minLines) {
                _minLines = minLines;
                return self();
            }

            public T setStartValue(String startValue) {
                _startValue = startValue;
                return self();
            }
        }


        public static class Builder extends Init<Builder> {

            @Override
            public Builder self() {
                return this;
            }
        }

        /**
         * Puts the text under INTENT_RESULT and finishes the activity with an OK result. It has no
         * state, so its parcel form is empty.
         */
        public static class DefaultTextResultHandler extends SimpleResultHandler<String> {

            public DefaultTextResultHandler() {
            }

            public DefaultTextResultHandler(ParcelReader in) {
                super(in);
            }

            @Override
            public void handleResult(BaseActivity currentActivity, String result) {
                Intent intent = new Intent();
                intent.putExtra(BaseEditLongTextActivity.INTENT_RESULT, result);
                currentActivity.finishWithOK(intent);
            }
        }


    }


    /**
     * Holds the text currently being edited; it is parcelled after the base holder's fields.
     */
    public static class UIDataHolder extends BaseDataHolder {

        private String _value;

        public UIDataHolder(ParcelReader in) {
            super(in);
            _value = in.readString();
        }

        public UIDataHolder(String value) {
            _value = value;
        }

        public String getValue() {
            return _value;
        }

        public void setValue(String value) {
            _value = value;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_value);
        }

    }

}
