/*
 * Base for the app's screens. It lazily inflates a layout, keeps its inner container as rootView,
 * and on each show applies fonts and sets up the shared support action bar from the public flags.
 * Subclasses supply menu handling, attach and release. An optional blur ImageView can be filled
 * with a blurred, tinted snapshot of the content that absorbs touches, and later cleared.
 */
package com.zensalor.checkit.screens;

import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.util.DeviceUtils;

import java.util.HashMap;

public abstract class BaseScreen {
	/**
	 * When false, onShow hides the whole action bar, not just the up arrow, and showBlur leaves it
	 * hidden.
	 */
	public boolean showUpButton = true;
	public boolean wasShown = false;
	public boolean showNavigation = true;
	protected ViewGroup rootView;
	public String title = "";
	/**
	 * May be null, in which case blurring only sets the flag and changes nothing on screen.
	 */
	private Integer blurImageId;

	public MainActivity activity;
	int layoutRes;
	int containerId;
	public ScreenId screenType;
	private boolean active = true;

	boolean blurred = false;

	/**
	 * Inflates the content eagerly through getContentView. Setting a listener makes a view
	 * clickable, so clickable and focusable are turned off afterwards, leaving the blur image
	 * transparent to taps until showBlur. A null blurImageId fails on unboxing for findViewById
	 * and, like any lookup failure, is only logged.
	 */
	public BaseScreen(MainActivity activity, int layoutRes, int containerId, ScreenId screenType, Integer blurImageId) {
		this.activity = activity;
		this.layoutRes = layoutRes;
		this.containerId = containerId;
		this.screenType = screenType;
		this.blurImageId = blurImageId;

		try {
			ImageView blurImage = (ImageView) getContentView().findViewById(blurImageId);
			blurImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			blurImage.setFocusable(false);
			blurImage.setClickable(false);
			DeviceUtils.log("Successfully added click listener");
		} catch (Exception e) {
			DeviceUtils.log("Failed to add clicker for blur image on screen " + screenType.toString());
		}
	}


	private static HashMap<ScreenId, String> titles = new HashMap<>();
	static {
		titles.put(ScreenId.COUNTRY_SELECT, "Language Selection");
		titles.put(ScreenId.DISCLAIMER, "Disclaimer");
		titles.put(ScreenId.PRIVACY_POLICY, "Privacy Policy");
		titles.put(ScreenId.HELP, "Help Screen");
		titles.put(ScreenId.FAVOURITES, "Profile Screen");
		titles.put(ScreenId.HOME, "Home Screen");
		titles.put(ScreenId.MY_CROPS, "Crop Selection");
		titles.put(ScreenId.SETTINGS, "Settings");
		titles.put(ScreenId.DEFICIENCIES, "Deficiency Selection");
		titles.put(ScreenId.FILTERS, "Filter Deficiencies");
		titles.put(ScreenId.DEFICIENCY_DETAIL, "Deficiency Detail");
		titles.put(ScreenId.DEFICIENCY_IMAGE, "Deficiency Image");
		titles.put(ScreenId.RECOMMENDED_PRODUCTS, "Recommended Products Screen");
		titles.put(ScreenId.CONTACT_DETAILS, "Contact Details");
		titles.put(ScreenId.CONTACT_LIST, "Contact List");
		titles.put(ScreenId.PRODUCT_CATALOGUE, "Product Catalogue");
		titles.put(ScreenId.PRODUCT_DETAIL, "Product Detail Page");
		titles.put(ScreenId.WEB_VIEW, "Safety Sheet Viewer");
	}

	/**
	 * Fonts are applied even without an action bar; everything after the early return needs one.
	 */
	public void onShow() {
		activity.getNavigator().applyFonts(rootView);

		if (activity.getSupportActionBar() == null) {
			return;
		}

		if (this.showUpButton) {
			activity.getSupportActionBar().show();
		} else {
			activity.getSupportActionBar().hide();
		}
		setShowNavigation(this.showNavigation);
		if (this.title != null && !this.title.isEmpty()) {
			activity.getSupportActionBar().setTitle(this.title);
			activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
		} else {
			activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	/**
	 * Assumes the action bar exists; onShow checks for it before calling this.
	 */
	public void setShowNavigation(boolean showNavigation) {
		this.showNavigation = showNavigation;
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(this.showNavigation);
		activity.setYaraIconVisible(!this.showNavigation);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Runs when the activity that holds this screen is destroyed.
	 */
	public void onDestroy() {
	}

	public abstract void attach(MainActivity activity);
	public abstract void release();

	public abstract int getMenuResId();

	public void setupMenu(final Menu menu) { }

	public abstract boolean onMenuItemSelected(int itemId);

	/**
	 * Inflates without attaching to screenWindow, which only supplies layout parameters, then
	 * keeps just the containerId child. On failure it returns null and leaves rootView null, so
	 * the next call tries again.
	 */
	public ViewGroup getContentView() {
		if (rootView != null) return rootView;
		try {
			final ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(layoutRes, activity.screenWindow, false);
			rootView = layout.findViewById(containerId);
			return rootView;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void blur() {
		showBlur(true);
	}

	public void removeBlur() {
		// Cleared before the lookup so the flag resets even when the view is missing.
		this.blurred = false;
		try {
			if (blurImageId != null) {
				ImageView view = activity.findViewById(blurImageId);
				view.setImageDrawable(null);
				view.setClickable(false);
				view.setFocusable(false);
			}
		} catch (Exception e) {
			DeviceUtils.log("Below is likely a safe error on removeBlur()");
			DeviceUtils.logException(e);
		}
	}

	/**
	 * Snapshots the content into the blur image with radius 10, sampling 10 and a 50 ms animation.
	 * The black tint has alpha 120 when reveal is true and 0 otherwise. Making the image clickable
	 * and focusable lets it swallow taps meant for the views beneath. The image is found through
	 * the activity, so it must be in the attached hierarchy.
	 */
	public void showBlur(boolean reveal) {
		try {
			if (activity.getSupportActionBar() != null && this.showUpButton)
				activity.getSupportActionBar().show();

			this.blurred = true;

			if (blurImageId == null) return;

			ImageView view = (ImageView) activity.findViewById(blurImageId);

			int alpha = reveal ? 120 : 0;
			jp.wasabeef.blurry.Blurry.with(activity).radius(10).sampling(10).animate(50).color(Color.argb(alpha, 0, 0, 0)).capture(getContentView()).into(view);

			view.setFocusable(true);
			view.setClickable(true);
		} catch (Exception e) {
			DeviceUtils.logException(e);
		}
	}
}
