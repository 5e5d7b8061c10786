/*
 * Base task for the confirm-location screens. It saves the chosen location and then also updates
 * the contact's preferred location and confirm flag on the server. Subclasses decide what happens
 * after via handleResultImpl.
 */
package com.mibetro.customerportal.ui.createwo.location;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.prefs.CurrentContactDetailsMessage;

public abstract class SetPreferredLocationTask extends BaseSetLastLocationTask {

    private final boolean _alwaysConfirmLocation;
    /**
     * May be null; it is passed unchanged to the request, which writes it as is.
     */
    private final Integer _preferredLocationId;



    public SetPreferredLocationTask(WorkZoneWrapper workZoneWrapper, Integer preferredLocationId,
                                    boolean alwaysConfirmLocation) {
        super(workZoneWrapper);

        _alwaysConfirmLocation = alwaysConfirmLocation;
        _preferredLocationId = preferredLocationId;
    }

    @Override
    public final void makeBackgroundJobImpl() {
        super.makeBackgroundJobImpl();
        getContext().getHttpClient().sendMessage(
                new UpdateContactPreferredLocation(_alwaysConfirmLocation, _preferredLocationId));
        getContext().getHttpClient().sendMessage(new CurrentContactDetailsMessage());
    }



    /**
     * JSON request that sends the confirm flag and the preferred location id to the
     * UpdateContactPreferredLocation web method.
     */
    public static class UpdateContactPreferredLocation extends BaseJsonMessage {

        private final boolean _isConfirmLocation;
        private final Integer _preferredLocationId;


        public UpdateContactPreferredLocation(boolean isConfirmLocation, Integer preferredLocationId) {
            _isConfirmLocation = isConfirmLocation;
            _preferredLocationId = preferredLocationId;
        }


        @Override
        public void fillRequest(JsonNodeWriter writer) {
            writer.put("isConfirmLocation", _isConfirmLocation);
            // The Integer is handed to the writer as is, including when it is null.
            writer.put("preferredLocationId", _preferredLocationId);
        }

        @Override
        public String getWebMethodName() {
            return "UpdateContactPreferredLocation";
        }
    }

}
