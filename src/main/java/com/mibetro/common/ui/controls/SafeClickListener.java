/*
 * Click listener whose final onClick routes through the base class's onAbstractClick with a null
 * argument; handle(Void) forwards to the no-argument handle() that subclasses implement.
 */
package com.mibetro.common.ui.controls;

import android.view.View;

public abstract class SafeClickListener extends AbstractSafeClickListener<Void, Void> implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		onAbstractClick(null);
	}

	@Override
	public Void handle(Void argument) {
		handle();
		return null;
	}

	public abstract void handle();
}
