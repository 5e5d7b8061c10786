/*
 * Wraps the system LayoutInflater so that every view tree inflated through it passes through
 * visitViewsTree before being returned. That hook is empty, so results come back exactly as the
 * plain inflater produced them.
 */
package com.mibetro.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.corrigonet.MibetroContext;

public class LayoutInflaterWrapper {
	private final LayoutInflater _delegate;
	private final MibetroContext _context;
	
	private LayoutInflaterWrapper(Context context) {
		_delegate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Throws ClassCastException unless the application context is a MibetroContext.
		_context = (MibetroContext) context.getApplicationContext();
	}
	
	/**
	 * Builds a new wrapper on each call, so each caller gets an inflater bound to the context it
	 * passes in.
	 */
	public static LayoutInflaterWrapper getInstance(Context context) {
		return new LayoutInflaterWrapper(context);
	}
	
	// Hook for inflated views; currently does nothing
	private void visitViewsTree(View v) {
	}
	
	public Context getContext() {
		return _delegate.getContext();
	}
	
	public View inflate(int resource, ViewGroup root) {
		final View result = _delegate.inflate(resource, root);
		visitViewsTree(result);
		return result;
	}

	public View inflate(int resource, ViewGroup root,
			boolean attachToRoot) {
		final View result = _delegate.inflate(resource, root, attachToRoot);
		visitViewsTree(result);
		return result;
	}

}
