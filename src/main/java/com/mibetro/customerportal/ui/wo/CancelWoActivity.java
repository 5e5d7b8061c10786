/*
 * Opens a long-text editor that asks for a comment before a work order is cancelled, and sends the
 * cancellation on save. show stores a ResultHandler holding the work order ids in the editor's
 * TextConfig and passes the config as the "editTextConfig" intent extra. createCustomUI adds an
 * instruction line to the base layout. On a result, the handler runs a SAVE task that sends
 * CancelWoMessage in the background and then applies RefreshTimelineLastStepNavigation.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.edit.BaseEditLongTextActivity;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.activities.edit.SimpleResultHandler;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.wo.timeline.RefreshTimelineLastStepNavigation;

public class CancelWoActivity extends BaseEditLongTextActivity {
    /**
     * Half the 6144-character limit that AddNoteActivity allows for notes.
     */
    private static final int COMMENT_MAX_LENGTH = 3072;

    public static void show(final BaseActivity activity, final CancelWoActionData actionData) {
        // The handler is created around actionData here, so the ids captured at launch are the
        // ones later sent with the comment.
        TextConfig titleConfig = new TextConfig.Builder()
                .setTitle(LS.fromResId(R.string.Wo_Btn_CancelWoAction))
                .setPositiveButtonKind(PositiveButtonKind.Save)
                .setHandler(new ResultHandler(actionData))
                .setMinLines(5)
                .setMaxLength(COMMENT_MAX_LENGTH)
                .setRequired(true)
                .build();
        Intent intent = new Intent(activity, CancelWoActivity.class);
        IntentHelper.putExtra(intent, "editTextConfig", titleConfig);
        activity.startActivity(intent);
    }

    @Override
    public void createCustomUI(ViewGroup root) {
        // super runs first, so the instruction text is added to root after the base content and
        // follows those views in the container's child order.
        super.createCustomUI(root);
        int actionBottomPadding = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        final TextView textView = new TextView(this);
        textView.setText(getStringFromResId(R.string.Wo_Instruction_CancelWoAction));
        TextViewCompat.setTextAppearance(textView, R.style.Subhead2_clrMed2);
        // Bottom padding only, set to the activity_vertical_margin dimension in pixels.
        textView.setPaddingRelative(0, 0, 0, actionBottomPadding);
        root.addView(textView);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public boolean shouldWarnBeforeBack() {
        return false;
    }

    public static class ResultHandler extends SimpleResultHandler<String> {
        private final CancelWoActionData _actionData;

        /**
         * Rebuilds the handler from a parcel by reading the single action data object that
         * writeToParcel writes.
         */
        private ResultHandler(ParcelReader reader) {
            _actionData = reader.readMibetroParcelable();
        }

        private ResultHandler(CancelWoActionData actionData) {
            _actionData = actionData;
        }

        @Override
        public void handleResult(final BaseActivity baseActivity, final String result) {
            // The cancel request is sent in the task's background job, and the refresh navigation
            // is applied in its handleResult using the activity the task passes in.
            baseActivity.executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
                @Override
                public void handleResult(BaseActivity activity) {
                    activity.applyCompoundNavigation(new RefreshTimelineLastStepNavigation());
                }

                @Override
                public void makeBackgroundJobImpl() {
                    // result is the comment typed in the editor.
                    getContext().getHttpClient().sendMessage(new CancelWoMessage(
                            _actionData.getWoId(), _actionData.getWoConcurrencyId(), result));
                }
            });
        }


        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeMibetroParcelable(_actionData);
        }

        public static class CancelWoMessage extends BaseJsonMessage {
            private final int _woId;
            private final int _woConcurrencyId;
            private final String _comment;

            public CancelWoMessage(int woId, int woConcurrencyId, String comment) {
                _woId = woId;
                _woConcurrencyId = woConcurrencyId;
                _comment = comment;
            }

            @Override
            public void fillRequest(JsonNodeWriter jsonWriter) {
                // Body for CancelWorkOrder: ids 42 and 7 with comment "Duplicate" give workOrderId
                // 42, workOrderConcurrencyId 7, comment "Duplicate".
                jsonWriter.put("workOrderId", _woId);
                jsonWriter.put("workOrderConcurrencyId", _woConcurrencyId);
                jsonWriter.put("comment", _comment);
            }

            @Override
            public String getWebMethodName() {
                return "CancelWorkOrder";
            }
        }
    }
}
