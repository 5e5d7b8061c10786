/*
 * Shared request and response logic for the ChangePassword web method. Subclasses add the fields
 * that identify the user. The server's numeric resultCode becomes an UpdateResult; failure results
 * carry a localized message.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public abstract class BaseChangePasswordMessage extends BaseJsonMessage
{
    public static enum UpdateResult
    {
        SUCCESS(0, null),
        OLD_PASSWORD_INVALID(1, R.string.Login_Validation_OldPasswordInvalid),
        NEW_PASSWORD_VIOLATES_POLICY(2, R.string.Login_Validation_NewPasswordViolatesPolicy);

        private final int _code;
        private final Integer _titleResId;

        private UpdateResult(int code, Integer titleResId)
        {
            _code = code;
            _titleResId = titleResId;
        }

        /**
         * Linear scan over the three constants. For example, resultCode 1 gives
         * OLD_PASSWORD_INVALID. Any code outside 0 to 2 throws, so a new server result surfaces as
         * an error rather than being treated as success.
         */
        public static UpdateResult fromInt(int x)
        {
            for (UpdateResult y : UpdateResult.values())
            {
                if (y._code == x)
                    return y;
            }
            throw new RuntimeException("Unknown password update result code.");
        }

        public LS getMessage()
        {
            // Only SUCCESS has a null resource id. Callers must check for SUCCESS before asking
            // for a message.
            if (_titleResId == null)
                throw new RuntimeException("UpdateResult.SUCCESS doesn't have message associated");
            return LS.fromResId(_titleResId);
        }
    }

    private final String _oldPassword;
    private final String _newPassword;
    /**
     * Null until handleResponse has parsed a response.
     */
    private UpdateResult _updateResult;

    public BaseChangePasswordMessage(String oldPassword, String newPassword)
    {
        _oldPassword = oldPassword;
        _newPassword = newPassword;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink)
    {
        sink.put("newPassword", _newPassword);
        sink.put("oldPassword", _oldPassword);
    }

    public final UpdateResult getUpdateResult()
    {
        return _updateResult;
    }

    /**
     * Final so that every change-password variant always targets the same web method.
     */
    @Override
    public final String getWebMethodName()
    {
        return "ChangePassword";
    }

    @Override
    public final void handleResponse(JsonNodeParser source)
    {
        super.handleResponse(source);
        _updateResult = UpdateResult.fromInt(source.getInteger("resultCode"));
    }
}
