/*
 * Keeps one pending post-login action as serialized bytes in the preferences. setAction stores the
 * bytes, or clears them when given null. getAction clears the stored bytes before deserializing
 * them, so each saved action is returned once, and later calls return null until a new one is set.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.corrigonet.MibetroContext;

public class PostLoginNavHelper {

    public static ParcelableDelegatedUIAction<? extends BaseActivity> getAction(MibetroContext context) {
        final byte[] bytes = context.getPrefManager().getPostLoginNavData();
        if (bytes == null) {
            return null;
        }
        else {
            resetAction(context);
            return (ParcelableDelegatedUIAction<? extends BaseActivity>) SerializationUtils.readMibetroParcelableFromBytes(bytes);
        }
    }

    public static void resetAction(MibetroContext context) {
        setAction(context, null);
    }

    public static void setAction(MibetroContext context, ParcelableDelegatedUIAction<? extends BaseActivity> action) {
        context.getPrefManager().setPostLoginNavData(action == null ? null : SerializationUtils.getMibetroParcelableBytes(action));
    }
}
