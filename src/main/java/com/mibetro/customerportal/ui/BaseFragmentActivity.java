/*
 * Shows a swipeable set of fragment pages whose adapter comes from the subclass, and makes back
 * presses step through the pages before leaving the screen.
 */
package com.mibetro.customerportal.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.customerportal.R;

public abstract class BaseFragmentActivity extends ActivityWithEmptyDataSource {
	private ViewPager _pager;
	private FragmentStatePagerAdapter _pagerAdapter;

	@Override
	public final void createUI() {
		setContentView(R.layout.activity_base_fragment);
		_pager = (ViewPager) findViewById(R.id.pager);

		_pagerAdapter = getPagerAdapter(getSupportFragmentManager());
		_pager.setAdapter(_pagerAdapter);
	}

	public abstract FragmentStatePagerAdapter getPagerAdapter(FragmentManager fm);

	@Override
	public boolean onBackPressedImpl() {
		// On the first page the base back handling decides. Elsewhere it moves one page left, say
		// from 2 to 1, and returns true to consume the press.
		if (_pager.getCurrentItem() == 0) {
			return super.onBackPressedImpl();
		} else {
			_pager.setCurrentItem(_pager.getCurrentItem() - 1);
		}
		return true;
	}
}
