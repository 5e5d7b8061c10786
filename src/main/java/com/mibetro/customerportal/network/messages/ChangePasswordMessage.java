/*
 * Change-password request for a signed-in user. It identifies the user by the user id and database
 * id from UserData.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class ChangePasswordMessage extends BaseChangePasswordMessage
{
    private final UserData _userData;

    public ChangePasswordMessage(UserData userData,
                                 String oldPassword,
                                 String newPassword)
    {
        super(oldPassword, newPassword);
        _userData = userData;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink)
    {
        // The base writes both password fields first; this adds the ids.
        super.fillRequest(sink);
        sink.put("actorId", _userData.getUserId());
        // The companyId key is filled from the user's database id.
        sink.put("companyId", _userData.getDatabaseId());
    }
}
