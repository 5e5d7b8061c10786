/*
 * Base factory that keeps one XML attribute name, stored in the parcel as a single string. The
 * context-taking getFilterGenerator ignores the context and passes the stored name to the abstract
 * two-argument variant.
 */
package com.mibetro.common.ui.datasources.filters.online;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public abstract class SingleAttributeOnlineFilterGeneratorFactory<DataHolder extends FilterDataHolder>
		implements OnlineFilterGeneratorFactory<DataHolder> {

	private String _xmlAttrName;

	/**
	 * Leaves the attribute name null, so generators built from this instance get a null attribute.
	 */
	public SingleAttributeOnlineFilterGeneratorFactory() {
	}

	public SingleAttributeOnlineFilterGeneratorFactory(ParcelReader parcel) {
		// Reads the one string that writeToParcel writes.
		_xmlAttrName = parcel.readString();
	}

	public SingleAttributeOnlineFilterGeneratorFactory(String xmlAttrName) {
		this._xmlAttrName = xmlAttrName;
	}

	public OnlineFilterGenerator getFilterGenerator(BaseContext context, DataHolder dataHolder) {
		return getFilterGenerator(_xmlAttrName, dataHolder);
	}

	public void writeToParcel(ParcelWriter out) {
		out.writeString(_xmlAttrName);
	}

	public abstract OnlineFilterGenerator getFilterGenerator(String xmlAttribute, DataHolder dataHolder);
}
