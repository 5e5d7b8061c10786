/*
 * Password change for a user who has not finished logging in. The user is identified by the
 * username and company name held in the login context.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.login.LoginContext;

public class ForcedChangePasswordMessage extends BaseChangePasswordMessage {
    private final LoginContext _loginContext;

    public ForcedChangePasswordMessage(LoginContext loginContext, String oldPassword, String newPassword) {
        super(oldPassword, newPassword);
        _loginContext = loginContext;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink) {
        super.fillRequest(sink);
        // Sent under the key userId, but the value is the login username.
        sink.put("userId", _loginContext.getCredentials().getUsername());
        sink.put("companyName", _loginContext.getCompanyName());
    }
}
