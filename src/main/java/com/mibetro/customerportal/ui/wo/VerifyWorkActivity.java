/*
 * Screen where the user rates a work order as negative, neutral or positive, says for a negative
 * rating whether the work was completed, and leaves a comment. All state lives in UIDataHolder,
 * and each click handler reads the widgets back, clones the holder, changes one field, installs
 * the clone and refreshes only the widgets that depend on it. Validation warns when no rating is
 * chosen and flags the comment when a negative rating has none. saveImpl sends a VerifyWoMessage
 * in a background save task with the work order id from the launching intent and the combined
 * rating from getFullRating, then applies RefreshTimelineLastStepNavigation.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.wo.timeline.RefreshTimelineLastStepNavigation;

public class VerifyWorkActivity extends ActivityWithDataHolder<VerifyWorkActivity.UIDataHolder, VerifyWorkActivity.DataHolder, VerifyWorkActivity.DataSource> {
    /**
     * Upper limit on comment characters, applied to the input in createUI.
     */
    private static final int COMMENT_MAX_LENGTH = 256;
    /**
     * Intent extra key written by show and read in init.
     */
    private static final String INTENT_WO_ID = "woId";
    private EditText _commentInput;
    private TextInputLayout _commentInputLayout;
    private AppCompatRadioButton _ratingNegativeBtn;
    private AppCompatRadioButton _ratingNeutralBtn;
    private AppCompatRadioButton _ratingPositiveBtn;
    /**
     * Work order being verified; it is 0 when the intent lacks the extra.
     */
    private int _woId;
    private View _workCompletedContainer;
    private TextView _workCompletedLabel;
    private AppCompatRadioButton _workCompletedNoBtn;
    private AppCompatRadioButton _workCompletedYesBtn;

    /**
     * fillDataHolder runs first so that the comment text and the yes/no choice already entered are
     * in the holder before it is cloned, and the new rating is applied on top of current input
     * rather than older values.
     */
    private View.OnClickListener getRatingClickListener(final SimpleRating simpleRating) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                VerifyWorkActivity.this.fillDataHolder();
                UIDataHolder cloneForEdit = VerifyWorkActivity.this.getUiDataHolderClone();
                cloneForEdit.setSimpleRating(simpleRating);
                VerifyWorkActivity.this.setDataHolder(cloneForEdit);
                // All three areas are refreshed because the rating decides whether the
                // work-completed row is shown and whether the comment hint says required or
                // optional.
                VerifyWorkActivity.this.updateRatingButtonsUi(cloneForEdit);
                VerifyWorkActivity.this.updateWorkCompletedUi(cloneForEdit);
                VerifyWorkActivity.this.updateCommentUi(cloneForEdit);
            }
        };
    }

    /**
     * Only the work-completed row is refreshed because this choice changes nothing else on screen.
     */
    private View.OnClickListener getWorkCompletedClickListener(final boolean isDone) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                VerifyWorkActivity.this.fillDataHolder();
                UIDataHolder cloneForEdit = VerifyWorkActivity.this.getUiDataHolderClone();
                cloneForEdit.setWorkCompleted(isDone);
                VerifyWorkActivity.this.setDataHolder(cloneForEdit);
                VerifyWorkActivity.this.updateWorkCompletedUi(cloneForEdit);
            }
        };
    }

    /**
     * Starts this screen for the given work order id, passed as an int extra.
     */
    public static void show(BaseActivity parent, int woId) {
        Intent intent = new Intent(parent, VerifyWorkActivity.class);
        intent.putExtra(INTENT_WO_ID, woId);
        parent.startActivity(intent);
    }

    private void updateCommentUi(UIDataHolder uiDataHolder) {
        // The hint reads "required" only for a NEGATIVE rating, and any earlier validation error
        // is cleared so it does not stay after the rating changes.
        this._commentInputLayout.setLabelAndHint(LS.fromResId(R.string.Wo_CellTitle_Comment),
                uiDataHolder.getSimpleRating() == SimpleRating.NEGATIVE ? LS.fromResId(R.string.Wo_Hint_Comment_Required) : LS.fromResId(R.string.Wo_Hint_Comment_Optional));
        this._commentInputLayout.setError(null);
    }

    private void updateRatingButtonsUi(UIDataHolder uiDataHolder) {
        SimpleRating rating = uiDataHolder.getSimpleRating();
        this._ratingNegativeBtn.setChecked(rating == SimpleRating.NEGATIVE);
        this._ratingNeutralBtn.setChecked(rating == SimpleRating.NEUTRAL);
        this._ratingPositiveBtn.setChecked(rating == SimpleRating.POSITIVE);
    }

    private void updateWorkCompletedUi(UIDataHolder uiDataHolder) {
        // The row is shown only for a NEGATIVE rating, but its value is kept while hidden;
        // getFullRating reads it only when the rating is NEGATIVE.
        this._workCompletedContainer.setVisibility(uiDataHolder.getSimpleRating() == SimpleRating.NEGATIVE ? View.VISIBLE : View.GONE);
        boolean isDone = uiDataHolder.isWorkCompleted();
        this._workCompletedYesBtn.setChecked(isDone);
        // Yes and No always get opposite states, so exactly one of them is checked.
        this._workCompletedNoBtn.setChecked(!isDone);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    public void createUI() {
        setContentView(R.layout.activity_verify_work);
        this._ratingNegativeBtn = (AppCompatRadioButton) findViewById(R.id.verify_work_rating_negative_btn);
        this._ratingNeutralBtn = (AppCompatRadioButton) findViewById(R.id.verify_work_rating_neutral_btn);
        this._ratingPositiveBtn = (AppCompatRadioButton) findViewById(R.id.verify_work_rating_positive_btn);
        this._workCompletedContainer = findViewById(R.id.verify_work_work_completed_container);
        this._workCompletedLabel = (TextView) findViewById(R.id.verify_work_work_completed_label);
        this._workCompletedYesBtn = (AppCompatRadioButton) findViewById(R.id.verify_work_work_completed_yes_btn);
        this._workCompletedNoBtn = (AppCompatRadioButton) findViewById(R.id.verify_work_work_completed_no_btn);
        this._commentInputLayout = (TextInputLayout) findViewById(R.id.verify_work_comment_layout);
        this._commentInput = (EditText) findViewById(R.id.verify_work_comment);
        // Caps the comment at COMMENT_MAX_LENGTH, 256 characters.
        this._commentInput.setMaxLengthFilter(COMMENT_MAX_LENGTH);
    }

    public void fillDataHolder(UIDataHolder uiDataHolder) {
        // The buttons are tested in order negative, neutral, positive, and the first checked one
        // wins; with none checked the rating is UNKNOWN.
        uiDataHolder.setSimpleRating(this._ratingNegativeBtn.isChecked() ? SimpleRating.NEGATIVE : this._ratingNeutralBtn.isChecked() ? SimpleRating.NEUTRAL : this._ratingPositiveBtn.isChecked() ? SimpleRating.POSITIVE : SimpleRating.UNKNOWN);
        // The flag comes from the No button alone, so when neither button is checked the work
        // counts as completed, which matches the holder's default of true.
        uiDataHolder.setWorkCompleted(!this._workCompletedNoBtn.isChecked());
        uiDataHolder.setComment(this._commentInput.getStringValue());
    }

    public final void fillValidationMessageBuilder(UIDataHolder uiDataHolder, ValidationMessageBuilder mb) {
        super.fillValidationMessageBuilder(uiDataHolder, mb);
        // A missing rating adds only a warning; what a warning does to saving is decided by the
        // base class.
        if (uiDataHolder.getSimpleRating() == SimpleRating.UNKNOWN) {
            mb.addWarning(R.string.Wo_DlgMsg_RatingNotSelected);
        }
    }

    public boolean fillValidationUi(UIDataHolder uiDataHolder) {
        // The comment field is checked for the case of a NEGATIVE rating with an empty comment,
        // and the result is computed before the base check runs.
        boolean commentValid = ValidationMessageBuilder.checkInputLayoutValid(this._commentInputLayout, getStringFromResId(R.string.Cmn_Validation_Required), uiDataHolder.getSimpleRating() == SimpleRating.NEGATIVE && Tools.isEmpty(uiDataHolder.getComment()));
        // The base check is the left operand and is always evaluated, and commentValid was
        // computed already, so both fields are updated even when one fails; the result is true
        // only if both pass.
        return super.fillValidationUi(uiDataHolder) && commentValid;
    }

    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    public TitleProvider<? super DataHolder> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_VerifyWork);
    }

    public void init(Intent intent) {
        super.init(intent);
        // Defaults to 0 when the extra is missing.
        this._woId = intent.getIntExtra(INTENT_WO_ID, 0);
    }

    public void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        // Listeners are attached on every UI fill; each call replaces the listener set by the
        // previous one.
        this._ratingNegativeBtn.setOnClickListener(getRatingClickListener(SimpleRating.NEGATIVE));
        this._ratingNeutralBtn.setOnClickListener(getRatingClickListener(SimpleRating.NEUTRAL));
        this._ratingPositiveBtn.setOnClickListener(getRatingClickListener(SimpleRating.POSITIVE));
        updateRatingButtonsUi(uiDataHolder);
        this._workCompletedLabel.setText(getStringFromResId(R.string.Wo_CellTitle_WorkCompleted));
        this._workCompletedYesBtn.setText(getStringFromResId(R.string.Cmn_Value_Yes));
        this._workCompletedYesBtn.setOnClickListener(getWorkCompletedClickListener(true));
        this._workCompletedNoBtn.setText(getStringFromResId(R.string.Cmn_Value_No));
        this._workCompletedNoBtn.setOnClickListener(getWorkCompletedClickListener(false));
        updateWorkCompletedUi(uiDataHolder);
        // Restores the comment text from the holder, since the click handlers only refresh hints
        // and buttons and never rewrite the text.
        this._commentInput.setStringValue(uiDataHolder.getComment());
        updateCommentUi(uiDataHolder);
    }

    public void saveImpl(final UIDataHolder dataHolder) {
        // The message is sent in the background job, and the timeline navigation runs afterwards
        // in handleResult with the hosting activity.
        executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
            public void makeBackgroundJobImpl() {
                // The rating id is the value of the combined rating; for example NEGATIVE with
                // work not completed sends the value of NotCompleted.
                getContext().getHttpClient().sendMessage(new VerifyWoMessage(VerifyWorkActivity.this._woId, dataHolder.getFullRating().getValue(), dataHolder.getComment()));
            }

            public void handleResult(BaseActivity ui) {
                ui.applyCompoundNavigation(new RefreshTimelineLastStepNavigation());
            }
        });
    }

    /**
     * Rating as chosen on screen; UNKNOWN means no button is selected.
     */
    public enum SimpleRating {
        UNKNOWN,
        NEGATIVE,
        NEUTRAL,
        POSITIVE
    }

    /**
     * Carries no screen-specific data of its own; its role here is to create a fresh UIDataHolder
     * with default values.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        public DataHolder(ParcelReader in) {
            super(in);
        }

        public DataHolder(DataHolder src) {
            super(src);
        }

        public DataHolder() {
        }

        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder();
        }
    }

    /**
     * Loads nothing and only supplies an empty DataHolder, since the screen needs no data from the
     * server before editing.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        public DataSource() {
        }
    }

    public static class UIDataHolder extends BaseDataHolder {
        private String _comment;
        private boolean _isWorkCompleted;
        private SimpleRating _simpleRating;

        public UIDataHolder() {
            // Defaults are no rating and work completed, so Yes is preselected when a negative
            // rating first reveals the row.
            this._simpleRating = SimpleRating.UNKNOWN;
            this._isWorkCompleted = true;
        }

        /**
         * The read order of rating, completed flag and comment must match writeToParcel after the
         * base fields.
         */
        public UIDataHolder(ParcelReader in) {
            super(in);
            this._simpleRating = (SimpleRating) in.readSerializable();
            this._isWorkCompleted = in.readBool();
            this._comment = in.readString();
        }

        public SimpleRating getSimpleRating() {
            return this._simpleRating;
        }

        public boolean isWorkCompleted() {
            return this._isWorkCompleted;
        }

        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeSerializable(this._simpleRating);
            out.writeBool(this._isWorkCompleted);
            out.writeString(this._comment);
        }

        public String getComment() {
            return this._comment;
        }

        /**
         * Combines the screen rating with the completed flag, and the flag matters only for
         * NEGATIVE: for example NEGATIVE with the flag false gives NotCompleted, and with it true
         * gives Negative.
         */
        public WoVerificationRating getFullRating() {
            switch (this._simpleRating) {
                case UNKNOWN:
                    return WoVerificationRating.Unknown;
                case NEGATIVE:
                    return this._isWorkCompleted ? WoVerificationRating.Negative : WoVerificationRating.NotCompleted;
                case NEUTRAL:
                    return WoVerificationRating.Neutral;
                case POSITIVE:
                    return WoVerificationRating.Positive;
                default:
                    return WoVerificationRating.Unknown;
            }
        }

        public void setComment(String comment) {
            this._comment = comment;
        }

        public void setWorkCompleted(boolean workCompleted) {
            this._isWorkCompleted = workCompleted;
        }

        public void setSimpleRating(SimpleRating simpleRating) {
            this._simpleRating = simpleRating;
        }
    }

    /**
     * Request body carrying the workOrderId, ratingId and comment fields, sent to the web method
     * VerifyWorkOrder.
     */
    public static class VerifyWoMessage extends BaseJsonMessage {
        private final String _comment;
        private final int _ratingId;
        private final int _woId;

        public VerifyWoMessage(int woId, int ratingId, String comment) {
            this._woId = woId;
            this._ratingId = ratingId;
            this._comment = comment;
        }

        public void fillRequest(JsonNodeWriter writer) {
            writer.put("workOrderId", this._woId);
            writer.put("ratingId", this._ratingId);
            writer.put("comment", this._comment);
        }

        public String getWebMethodName() {
            return "VerifyWorkOrder";
        }
    }
}
