/*
 * Asks the configured NOC servers which servers know a given company name, then reacts to the
 * answer on the activity. makeBackgroundJob takes the HTTP client and the NOC server list from the
 * task's context and queries them with the company name given at construction. handleResult sorts
 * the returned servers by status into three groups: company found, company unknown and offline. It
 * then shows an error, a warning or an alert, or builds a region-selection dialog. Subclasses
 * decide what choosing a region does through getSelectRegionHandler.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.dialogs.ActionListDialogBuilder;
import com.mibetro.common.utils.tools.Predicate;
import com.mibetro.corrigonet.jcservice.NocServer;
import com.mibetro.corrigonet.jcservice.Server;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.HttpClient;

import java.util.List;

abstract class BaseDiscoverNocTask<ActivityT extends BaseActivity> extends MibetroAsyncTask<ActivityT, List<Server>> {
    private final String _companyName;

    /**
     * Builds the action attached to one region entry; it is called once for each server where the
     * company was found, with the company name this task was created with.
     */
    public abstract ParcelableActivityAction<BaseActivity>
            getSelectRegionHandler(final Server server, final String companyName);

    public BaseDiscoverNocTask(final String companyName) {
        super(AsyncTaskKind.LOAD);
        _companyName = companyName;
    }

    @Override
    public void handleResult(final List<Server> jcServers,
                             final ActivityT context) {
        // Each filter scans the full list on its own, so the three groups are not forced to be
        // disjoint or to cover every server.
        final List<Server> companyFoundServers =
                Tools.filter(jcServers, new Predicate<Server>() {
                    public boolean matches(final Server server) {
                        return server.isCompanyFound();
                    }
                });

        final List<Server> unknownServers =
                Tools.filter(jcServers, new Predicate<Server>() {
                    public boolean matches(final Server server) {
                        return server.isCompanyUnknown();
                    }
                });
        final List<Server> offlineServers =
                Tools.filter(jcServers, new Predicate<Server>() {
                    public boolean matches(final Server server) {
                        return server.isOffline();
                    }
                });
        // Cases are checked in order. If no server has the company and there are both unknown and
        // offline servers, a combined error is shown. Otherwise, with no match, the offline
        // warning shows only when every server is offline (3 offline of 3), else the
        // company-not-found alert. An empty list compares 0 with 0 and also gives the offline
        // warning.
        if (companyFoundServers.size() == 0 && unknownServers.size() > 0 && offlineServers.size() > 0) {
            context.error(LS.fromResId(R.string.Login_DlgMsg_CompanyNotFoundServerOffline));
        } else if (companyFoundServers.size() == 0) {
            if (offlineServers.size() == jcServers.size()) {
                context.warning(LS.fromResId(R.string.Error_Msg_Offline));
            } else {
                context.alert(LS.fromResId(R.string.Login_DlgTitle_CompanyNotFound),
                        LS.fromResId(R.string.Login_DlgMsg_CompanyNotFound));
            }
        } else {
            // One entry per server that found the company, labelled with its displayable name;
            // setAddDismissChoice adds a choice for closing the dialog.
            ActionListDialogBuilder<BaseActivity> actionListBuilder = new ActionListDialogBuilder<BaseActivity>();
            for (Server jcService : companyFoundServers) {
                actionListBuilder.add(jcService.getDisplayableName(),
                        getSelectRegionHandler(jcService, _companyName));
            }
            actionListBuilder.setTitle(R.string.Login_DlgTitle_SelectRegion);
            actionListBuilder.setAddDismissChoice(true);

            actionListBuilder.showDialogOrAction(context);
        }
    }

    @Override
    public  List<Server> makeBackgroundJob() {
        HttpClient httpClient = getContext().getHttpClient();
        List<NocServer> nocServers = getContext().getPrefManager().getNocServers();
        return httpClient.getServersByCompany(_companyName, nocServers);
    }

}
