/*
 * Builds the country list each time the screen is shown or paused. It inflates one selectable row
 * per database record and gives each row a click handler that saves the choice, reloads localized
 * strings and fonts, and repaints every row. After the list is built, a one-shot layout listener
 * clicks the row to preselect with autoSelecting set, so the saved or locale-matched country is
 * highlighted without opening the modal, and then scrolls that row toward the middle. The continue
 * button advances only once a row click has set selectedCountryId.
 */
package com.zensalor.checkit.flow;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries from the database as selectable rows. A row's id is stored as the
 * selected language. During onboarding the continue button moves on through SetupFlow. Outside
 * onboarding, picking a row applies it at once and shows a country-changed modal.
 */
public class CountrySelectScreen extends BaseScreen {

    @Override
    public int getMenuResId(){
        return 0;
    }

    public CountrySelectScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
    }

    @Override
    public void attach(MainActivity activity){

    }

    /**
     * Rebuilds views and rows before choosing navigation: in onboarding the navigation is hidden
     * and the continue button stays, otherwise the navigation shows and the button is removed from
     * the layout.
     */
    @Override
    public void onShow(){
        super.onShow();
        setUp();
        if(AppPreferences.isCurrentlyInOnboarding(activity)) {
            setShowNavigation(false);
        }
        else{
            setShowNavigation(true);
            continueButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void release() {

    }

    ScrollView scrollView;
    LinearLayout countryList;
    ButtonWithFont continueButton;
    View titleBar;

    /**
     * -1 means no row has been clicked yet, and the continue handler refuses to advance on that
     * value. Only a row click sets it, and the automatic preselect click counts as one.
     */
    int selectedCountryId = -1;

    @Override
    public boolean onMenuItemSelected(int id){
        return false;
    }

    /**
     * Calls setUp again, so a pause also rebuilds the rows and registers a new one-shot layout
     * listener.
     */
    @Override
    public void onPause(){
        super.onPause();
        setUp();
    }

    /**
     * Zeroes the margins on the title bar's current layout params object without assigning a new
     * params object to the view.
     */
    @Override
    public void onResume(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
        params.setMargins(0,0,0,0);
    }

    /**
     * bindViews must run first because populateCountries and the continue runnable read the bound
     * fields.
     */
    public void setUp(){

        bindViews();

        populateCountries();

        // Stores the selection again, then replaces this screen, sliding it left, with whatever
        // SetupFlow names as the step after COUNTRY_SELECT.
        continueButton.setClickRunnable(new Runnable() {
            @Override
            public void run() {
                if(selectedCountryId == -1){
                    Toast.makeText(activity, "NO COUNTRY SELECTED", Toast.LENGTH_LONG).show();
                    return;
                }
                AppPreferences.setSelectedLanguage(activity, selectedCountryId);

                activity.getNavigator().removeScreen(ScreenManager.ScreenId.COUNTRY_SELECT, ScreenManager.ScreenTransition.LEFT);
                activity.getNavigator().addScreen(SetupFlow.nextScreen(activity, ScreenManager.ScreenId.COUNTRY_SELECT), ScreenManager.ScreenTransition.RIGHT);
            }
        });

    }

    // Set while the layout listener clicks the preselected country; suppresses the change dialog
    boolean autoSelecting = false;

    /**
     * Picks at most one row to preselect: the saved id if one is stored, otherwise the row
     * matching the device locale, otherwise the row whose code is "row". When several rows match,
     * the last one in database order wins, because autoTarget is overwritten on each match.
     */
    private void populateCountries(){

        List<MeasureRecord> records = CheckItDatabase.getInstance(activity).listCountryCodes(activity);

        // A null result returns before removeAllViews, so rows from an earlier build stay in place
        // and no preselect listener is added.
        if (records == null)
            return;
        TextViewWithFont autoTarget = null;
        TextViewWithFont defaultTarget = null;

        countryList.removeAllViews();

        for(final MeasureRecord record : records){

            // Inflated with attachToRoot false so the row gets layout params from countryList but
            // joins it only at the later addView.
            RelativeLayout listItem = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.item_list_item_selectable, countryList, false);

            final ImageView background = (ImageView)listItem.findViewById(R.id.list_item_background);

            final View bottomLine = listItem.findViewById(R.id.list_item_bottomLine);

            final TextViewWithFont nameView = (TextViewWithFont)listItem.findViewById(R.id.list_item_countryName);
            nameView.setText(record.getName());

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tryAcquire is evaluated first, so the automatic click also takes the guard,
                    // and autoSelecting lets that click through even when the guard refuses.
                    if(ClickGuard.tryAcquire() || autoSelecting) {

                        selectedCountryId = record.getId();
                        AppPreferences.setSelectedLanguage(activity, selectedCountryId);
                        // The new language's strings and the fonts on this screen's root view are
                        // refreshed before the rows are repainted.
                        activity.getLocalizedStrings().loadLanguage();
                        activity.getNavigator().applyFonts(rootView);

                        // Resets every row to the unselected look (white background, dark gray
                        // text, visible bottom line). The clicked row is recoloured afterwards, so
                        // only that row ends up highlighted.
                        for (int i = 0; i < countryList.getChildCount(); i++) {
                            RelativeLayout child = (RelativeLayout) countryList.getChildAt(i);
                            ImageView childBackground = (ImageView) child.findViewById(R.id.list_item_background);
                            childBackground.setBackgroundColor(Color.WHITE);

                            TextViewWithFont childName = (TextViewWithFont) child.findViewById(R.id.list_item_countryName);
                            childName.setTextColor(activity.getResources().getColor(R.color.colorDarkGray));

                            View childLine = child.findViewById(R.id.list_item_bottomLine);
                            childLine.setVisibility(View.VISIBLE);
                        }

                        bottomLine.setVisibility(View.INVISIBLE);
                        background.setBackgroundColor(activity.getResources().getColor(R.color.colorSnotGreen));
                        nameView.setTextColor(Color.WHITE);


                        // The automatic click stops here and clears the flag, so it never opens
                        // the country-changed modal.
                        if (autoSelecting) {
                            autoSelecting = false;
                            return;
                        }
                        // During onboarding a manual pick only highlights the row. Outside
                        // onboarding the modal reports the change.
                        if (!AppPreferences.isCurrentlyInOnboarding(activity)) {
                            // Dismiss removes the blur from this screen, and on tablets also from
                            // the SETTINGS screen, then removes the modal. On phones it also pops
                            // and runs the top back-stack entry and ignores any exception from
                            // that.
                            Runnable dismiss = new Runnable() {
                                @Override
                                public void run() {
                                    removeBlur();

                                    if (DeviceUtils.isTablet(activity)) {
                                        activity.getNavigator().screens.get(ScreenManager.ScreenId.SETTINGS).removeBlur();
                                    }
                                    activity.getNavigator().removeScreen(ScreenManager.ScreenId.MODAL, ScreenManager.ScreenTransition.NONE);

                                    if (!DeviceUtils.isTablet(activity)) {
                                        try {
                                            Runnable popped = activity.backStack.pop();
                                            popped.run();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            };

                            // On tablets the SETTINGS screen is blurred too, matching the extra
                            // removeBlur in dismiss.
                            if (DeviceUtils.isTablet(activity))
                                activity.getNavigator().screens.get(ScreenManager.ScreenId.SETTINGS).blur();
                            blur();
                            List<ActionButton> buttons = new ArrayList<>();
                            // The continue button pops and runs the top back-stack entry, and any
                            // exception from that is dropped.
                            buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton), new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Runnable popped = activity.backStack.pop();
                                        popped.run();
                                    } catch (Exception e) {

                                    }
                                }
                            }));
                            activity.showModal(LocalizedStrings.getString(Strings.Dialogs.CountryChanged.title), LocalizedStrings.getString(Strings.Dialogs.CountryChanged.message),
                                    dismiss, buttons);
                        }
                    }
                }
            });

            countryList.addView(listItem);


            // A record whose country code is "row", in any case, is the fallback when nothing is
            // saved and no locale matches.
            if(record.getCountryCode().equalsIgnoreCase("row"))
                defaultTarget = nameView;
            
            // With nothing saved, the device locale picks the row. The country must equal the
            // country code and the language the language code, both case-insensitively. For
            // example, locale en_GB matches country code "GB" with language code "en".
            if(AppPreferences.getSelectedLanguage(activity) == -1) {
                String country = activity.getResources().getConfiguration().locale.getCountry();
                String language = activity.getResources().getConfiguration().locale.getLanguage();
                if(record.getCountryCode().equalsIgnoreCase(country) && record.getLanguageCode().equalsIgnoreCase(language)) {
                    autoTarget = nameView;
                }
            }
            else if(record.getId() == AppPreferences.getSelectedLanguage(activity)) {
                autoTarget = nameView;
            }

        }

        // The fallback applies only when no selection is saved. A saved id that matches no record
        // leaves no row preselected.
        if(AppPreferences.getSelectedLanguage(activity) == -1 && autoTarget == null) {
            autoTarget = defaultTarget;
        }

        final TextViewWithFont target = autoTarget;

        // Deferred to the first layout pass so the rows have positions for the scroll below.
        countryList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(target != null) {
                    autoSelecting = true;
                    // performClick runs the row's listener synchronously with autoSelecting true,
                    // which stores the id, reloads strings and clears the flag before the scroll.
                    target.performClick();

                    DeviceUtils.log("" + (int)((RelativeLayout)target.getParent()).getY());
                    // Places the row's top about half the scroll view's height below the visible
                    // top. For example, a row at y=900 in a 600-pixel-tall view scrolls to 600.
                    // ScrollView clamps negative targets for rows near the top to 0.
                    scrollView.scrollTo(0, (int)(((RelativeLayout)target.getParent()).getY() - scrollView.getHeight() / 2));
                }
                // Runs once, with or without a row to select.
                countryList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * countryList, scrollView and continueButton are looked up across the whole activity, while
     * titleBar comes from this screen's rootView.
     */
    public void bindViews(){
        countryList = (LinearLayout)activity.findViewById(R.id.select_country_countryList);
        scrollView = (ScrollView)activity.findViewById(R.id.select_country_scrollingView);
        continueButton = (ButtonWithFont)activity.findViewById(R.id.select_country_continueButton);
        titleBar = rootView.findViewById(R.id.select_country_titleBar);
    }
}
