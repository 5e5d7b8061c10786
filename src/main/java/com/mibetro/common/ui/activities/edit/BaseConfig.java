/*
 * Holds the settings an edit screen needs (title, subtitle, confirm-button kind, negative-button
 * title, hint, required and read-only flags) together with two parcelable callbacks: one receives
 * the finished result and one handles a delete request. An instance is made either from a fluent
 * Init builder or from a parcel, and writeToParcel and the parcel constructor move the fields in
 * the same order. Screens read the getters to set up their UI, then call handleResult or
 * handleDelete when the user finishes.
 */
package com.mibetro.common.ui.activities.edit;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;

public class BaseConfig<ResultT> implements MibetroParcelable {

    private final LS _title;
    private final LS _subtitle;
    private final PositiveButtonKind _positiveButtonKind;
    private final LS _negativeButtonTitle;
    private final LS _hint;
    private final boolean _isRequired;
    private final boolean _isReadOnly;
    private final ResultHandler<ResultT> _handler;
    private final ParcelableDelegatedUIAction<BaseActivity> _deleteHandler;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Subclasses read their own
     * fields after this call, so inserting a field here shifts every subclass's stream.
     */
    public BaseConfig(ParcelReader in) {
        _title = in.readSerializable();
        _subtitle = in.readSerializable();
        _positiveButtonKind = in.readSerializable();
        _negativeButtonTitle = in.readSerializable();
        _hint = in.readSerializable();
        _isRequired = in.readBool();
        _isReadOnly = in.readBool();
        //noinspection unchecked
        _handler = in.readMibetroParcelable();
        //noinspection unchecked
        _deleteHandler = in.readMibetroParcelable();
    }

    /**
     * Copies each builder value as it stands at call time, so calling a setter on the same builder
     * later does not change this instance.
     */
    public BaseConfig(Init<ResultT, ?> theBuilderT) {
        _title = theBuilderT._title;
        _subtitle = theBuilderT._subtitle;
        _positiveButtonKind = theBuilderT._positiveButtonKind;
        _negativeButtonTitle = theBuilderT._negativeButtonTitle;
        _hint = theBuilderT._hint;
        _isRequired = theBuilderT._isRequired;
        _isReadOnly = theBuilderT._isReadOnly;
        _handler = theBuilderT._handler;
        _deleteHandler = theBuilderT._deleteHandler;
    }

    public LS getHint() {
        return _hint;
    }

    public LS getNegativeButtonTitle() {
        return _negativeButtonTitle;
    }

    /**
     * Can be null after setPositiveButtonKind(null) or when a parcel carried null. Save is
     * substituted in that case, which matches the builder default.
     */
    public PositiveButtonKind getPositiveButtonKind() {
        return _positiveButtonKind != null ? _positiveButtonKind : PositiveButtonKind.Save;
    }

    public LS getSubTitle() {
        return _subtitle;
    }

    public LS getTitle() {
        return _title;
    }

    /**
     * Throws IllegalStateException when no delete handler was set. Callers can check
     * hasDeleteHandler first.
     */
    public void handleDelete(BaseActivity nextActivity) {
        DelegatedUIAction deleteHandler = _deleteHandler;
        if (deleteHandler == null) {
            throw new IllegalStateException("handleResult is called when _handler is null");
        }
        deleteHandler.showUI(nextActivity);
    }

    /**
     * The builder's default handler is null, so a config built without setHandler throws
     * IllegalStateException here instead of delivering the result.
     */
    public void handleResult(BaseActivity nextActivity, ResultT result) {
        ResultHandler<ResultT> handler = _handler;
        if (handler == null) {
            throw new IllegalStateException("handleResult is called when _handler is null");
        }
        handler.handleResult(nextActivity, result);
    }

    public boolean hasDeleteHandler() {
        return _deleteHandler != null;
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }

    public boolean isRequired() {
        return _isRequired;
    }

    /**
     * Must mirror the parcel constructor step by step. Both handlers go through
     * writeMibetroParcelable, so any handler passed to the builder must itself be parcelable.
     */
    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeSerializable(_title);
        out.writeSerializable(_subtitle);
        out.writeSerializable(_positiveButtonKind);
        out.writeSerializable(_negativeButtonTitle);
        out.writeSerializable(_hint);
        out.writeBool(_isRequired);
        out.writeBool(_isReadOnly);
        out.writeMibetroParcelable(_handler);
        out.writeMibetroParcelable(_deleteHandler);
    }

    /**
     * Self-typed builder: T is the concrete builder type, so setters inherited by subclass
     * builders return that type and a chain can mix base and subclass setters. Defaults are a Save
     * button, not required, not read-only and no handlers.
     */
    public static abstract class Init<ResultT, T extends Init<ResultT, T>> {

        private LS _title = null;
        private LS _subtitle;
        private PositiveButtonKind _positiveButtonKind = PositiveButtonKind.Save;
        private LS _negativeButtonTitle = null;
        private LS _hint;
        private boolean _isRequired = false;
        private boolean _isReadOnly = false;
        private ResultHandler<ResultT> _handler = null;
        private ParcelableDelegatedUIAction<BaseActivity> _deleteHandler;

        public abstract T self();

        /**
         * Subclass builders override this to return their own config type.
         */
        public BaseConfig<ResultT> build() {
            return new BaseConfig<ResultT>(this);
        }

        public T setDeleteHandler(ParcelableDelegatedUIAction<BaseActivity> deleteHandler) {
            _deleteHandler = deleteHandler;
            return self();
        }

        public T setHandler(ResultHandler<ResultT> handler) {
            _handler = handler;
            return self();
        }

        public T setHint(LS hint) {
            _hint = hint;
            return self();
        }

        public T setNegativeButtonTitle(LS negativeButtonTitle) {
            _negativeButtonTitle = negativeButtonTitle;
            return self();
        }

        public T setPositiveButtonKind(PositiveButtonKind positiveButtonKind) {
            _positiveButtonKind = positiveButtonKind;
            return self();
        }

        public T setReadOnly(boolean isReadOnly) {
            _isReadOnly = isReadOnly;
            return self();
        }

        public T setRequired(boolean isRequired) {
            _isRequired = isRequired;
            return self();
        }

        public T setTitle(LS title) {
            _title = title;
            return self();
        }

        /**
         * Sets both values at once; the one-argument setTitle leaves any earlier subtitle in
         * place.
         */
        public T setTitle(LS title, LS subTitle) {
            _title = title;
            _subtitle = subTitle;
            return self();
        }
    }


    /**
     * Closes the self-type recursion by returning this, for configs that need no extra fields.
     */
    public static class Builder<ResultT> extends BaseConfig.Init<ResultT, Builder<ResultT>> {

        @Override
        public BaseConfig.Builder<ResultT> self() {
            return this;
        }

    }

}
