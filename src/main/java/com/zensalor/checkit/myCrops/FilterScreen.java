/*
 * Shows four filter lists for one plant (symptom, cause, location and location detail) and keeps
 * each choice in SessionHolder. The order is onShow, then setupListeners, then bindViews, then
 * refreshFilters, so views are looked up before any list is built. refreshFilters shows a chosen
 * category as one highlighted item. For a category with no choice, it asks the database for
 * candidates limited by the other choices. Tapping an item toggles its choice, rebuilds every list
 * and, on tablets, broadcasts a reload to the deficiency list. Scroll events call
 * updateStickyHeader, which pins a copy of the current section bar under the title. setPlantNumber
 * must be called before the screen is shown.
 */
package com.zensalor.checkit.myCrops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.IndexedItem;
import com.zensalor.checkit.model.LabelledItem;
import com.zensalor.checkit.model.OrderedItem;
import com.zensalor.checkit.model.RankedItem;
import com.zensalor.checkit.model.ScoredItem;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.SessionHolder;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class FilterScreen extends BaseScreen {

	/**
	 * Tells the shared item click handler which SessionHolder slot to toggle and which model type
	 * to cast the item to.
	 */
	private enum FilterKind {
		SYMPTOM, CAUSE, LOCATION, DETAIL
	}

	//region Public Methods

	public FilterScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
		super(activity, layoutRes, containerId, screenId, blurImageId);

		LocalBroadcastManager.getInstance(activity).registerReceiver(filtersReceiver, new IntentFilter(FILTERS_MODIFIED_ACTION));
	}

	@Override
	public int getMenuResId() {
		// Tablets get the deficiencies menu resource and phones the filters menu, so the same
		// screen serves both layouts.
		if (DeviceUtils.isTablet(activity)) return R.menu.menu_deficiencies;
		return R.menu.menu_filters;
	}

	@Override
	public void attach(MainActivity activity) {

	}

	@Override
	public boolean onMenuItemSelected(int resId) {

		if (resId == R.id.action_filters_clearfilter) {
			clearFilters();
			return true;
		} else if (resId == R.id.action_filters_confirmfilter) {
			confirmFilters();
			return true;
		}
		return false;
	}

	@Override
	public void setupMenu(Menu menu) {
		MenuItem filterMenu = menu.findItem(R.id.action_deficiencies_filter);
		if (filterMenu != null)
			filterMenu.setTitle(LocalizedStrings.getString("" + filterMenu.getTitle()));
	}

	@Override
	public void onDestroy() {
		// Balances the registration made in the constructor.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(filtersReceiver);
	}

	@Override
	public void release() {

	}

	public void setPlantNumber(int number) {
		plantNumber = number;
	}

	@Override
	public void onShow() {
		super.onShow();

		if (!DeviceUtils.isTablet(activity)) {
			// Only phones hide the navigation while filters are open.
			setShowNavigation(false);
		}

		setupListeners();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DeviceUtils.isTablet(activity)) {

			// On tablets, two seconds after pausing, the second child of the root view is
			// repainted and the lists are rebuilt from the current SessionHolder state.
			final Handler handler = new Handler();
			final Runnable refresh = new Runnable() {
				public void run() {
					rootView.getChildAt(1).postInvalidate(); // Calling for repaint
					refreshFilters();
				}
			};

			handler.postDelayed(refresh, 2000);
		}
	}

	//endregion

	//region Private Methods

	public void setupListeners() {

		bindViews();

		refreshFilters();

		// Views gained setOnScrollChangeListener at API 23, so older devices listen through the
		// view tree observer instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					updateStickyHeader();
				}
			});
		} else {
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					updateStickyHeader();
				}
			});
		}


		// The on-screen clear and confirm buttons are only looked up on tablets, so listeners are
		// only attached there.
		if (DeviceUtils.isTablet(activity)) {
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearFilters();
				}
			});

			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmFilters();
				}
			});
		}

		// Each time the screen is shown, it starts scrolled to the top.
		scrollView.scrollTo(0, 0);
	}

	public void bindViews() {

		scrollView = (ScrollView) rootView.findViewById(R.id.filter_scrollingView);
		filterTitleText = (TextViewWithFont) rootView.findViewById(R.id.filter_titleText);
		symptomList = (LinearLayout) rootView.findViewById(R.id.filter_symptomList);
		causeList = (LinearLayout) rootView.findViewById(R.id.filter_causeList);
		locationList = (LinearLayout) rootView.findViewById(R.id.filter_locationList);
		detailList = (LinearLayout) rootView.findViewById(R.id.filter_detailList);
		symptomListBar = (TextViewWithFont) rootView.findViewById(R.id.filter_listSymptomBar);
		causeListBar = (TextViewWithFont) rootView.findViewById(R.id.filter_listCauseBar);
		locationListBar = (TextViewWithFont) rootView.findViewById(R.id.filter_listLocationBar);
		detailListBar = (TextViewWithFont) rootView.findViewById(R.id.filter_listDetailBar);
		symptomBar = (TextViewWithFont) rootView.findViewById(R.id.filter_symptomBar);
		causeBar = (TextViewWithFont) rootView.findViewById(R.id.filter_causeBar);
		locationBar = (TextViewWithFont) rootView.findViewById(R.id.filter_locationBar);
		detailBar = (TextViewWithFont) rootView.findViewById(R.id.filter_detailBar);

		if (DeviceUtils.isTablet(activity)) {
			clearButton = (ImageView) rootView.findViewById(R.id.filter_clearButton);
			confirmButton = (ImageView) rootView.findViewById(R.id.filter_confirmButton);
		}

		// Index i in sectionBars and index i in stickyBars must refer to the same section, because
		// updateStickyHeader pairs them by position.
		sectionBars.add(symptomListBar);
		sectionBars.add(causeListBar);
		sectionBars.add(locationListBar);
		sectionBars.add(detailListBar);
		stickyBars.add(symptomBar);
		stickyBars.add(causeBar);
		stickyBars.add(locationBar);
		stickyBars.add(detailBar);
	}

	private void confirmFilters() {

		// Guarded by ClickGuard and skipped while the navigator animates. Confirming pops the top
		// back-stack entry and runs it, and any exception from that is ignored.
		if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
			try {
				activity.backStack.pop().run();
			} catch (Exception e) {}
		}
	}

	private void clearFilters() {

		if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
			// Drops all four choices, so the rebuild that follows queries every category
			// unconstrained.
			SessionHolder.clearAll();

			refreshFilters();

			if (DeviceUtils.isTablet(activity))
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DeficiencyListScreen.reloadAction));
		}
	}

	/**
	 * Inflates one selectable row for a filter item. Its click toggles the matching SessionHolder
	 * choice, and the selected flag only changes the styling.
	 */
	private RelativeLayout createItemView(final LabelledItem item, final FilterKind kind, boolean selected) {
		RelativeLayout item_view = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_list_item_selectable, scrollView, false);

		final ImageView background = (ImageView) item_view.findViewById(R.id.list_item_background);
		final View bottomLine = item_view.findViewById(R.id.list_item_bottomLine);
		TextViewWithFont name = (TextViewWithFont) item_view.findViewById(R.id.list_item_countryName);
		name.setText(item.getTitle());

		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
					if (kind == FilterKind.SYMPTOM) {
						// A tap on the item that is already chosen (matched by position against
						// the stored id) clears the choice, and any other item replaces it.
						if (item.getPosition() == SessionHolder.getSymptomId())
							SessionHolder.setSymptom(null);
						else
							SessionHolder.setSymptom((IndexedItem) item);
					} else if (kind == FilterKind.CAUSE) {
						if (item.getPosition() == SessionHolder.getCauseId())
							SessionHolder.setCause(null);
						else
							SessionHolder.setCause((OrderedItem) item);
					} else if (kind == FilterKind.LOCATION) {
						// Clearing the location also clears the detail, because the detail list is
						// only offered while a location is chosen.
						if (item.getPosition() != SessionHolder.getLocationId()) {
							SessionHolder.setLocation((RankedItem) item);
						} else {
							SessionHolder.setLocation(null);
							SessionHolder.setLocationDetail(null);
						}
					} else if (kind == FilterKind.DETAIL) {
						if (item.getPosition() != SessionHolder.getLocationDetailId())
							SessionHolder.setLocationDetail((ScoredItem) item);
						else {
							SessionHolder.setLocationDetail(null);
						}
					}

					if (DeviceUtils.isTablet(activity))
						LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DeficiencyListScreen.reloadAction));

					// The rebuild replaces this row's views, so the list shows the new choice at
					// once.
					refreshFilters();
				}
			}
		});

		if (selected) {
			bottomLine.setVisibility(View.INVISIBLE);
			background.setBackgroundColor(activity.getResources().getColor(R.color.colorSnotGreen));
			name.setTextColor(Color.WHITE);
		}

		return item_view;
	}

	private void refreshFilters() {

		// -1 means setPlantNumber was never called, and no query runs without a plant.
		if (plantNumber == -1) {
			DeviceUtils.log("CAN'T GET FILTERS CAUSE NO NUMBER FOR PLANT");
			return;
		}

		// The ids are read once up front and passed as constraints to each category's query.
		int symptomId = SessionHolder.getSymptomId();
		int causeId = SessionHolder.getCauseId();
		int locationId = SessionHolder.getLocationId();
		int locationDetailId = SessionHolder.getLocationDetailId();

		symptomList.removeAllViews();
		causeList.removeAllViews();
		locationList.removeAllViews();
		detailList.removeAllViews();

		// With no choice in a category, its bars are shown only when the query returns items. When
		// a choice exists, the lone highlighted item is added and the bar visibility is left as it
		// was.
		if (SessionHolder.getSymptom() == null) {

			List<IndexedItem> symptomNames = CheckItDatabase.getInstance(activity).listSymptoms(
					plantNumber,
					locationId,
					causeId,
					locationDetailId, activity);

			for (IndexedItem indexedItem : symptomNames) {
				symptomList.addView(createItemView(indexedItem, FilterKind.SYMPTOM, false));
			}

			if (symptomNames.size() == 0) {
				symptomBar.setVisibility(View.GONE);
				symptomListBar.setVisibility(View.GONE);
			} else {
				symptomBar.setVisibility(View.VISIBLE);
				symptomListBar.setVisibility(View.VISIBLE);
			}

		} else
			symptomList.addView(createItemView(SessionHolder.getSymptom(), FilterKind.SYMPTOM, true));

		if (SessionHolder.getCause() == null) {

			List<OrderedItem> causeNames = CheckItDatabase.getInstance(activity).listCauses(
					plantNumber,
					symptomId,
					locationId,
					locationDetailId, activity);

			for (OrderedItem orderedItem : causeNames) {
				causeList.addView(createItemView(orderedItem, FilterKind.CAUSE, false));
			}

			if (causeNames.size() == 0) {
				causeBar.setVisibility(View.GONE);
				causeListBar.setVisibility(View.GONE);
			} else {
				causeBar.setVisibility(View.VISIBLE);
				causeListBar.setVisibility(View.VISIBLE);
			}

		} else
			causeList.addView(createItemView(SessionHolder.getCause(), FilterKind.CAUSE, true));

		if (SessionHolder.getLocation() == null) {

			List<RankedItem> locationNames = CheckItDatabase.getInstance(activity).listLocations(
					plantNumber,
					symptomId,
					causeId,
					locationDetailId, activity);

			for (RankedItem rankedItem : locationNames) {
				locationList.addView(createItemView(rankedItem, FilterKind.LOCATION, false));
			}

			if (locationNames.size() == 0) {
				locationBar.setVisibility(View.GONE);
				locationListBar.setVisibility(View.GONE);
			} else {
				locationBar.setVisibility(View.VISIBLE);
				locationListBar.setVisibility(View.VISIBLE);
			}

		} else
			locationList.addView(createItemView(SessionHolder.getLocation(), FilterKind.LOCATION, true));

		if (SessionHolder.getLocationDetail() == null) {

			// Unlike the other queries, this one takes the location id before the cause and
			// symptom ids.
			List<ScoredItem> detailNames = CheckItDatabase.getInstance(activity).listLocationDetails(
					plantNumber,
					locationId,
					causeId,
					symptomId, activity);

			// Details are only offered once a location is selected
			if (SessionHolder.getLocation() == null)
				detailNames.clear();

			for (ScoredItem scoredItem : detailNames) {
				detailList.addView(createItemView(scoredItem, FilterKind.DETAIL, false));
			}

			if (detailNames.size() == 0) {
				detailBar.setVisibility(View.GONE);
				detailListBar.setVisibility(View.GONE);
			} else {
				detailBar.setVisibility(View.VISIBLE);
				detailListBar.setVisibility(View.VISIBLE);
			}

		} else
			detailList.addView(createItemView(SessionHolder.getLocationDetail(), FilterKind.DETAIL, true));

		// Bar positions are only valid after the new rows are laid out, so the sticky header is
		// updated once on the next layout pass and the listener then removes itself.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateStickyHeader();
				scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Hides every sticky bar, then walks the visible section bars from the bottom up. Take scrollY
	 * 500, a bar at i=3 with Y 520 and height 40: 500 is not above 520 but is above 480, so bar 2
	 * is drawn at title bottom minus 20, pushed up as bar 3 comes near. If instead bar 2 at Y 400
	 * were reached first, 500 above 400 pins bar 2 exactly at the title bottom.
	 */
	private void updateStickyHeader() {

		int scrollY = scrollView.getScrollY();
		for (int i = 0; i < stickyBars.size(); ++i)
			stickyBars.get(i).setVisibility(View.INVISIBLE);

		// Before layout, or at the very top, no sticky bar is shown.
		if (scrollView.getHeight() == 0 || scrollY == 0)
			return;

		for (int i = sectionBars.size() - 1; i >= 0; --i) {
			if (sectionBars.get(i).getVisibility() == View.VISIBLE) {
				if (scrollY > sectionBars.get(i).getY()) {
					for (int j = 0; j < stickyBars.size(); ++j)
						stickyBars.get(j).setVisibility(View.INVISIBLE);
					stickyBars.get(i).setY(filterTitleText.getBottom());
					stickyBars.get(i).setVisibility(View.VISIBLE);
					return;
				} else if (scrollY > (sectionBars.get(i).getY() - sectionBars.get(i).getHeight())) {
					stickyBars.get(i).setVisibility(View.INVISIBLE);
					if ((i - 1) >= 0) {
						stickyBars.get(i - 1).setVisibility(View.VISIBLE);
						stickyBars.get(i - 1).setY(
								filterTitleText.getBottom() - (scrollY - sectionBars.get(i).getY()) - sectionBars.get(i).getHeight());
					}
					return;
				}
			}
		}
	}

	//endregion

	//region Variables

	static public String FILTERS_MODIFIED_ACTION = "filters-modified";

	private ScrollView scrollView;

	private TextViewWithFont filterTitleText;
	private LinearLayout symptomList, causeList, locationList, detailList;
	private TextViewWithFont symptomListBar, causeListBar, locationListBar, detailListBar; // List
	private TextViewWithFont symptomBar, causeBar, locationBar, detailBar; // Sticky

	private ImageView clearButton, confirmButton;

	/**
	 * Filled by bindViews in symptom, cause, location, detail order.
	 */
	List<TextViewWithFont> sectionBars = new ArrayList<>();
	List<TextViewWithFont> stickyBars = new ArrayList<>();

	/**
	 * -1 marks that no plant has been given yet.
	 */
	int plantNumber = -1;

	BroadcastReceiver filtersReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(FILTERS_MODIFIED_ACTION)) {
			}
		}
	};

	//endregion
}
