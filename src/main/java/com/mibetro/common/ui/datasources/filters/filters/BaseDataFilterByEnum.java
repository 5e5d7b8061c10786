/*
 * Base for filters whose value is one constant of an enum held in an EnumDataHolder. It builds
 * either a dialog or an inline UI filter depending on a UiType, and offers the holder's enum
 * constants as the choices. The UiType travels in parcels after the superclass state.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByEnum;
import com.mibetro.common.ui.filters.UIFilterByEnumInline;

import java.util.Arrays;
import java.util.List;

public abstract class BaseDataFilterByEnum<EnumT extends Enum<EnumT> & Displayable, DataHolderT extends EnumDataHolder<EnumT>, FilterGeneratorT>
        extends SimpleDataFilter<DataHolderT, FilterGeneratorT> {

    /**
     * May be null, but then createUIFilter throws unless a subclass overrides it.
     */
    private final UiType _uiType;


    public BaseDataFilterByEnum(LS filterName, DataHolderT dataHolder, FilterGeneratorFactory<DataHolderT, FilterGeneratorT> filterGeneratorFactory, UiType uiType) {
        super(filterName, dataHolder, filterGeneratorFactory);
        _uiType = uiType;
    }

    public BaseDataFilterByEnum(ParcelReader in) {
        super(in);
        // Must be read after super(in) because writeToParcel writes the superclass state before
        // the UiType.
        _uiType = (UiType) in.readSerializable();
    }


    @SuppressWarnings({"unchecked"})
    public UIFilter createUIFilter() {
        if (_uiType == null) {
            throw new IllegalStateException("Either provide non-null UI type or override createUIFilter");
        }
        // Only DIALOG gets the dialog UI; INLINE, and any constant added later without its own
        // case, falls through to the inline UI.
        switch (_uiType) {
            case DIALOG:
                return new UIFilterByEnum<EnumT, DataHolderT>(this);

            default:
                return new UIFilterByEnumInline<EnumT, DataHolderT>(this);
        }
    }

    public List<EnumT> getAvailableValues() {
        // Wraps the holder's array as a fixed-size list, so add or remove on the result throws.
        return Arrays.asList(getDataHolder().getEnumValues());
    }

    /**
     * Always true, so this filter never holds back a request on its own.
     */
    public boolean isEnoughForRequest() {
        return true;
    }


    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeSerializable(_uiType);
    }


    public enum UiType {
        INLINE,
        DIALOG
    }

}
