package com.mibetro.customerportal.ui.checks;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.dialogs.DialogButton;

import java.util.Collections;
import java.util.List;

/**
 * Outcome of one Check. It holds a code that CheckList switches on, plus the title, message,
 * dismiss button label, extra actions and cancellable flag that CheckDialog uses when the code is
 * WARNING. Results are built through a self-typed builder: Init holds the fields with their
 * defaults, and its setters return T via self(). Subclasses of Init can then chain their own
 * setters without casts. Builder is the concrete form, and the static factories preset the code.
 */
public class CheckResult<ActivityT extends ActivityWithDataSource<?,?>> {
	private final CheckResultCode _code;
    private final LS _title;
    private final LS _message;
    private final LS _dismissButtonLabel;
    private final List<CheckAction<ActivityT>> _actions;
    private final boolean _cancellable;

    public enum CheckResultCode {
        SUCCESS,
        WARNING,
        FAILURE
    }

	/**
	 * Values are copied from the builder when build() runs, so later setter calls don't change
	 * this result. The actions list itself is the same reference, not a copy.
	 */
	public CheckResult(Init<ActivityT, ?> builder) {
        _code = builder.getCode();
        _title = builder.getTitle();
        _message = builder.getMessage();
        _dismissButtonLabel = builder.getDismissButtonLabel();
        _actions = builder.getActions();
        _cancellable = builder.isCancellable();
	}

    public static <ActivityT extends ActivityWithDataSource<?, ?>> CheckResult<ActivityT> successResult() {
        // Uses every default: null title and message, the standard dismiss label, no actions, not
        // cancellable.
        return new Builder<ActivityT>(CheckResultCode.SUCCESS).build();
    }

    public static <ActivityT extends ActivityWithDataSource<?, ?>> Builder<ActivityT> warningResultBuilder() {
        // For example,
        // CheckResult.<A>warningResultBuilder().setTitle(titleId).setMessage(msgId).setCancellable(true).build()
        // gives a warning whose dialog has the dismiss button plus a cancel button.
        return new Builder<>(CheckResultCode.WARNING);
    }

    public static <ActivityT extends ActivityWithDataSource<?, ?>> Builder<ActivityT> failureResultBuilder() {
        // CheckList shows only the message of a failure, so title, actions and label have no
        // effect for this code.
        return new Builder<>(CheckResultCode.FAILURE);
    }

    public CheckResultCode getCode() {
        return _code;
    }

    public LS getTitle() {
        return _title;
    }

    public LS getMessage() {
        return _message;
    }

    public boolean isCancellable() {
        return _cancellable;
    }

    public LS getDismissButtonLabel() {
        return _dismissButtonLabel;
    }

    public List<CheckAction<ActivityT>> getActions() {
        return _actions;
    }

    public static class Builder<ActivityT extends ActivityWithDataSource<?,?>>
            extends Init<ActivityT, Builder<ActivityT>> {
        /**
         * The code is set in the constructor, so every Builder has one. A custom Init subclass
         * that never calls setCode leaves it null.
         */
        public Builder(CheckResultCode code) {
            setCode(code);
        }

        @Override
        public Builder<ActivityT> self() {
            return this;
        }
    }

    @SuppressWarnings({"unchecked", "UnusedReturnValue"})
    public static abstract class Init<ActivityT extends ActivityWithDataSource<?, ?>, T extends Init<ActivityT, T>> {
        private CheckResultCode _code;
        private LS _title = null;
        private LS _message = null;
        // Each builder starts with the standard dismiss label, unless setDismissButtonLabel
        // replaces it.
        private LS _dismissButtonLabel = LS.fromResId(DialogButton.DISMISS_LABEL);
        // The default is an immutable empty list. Actions are replaced with setActions, not added
        // one by one.
        private List<CheckAction<ActivityT>> _actions = Collections.emptyList();
        private boolean _cancellable = false;

        public CheckResultCode getCode() {
            return _code;
        }

        public LS getTitle() {
            return _title;
        }

        public LS getMessage() {
            return _message;
        }

        public LS getDismissButtonLabel() {
            return _dismissButtonLabel;
        }

        public List<CheckAction<ActivityT>> getActions() {
            return _actions;
        }

        public boolean isCancellable() {
            return _cancellable;
        }

        public CheckResult<ActivityT> build() {
            return new CheckResult<>(this);
        }

        public T setCode(CheckResultCode code) {
            this._code = code;
            return self();
        }

        public T setTitle(int resId) {
            this._title = LS.fromResId(resId);
            return self();
        }

        public T setMessage(int resId) {
            // Delegates to the LS overload, so both variants end up with the same stored field.
            this.setMessage(LS.fromResId(resId));
            return self();
        }

        public T setMessage(LS message) {
            this._message = message;
            return self();
        }

        public T setCancellable(boolean cancellable) {
            this._cancellable = cancellable;
            return self();
        }

        public T setDismissButtonLabel(int resId) {
            this._dismissButtonLabel = LS.fromResId(resId);
            return self();
        }

        public T setActions(List<CheckAction<ActivityT>> actions) {
            this._actions = actions;
            return self();
        }

        public abstract T self();
    }
}
