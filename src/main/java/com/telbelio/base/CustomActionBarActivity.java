/*
 * Abstract base for activities whose layout includes a custom action bar with a title view and a
 * back icon. A subclass calls one of the initCustomActionBar overloads after setting its content
 * view. Taps on the icon are routed to its onCustomActionbarNavigationClick.
 */
package com.telbelio.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;

public abstract class CustomActionBarActivity extends BaseActivity {
	public TextView mActionBarTitle;
	public ImageView mNavigationIcon;
	/**
	 * Both lookups need the current layout to contain these ids; a missing id yields null, and the
	 * setText call that follows then fails.
	 */
	private void init() {
		mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		mNavigationIcon = (ImageView) findViewById(R.id.navigation_icon);
	}
	public void initCustomActionBar(int resId) {
		init();
		mActionBarTitle.setText(resId);
		mNavigationIcon.setImageResource(R.drawable.ic_back_black);
		mNavigationIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCustomActionbarNavigationClick();
			}
		});
	}
	public void initCustomActionBar(String title) {
		init();
		mActionBarTitle.setText(title);
		mNavigationIcon.setImageResource(R.drawable.ic_back_black);
		mNavigationIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCustomActionbarNavigationClick();
			}
		});
	}
	public abstract void onCustomActionbarNavigationClick();
}
