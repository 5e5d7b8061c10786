/*
 * Screen that reviews a pending work-order priority change before it is saved. It takes a
 * ChangePriorityActionData from its launch intent and builds a UIDataHolder from it. It shows the
 * current and chosen priority, plus either an emergency-category row (for an escalation) or a
 * required comment (otherwise). The edit buttons open list screens, and results come back through
 * the two BackToSelf navigation classes. Those replace _actionData and rebuild the holder. Saving
 * copies the held action data, fills in the edited values and hands it to the result handler it
 * carries.
 */
package com.mibetro.customerportal.ui.wo.priority;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.SimpleTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.EmergencyCategory;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.wo.ChangePriorityResultHandler;

public class EditWoPriorityActivity extends ActivityWithDataHolder<EditWoPriorityActivity.UIDataHolder,
                                                                   EditWoPriorityActivity.DataHolder,
                                                                   EditWoPriorityActivity.DataSource> {
  /**
   * Cap on comment length, enforced by the input filter set in createUI.
   */
  private static final int COMMENT_MAX_LENGTH = 3072;

  /**
   * The same extra is read both in init and in DataHolder.createDataHolder, so both start from the
   * caller's action data.
   */
  private static final String INTENT_ACTION_DATA = "actionData";

  private static final String STATE_ACTION_DATA = "actionData";

  /**
   * Replaced by each returned result and kept in saved state, so it survives recreation of the
   * activity.
   */
  private ChangePriorityActionData _actionData;

  private EditText _commentInput;
  private TextInputLayout _commentInputLayout;
  private LabelValueLayout _currentPriorityLayout;
  private LabelValueLayout _emergencyCategoryLayout;
  private LabelValueLayout _updatedPriorityLayout;


  /**
   * Hands an edited emergency category back to an existing instance of this screen instead of
   * starting a new one.
   */
  public static void backToSelfWithEditEmergencyCategoryResult(BaseActivity activity, ChangePriorityActionData actionData) {
    activity.applyCompoundNavigation(new BackToSelfWithEditEmergencyCategoryResultNavigation(actionData));
  }
  
  /**
   * Hands an edited priority back to an existing instance of this screen through
   * setEditPriorityResult.
   */
  public static void backToSelfWithEditPriorityResult(BaseActivity activity, ChangePriorityActionData actionData) {
    activity.applyCompoundNavigation(new BackToSelfWithEditPriorityResultNavigation(actionData));
  }

  /**
   * Reached only through ShowSelfNavigation, which calls it when the navigation runs forward.
   */
  private static void doShow(BaseActivity activity, ChangePriorityActionData actionData) {
    Intent intent = new Intent(activity, EditWoPriorityActivity.class);
    IntentHelper.putExtra(intent, INTENT_ACTION_DATA, actionData);
    activity.startActivity(intent);
  }

  /**
   * Entry point for opening the screen; launching goes through compound navigation rather than a
   * direct intent.
   */
  public static void show(BaseActivity activity, ChangePriorityActionData actionData) {
    activity.applyCompoundNavigation(new ShowSelfNavigation(actionData));
  }

  @Override
  public DataSource createDataSource(Intent intent) {
    return new DataSource();
  }

  @Override
  public void createUI() {
    setContentView(R.layout.activity_edit_wo_priority);

    TextView instruction = (TextView) findViewById(R.id.edit_wo_priority_instruction);
    instruction.setText(getStringFromResId(R.string.Cmn_Instruction_ReviewChangesThatWillTakeEffectOnSave));

    _currentPriorityLayout = (LabelValueLayout) findViewById(R.id.edit_wo_priority_current_priority);
    _currentPriorityLayout.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_CurrentPriority));

    _updatedPriorityLayout = (LabelValueLayout) findViewById(R.id.edit_wo_priority_updated_priority);
    _updatedPriorityLayout.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_UpdatedPriority));

    _emergencyCategoryLayout = (LabelValueLayout) findViewById(R.id.edit_wo_priority_emergency_category);
    _emergencyCategoryLayout.getLabelView().setText(getStringFromResId(R.string.Wo_CellTitle_EmergencyCategory));

    _commentInputLayout = (TextInputLayout) findViewById(R.id.edit_wo_priority_comment_layout);
    _commentInputLayout.setLabelAndHint(LS.fromResId(R.string.Wo_CellTitle_Comment),
                                        LS.fromResId(R.string.Wo_Hint_Comment_Required));

    _commentInput = (EditText) findViewById(R.id.edit_wo_priority_comment);
    _commentInput.setMaxLengthFilter(COMMENT_MAX_LENGTH);
  }

  @Override
  public void fillDataHolder(UIDataHolder holder) {
    // Only the comment is read back from the views; priority and category reach the holder through
    // the result navigations.
    holder.setComment(_commentInput.getStringValue());
  }

  /**
   * The comment is required only while its field is shown, that is when the change is not an
   * escalation; the &= keeps any failure found by the superclass check.
   */
  @Override
  public boolean fillValidationUi(UIDataHolder holder) {
    boolean valid = super.fillValidationUi(holder);

    if (holder.isCommentFieldAvailable(_actionData)) {
      String comment = holder.getComment();

      valid &= ValidationMessageBuilder.checkInputLayoutValid(_commentInputLayout,
                                                              getStringFromResId(R.string.Cmn_Validation_Required),
                                                              Tools.isEmpty(comment));
    }

    return valid;
  }

  @Override
  public BackButtonStyle getBackButtonStyle() {
    return BackButtonStyle.BACK_CLOSE;
  }

  @Override
  public TitleProvider<? super DataHolder> getTitleProvider() {
    // The title follows the priority currently in the UI holder. For example, a non-emergency
    // current priority with an emergency choice gives the escalation title, the reverse gives the
    // de-escalate title, and anything else gives the plain edit title.
    return new SimpleTitleProvider<DataHolder>() {
      @Override
      public LS getSimpleScreenTitle(DataHolder dataHolder) {
        Priority priority = getUiDataHolder().getUpdatedPriority();

        if (_actionData.isEscalation(priority)) {
          return LS.fromResId(R.string.Wo_ScrTitle_EmergencyEscalation);
        } else if (_actionData.isDeEscalation(priority)) {
          return LS.fromResId(R.string.Wo_ScrTitle_DeEscalate);
        } else {
          return LS.fromResId(R.string.Wo_ScrTitle_EditPriority);
        }
      }

      @Override
      public LS getSimpleScreenTitle() {
        return LS.fromResId(R.string.Wo_ScrTitle_EditPriority);
      }
    };
  }

  @Override
  public void init(Intent intent) {
    super.init(intent);
    // restoreDataState replaces this value with the saved copy when state is restored.
    _actionData = IntentHelper.getParcelableExtra(intent, INTENT_ACTION_DATA);
  }

  @Override
  public void onFillUIImpl(DataHolder data, UIDataHolder uiDataHolder) {
    super.onFillUIImpl(data, uiDataHolder);

    _currentPriorityLayout.getValueView()
      .setText(PriorityHelper.getColoredPriorityName(getContext(), _actionData.getCurrentPriority()));

    Priority updatedPriority = uiDataHolder.getUpdatedPriority();
    _updatedPriorityLayout.getValueView().setText(PriorityHelper.getColoredPriorityName(getContext(), updatedPriority));
    // The priority edit button gets a listener only when the theme enables manual priority
    // selection; otherwise it is given null.
    _updatedPriorityLayout.setEditBtnClickListener(getContext().getThemeSettings().isWoPriorityManualSelectionEnabled()
                                                   ? new SafeClickListener() {
      @Override
      public void handle() {
        WoPriorityListActivity.showInBackwardMode(EditWoPriorityActivity.this, _actionData);
      }
    }
                                                   : null);

    // The category row is shown only for an escalation, and only then is the category's display
    // name read.
    boolean emergencyCategoryAvailable = uiDataHolder.isEmergencyCategoryFieldAvailable(_actionData);

    _emergencyCategoryLayout.setVisibility(emergencyCategoryAvailable ? View.VISIBLE : View.GONE);
    _emergencyCategoryLayout.getValueView()
      .setText(emergencyCategoryAvailable ? getString(uiDataHolder.getEmergencyCategory().getDisplayableName()) : "");
    _emergencyCategoryLayout.setEditBtnClickListener(emergencyCategoryAvailable
                                                     ? new SafeClickListener() {
      @Override
      public void handle() {
        EmergencyCategoryListActivity.showInBackwardEditEmergencyCategoryMode(EditWoPriorityActivity.this, _actionData);
      }
    }
                                                     : null);

    boolean commentInputAvailable = uiDataHolder.isCommentFieldAvailable(_actionData);

    _commentInputLayout.setVisibility(commentInputAvailable ? View.VISIBLE : View.GONE);
    // When the comment field is hidden, the input is reset to an empty string rather than keeping
    // old text.
    _commentInput.setStringValue(commentInputAvailable ? uiDataHolder.getComment() : "");
  }

  @Override
  public void restoreDataState(BundleReader reader) {
    super.restoreDataState(reader);
    _actionData = reader.getMibetroParcelable(STATE_ACTION_DATA);
  }

  @Override
  public void saveDataState(BundleWriter writer) {
    super.saveDataState(writer);
    writer.putMibetroParcelable(STATE_ACTION_DATA, _actionData);
  }

  @Override
  public void saveImpl(UIDataHolder uiDataHolder) {
    // Works on a copy so the held _actionData keeps its values, then overwrites the three editable
    // fields with what the UI holds.
    ChangePriorityActionData actionData = new ChangePriorityActionData(_actionData);

    actionData.setUpdatedPriority(uiDataHolder.getUpdatedPriority());
    actionData.setEmergencyCategory(uiDataHolder.getEmergencyCategory());
    actionData.setComment(uiDataHolder.getComment());

    ChangePriorityResultHandler resultHandler = actionData.getResultHandler();
    resultHandler.handleResult(this, actionData);
  }

  /**
   * Takes the list screen's result as the new held data and edits a clone of the UI holder. It
   * sets the category, clears fields the current priority does not allow, then installs the clone
   * with setDataHolder.
   */
  public void setEditEmergencyCategoryResult(ChangePriorityActionData actionData) {
    _actionData = actionData;

    UIDataHolder uiDataHolder = getUiDataHolderClone();

    uiDataHolder.setEmergencyCategory(actionData.getEmergencyCategory());
    uiDataHolder.clearUnavailableFields(actionData);

    setDataHolder(uiDataHolder);
  }

  /**
   * Sets priority before clearing, because clearUnavailableFields decides by the updated priority.
   * For example, a non-emergency current priority with a new emergency one keeps the category and
   * nulls the comment.
   */
  public void setEditPriorityResult(ChangePriorityActionData actionData) {
    _actionData = actionData;

    UIDataHolder uiDataHolder = getUiDataHolderClone();

    uiDataHolder.setUpdatedPriority(actionData.getUpdatedPriority());
    uiDataHolder.setEmergencyCategory(actionData.getEmergencyCategory());
    uiDataHolder.clearUnavailableFields(actionData);

    setDataHolder(uiDataHolder);
  }

  @Override
  public boolean shouldWarnBeforeBack() {
    return false;
  }

  /**
   * Edited values shown by the screen; its parcel fields follow the superclass's and use the same
   * order in the reader constructor and writeToParcel.
   */
  public static class UIDataHolder extends BaseDataHolder {

    private String _comment;
    private EmergencyCategory _emergencyCategory;
    private Priority _updatedPriority;

    public UIDataHolder(ParcelReader reader) {
      super(reader);

      _updatedPriority = reader.readMibetroParcelable();
      _emergencyCategory = reader.readMibetroParcelable();
      _comment = reader.readString();
    }

    /**
     * Starts from the action data's values and then drops the one that does not fit the updated
     * priority.
     */
    public UIDataHolder(ChangePriorityActionData actionData) {
      _updatedPriority = actionData.getUpdatedPriority();
      _emergencyCategory = actionData.getEmergencyCategory();
      _comment = actionData.getComment();

      clearUnavailableFields(actionData);
    }

    /**
     * Only one of category and comment survives: the category for an escalation, the comment
     * otherwise.
     */
    public void clearUnavailableFields(ChangePriorityActionData actionData) {
      if (!isEmergencyCategoryFieldAvailable(actionData)) {
        _emergencyCategory = null;
      }

      if (!isCommentFieldAvailable(actionData)) {
        _comment = null;
      }
    }

    public String getComment() {
      return _comment;
    }

    public EmergencyCategory getEmergencyCategory() {
      return _emergencyCategory;
    }

    public Priority getUpdatedPriority() {
      return _updatedPriority;
    }

    /**
     * The opposite of isEmergencyCategoryFieldAvailable, so for any updated priority exactly one
     * of the two fields is available.
     */
    public boolean isCommentFieldAvailable(ChangePriorityActionData actionData) {
      return !actionData.isEscalation(_updatedPriority);
    }

    public boolean isEmergencyCategoryFieldAvailable(ChangePriorityActionData actionData) {
      return actionData.isEscalation(_updatedPriority);
    }

    public void setComment(String comment) {
      _comment = comment;
    }

    public void setEmergencyCategory(EmergencyCategory emergencyCategory) {
      _emergencyCategory = emergencyCategory;
    }

    public void setUpdatedPriority(Priority updatedPriority) {
      _updatedPriority = updatedPriority;
    }

    /**
     * Must mirror the ParcelReader constructor: superclass fields, then priority, category and
     * comment.
     */
    @Override
    public void writeToParcel(ParcelWriter writer) {
      super.writeToParcel(writer);

      writer.writeMibetroParcelable(_updatedPriority);
      writer.writeMibetroParcelable(_emergencyCategory);
      writer.writeString(_comment);
    }
  }

  /**
   * Navigation that opens this screen; it carries the action data so it can be written to a parcel
   * and run later.
   */
  public static class ShowSelfNavigation implements CompoundNavigation {

    private final ChangePriorityActionData _actionData;

    public ShowSelfNavigation(ParcelReader reader) {
      _actionData = reader.readMibetroParcelable();
    }

    public ShowSelfNavigation(ChangePriorityActionData actionData) {
      _actionData = actionData;
    }

    @Override
    public NavigationKind doForwardNavigation(BaseActivity currentActivity) {
      EditWoPriorityActivity.doShow(currentActivity, _actionData);
      return NavigationKind.ForwardNavigationDone;
    }

    /**
     * Reports a match for any activity class other than the priority list and emergency-category
     * list screens.
     */
    @Override
    public boolean isTargetActivity(BaseActivity activity) {
      return activity.getClass() != WoPriorityListActivity.class
             && activity.getClass() != EmergencyCategoryListActivity.class;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
      writer.writeMibetroParcelable(_actionData);
    }
  }

  /**
   * Supplies an empty DataHolder; the screen's values come from the intent through
   * DataHolder.createDataHolder.
   */
  public static class DataSource extends EmptyDataSource<DataHolder> {

    public DataSource() {
    }

    public DataSource(ParcelReader reader) {
      super(reader);
    }

    @Override
    public DataHolder createEmptyDataHolder() {
      return new DataHolder();
    }
  }

  /**
   * Builds the initial UIDataHolder from the intent's action data, so edits start from the
   * caller's values.
   */
  public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

    public DataHolder() {
    }

    private DataHolder(ParcelReader reader) {
      super(reader);
    }

    public DataHolder(DataHolder dataHolder) {
      super(dataHolder);
    }

    @Override
    public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
      ChangePriorityActionData actionData = IntentHelper.getParcelableExtra(intent, INTENT_ACTION_DATA);
      return new UIDataHolder(actionData);
    }
  }

  /**
   * Matches only this activity class, so the cast in doForwardNavigation holds. It applies the
   * priority result and returns NoNavigation, so no new screen is started.
   */
  public static class BackToSelfWithEditPriorityResultNavigation implements CompoundNavigation {

    private final ChangePriorityActionData _actionData;

    public BackToSelfWithEditPriorityResultNavigation(ParcelReader reader) {
      _actionData = reader.readMibetroParcelable();
    }

    public BackToSelfWithEditPriorityResultNavigation(ChangePriorityActionData actionData) {
      _actionData = actionData;
    }

    @Override
    public NavigationKind doForwardNavigation(BaseActivity currentActivity) {
      ((EditWoPriorityActivity) currentActivity).setEditPriorityResult(_actionData);
      return NavigationKind.NoNavigation;
    }

    @Override
    public boolean isTargetActivity(BaseActivity activity) {
      return activity.getClass() == EditWoPriorityActivity.class;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
      writer.writeMibetroParcelable(_actionData);
    }
  }

  /**
   * Same pattern as the priority result navigation, but applies only the emergency category
   * through setEditEmergencyCategoryResult.
   */
  public static class BackToSelfWithEditEmergencyCategoryResultNavigation implements CompoundNavigation {

    private final ChangePriorityActionData _actionData;

    public BackToSelfWithEditEmergencyCategoryResultNavigation(ParcelReader reader) {
      _actionData = reader.readMibetroParcelable();
    }

    public BackToSelfWithEditEmergencyCategoryResultNavigation(ChangePriorityActionData actionData) {
      _actionData = actionData;
    }

    @Override
    public NavigationKind doForwardNavigation(BaseActivity currentActivity) {
      ((EditWoPriorityActivity) currentActivity).setEditEmergencyCategoryResult(_actionData);
      return NavigationKind.NoNavigation;
    }

    @Override
    public boolean isTargetActivity(BaseActivity activity) {
      return activity.getClass() == EditWoPriorityActivity.class;
    }

    /**
     * Writes only the action data, which the ParcelReader constructor reads back.
     */
    @Override
    public void writeToParcel(ParcelWriter writer) {
      writer.writeMibetroParcelable(_actionData);
    }
  }
}
