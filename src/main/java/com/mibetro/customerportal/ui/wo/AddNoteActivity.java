/*
 * Opens a long-text editor for adding a note to a work order and sends the note to the server on
 * save. show places a parcelable ResultHandler holding the work order ids inside the editor's
 * TextConfig and passes that config as the "editTextConfig" intent extra. When the handler
 * receives the text, it runs a SAVE task that sends AddNoteMessage in the background and then
 * applies RefreshTimelineLastStepNavigation.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Intent;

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

public class AddNoteActivity extends BaseEditLongTextActivity {
    /**
     * Notes may be twice as long as cancel and defer comments, which are capped at 3072
     * characters.
     */
    private static final int NOTE_MAX_LENGTH = 6144;

    public static void show(final BaseActivity activity, final AddNoteActionData actionData) {
        // The result handler is built here around actionData, so the ids captured at launch are
        // the ones later sent with the note.
        TextConfig titleConfig = new TextConfig.Builder()
                .setTitle(LS.fromResId(R.string.Wo_Btn_AddNoteAction))
                .setPositiveButtonKind(PositiveButtonKind.Save)
                .setHandler(new ResultHandler(actionData))
                .setMinLines(5)
                .setMaxLength(NOTE_MAX_LENGTH)
                .setRequired(true)
                .build();
        Intent intent = new Intent(activity, AddNoteActivity.class);
        IntentHelper.putExtra(intent, "editTextConfig", titleConfig);
        activity.startActivity(intent);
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
        private final AddNoteActionData _actionData;

        /**
         * Rebuilds the handler from a parcel by reading the single action data object that
         * writeToParcel writes.
         */
        private ResultHandler(ParcelReader reader) {
            _actionData = reader.readMibetroParcelable();
        }

        private ResultHandler(AddNoteActionData actionData) {
            _actionData = actionData;
        }

        @Override
        public void handleResult(final BaseActivity baseActivity, final String result) {
            // The send runs in the task's background job and the refresh navigation in its
            // handleResult, which uses the activity the task passes in rather than the captured
            // baseActivity.
            baseActivity.executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
                @Override
                public void handleResult(BaseActivity activity) {
                    activity.applyCompoundNavigation(new RefreshTimelineLastStepNavigation());
                }

                @Override
                public void makeBackgroundJobImpl() {
                    // result is the text typed in the editor; it goes out as the comment together
                    // with both ids.
                    getContext().getHttpClient().sendMessage(new AddNoteMessage(
                            _actionData.getWoId(), _actionData.getWoConcurrencyId(), result));
                }
            });
        }


        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeMibetroParcelable(_actionData);
        }

        public static class AddNoteMessage extends BaseJsonMessage {
            private final int _woId;
            private final int _woConcurrencyId;
            private final String _comment;

            public AddNoteMessage(int woId, int woConcurrencyId, String comment) {
                _woId = woId;
                _woConcurrencyId = woConcurrencyId;
                _comment = comment;
            }

            @Override
            public void fillRequest(JsonNodeWriter jsonWriter) {
                jsonWriter.put("workOrderId", _woId);
                jsonWriter.put("workOrderConcurrencyId", _woConcurrencyId);
                jsonWriter.put("comment", _comment);
            }

            @Override
            public String getWebMethodName() {
                return "AddNoteToWorkOrder";
            }
        }
    }
}
