/*
 * Builds online generators whose message filter restricts results to the currently selected id,
 * sent as a parent server id under the bound XML attribute name.
 */
package com.mibetro.common.ui.datasources.filters.online;

import com.mibetro.common.filters.FilterByParentServerId;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;

public class OnlineFilterByServerIdGeneratorFactory extends SingleAttributeOnlineFilterGeneratorFactory<IdAndNameDataHolder> {

	private OnlineFilterByServerIdGeneratorFactory(ParcelReader parcel) {
		super(parcel);
	}

	public OnlineFilterByServerIdGeneratorFactory(String xmlAttrName) {
		super(xmlAttrName);
	}

	@Override
	public OnlineFilterGenerator getFilterGenerator(final String xmlAttribute, final IdAndNameDataHolder dataHolder) {
		return new OnlineFilterGenerator() {
			public MessageFilter createMessageFilter() {
				// The selection is read each time createMessageFilter runs, not when the generator
				// is built, so a later selection change is picked up.
				return new FilterByParentServerId(xmlAttribute, dataHolder.getCurrentSelection().getId());
			}
		};
	}

}
