/*
 * Shows a platform seek bar with three labels and keeps an integer value in a min..max range by
 * mapping it onto the bar's 0-based progress: value = min + progress. The attribute constructor
 * reads label widths, then buildView inflates the layout, registers this object as the bar's
 * listener and applies the Configuration, which sets up the labels and fills them on every
 * updateView. Changes come back through onProgressChanged, which updates the value and forwards to
 * the ChangeListener; touch start and stop toggle a flag that makes setValue ignore values during
 * a drag. Range and value survive state saving through SavedState.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.customerportal.R;

public class SeekBar extends LinearLayout implements android.widget.SeekBar.OnSeekBarChangeListener {
    /**
     * Runtime class name, so subclasses log under their own name.
     */
    private final String TAG = getClass().getSimpleName();
    private android.widget.SeekBar _seekbar;
    private TextView _txtLeft, _txtRight, _txtCurrent;

    /**
     * Min value
     */
    private int _minValue = 0;
    /**
     * Max possible value
     */
    private int _maxValue = 100;

    /**
     * Current value
     */
    private int _currentValue = 0;

    /**
     * Width for left text view, from the crgTxtLeftWidth attribute
     */
    private int _txtLeftWidth;
    /**
     * Width for right text view, from the crgTxtRightWidth attribute
     */
    private int _txtRightWidth;
    /**
     * Starts as the shared default, which prints plain integers; the static field is set when the
     * class loads, before any instance exists.
     */
    private Configuration _configuration = DEFAULT_CONFIGURATION;

    /**
     * Stays false until buildView ends; before that setConfiguration only stores the configuration
     * and buildView applies it.
     */
    private boolean _isViewBuilt = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, the span in which setValue is
     * ignored.
     */
    private boolean _isTrackingActive = false;

    private TrackingListener _trackingListener;

    /**
     * Used to listen for change of the current value
     */
    private ChangeListener _changeListener;

    /**
     * Builds no child views, so _seekbar and the labels stay null until buildView is called;
     * setRange, setValue and updateView need it to have run first.
     */
    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Check for custom attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBar);
        final int attrCount = a.getIndexCount();
        // Only attributes set in XML are visited, so a width not given stays 0 and buildView
        // leaves that label at its layout width.
        for (int i = 0; i < attrCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.SeekBar_crgTxtLeftWidth) {
                _txtLeftWidth = a.getDimensionPixelSize(attr, 0);
            }
            else if (attr == R.styleable.SeekBar_crgTxtRightWidth) {
                _txtRightWidth = a.getDimensionPixelSize(attr, 0);
            }
        }
        a.recycle();
        // Runs after the widths are read because buildView applies them to the labels.
        buildView(context);
    }

    public void buildView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflaterWrapper.getInstance(context).inflate(R.layout.seek_bar, this);

        // 15 dp converted to pixels for this screen's density, used as the thumb offset and as
        // start and end padding so the track is inset by the same amount.
        final int thumbOffset = Tools.dp2px(getContext(), 15);
        _seekbar = findViewById(R.id.seek_bar);
        _seekbar.setThumbOffset(thumbOffset);
        _seekbar.setPaddingRelative(thumbOffset, _seekbar.getPaddingTop(), thumbOffset, _seekbar.getPaddingBottom());

        _txtLeft = findViewById(R.id.seek_bar_min);
        if (_txtLeftWidth > 0) {
            _txtLeft.setWidth(_txtLeftWidth);
        }
        _txtRight = findViewById(R.id.seek_bar_max);
        if (_txtRightWidth > 0) {
            _txtRight.setWidth(_txtRightWidth);
        }
        _txtCurrent = findViewById(R.id.seek_bar_current);
        ViewIDHelper.resetViewIds(this);

        // Only now we can trigger changes - all controls are already initialized
        _seekbar.setOnSeekBarChangeListener(this);
        _isViewBuilt = true;
        // Applied only now that the labels are found; updateView then writes the initial minimum,
        // maximum and current texts.
        _configuration.configureControls(context, _txtLeft, _txtRight, _txtCurrent);
        updateView();
    }

    public Configuration getConfiguration() {
        return _configuration;
    }

    public int getCurrentValue() {
        return _currentValue;
    }

    public int getMaxValue() {
        return _maxValue;
    }

    public int getMinValue() {
        return _minValue;
    }

    public int getValue() {
        return _currentValue;
    }


    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Progress is relative to the minimum: with range 10..50 and progress 15 the value becomes
        // 25, yet the ChangeListener gets the raw 15, so listeners read getValue for the value.
        _currentValue = _minValue + progress;
        updateView();
        if (_changeListener != null) {
            _changeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    /**
     * Expects the SavedState written by onSaveInstanceState, otherwise the cast fails. The range
     * is set before the value so the value is offset and clamped against the restored minimum and
     * maximum, not the current ones.
     */
    public void onRestoreInstanceState(Parcelable state) {
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setRange(savedState._minVal, savedState._maxValue);
        setValue(savedState._value);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState._value = _currentValue;
        savedState._minVal = _minValue;
        savedState._maxValue = _maxValue;
        return savedState;
    }

    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        _isTrackingActive = true;
        if (_trackingListener != null) {
            _trackingListener.onStartTrackingTouch(this);
        }
    }

    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        _isTrackingActive = false;
        if (_trackingListener != null) {
            _trackingListener.onStopTrackingTouch(this);
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        _changeListener = changeListener;
    }

    /**
     * Null is refused so updateView can always call the configuration. If the view is already
     * built the new configuration sets up and fills the labels at once; otherwise buildView does
     * it later.
     */
    public void setConfiguration(Configuration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        _configuration = configuration;
        if (_isViewBuilt) {
            configuration.configureControls(getContext(), _txtLeft, _txtRight, _txtCurrent);
            updateView();
        }
    }

    /**
     * Example: current value 5 with setRange(10, 50) becomes 10, the bar gets max 40 and progress
     * 0. Requires buildView to have run, since _seekbar is set there.
     */
    public void setRange(int minVal, int maxValue) {
        _minValue = minVal;
        _maxValue = maxValue;
        if (_currentValue < minVal) {
            _currentValue = minVal;
        }
        if (_currentValue > maxValue) {
            _currentValue = maxValue;
        }
        // Kept aside because setMax may report a clipped progress, which resets _currentValue;
        // setProgress then brings the thumb and the value back to it.
        final int clampedValue = _currentValue;
        _seekbar.setMax(maxValue - minVal);
        _seekbar.setProgress(clampedValue - minVal);
        _seekbar.requestLayout();
        updateView();
    }

    public void setTrackingListener(TrackingListener trackingListener) {
        _trackingListener = trackingListener;
    }

    /**
     * The platform seek bar limits progress to 0..max, and the value is read back from it, so it
     * is clamped into the range. When the progress changes, onProgressChanged also reports
     * fromUser as false.
     */
    public void setValue(int value) {
        // While the user drags, values passed in are only logged and dropped, so the thumb does
        // not jump under the finger; the dropped value is not applied when tracking stops.
        if (_isTrackingActive) {
            Log.i(TAG, "Ignoring value " + value + " because tracking is active.");
        }
        else {
            // Example: range 10..50 and setValue(70) asks for progress 60, the bar keeps 40, so
            // the value read back is 50.
            _seekbar.setProgress(value - _minValue);
            _currentValue = _minValue + _seekbar.getProgress();
            updateView();
        }
    }

    /**
     * All label text comes from the configuration; a new layout is requested because label sizes
     * may change with the text.
     */
    public void updateView() {
        _configuration.updateControlsValues(this, _txtLeft, _txtRight, _txtCurrent);
        requestLayout();
    }

    /**
     * Used by every instance that gets no configuration of its own; it sets up nothing and shows
     * minimum, maximum and current value as decimal integers.
     */
    public static final Configuration DEFAULT_CONFIGURATION = new Configuration() {

        @Override
        public void configureControls(Context context, TextView txtLeft,
                                      TextView txtRight, TextView txtCurrent) {
        }

        @Override
        public void updateControlsValues(SeekBar seekBar, TextView txtLeft,
                                         TextView txtRight, TextView txtCurrent) {
            txtLeft.setText(Integer.toString(seekBar.getMinValue()));
            txtRight.setText(Integer.toString(seekBar.getMaxValue()));
            txtCurrent.setText(Integer.toString(seekBar.getCurrentValue()));
        }
    };

    public static interface Configuration {
        /**
         * This method should set desired properties for controls and change their sizes
         */
        void configureControls(Context context, TextView txtLeft,
                               TextView txtRight, TextView txtCurrent);

        /**
         * This method should update controls values, like current value, min value etc
         */
        void updateControlsValues(SeekBar seekBar, TextView txtLeft,
                                  TextView txtRight, TextView txtCurrent);
    }

    /**
     * Called from onProgressChanged with this control and the bar's raw progress, which is the
     * value minus the minimum.
     */
    public static interface ChangeListener {
        void onProgressChanged(SeekBar seek, int progress, boolean fromUser);
    }

    /**
     * Told when a drag on the bar starts and stops; between the two calls setValue has no effect.
     */
    public static interface TrackingListener {
        void onStartTrackingTouch(SeekBar seek);

        void onStopTrackingTouch(SeekBar seek);
    }

    /**
     * Carries range and value across view state saving; the parcel constructor must read the three
     * ints in the order writeToParcel writes them: value, minimum, maximum.
     */
    public static class SavedState extends BaseSavedState {
        /**
         * Factory the platform uses to rebuild a SavedState from a parcel through the private
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                        = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int _value;
        int _minVal;
        int _maxValue;

        private SavedState(Parcel source) {
            super(source);
            _value = source.readInt();
            _minVal = source.readInt();
            _maxValue = source.readInt();
        }

        /**
         * Constructor called from {@link SeekBar#onSaveInstanceState()}
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(_value);
            dest.writeInt(_minVal);
            dest.writeInt(_maxValue);
        }
    }
}
