/*
 * Caller seen by root navigation: starts the root intent, exposes its activity, finishes.
 */
package com.mibetro.common.ui.lifecycle;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public interface LifeCycleActivityLauncher {
	void startAppRootActivity(Intent intent);
	AppCompatActivity getWrappedActivity();
	void finish();
}
