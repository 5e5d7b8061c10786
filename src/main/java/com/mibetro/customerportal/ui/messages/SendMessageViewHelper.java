/*
 * Drives the message-entry bar for activities whose UI data holder extends
 * BaseSendMessageDataHolder. It finds the bar's views, keeps the typed text and an edit-mode flag
 * in that holder, and posts the text for a Wo as a background task. The activity calls bindViews
 * once after its layout is set, then fillUi on each UI fill. fillUi re-wires the focus, text and
 * click listeners against the current holder and Wo. Focus, outside touches and the close button
 * change edit mode through the holder and ask the activity to rebuild, so keyboard and button
 * state are derived from the holder rather than kept in the views.
 */
package com.mibetro.customerportal.ui.messages;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.WoTimeline;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;
import com.mibetro.customerportal.ui.wo.message.SendWoMessageMessage;
import com.mibetro.customerportal.ui.wo.message.WoSendMessageActivity;

public class SendMessageViewHelper<UIDataHolderT extends SendMessageViewHelper.BaseSendMessageDataHolder> {

    /**
     * Parcelable state of the message bar: the draft text and whether edit mode is on. The
     * ParcelReader constructor must read these in the same order writeToParcel writes them, text
     * before flag, after the superclass fields; subclasses add their own fields after these.
     */
    public abstract static class BaseSendMessageDataHolder extends BaseDataHolder {
        private String _messageText;
        private boolean _editMessageModeEnabled;

        public BaseSendMessageDataHolder() {
        }

        public BaseSendMessageDataHolder(ParcelReader src) {
            super(src);
            _messageText = src.readString();
            _editMessageModeEnabled = src.readBool();
        }

        /**
         * Returns the holder to the state of a fresh one, with no text and edit mode off;
         * onSendMessage calls it on the WoTimelineActivity holder after a send.
         */
        public void clearMessageAndEditMode() {
            _messageText = null;
            _editMessageModeEnabled = false;
        }

        public String getMessageText() {
            return _messageText;
        }

        public boolean isEditMessageModeEnabled() {
            return _editMessageModeEnabled;
        }

        public void setEditMessageModeEnabled(boolean editMessageModeEnabled) {
            _editMessageModeEnabled = editMessageModeEnabled;
        }

        public void setMessageText(String messageText) {
            _messageText = messageText;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeString(_messageText);
            dest.writeBool(_editMessageModeEnabled);
        }
    }

    /**
     * Owning activity; it supplies view lookup, the system input service, UI rebuilds and
     * background task execution.
     */
    private final ActivityWithDataHolder<UIDataHolderT, ?, ?> _activity;
    private View _closeBtn;
    private View _container;
    private EditText _text;
    private View _sendBtn;

    /**
     * Last watcher added to the text field. It is kept so the next fillUi can remove it before
     * adding one bound to the new holder; without that, each rebuild would leave another watcher
     * on the field.
     */
    private TextWatcher _changeListener = null;

    public SendMessageViewHelper(ActivityWithDataHolder<UIDataHolderT, ?, ?> activity) {
        _activity = activity;
    }

    /**
     * Must run after the activity has set its content view, because findViewById returns null for
     * views not yet in the layout; every other method here uses these fields.
     */
    public void bindViews() {
        _container = _activity.findViewById(R.id.send_message_container);
        _text = _activity.findViewById(R.id.send_message_text);
        _closeBtn = _activity.findViewById(R.id.send_message_close_btn);
        _sendBtn = _activity.findViewById(R.id.send_message_send_btn);
    }

    /**
     * Called on each text change and again right before sending, so the holder holds what the
     * field shows.
     */
    public void fillDataHolder(UIDataHolderT dataHolder) {
        dataHolder.setMessageText(_text.getStringValue());
    }

    public void fillUi(final UIDataHolderT uiDataHolder, final WoTimeline wo) {
        // The theme setting decides whether input is offered at all: the field becomes INVISIBLE
        // and keeps its space, while the send button in updateSendButtonUi becomes GONE.
        final boolean canSendMessages = _activity.getContext().getThemeSettings().canSendMessages();
        _text.setVisibility(canSendMessages ? View.VISIBLE : View.INVISIBLE);
        final InputMethodManager imm = ((InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Keyboard and focus follow the holder: with edit mode on and sending allowed, the
        // keyboard is requested and the field focused; otherwise the keyboard is hidden and focus
        // dropped.
        if (uiDataHolder.isEditMessageModeEnabled() && canSendMessages) {
            imm.showSoftInput(_text, InputMethodManager.SHOW_IMPLICIT);
            _text.requestFocus();
        } else {
            imm.hideSoftInputFromWindow(_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            _text.clearFocus();
        }
        // Gaining focus either turns edit mode on and rebuilds, or opens WoSendMessageActivity
        // when this Wo does not allow sending. Losing focus does nothing here; edit mode is left
        // through an outside touch or the close button.
        _text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (wo.canSendMessage()) {
                        uiDataHolder.setEditMessageModeEnabled(hasFocus);
                        _activity.rebuildUI();
                    } else {
                        WoSendMessageActivity.show(_activity, wo, false);
                    }
                }
            }
        });
        _text.setStringValue(uiDataHolder.getMessageText());
        _text.setHint(_activity.getStringFromResId(R.string.Wo_Hint_TypeYourMessage));
        // setStringValue above runs while the previous watcher is still attached. Swapping
        // watchers here means later edits update only the current holder.
        _text.removeTextChangedListener(_changeListener);
        _changeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit writes the text back and re-evaluates the send button, so typing the
                // first character enables it and clearing the field disables it again.
                fillDataHolder(uiDataHolder);
                updateSendButtonUi(uiDataHolder, wo, canSendMessages);
            }
        };
        _text.addTextChangedListener(_changeListener);
        // The close button is shown only in edit mode; a click passes null to
        // setDataHolderAndRebuildUI instead of changing the current holder's fields.
        _closeBtn.setVisibility(uiDataHolder.isEditMessageModeEnabled() ? View.VISIBLE : View.GONE);
        _closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _activity.setDataHolderAndRebuildUI(null);
            }
        });
        // Sets the send button for the state at fill time; the watcher updates it after that.
        updateSendButtonUi(uiDataHolder, wo, canSendMessages);
    }

    public EditText getText() {
        return _text;
    }

    // Leaves edit mode when the user touches outside the message input area.
    public void onDispatchTouchEvent(MotionEvent ev, UIDataHolderT dataHolder) {
        // Only ACTION_DOWN on a resumed activity is checked, so move and up events and touches
        // while paused never change edit mode.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && _activity.isActivityResumed()) {
            if (dataHolder != null && dataHolder.isEditMessageModeEnabled()) {
                final Rect rect = new Rect();
                _text.getGlobalVisibleRect(rect);
                // The touch must miss both the text field and its container; a touch inside the
                // container but outside the field keeps edit mode.
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    final Rect parentRect = new Rect();
                    _container.getGlobalVisibleRect(parentRect);
                    if (!parentRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        dataHolder.setEditMessageModeEnabled(false);
                        _activity.rebuildUI();
                    }
                }
            }
        }
    }

    /**
     * Posts the holder's current text for this Wo as a SAVE-kind task. The HTTP call runs in
     * makeBackgroundJob, and the screen update runs in handleResult with the activity passed back
     * to it.
     */
    private void onSendMessage(final BaseSendMessageDataHolder uiDataHolder, final WoTimeline wo) {
        _activity.executeTask(new MibetroAsyncTask<ActivityWithDataHolder<UIDataHolderT, ?, ?>, Void>(AsyncTaskKind.SAVE) {
            @Override
            public Void makeBackgroundJob() {
                getContext().getHttpClient().sendMessage(
                        new SendWoMessageMessage(wo, uiDataHolder.getMessageText()));
                return null;
            }

            @Override
            public void handleResult(Void result, ActivityWithDataHolder<UIDataHolderT, ?, ?> activity) {
                // The reset depends on the activity type. WoTimelineActivity gets a cloned holder
                // with the current step collapse reset and the draft and edit mode cleared.
                // WoMessagesListActivity gets a null holder.
                if (activity instanceof WoTimelineActivity) {
                    final WoTimelineActivity woTimelineActivity = (WoTimelineActivity) activity;
                    final WoTimelineActivity.UIDataHolder woActivityUiDataHolder =
                            woTimelineActivity.getUiDataHolderClone();
                    woActivityUiDataHolder.setResetCurrentStepCollapsed(true);
                    woActivityUiDataHolder.clearMessageAndEditMode();
                    woTimelineActivity.setDataHolder(woActivityUiDataHolder);
                } else if (activity instanceof WoMessagesListActivity) {
                    activity.setDataHolder(null);
                }
                // For either type, the first-fill flag is reset and data reloads. onFillUIImpl in
                // WoMessagesListActivity checks that flag before scrolling to the last message.
                activity.resetFirstFillUIPersistent();
                activity.loadDataAndUpdateUI();
            }
        });
    }

    /**
     * Send is enabled only in edit mode with text that Tools.isEmpty does not reject. For example,
     * edit mode on with "Hi" gives an enabled button with a click handler, while edit mode off, or
     * an empty field, leaves it disabled with no listener. Visibility depends only on the theme
     * setting, so a visible button can still be disabled.
     */
    private void updateSendButtonUi(UIDataHolderT uiDataHolder, WoTimeline wo, boolean canSendMessages) {
        boolean canShowSendBtn = uiDataHolder.isEditMessageModeEnabled() && !Tools.isEmpty(uiDataHolder.getMessageText());
        _sendBtn.setVisibility(canSendMessages ? View.VISIBLE : View.GONE);
        _sendBtn.setEnabled(canShowSendBtn);
        _sendBtn.setOnClickListener(canShowSendBtn ? new SafeClickListener() {
            @Override
            public void handle() {
                // The field is read again at click time, so the posted text is the one on screen.
                fillDataHolder(uiDataHolder);
                onSendMessage(uiDataHolder, wo);
            }
        } : null);
    }
}
