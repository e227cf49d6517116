/*
 * Lists contact groups, or the contacts of one group, inside the contact window, fetching each
 * list on a background thread and drawing it as tappable rows. open stores the mode and query and,
 * after the next layout, calls populateList with firstTime true. The loader converts the XML reply
 * to JSON, collects one label per child object and posts populateList with firstTime false to draw
 * them. In contact mode it also fills contacts in step with the labels, so a row's index picks the
 * record handed to the detail page. Taps push restoring entries onto the activity's
 * secondBackStack before changing mode or sliding away, so going back redraws an earlier list
 * without refetching.
 */
package com.zensalor.checkit.contacts;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.api.services.ApiClient;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.model.TextRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.util.XmlConverter;
import com.zensalor.checkit.views.TextViewWithFont;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * View fields are assigned in findViews, which onShow reaches through setupListeners; open,
 * populateList and onResume read them afterwards.
 */
public class ContactListPage extends BaseScreen {

    View topBarCover;
    RelativeLayout titleBar;
    TextViewWithFont titleText;
    ScrollView scroller;
    LinearLayout listLayout;
    RelativeLayout noResultsView;
    RelativeLayout noInternetView;

    /**
     * Decides which request a fetch makes and how rows react to taps; NONE makes no request and so
     * ends on the no-results view.
     */
    ListMode mode = ListMode.NONE;
    /**
     * Group name used for the contacts request and as the window title in CONTACTS mode; set to
     * empty for REGIONS.
     */
    String query = "";
    /**
     * Most recent loader; a region row's back entry interrupts it so the check after the request
     * can drop a late result.
     */
    Thread loadingThread;
    /**
     * Records from the latest CONTACTS fetch, index-aligned with the row labels; cleared at the
     * start of every fetch.
     */
    List<TextRecord> contacts = new ArrayList<>();

    public ContactListPage(MainActivity context, int layoutRes, int containerId, ScreenId screenId, Integer blurImageId) {
        super(context, layoutRes, containerId, screenId, blurImageId);
    }

    @Override
    public void attach(final MainActivity context) {}

    /**
     * Blurs this page and, on devices DeviceUtils does not report as tablets, the hosting contact
     * window too.
     */
    @Override
    public void showBlur(boolean blurAll) {
        super.showBlur(blurAll);

        if(!DeviceUtils.isTablet(activity)){
            activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_WINDOW).showBlur(blurAll);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        setupListeners();
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        return false;
    }

    @Override
    public void blur() {
        showBlur(false);
    }

    /**
     * Mirrors showBlur, clearing the contact window's blur as well on non-tablets.
     */
    @Override
    public void removeBlur() {
        super.removeBlur();
        if(!DeviceUtils.isTablet(activity)){
            activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_WINDOW).removeBlur();
        }
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    /**
     * Each resume zeroes the top bar cover's margins and hides this page's own title bar.
     */
    @Override
    public void onResume() {
        ((RelativeLayout.LayoutParams) topBarCover.getLayoutParams()).setMargins(0, 0, 0, 0);
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void release() {}

    /**
     * Only looks the views up; row listeners are attached per row in populateList.
     */
    public void setupListeners() {
        findViews();
    }

    /**
     * Mode and query are stored at once, but the fetch waits for the next global layout; the
     * listener removes itself first so it fires once per open call.
     */
    public void open(final ListMode mode, final String query) {
        this.mode = mode;
        this.query = query;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                populateList(true, new ArrayList<String>());
            }
        });
    }

    // firstTime loads the items from the server, otherwise the given items are shown
    private void populateList(boolean firstTime, List<String> items) {
        // Looked up on every call; its language code keys both the group and the contacts
        // requests.
        MeasureRecord countryCode = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));
        // The window title is the group name in CONTACTS mode and the localized contact title
        // otherwise, set before either branch runs.
        if (mode == ListMode.CONTACTS) {
            ((ContactWindowScreen)activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW)).setTitle(query);
        } else {
            ((ContactWindowScreen)activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW)).setTitle(LocalizedStrings.getString(Strings.Screens.ContactDetail.title));
        }

        // Existing rows are dropped on both paths, so during a fetch the list stays empty until
        // its result is drawn.
        listLayout.removeAllViews();

        if (firstTime) {
            // Blurs, shows the spinner and clears contacts so record indexes start from zero for
            // this fetch.
            showBlur(false);
            setSpinnerVisible(true);

            contacts.clear();

            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        // With NONE neither request runs and json stays an empty object, which
                        // later gives the no-results view.
                        if (mode == ListMode.REGIONS) {
                            String xml = ApiClient.getContactGroups(countryCode.getLanguageCode());

                            json = XmlConverter.parseXmlToJson(xml);
                        } else if (mode == ListMode.CONTACTS) {
                            String xml = ApiClient.getContactsByGroup(countryCode.getLanguageCode(), query);

                            json = XmlConverter.parseXmlToJson(xml);
                        }

                        // A loader interrupted during its request stops here without updating any
                        // view, so it cannot overwrite a list a back entry has redrawn.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // Get a list of each object from json
                        Iterator<String> iter;
                        // Each top-level key is expected to map to one object; a key mapping to
                        // anything else is logged and skipped. For example, in REGIONS mode a:
                        // GroupingText North, b: GroupingText empty and c: 5 give just North,
                        // since b is dropped as empty and c fails getJSONObject.
                        final List<String> itemList = new ArrayList<>();

                        try {
                            iter = json.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {
                                    JSONObject currentObj = json.getJSONObject(key);

                                    if (mode == ListMode.REGIONS) {
                                        if (!currentObj.getString("GroupingText").equals("")) {
                                            itemList.add(currentObj.getString("GroupingText"));
                                        }
                                    } else if (mode == ListMode.CONTACTS) {
                                        // The name is added first and throws when ContactName is
                                        // missing, skipping the entry before any record is built;
                                        // past that point one record is always added, keeping
                                        // contacts and itemList the same length and order.
                                        itemList.add(currentObj.getString("ContactName"));
                                        TextRecord record = new TextRecord();
                                        try {
                                            record.setName(currentObj.getString("ContactName"));
                                        } catch (Exception e) {
                                            // no xml key for this, do nothing
                                        }
                                        try {
                                            record.setPhone(currentObj.getString("ContactTelephone1"));
                                        } catch (Exception e) {
                                            // no xml key for this, do nothing
                                        }
                                        try {
                                            record.setEmail(currentObj.getString("ContactEmail1"));
                                        } catch (Exception e) {
                                            // no xml key for this, do nothing
                                        }
                                        try {
                                            record.setAddress(currentObj.getString("ContactAddress"));
                                        } catch (Exception e) {
                                            // no xml key for this, do nothing
                                        }
                                        try {
                                            record.setWebsite(currentObj.getString("ContactWebSite1"));
                                        } catch (Exception e) {
                                            // no xml key for this, do nothing
                                        }
                                        contacts.add(record);
                                    }
                                } catch (Exception e) {
                                    DeviceUtils.log("hmm... " + key + " isn't a json obj");
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Final copy so the UI runnable can read the possibly reassigned json.
                        final JSONObject jsonF = json;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty list, including every NONE load, shows the no-results
                                // view; otherwise the scroller is shown and both notice views are
                                // hidden.
                                if (jsonF == null || itemList.size() == 0) { // no results
                                    noResultsView.setVisibility(View.VISIBLE);
                                    scroller.setVisibility(View.INVISIBLE);
                                } else { // has results
                                    scroller.setVisibility(View.VISIBLE);
                                    noResultsView.setVisibility(View.INVISIBLE);
                                    noInternetView.setVisibility(View.INVISIBLE);
                                }

                                removeBlur();

                                setSpinnerVisible(false);

                                // Redraws with firstTime false so the rows are built from
                                // itemList.
                                populateList(false, itemList);
                            }
                        });
                    } catch (InterruptedIOException e) {
                        // An InterruptedIOException during the request ends the loader without
                        // touching the views.
                        DeviceUtils.log("OK I'll STOP");
                    } catch (Exception e) {
                        // Other failures reach the UI thread and, 200 ms later, switch to the full
                        // blur, hide the spinner and show a modal reporting that the contact
                        // groups failed to load.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeBlur();
                                        showBlur(true);

                                        setSpinnerVisible(false);

                                        Runnable goBackRun = new Runnable() {
                                            @Override
                                            public void run() {
                                                // Dismissal acts only when the modal is actually
                                                // removed: it releases the click guard and, 250 ms
                                                // later, clears the blur and runs the popped
                                                // back-stack entry, ignoring any exception.
                                                if (activity.getNavigator().removeScreen(ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT)) {
                                                    ClickGuard.release();
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            removeBlur();
                                                            try {
                                                                activity.backStack.pop().run();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                    }, 250);
                                                }
                                            }
                                        };

                                        List<ActionButton> buttons = new ArrayList<ActionButton>();
                                        buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton), new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    activity.backStack.pop().run();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }));
                                        activity.showModal(LocalizedStrings.getString(Strings.Dialogs.ContactGroupsFailed.title),
                                                LocalizedStrings.getString(Strings.HttpError.noInternet),
                                                goBackRun, buttons);
                                    }
                                }, 200);
                            }
                        });
                    }
                }
            });

            // Assigned to the field before starting, so a region row's back entry can interrupt
            // it.
            loadingThread.start();
        } else {
            activity.getNavigator().applyFonts(rootView);

            if (mode == ListMode.REGIONS) {
                // REGIONS labels are sorted in place, reordering the caller's list too; CONTACTS
                // labels keep server order so row indexes still match contacts.
                Collections.sort(items);
            }

            // Snapshot taken after sorting; the back entries redraw from it without a fetch.
            final List<String> itemsCopy = new ArrayList<String>();

            itemsCopy.addAll(items);

            for (int i = 0; i < items.size(); i++) {
                final String item = items.get(i);

                // Inflated against scroller for its layout parameters but not attached there; the
                // row is added to listLayout below.
                final RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_expandable_list_item, scroller, false);
                final TextViewWithFont itemText = (TextViewWithFont) view.findViewById(R.id.list_item_text);

                // query and the row index are frozen per row, since query changes as soon as a
                // region is tapped.
                final String currentQuery = query;
                final int index = i;
                if (mode == ListMode.REGIONS) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Before switching to the group's contacts, an entry is pushed that
                            // interrupts the pending loader, hides the spinner, unblurs and
                            // redraws this sorted region list in REGIONS mode.
                            activity.secondBackStack.push(new Runnable() {
                                @Override
                                public void run() {
                                    loadingThread.interrupt();
                                    ((ContactWindowScreen) activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW)).getSpinnyView().setVisibility(View.INVISIBLE);
                                    removeBlur();
                                    mode = ListMode.REGIONS;
                                    query = "";
                                    populateList(false, itemsCopy);
                                }
                            });

                            // The tapped group becomes the query, and the mode switch makes the
                            // fetch below request that group's contacts.
                            query = item;

                            mode = ListMode.CONTACTS;

                            populateList(true, new ArrayList<String>());
                        }
                    });
                } else if (mode == ListMode.CONTACTS) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Pushes an entry that slides back to the list and redraws this
                            // group's contacts under the saved query, then slides to the detail
                            // page and hands loadContact the record at the row's index.
                            activity.secondBackStack.push(new Runnable() {
                                @Override
                                public void run() {
                                    ((ContactWindowScreen) activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW)).slideTo(ScreenId.CONTACT_LIST, true);
                                    mode = ListMode.CONTACTS;
                                    query = currentQuery;
                                    populateList(false, itemsCopy);
                                }
                            });

                            ((ContactWindowScreen) activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW)).slideTo(ScreenId.CONTACT_DETAILS, false);
                            ((ContactDetailPage) activity.getNavigator().screens.get(ScreenId.CONTACT_DETAILS)).loadContact(contacts.get(index));
                        }
                    });
                }

                itemText.setText(item);

                listLayout.addView(view);
            }
        }
    }

    /**
     * Toggles the contact window's shared spinner between VISIBLE and INVISIBLE, so it keeps its
     * layout space while hidden.
     */
    private void setSpinnerVisible(boolean visible) {
        if(visible){
            ((ContactWindowScreen)activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW)).getSpinnyView().setVisibility(View.VISIBLE);
        }else{
            ((ContactWindowScreen)activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW)).getSpinnyView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on every show, refreshing each reference; the casts assume the view types declared in
     * the layout.
     */
    public void findViews() {
        topBarCover = rootView.findViewById(R.id.topBar_cover);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.contactListPage_titleBar);
        titleText = (TextViewWithFont) rootView.findViewById(R.id.contactListPage_titleText);
        scroller = (ScrollView) rootView.findViewById(R.id.contactListPage_scroller);
        listLayout = (LinearLayout) rootView.findViewById(R.id.contactListPage_listview);
        noResultsView = (RelativeLayout) rootView.findViewById(R.id.contactListPage_noResultsView);
        noInternetView = (RelativeLayout) rootView.findViewById(R.id.contactListPage_noInternetView);
    }

    /**
     * NONE is the initial mode and loads nothing, REGIONS lists group names and CONTACTS lists the
     * contacts of the group held in query.
     */
    public enum ListMode {
        NONE, REGIONS, CONTACTS
    }
}
