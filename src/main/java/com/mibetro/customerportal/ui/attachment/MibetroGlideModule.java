/*
 * App-wide Glide module that sets Glide's log level to VERBOSE, so Glide loads, including the
 * picture re-encoding in AttachPictureHandler, log in detail.
 */
package com.mibetro.customerportal.ui.attachment;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MibetroGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setLogLevel(Log.VERBOSE);
    }
}
