/*
 * Factory for title providers whose title does not depend on screen data. Title-only providers are
 * anonymous subclasses whose data-holder variant returns the fixed title, while title-and-subtitle
 * providers are FullStaticTitleProvider instances. The historical variants add the
 * Cmn_ScrSubTitle_Historical subtitle only for historical records.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

import java.io.Serializable;

public abstract class StaticTitleProvider extends SimpleTitleProvider<IDataHolder> {
    /**
     * Private, so subclasses can be declared only inside this class, as fromLS does.
     */
    private StaticTitleProvider() {
    }

    public static StaticTitleProvider fromLS(final LS title) {
        return new StaticTitleProvider() {
            @Override
            public LS getSimpleScreenTitle() {
                return title;
            }
        };
    }

    /**
     * Returns FullStaticTitleProvider, which is not a StaticTitleProvider, hence the wider return
     * type.
     */
    public static TitleProvider<IDataHolder> fromLS(final LS title, final LS subtitle) {
        return new FullStaticTitleProvider(title, subtitle);
    }

    /**
     * With isHistoricalRecord true the result carries the title plus the historical subtitle; with
     * false it is a title-only provider.
     */
    public static TitleProvider<IDataHolder> fromLSWithHistoricalSubtitle(
            final LS title, boolean isHistoricalRecord) {
        return isHistoricalRecord ? fromLS(title, LS.fromResId(R.string.Cmn_ScrSubTitle_Historical))
                : fromLS(title);
    }

    /**
     * formatArgs travel with the id into LS.fromResId.
     */
    public static StaticTitleProvider fromResId(int titleResId, Serializable...formatArgs) {
        return fromLS(LS.fromResId(titleResId, formatArgs));
    }

    public static TitleProvider<IDataHolder> fromResIdWithHistoricalSubtitle(
            int titleResId, boolean isHistoricalRecord) {
        return fromLSWithHistoricalSubtitle(LS.fromResId(titleResId), isHistoricalRecord);
    }

    public static TitleProvider<IDataHolder> fromStringWithHistoricalSubtitle(
            String title, boolean isHistoricalRecord) {
        return fromLSWithHistoricalSubtitle(LS.fromString(title), isHistoricalRecord);
    }

    @Override
    public final LS getSimpleScreenTitle(IDataHolder dataHolder) {
        return getSimpleScreenTitle();
    }

    /**
     * Both variants build a new CompositeTitle from the same title and subtitle, ignoring context
     * and data holder.
     */
    public static class FullStaticTitleProvider implements TitleProvider<IDataHolder> {
        private final LS _title, _subtitle;

        public FullStaticTitleProvider(LS title, LS subtitle) {
            _title = title;
            _subtitle = subtitle;
        }

        @Override
        public CompositeTitle getScreenTitle(MibetroContext context) {
            return new CompositeTitle(_title, _subtitle);
        }

        @Override
        public CompositeTitle getScreenTitle(MibetroContext context, IDataHolder dataHolder) {
            return new CompositeTitle(_title, _subtitle);
        }
    }
}
