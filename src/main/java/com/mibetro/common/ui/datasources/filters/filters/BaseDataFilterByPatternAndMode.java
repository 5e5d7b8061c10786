/*
 * Base for filters that pair a search pattern with a mode picked from an enum, both kept in one
 * SearchPatternWithModeDataHolder. The UI is always a UIFilterByPatternWithMode with the
 * placeholder, and the mode choices come from the enum holder nested inside the pattern holder.
 * The nested online factory sends the pattern and a numeric mode id, computed by subclasses, under
 * two separate attribute names. Filter and factory each write their own fields in the same order
 * their reader constructors read them back.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.Displayable;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.FilterByPatternAndMode;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternWithModeDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGeneratorFactory;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByPatternWithMode;

import java.util.Arrays;
import java.util.List;

public abstract class BaseDataFilterByPatternAndMode<EnumT extends Enum<EnumT> & Displayable,
        FilterGeneratorT>
        extends SimpleDataFilter<SearchPatternWithModeDataHolder<EnumT>, FilterGeneratorT> {

    /**
     * Passed to the UI filter; parcelled after the superclass state.
     */
    protected final LS _placeholder;

    public BaseDataFilterByPatternAndMode(LS filterName, LS placeholder,
                                          SearchPatternWithModeDataHolder<EnumT> dataHolder,
                                          FilterGeneratorFactory<SearchPatternWithModeDataHolder<EnumT>,
                                                                 FilterGeneratorT> filterGeneratorFactory) {
        super(filterName, dataHolder, filterGeneratorFactory);
        _placeholder = placeholder;
    }

    public BaseDataFilterByPatternAndMode(ParcelReader in) {
        super(in);
        // Must follow super(in), matching the write order in writeToParcel.
        _placeholder = (LS) in.readSerializable();
    }

    public UIFilter createUIFilter() {
        return new UIFilterByPatternWithMode<EnumT>(this, _placeholder);
    }

    public List<EnumT> getAvailableValues() {
        // Choices come from the enum holder nested inside the pattern holder.
        return Arrays.asList(getDataHolder().getEnumDataHolder().getEnumValues());
    }

    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
        out.writeSerializable(_placeholder);
    }

    /**
     * Abstract only because of getModeId; a subclass supplies the mapping from the selected enum
     * constant to the id sent online.
     */
    public abstract static class BaseOnlineFactory<EnumT extends Enum<EnumT> & Displayable>
            implements OnlineFilterGeneratorFactory<SearchPatternWithModeDataHolder<EnumT>> {

        /**
         * Attribute names for the pattern and the mode; both are parcelled by this factory's own
         * writeToParcel.
         */
        private final String _patternAttributeName;
        private final String _modeAttributeName;

        public BaseOnlineFactory(ParcelReader in) {
            // The pattern name is read before the mode name, as writeToParcel writes them.
            _patternAttributeName = in.readString();
            _modeAttributeName = in.readString();
        }

        public BaseOnlineFactory(String patternAttributeName, String modeAttributeName) {
            _patternAttributeName = patternAttributeName;
            _modeAttributeName = modeAttributeName;
        }

        @Override
        public OnlineFilterGenerator getFilterGenerator(final BaseContext context,
                                                        final SearchPatternWithModeDataHolder<EnumT> dataHolder) {
            return new OnlineFilterGenerator() {
                @Override
                public MessageFilter createMessageFilter() {
                    // The pattern and the mode id are both fetched when the message filter is
                    // built, so they reflect the holder's state at that moment.
                    return new FilterByPatternAndMode(dataHolder.getValue(),
                            getModeId(dataHolder.getEnumDataHolder()),
                            _patternAttributeName,
                            _modeAttributeName);
                }
            };
        }

        /**
         * Called on every createMessageFilter, with the holder's nested enum holder, to get the
         * value placed under the mode attribute.
         */
        public abstract int getModeId(EnumDataHolder<EnumT> enumDataHolder);

        public void writeToParcel(ParcelWriter out) {
            out.writeString(_patternAttributeName);
            out.writeString(_modeAttributeName);
        }
    }
}
