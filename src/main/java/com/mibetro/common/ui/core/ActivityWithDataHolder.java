/*
 * Base activity for edit screens that builds a UI data holder from the loaded data holder, lets
 * subclasses fill views from it and copy views back into it, and saves it after validation.
 * onFillUI builds the holder on its first call, then detaches the dirty-tracking listeners. It
 * lets the subclass fill the views and then reattaches the listeners, so only later user edits
 * mark the holder dirty. onSave, state saving and the back check each first call fillDataHolder to
 * pull current view values into the holder. The holder and the should-fill flag survive state save
 * and restore under two bundle keys.
 */
package com.mibetro.common.ui.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.controls.SeekBar;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.UITools;
import com.mibetro.customerportal.R;

public abstract class ActivityWithDataHolder<UIDataHolderT extends BaseDataHolder, DataHolderT extends IEditDataHolder<UIDataHolderT>, DataSourceT extends DataSource<? extends DataHolderT>> extends ActivityWithDataSource<DataSourceT, DataHolderT> {

  /**
   * Bundle keys shared by saveDataState and restoreDataState; renaming one stops state saved under
   * the old key from being read back.
   */
  protected static final String STATE_KEY_SHOULD_FILL_UI = "shouldFillUI";

  protected static final String STATE_KEY_DATA_HOLDER = "dataHolder";

  /**
   * Created on the first onFillUI and replaced by setDataHolder or restoreDataState; while it is
   * null there is no options menu and fillDataHolder does nothing.
   */
  private UIDataHolderT _uiDataHolder;

  private MenuItem _menuItemSave;

  /**
   * One instance of each listener is kept so that the remove visitor detaches exactly the objects
   * the add visitor attached.
   */
  private final TextWatcher _editTextListener = new EditTextListener();
  private final CheckBoxListener _checkBoxListener = new CheckBoxListener();
  private final RadioGroupListener _radioGroupListener = new RadioGroupListener();
  private final SeekBarListener _seekBarListener = new SeekBarListener();

  private final UITools.ViewVisitor _dirtyAddChangeListenersViewVisitor = new DirtyAddChangeListenersViewVisitor();
  private final UITools.ViewVisitor _dirtyRemoveChangeListenersViewVisitor = new DirtyRemoveChangeListenersViewVisitor();

  /**
   * True until onFillUI completes; setDataHolder sets it again, and it is saved and restored
   * together with the holder.
   */
  private boolean _shouldFillUIFromDataHolder = true;

  /**
   * The action receives the activity as a parameter and calls its onSave, the same path used by
   * the standard save item and the submit listener.
   */
  public MenuItem addCustomSaveMenuItem(MenuBuilder menu, LS title, int iconResId) {
    return menu.add(title, iconResId, true, new ActivityAction<ActivityWithDataHolder<?, ?, ?>>() {
      @Override
      public void onAction(ActivityWithDataHolder<?, ?, ?> activity) {
        activity.onSave();
      }
    });
  }

  @Override
  public boolean canCreateMenu() {
    //No optionsMenu if _uiDataHolder == null
    return super.canCreateMenu() && _uiDataHolder != null;
  }

  /**
   * Called from onFillUI only while no UI holder exists, so holders that are restored or passed to
   * setDataHolder never go through it.
   */
  public UIDataHolderT createUiDataHolder(DataHolderT dataHolder) {
    return dataHolder.createDataHolder(getContext(), getIntent());
  }

  /**
   * Does nothing without a UI holder, so state saving and the back check can call it before the
   * first fill.
   */
  public final void fillDataHolder() {
    if (getUiDataHolder() != null) {
      fillDataHolder(getUiDataHolder());
    }
  }

  public abstract void fillDataHolder(UIDataHolderT uiDataHolder);

  public void fillValidationMessageBuilder(UIDataHolderT uiDataHolder, ValidationMessageBuilder validationMessageBuilder) {
    //override me if needed
  }

  public boolean fillValidationUi(UIDataHolderT uiDataHolder) {
    //override me if needed
    return true;
  }

  public View.OnClickListener getSubmitClickListener() {
    return new SafeClickListener() {
      @Override
      public void handle() {
        onSave();
      }
    };
  }

  public UIDataHolderT getUiDataHolder() {
    return _uiDataHolder;
  }

  public UIDataHolderT getUiDataHolderClone() {
    return SerializationUtils.cloneViaParcel(_uiDataHolder);
  }

  public boolean isShouldFillUIFromDataHolder() {
    return _shouldFillUIFromDataHolder;
  }

  /**
   * Sets _uiDataHolder as clean - no changes
   */
  public void markAsClean() {
    _uiDataHolder.setDirty(false);
  }

  /**
   * Sets _uiDataHolder as dirty - changed by user. Good idea call it in listeners of edit text/spinner etc.
   */
  public void markAsDirty() {
    _uiDataHolder.setDirty(true);
  }

  @Override
  public void onCreateOptionsMenu(MenuBuilder menu) {
    super.onCreateOptionsMenu(menu);
    _menuItemSave = menu.addSaveMenuItem(new ActivityAction<ActivityWithDataHolder<?, ?, ?>>() {
      @Override
      public void onAction(ActivityWithDataHolder<?, ?, ?> activity) {
        activity.onSave();
      }
    });
  }

  @Override
  public final void onFillUI(DataHolderT dataHolder) {
    if (_uiDataHolder == null) {
      //first call after creation
      _uiDataHolder = createUiDataHolder(dataHolder);
    }

    super.onFillUI(dataHolder);

    // Listeners are detached before filling so that the subclass setting view values does not
    // trigger markAsDirty, and reattached afterwards so that later user edits do; detaching first
    // also stops repeated fills from attaching a listener on top of one already present.
    View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
    if (contentView != null) {
      UITools.visitViewsTree(contentView, _dirtyRemoveChangeListenersViewVisitor);
    }

    // Any feedback banner left from an earlier validation is hidden whenever the UI is refilled.
    View topFeedbackContainer = findViewById(R.id.top_feedback_container);
    if (topFeedbackContainer != null) {
      topFeedbackContainer.setVisibility(View.GONE);
    }

    onFillUIImpl(dataHolder, _uiDataHolder);

    if (contentView != null) {
      UITools.visitViewsTree(contentView, _dirtyAddChangeListenersViewVisitor);
    }

    // Cleared only after the views and listeners are in place.
    setShouldFillUIFromDataHolder(false);
  }

  /**
   * Must be fill views in UI using dataHolder and _uiDataHolder
   */
  public void onFillUIImpl(DataHolderT dataHolder, UIDataHolderT uiDataHolder) {
    //override me if needed
  }

  @Override
  public void onPrepareOptionsMenu(DataHolderT dataHolder) {
    super.onPrepareOptionsMenu(dataHolder);
    // _menuItemSave is assigned in onCreateOptionsMenu, so that method must have run before this
    // one.
    _menuItemSave.setVisible(shouldShowSaveMenuItem());
  }

  public final void onSave() {
    fillDataHolder();

    // fillValidationUi runs before the message builder is filled, and checkAndShowError is
    // evaluated before isValid, so its errors are shown even when fillValidationUi has already
    // failed. Saving needs both checks to pass, and the holder is marked clean before saveImpl
    // runs. Example: if fillValidationUi returns false and the builder holds no errors, nothing is
    // saved.
    boolean isValid = fillValidationUi(getUiDataHolder());
    ValidationMessageBuilder vmb = new ValidationMessageBuilder(this);
    fillValidationMessageBuilder(getUiDataHolder(), vmb);

    if (vmb.checkAndShowError(this) && isValid) {
      markAsClean();
      saveImpl(getUiDataHolder());
    }
  }

  @Override
  public void restoreDataState(BundleReader state) {
    super.restoreDataState(state);
    // Reads the two keys written by saveDataState; if a non-null holder is restored, onFillUI does
    // not call createUiDataHolder again.
    _uiDataHolder = state.getMibetroParcelable(STATE_KEY_DATA_HOLDER);
    _shouldFillUIFromDataHolder = state.getBoolean(STATE_KEY_SHOULD_FILL_UI);

  }

  @Override
  public void saveDataState(BundleWriter state) {
    super.saveDataState(state);
    // Views are copied into the holder first, so the saved holder carries the user's unsaved
    // edits.
    fillDataHolder();

    state.putMibetroParcelable(STATE_KEY_DATA_HOLDER, _uiDataHolder);
    state.putBoolean(STATE_KEY_SHOULD_FILL_UI, _shouldFillUIFromDataHolder);
  }


  /**
   * Must save data from uiDataHolder.
   */
  public abstract void saveImpl(UIDataHolderT uiDataHolder);

  public void setDataHolder(UIDataHolderT uiDataHolder) {
    if (uiDataHolder != null) {
      //prevent reusing of unfilled _uiDataHolder
      uiDataHolder.setDirty(true);
    }
    _uiDataHolder = uiDataHolder;
    // Raises the should-fill flag again; with a null holder, canCreateMenu returns false and
    // fillDataHolder does nothing.
    setShouldFillUIFromDataHolder(true);
  }

  /**
   * Calls setDataHolder, then rebuilds the UI.
   */
  public void setDataHolderAndRebuildUI(UIDataHolderT uiDataHolder) {
    setDataHolder(uiDataHolder);
    rebuildUI();
  }

  public void setShouldFillUIFromDataHolder(boolean shouldFillUIFromDataHolder) {
    _shouldFillUIFromDataHolder = shouldFillUIFromDataHolder;
  }

  /**
   * Read in onPrepareOptionsMenu to show or hide the save item; override it to hide that item.
   */
  public boolean shouldShowSaveMenuItem() {
    return true;
  }

  @Override
  public boolean shouldWarnBeforeBack() {
    //fill the data holder from the UI before the dirty check
    fillDataHolder();
    // Tests the data-source holder rather than the UI holder, so a warning needs both a loaded
    // data holder and a dirty UI holder.
    return (getDataHolder() != null) && _uiDataHolder.isDirty();
  }

  @Override
  public void showValidationError(LS urlFormError) {
    View topFeedbackContainer = findViewById(R.id.top_feedback_container);
    ScrollView sv = (ScrollView) findViewById(R.id.scroll_view);
    // The inline banner is used only when the layout has both the feedback container and the
    // scroll view; otherwise the superclass shows the error. Dismiss calls updateTopFeedback,
    // which by default just hides the banner, and no second button is passed.
    if (topFeedbackContainer != null && sv != null) {
      ActivityWithDataSource.TopFeedbackButtonDescriptor backBtnDescriptor =
          new ActivityWithDataSource.TopFeedbackButtonDescriptor(
              LS.fromResId(R.string.Cmn_DlgBtn_Dismiss),
              new SafeClickListener() {
                @Override
                public void handle() {
                  updateTopFeedback(getDataHolder(), getUiDataHolder());
                }
              });
      ActivityWithDataSource.TopFeedbackButtonDescriptor btnDescriptor =
          null;
      showTopFeedback(urlFormError, backBtnDescriptor, btnDescriptor);
    } else {
      super.showValidationError(urlFormError);
    }

  }

  /**
   * Hook called by the Dismiss button of the validation banner; overriders decide what the banner
   * shows instead of simply hiding it.
   */
  public void updateTopFeedback(DataHolderT dataHolder, UIDataHolderT uiDataHolder) {
    hideTopFeedback();
  }

  public final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      markAsDirty();
    }

  }

  public abstract class AbstractDirtyChangeListenersViewVisitor implements UITools.ViewVisitor {

    /**
     * Private, so only classes nested in this activity can extend the visitor.
     */
    private AbstractDirtyChangeListenersViewVisitor() {
    }

    @Override
    public void visit(View view) {
      // Each view is matched against EditText, RadioGroup, CheckBox and SeekBar in that order and
      // handled by the first match; all other views are skipped.
      if (view instanceof EditText) {
        visitImpl((EditText) view, _editTextListener);
      } else if (view instanceof RadioGroup) {
        visitImpl((RadioGroup) view, _radioGroupListener);
      } else if (view instanceof CheckBox) {
        visitImpl((CheckBox) view, _checkBoxListener);
      } else if (view instanceof SeekBar) {
        visitImpl((SeekBar) view, _seekBarListener);
      }
    }

    public abstract void visitImpl(CheckBox checkBox, CheckBoxListener listener);

    public abstract void visitImpl(EditText editText, TextWatcher listener);

    public abstract void visitImpl(RadioGroup radioGroup, RadioGroupListener listener);

    public abstract void visitImpl(SeekBar seekBar, SeekBarListener listener);
  }

  public final class SeekBarListener implements SeekBar.ChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user-driven progress changes mark the holder dirty, while the other listeners react
      // to any change, programmatic ones included.
      if (fromUser) {
        markAsDirty();
      }
    }
  }

  public final class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
      markAsDirty();
    }
  }

  public final class EditTextListener implements TextWatcher {
    @Override
    public void afterTextChanged(Editable s) {
      // Only afterTextChanged marks the holder dirty, so each edit marks it once; the other two
      // callbacks are required by TextWatcher and do nothing.
      markAsDirty();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  public class DirtyAddChangeListenersViewVisitor extends AbstractDirtyChangeListenersViewVisitor {

    private DirtyAddChangeListenersViewVisitor() {
      super();
    }

    @Override
    public void visitImpl(CheckBox checkBox, CheckBoxListener listener) {
      checkBox.addOnCheckedChangeListener(listener);
    }

    @Override
    public void visitImpl(EditText editText, TextWatcher listener) {
      editText.addTextChangedListener(listener);
    }

    @Override
    public void visitImpl(RadioGroup radioGroup, RadioGroupListener listener) {
      radioGroup.addOnCheckedChangeListener(listener);
    }

    @Override
    public void visitImpl(SeekBar seekBar, SeekBarListener listener) {
      seekBar.setChangeListener(listener);
    }
  }

  public class DirtyRemoveChangeListenersViewVisitor extends AbstractDirtyChangeListenersViewVisitor {

    private DirtyRemoveChangeListenersViewVisitor() {
      super();
    }

    @Override
    public void visitImpl(CheckBox checkBox, CheckBoxListener listener) {
      checkBox.removeOnCheckedChangeListener(listener);
    }

    @Override
    public void visitImpl(EditText editText, TextWatcher listener) {
      editText.removeTextChangedListener(listener);
    }

    @Override
    public void visitImpl(RadioGroup radioGroup, RadioGroupListener listener) {
      radioGroup.removeOnCheckedChangeListener(listener);
    }

    @Override
    public void visitImpl(SeekBar seekBar, SeekBarListener listener) {
      // SeekBar takes its listener through setChangeListener rather than an add/remove pair, so
      // detaching sets it to null.
      seekBar.setChangeListener(null);
    }
  }
}
