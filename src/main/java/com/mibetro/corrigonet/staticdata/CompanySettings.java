/*
 * Holds company-wide settings as a persisted StaticData record with eight extra fields: list
 * paging sizes, a self-help delay, a session timeout and several feature flags. updateFromJson
 * fills the fields from server JSON, and the DatabaseField annotations store them as an ORMLite
 * table row. writeToParcel and the ParcelReader constructor carry them across a parcel. Each of
 * these paths calls the base class first, so its state always comes before the local fields.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CompanySettings extends StaticData
{
    @DatabaseField
    private int _listPageSize;

    @DatabaseField
    private int _searchListMinSize;

    @DatabaseField
    private boolean _isMultiItemWoEnabled;

    @DatabaseField
    private boolean _isRestrictServiceProsToPortfolio;

    @DatabaseField
    private int _selfHelpDelaySeconds;

    @DatabaseField
    private int _enhancedSecuritySessionTimeoutMin;

    @DatabaseField
    private boolean _isNteAutoOptimizationModuleEnabled;

    @DatabaseField
    private boolean _isApproverCanEditCfWorkOrder;

    /**
     * No-argument constructor for ORMLite, which builds rows reflectively before setting fields.
     */
    public CompanySettings()
    {
    }

    public CompanySettings(final ParcelReader reader)
    {
        // Reads in exactly the order writeToParcel writes: base state, then int, int, bool, bool,
        // int, int, bool, bool. Reordering either side shifts every later value.
        super(reader);
        _listPageSize = reader.readInt();
        _searchListMinSize = reader.readInt();
        _isMultiItemWoEnabled = reader.readBool();
        _isRestrictServiceProsToPortfolio = reader.readBool();
        _selfHelpDelaySeconds = reader.readInt();
        _enhancedSecuritySessionTimeoutMin = reader.readInt();
        _isNteAutoOptimizationModuleEnabled = reader.readBool();
        _isApproverCanEditCfWorkOrder = reader.readBool();
    }

    public int getEnhancedSecuritySessionTimeoutMin()
    {
        return _enhancedSecuritySessionTimeoutMin;
    }

    public int getListPageSize()
    {
        return _listPageSize;
    }

    public int getSearchListMinSize()
    {
        return _searchListMinSize;
    }

    public int getSelfHelpDelaySeconds()
    {
        return _selfHelpDelaySeconds;
    }

    public boolean isApproverCanEditCfWorkOrder()
    {
        return _isApproverCanEditCfWorkOrder;
    }

    public boolean isMultiItemWoEnabled()
    {
        return _isMultiItemWoEnabled;
    }

    public boolean isNteAutoOptimizationModuleEnabled()
    {
        return _isNteAutoOptimizationModuleEnabled;
    }

    public boolean isRestrictServiceProsToPortfolio()
    {
        return _isRestrictServiceProsToPortfolio;
    }

    @Override
    public void updateFromJson(final JsonNodeParser jp)
    {
        super.updateFromJson(jp);
        // JSON keys differ from field names; for example, "multiLineSr" sets _isMultiItemWoEnabled
        // and "kbDelaySrwSelfHelpContinue" sets _selfHelpDelaySeconds.
        _listPageSize = jp.getInteger("listPageSize");
        _searchListMinSize = jp.getInteger("searchListMinSize");
        _isMultiItemWoEnabled = jp.getBoolean("multiLineSr");
        _isRestrictServiceProsToPortfolio = jp.getBoolean("woAssignLimitProByPortfolio");
        _selfHelpDelaySeconds = jp.getInteger("kbDelaySrwSelfHelpContinue");
        // The last three keys pass a fallback, so a response without them yields 0 minutes and
        // false flags instead of going through the no-fallback getters used above.
        _enhancedSecuritySessionTimeoutMin = jp.getInteger("enhancedSecuritySessionTimeoutMin", 0);
        _isNteAutoOptimizationModuleEnabled = jp.getBoolean("isModuleEnabledNteAutoOptimization", false);
        _isApproverCanEditCfWorkOrder = jp.getBoolean("isApproverCanEditCfWorkOrder", false);
    }

    @Override
    public void writeToParcel(final ParcelWriter writer)
    {
        super.writeToParcel(writer);
        writer.writeInt(_listPageSize);
        writer.writeInt(_searchListMinSize);
        writer.writeBool(_isMultiItemWoEnabled);
        writer.writeBool(_isRestrictServiceProsToPortfolio);
        writer.writeInt(_selfHelpDelaySeconds);
        writer.writeInt(_enhancedSecuritySessionTimeoutMin);
        writer.writeBool(_isNteAutoOptimizationModuleEnabled);
        writer.writeBool(_isApproverCanEditCfWorkOrder);
    }
}
