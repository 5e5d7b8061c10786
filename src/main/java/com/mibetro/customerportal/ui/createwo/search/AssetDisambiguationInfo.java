/*
 * Holds one asset candidate returned by the server during asset disambiguation. It is filled from
 * JSON by updateFromJson or rebuilt from a parcel. Three factories make synthetic entries: an
 * "other" choice, a work-zone choice and a promoted single child. isDisambiguationNeeded and
 * getResultingAsset decide from the asset count and the choice flag whether the user must drill
 * further or whether this entry, or its single child, is the answer.
 */
package com.mibetro.customerportal.ui.createwo.search;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.locations.WorkZone;

public class AssetDisambiguationInfo extends BaseOnlineListDataObject {
	/**
	 * Server id that marks the synthetic "other" entry; isOtherItem tests the server id against
	 * it, not the _isOtherItem field.
	 */
	private static final int OTHER_SERVER_ID = -1;
	
	private boolean _isOtherItem = false;
	private int _assetCount;
	private int _parentId;
	private String _parentName;
	private int _singleChildId;
	private String _singleChildName;
	private boolean _singleChildOnline;
	private int _grandParentId;
	private String _grandParentName;
	private boolean _matchesSelectedTask;
	private boolean _singleAssetFound;
	private boolean _choiceIsAsset;
	private boolean _isAutoSelected = false;
	private boolean _isOnline;
	private String _assetPath;
	
	public AssetDisambiguationInfo() {
	}
		
	/**
	 * Field order here must mirror writeToParcel exactly. _isOtherItem sits between
	 * _singleChildOnline and _grandParentId in both.
	 */
	public AssetDisambiguationInfo(ParcelReader in) {
		super(in);
		_assetCount = in.readInt(); 
		_parentId = in.readInt();
		_parentName = in.readString();
		_singleChildId = in.readInt(); 
		_singleChildName = in.readString();
		_singleChildOnline = in.readBool();
		_isOtherItem = in.readBool();
		_grandParentId = in.readInt();
		_grandParentName = in.readString();
		_matchesSelectedTask = in.readBool();
		_singleAssetFound = in.readBool();
		_choiceIsAsset = in.readBool();
		_isAutoSelected = in.readBool();
		_isOnline = in.readBool();
		_assetPath = in.readString();
	}
	
	/**
	 * The "other" entry has no parent, no children and no asset choice. Its only identifying data
	 * are the server id -1 and the given display name.
	 */
	public static AssetDisambiguationInfo createOtherItem(String disambiguationResultName) {
		AssetDisambiguationInfo assetDisambiguationInfo = new AssetDisambiguationInfo();
		assetDisambiguationInfo.setServerId(OTHER_SERVER_ID);
		assetDisambiguationInfo.setDisplayableName(disambiguationResultName);
		assetDisambiguationInfo._parentId = 0;
		assetDisambiguationInfo._parentName = null;
		assetDisambiguationInfo._assetCount = 0;
		assetDisambiguationInfo._singleChildId = 0;
		assetDisambiguationInfo._grandParentId = 0;
		assetDisambiguationInfo._grandParentName = null;
		assetDisambiguationInfo._isOtherItem = true;
		assetDisambiguationInfo._matchesSelectedTask = false;
		assetDisambiguationInfo._singleAssetFound = false;
		assetDisambiguationInfo._choiceIsAsset = false;
		assetDisambiguationInfo._isAutoSelected = false;
		return assetDisambiguationInfo;
	}
	
	/**
	 * Promotes the only child of a parent entry into a selectable asset. The parent's server id
	 * and display string become the parent fields, and the child's online flag becomes _isOnline.
	 * For example, a parent with id 40, assetCount 1 and singleChildId 41 yields an entry with id
	 * 41, parentId 40 and choiceIsAsset true. A count above 1 is rejected because there is no
	 * single child to promote.
	 */
	public static AssetDisambiguationInfo createSingleChildItem(AssetDisambiguationInfo nonDisambiguatedInfo) {
		if (nonDisambiguatedInfo.getAssetCount() > 1) throw new IllegalArgumentException();
		AssetDisambiguationInfo assetDisambiguationInfo = new AssetDisambiguationInfo();
		assetDisambiguationInfo.setServerId(nonDisambiguatedInfo.getSingleChildId());
		assetDisambiguationInfo.setDisplayableName(nonDisambiguatedInfo.getSingleChildName());
		assetDisambiguationInfo._parentId = nonDisambiguatedInfo.getServerId();
		assetDisambiguationInfo._parentName = nonDisambiguatedInfo.getStringValue();
		assetDisambiguationInfo._isOnline = nonDisambiguatedInfo._singleChildOnline;
		assetDisambiguationInfo._assetCount = 0;
		assetDisambiguationInfo._singleChildId = 0;
		assetDisambiguationInfo._grandParentId = 0;
		assetDisambiguationInfo._grandParentName = null;
		assetDisambiguationInfo._matchesSelectedTask = true;
		assetDisambiguationInfo._singleAssetFound = false;
		assetDisambiguationInfo._choiceIsAsset = true;
		assetDisambiguationInfo._isAutoSelected = true;
		return assetDisambiguationInfo;
	}
	
	/**
	 * A work-zone entry uses the zone's asset id as its server id and is marked auto-selected.
	 * _choiceIsAsset stays false, so isDisambiguationNeeded and getResultingAsset treat it like a
	 * server entry with a zero asset count.
	 */
	public static AssetDisambiguationInfo createWorkZoneItem(final WorkZone workZone) {
		AssetDisambiguationInfo assetDisambiguationInfo = new AssetDisambiguationInfo();
		assetDisambiguationInfo.setServerId(workZone.getAssetId());
		assetDisambiguationInfo.setDisplayableName(workZone.getStringValue());
		assetDisambiguationInfo._parentId = 0;
		assetDisambiguationInfo._parentName = null;
		assetDisambiguationInfo._assetCount = 0;
		assetDisambiguationInfo._singleChildId = 0;
		assetDisambiguationInfo._grandParentId = 0;
		assetDisambiguationInfo._grandParentName = null;
		assetDisambiguationInfo._matchesSelectedTask = false;
		assetDisambiguationInfo._singleAssetFound = false;
		assetDisambiguationInfo._choiceIsAsset = false;
		assetDisambiguationInfo._isAutoSelected = true;
		return assetDisambiguationInfo;
	}
	
	public int getAssetCount() {
		return _assetCount;
	}
	
	public String getAssetPath() {
		return _assetPath;
	}
	
	@Override
	public String getDisplayableNameAttribute() {
		return "assetOrParentName";
	}

	public int getGrandParentId() {
		return _grandParentId;
	}

	public String getGrandParentName() {
		return _grandParentName;
	}

	@Override
	public String getIdAttribute() {
		return "id";
	}

	public int getParentId() {
		return _parentId;
	}

	public String getParentName() {
		return _parentName;
	}
	
	/**
	 * An entry that is already an asset choice, or whose count is not exactly 1, is its own
	 * result. Only a count of 1 with no asset choice is replaced by its single child. For example,
	 * assetCount 1 gives the promoted child, while assetCount 0 or 3 gives this entry.
	 */
	public AssetDisambiguationInfo getResultingAsset() {
		return (_choiceIsAsset || (_assetCount != 1)) ? this : createSingleChildItem(this);
	}

	public int getSingleChildId() {
		return _singleChildId;
	}

	public String getSingleChildName() {
		return _singleChildName;
	}
	
	public boolean isAutoSelected() {
		return _isAutoSelected;
	}

	/**
	 * Never needed once the choice is an asset. Otherwise the threshold depends on
	 * selectSingleChild: with assetCount 1, passing true returns true (the lone child still has to
	 * be chosen), and passing false returns false (getResultingAsset resolves it).
	 */
	public boolean isDisambiguationNeeded(boolean selectSingleChild) {
		return !_choiceIsAsset && ((selectSingleChild) ? (_assetCount > 0) : (_assetCount > 1));
	}

	public boolean isMatchesSelectedTask() {
		return _matchesSelectedTask;
	}
	
	public boolean isOnline() {
		return _isOnline;
	}

	public boolean isOtherItem() {
		return getServerId() == OTHER_SERVER_ID;
	}

	public boolean isSingleAssetFound() {
		return _singleAssetFound;
	}
	
	public void setAutoSelected(boolean selected) {
		this._isAutoSelected = selected;
	}

	public void setChoiceIsAsset(boolean _choiceIsAsset) {
		this._choiceIsAsset = _choiceIsAsset;
	}

	public void setSingleAssetFound(boolean singleAssetFound) {
		_singleAssetFound = singleAssetFound;
	}

	@Override
	public void updateFromJson(JsonNodeParser in) {
		super.updateFromJson(in);
		// assetCount, grandparent, matchesSelectedTask and isOnline are read with no default,
		// unlike the parent and single-child fields that fall back to 0 or false. The
		// "parentOrGrandparent" keys fill the parent fields. _singleAssetFound, _choiceIsAsset and
		// _isAutoSelected are never read from JSON; they come only from the factories, the setters
		// or a parcel.
		_assetCount = in.getInteger("assetCount"); 
		_parentId = in.getInteger("parentOrGrandparentId", 0);
		_parentName = in.getString("parentOrGrandparentName");
		_singleChildId = in.getInteger("singleChildId", 0); 
		_singleChildName = in.getString("singleChildName");
		_singleChildOnline = in.getBoolean("singleChildIsOnline", false);
		_grandParentId = in.getInteger("assetGrandparentId");
		_grandParentName = in.getString("assetGrandparent");
		_matchesSelectedTask = in.getBoolean("matchesSelectedTask");
		_isOnline = in.getBoolean("isOnline");
		_assetPath = in.getString("fullPath");
	}

	@Override
	public void writeToParcel(ParcelWriter out) {
		// The base fields are written first, matching the parcel constructor's call to super(in)
		// before it reads this class's fields.
		super.writeToParcel(out);
		out.writeInt(_assetCount); 
		out.writeInt(_parentId);
		out.writeString(_parentName);
		out.writeInt(_singleChildId); 
		out.writeString(_singleChildName);
		out.writeBool(_singleChildOnline);
		out.writeBool(_isOtherItem);
		out.writeInt(_grandParentId);
		out.writeString(_grandParentName);
		out.writeBool(_matchesSelectedTask);
		out.writeBool(_singleAssetFound);
		out.writeBool(_choiceIsAsset);
		out.writeBool(_isAutoSelected);
		out.writeBool(_isOnline);
		out.writeString(_assetPath);
	}
}
