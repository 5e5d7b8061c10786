/*
 * Bundles the asset the user settled on during disambiguation with the server's opaque wizard data
 * string and a warning holder for an offline asset. Instances travel between steps as a parcel.
 */
package com.mibetro.customerportal.ui.createwo.search;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.checks.SimpleWarningData;

public class AssetDisambiguationResult implements MibetroParcelable {
	private final AssetDisambiguationInfo _assetDisambiguationInfo;
	private final String _serverWizardData;
	private final SimpleWarningData _offlineAssetWarningData;
	
	public AssetDisambiguationResult(AssetDisambiguationInfo assetDisambiguationInfo, String serverWizardData) {
		_assetDisambiguationInfo = assetDisambiguationInfo;
		_serverWizardData = serverWizardData;
		// Each new result starts with an empty warning object. getOfflineAssetWarningData returns
		// that same instance, so callers fill it in place.
		_offlineAssetWarningData = new SimpleWarningData();
	}

	/**
	 * Private and read reflectively by the parcel framework. It reads the three fields in the same
	 * order writeToParcel writes them.
	 */
	private AssetDisambiguationResult(ParcelReader in) {
		_assetDisambiguationInfo = in.readMibetroParcelable();
		_serverWizardData = in.readString();
		_offlineAssetWarningData = in.readMibetroParcelable();
	}

	public AssetDisambiguationInfo getAssetDisambiguationInfo() {
		return _assetDisambiguationInfo;
	}

	public SimpleWarningData getOfflineAssetWarningData() {
		return _offlineAssetWarningData;
	}
	
	public String getServerWizardData() {
		return _serverWizardData;
	}

	@Override
	public void writeToParcel(ParcelWriter out) {
		out.writeMibetroParcelable(_assetDisambiguationInfo);
		out.writeString(_serverWizardData);
		out.writeMibetroParcelable(_offlineAssetWarningData);
	}
}
