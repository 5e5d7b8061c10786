/*
 * Sets up and adjusts an activity's AppCompat action bar from what the activity reports about
 * itself. The constructor installs the layout's main toolbar as the support action bar when one
 * exists, then keeps whatever action bar the activity ends up with, which may be null. Each later
 * method checks for null and does nothing, or returns 0, when there is no action bar.
 * updateActionBarSettings maps the activity's BackButtonStyle to logo, up-arrow and title
 * settings, and it can be called again after that style changes.
 */
package com.mibetro.common.ui.actionbar;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.controls.InfoWindowGradientDrawable;

/**
 * Helper to set actionBar appearance
 */
public class ActionBarHelper<T extends AppCompatActivity & MibetroActivity> {
	private final T _activity;
	private final ActionBar _actionBarOrNull;

	public ActionBarHelper(T activity) {
		if (activity == null) {
			throw new IllegalArgumentException("activity is null");
		}
		final View mainToolbarWrapper = activity.findViewById(R.id.main_toolbar_wrapper);
		final Toolbar mainToolbar = activity.findViewById(R.id.main_toolbar);
		if (mainToolbar != null) {
			// When the activity asks for this override, the layout must also contain the
			// main_toolbar_wrapper view, because the wrapper receives the four-stop gradient
			// background.
			if (activity.isOverrideActionBarBackground()) {
				mainToolbarWrapper.setBackground(new InfoWindowGradientDrawable(
						new int[]{
								ContextCompat.getColor(activity, R.color.infoWindowGradientCenter),
								ContextCompat.getColor(activity, R.color.infoWindowGradientCenter),
								ContextCompat.getColor(activity, R.color.infoWindowGradientTwoThirds),
								ContextCompat.getColor(activity, R.color.infoWindowGradientEdge)
						}));
			}
			activity.setSupportActionBar(mainToolbar);
		}
		_activity = activity;
		// Read after setSupportActionBar so it reflects the toolbar just installed, and the
		// settings are applied at once.
		_actionBarOrNull = activity.getSupportActionBar();
		updateActionBarSettings();
	}

	public void updateActionBarSettings() {
		if (_actionBarOrNull == null) {
			return;
		}
		final BackButtonStyle backFunction = _activity.getBackButtonStyle();
		// BACK_LOGO shows the logo with no up arrow, and BACK_NONE shows neither. Any other style
		// shows the up arrow with the icon from getHomeAsUpIndicatorDrawableId. For BACK_CLOSE,
		// the options become HOME_AS_UP, SHOW_HOME and SHOW_TITLE, with the white close icon.
		final boolean isLogoDisplayed = BackButtonStyle.BACK_LOGO == backFunction;
		final boolean showHomeAsUpRaw = !isLogoDisplayed && BackButtonStyle.BACK_NONE != backFunction;
		final int newDisplayOptions = (showHomeAsUpRaw ? ActionBar.DISPLAY_HOME_AS_UP : 0)
				| ActionBar.DISPLAY_SHOW_HOME
				| (ActionBar.DISPLAY_SHOW_TITLE);
		_actionBarOrNull.setDisplayOptions(newDisplayOptions);
		_actionBarOrNull.setDisplayUseLogoEnabled(isLogoDisplayed);
		_actionBarOrNull.setDisplayHomeAsUpEnabled(showHomeAsUpRaw);
		_actionBarOrNull.setDisplayShowHomeEnabled(true);
		// Runs after setDisplayOptions, so the activity's isShowTitle overrides the SHOW_TITLE bit
		// set above.
		_actionBarOrNull.setDisplayShowTitleEnabled(_activity.isShowTitle());
		_actionBarOrNull.setElevation(0.0f);
		_actionBarOrNull.setHomeAsUpIndicator(getHomeAsUpIndicatorDrawableId(backFunction));
		if (isLogoDisplayed) {
			_actionBarOrNull.setLogo(R.drawable.ab_logo_default);
		}
	}

	public void prepareMenuItem(MenuItem item, MenuBuilder.ShowInActionBar showInActionBar) {
		int showAsAction;
		// A null value throws NullPointerException at the switch, and any enum constant not listed
		// here throws RuntimeException.
		switch (showInActionBar) {
			case NEVER:
				showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;
				break;
			case IF_ROOM:
				showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
				break;
			case ALWAYS:
				showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
				break;
			default: {
				throw new RuntimeException("Unexpected MenuBuilder.ShowInActionBar value");
			}
		}
		MenuItemCompat.setShowAsAction(item, showAsAction);
	}

	/**
	 * Sets the title on the activity that is passed in, which need not be the one this helper was
	 * built for.
	 */
	public void setTitle(MibetroActivity activity, CharSequence title, CharSequence subtitle) {
		activity.setTitle(title);
		if (_actionBarOrNull != null) {
			_actionBarOrNull.setTitle(title);
			_actionBarOrNull.setSubtitle((subtitle == null ? null : subtitle));
		}
	}

	public void hide() {
		if (_actionBarOrNull != null) {
			_actionBarOrNull.hide();
		}
	}

	public void invalidate() {
		if (_actionBarOrNull != null) {
			// Invalidated twice on purpose
			_activity.supportInvalidateOptionsMenu();
			_activity.supportInvalidateOptionsMenu();
		}
	}

	private int getHomeAsUpIndicatorDrawableId(BackButtonStyle backFunction) {
		switch (backFunction) {
			case BACK_DEFAULT:
				return R.drawable.ic_back_white;
			case BACK_FOR_TRANSPARENT:
				return R.drawable.ic_back_gray;
			case BACK_CLOSE:
				return R.drawable.ic_close_white;
			case BACK_HOME:
				return R.drawable.ab_logo_home;
			// Styles without a specific icon, such as BACK_LOGO and BACK_NONE, get resource ID 0.
			default: return 0;
		}
	}

	public int getHeight() {
		if (_actionBarOrNull != null) {
			return _actionBarOrNull.getHeight();
		}
		return 0;
	}
}
