/*
 * Shows one contact's name, address, phone, email and website inside the contact window, and turns
 * taps on those rows into dial, email and browser intents. A contact either arrives as a record
 * passed to loadContact or, when none is given, is fetched for the selected language's country
 * code on a background thread. That reply is converted from XML to JSON and copied into a
 * TextRecord. Successful routes end in showContact with firstTime false, which writes the fields
 * into the views that findViews looked up. onShow reaches findViews through setupListeners, so it
 * has to run before a contact is drawn, and the blur and loading spinner are shared with the
 * enclosing contact window screen.
 */
package com.zensalor.checkit.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.api.services.ApiClient;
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
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every view field below is assigned by findViews, which onShow reaches through setupListeners;
 * onResume, the click listeners and showContact all read those fields.
 */
public class ContactDetailPage extends BaseScreen {

    View topBarCover;
    RelativeLayout titleBar;

    ScrollView scroller;

    TextViewWithFont contactTitle;

    RelativeLayout noResultsView;
    RelativeLayout noInternetView;

    RelativeLayout locationLayout;
    TextViewWithFont locationText;

    RelativeLayout phoneLayout;
    TextViewWithFont phoneText;

    RelativeLayout websiteLayout;
    TextViewWithFont websiteText;

    RelativeLayout emailLayout;
    TextViewWithFont emailText;

    ButtonWithFont moreContactsButton;

    /**
     * Last record passed to showContact; on the fetch path it is null until the fetched record
     * replaces it, and the More button's back entry captures it so going back can redraw it.
     */
    TextRecord contact;

    public ContactDetailPage(MainActivity context, int layoutRes, int containerId, ScreenId screenId, Integer blurImageId) {
        super(context, layoutRes, containerId, screenId, blurImageId);
    }

    @Override
    public void attach(final MainActivity context) {}

    /**
     * Blurs this page and, on devices DeviceUtils does not report as tablets, also the contact
     * window screen hosting it, passing blurAll through unchanged.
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

    /**
     * The default blur is the partial one, with blurAll false.
     */
    @Override
    public void blur() {
        showBlur(false);
    }

    /**
     * Mirrors showBlur: on non-tablets the contact window's blur is cleared along with this
     * page's.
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
     * Each resume zeroes the top bar cover's margins and hides this page's own title bar; both
     * views come from findViews.
     */
    @Override
    public void onResume() {
        ((RelativeLayout.LayoutParams) topBarCover.getLayoutParams()).setMargins(0, 0, 0, 0);
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void release() {}

    /**
     * Views are looked up again before wiring, so listeners attach to the current layout's views;
     * the More button starts hidden on every show and only showMoreButton reveals it.
     */
    public void setupListeners() {
        findViews();

        moreContactsButton.setVisibility(View.GONE);

        emailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap acts only when ClickGuard.tryAcquire succeeds and the navigator is not
                // animating; the same gate guards the phone, website and More handlers below.
                if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
                    // The address is read from the displayed text, so it is whatever showContact
                    // last wrote, and goes into EXTRA_EMAIL as a one-element array, the form that
                    // extra takes.
                    String email = emailText.getText().toString();
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});

                    Intent chooser = Intent.createChooser(emailIntent, "");

                    // The check uses the bare send intent rather than the chooser; when no app
                    // handles it, the page blurs and a modal reports that no email can be
                    // composed.
                    if (DeviceUtils.isIntentResolvable(activity, emailIntent)) {
                        activity.startActivity(chooser);
                    } else {
                        blur();

                        // Passed to showModal as its third argument; when run it clears the blur
                        // and removes the modal screen with a left transition.
                        Runnable goBackRun = new Runnable() {
                            @Override
                            public void run() {
                                removeBlur();
                                activity.getNavigator().removeScreen(ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT);
                            }
                        };

                        List<ActionButton> buttons = new ArrayList<>();
                        // The single Continue button pops the activity's back stack and runs the
                        // entry it returns; any exception from popping or running is ignored.
                        buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton), new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    activity.backStack.pop().run();
                                } catch (Exception e) {
                                }
                            }
                        }));

                        activity.showModal(LocalizedStrings.getString(Strings.Dialogs.EmailComposeError.title),
                                LocalizedStrings.getString(Strings.Dialogs.EmailComposeError.noEmailMessage),
                                goBackRun,
                                buttons);
                    }
                }
            }
        });

        phoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    // The shown text is appended unchanged after the tel: scheme, so a shown 555
                    // 0100 becomes the URI tel:555 0100.
                    i.setData(Uri.parse("tel:" + phoneText.getText().toString()));
                    // A device without a phone app, such as a tablet, opens nothing.
                    if (DeviceUtils.isIntentResolvable(activity, i)) {
                        activity.startActivity(i);
                    }
                }
            }
        });

        moreContactsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the contact window to the list page and opens it in REGIONS mode with an
                // empty query, which starts a fresh region fetch there.
                if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
                    ((ContactWindowScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_WINDOW)).slideTo(ScreenId.CONTACT_LIST, false);
                    ((ContactListPage) activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_LIST)).open(ContactListPage.ListMode.REGIONS, "");
                    // Copied into a final local so the back entry redraws the contact shown at tap
                    // time, even if contact is replaced later.
                    final TextRecord currentContact = contact;

                    // Pushed onto secondBackStack: when run it hides the window spinner, unblurs
                    // the list, slides back to details, shows the More button again and redraws
                    // the saved contact without any fetch.
                    activity.secondBackStack.push(new Runnable() {
                        @Override
                        public void run() {
                            ((ContactWindowScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_WINDOW)).getSpinnyView().setVisibility(View.INVISIBLE);
                            activity.getNavigator().screens.get(ScreenId.CONTACT_LIST).removeBlur();
                            ((ContactWindowScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_WINDOW)).slideTo(ScreenId.CONTACT_DETAILS, true);
                            showMoreButton();
                            showContact(false, currentContact);
                        }
                    });
                }
            }
        });

        websiteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
                    // The shown website text is parsed unchanged as the URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteText.getText().toString()));

                    // An address no app can open, such as one without a scheme, opens nothing.
                    if (DeviceUtils.isIntentResolvable(activity, browserIntent)) {
                        activity.startActivity(browserIntent);
                    }
                }
            }
        });
    }

    /**
     * Called from the More button's back entry; setupListeners hides the button again on every
     * onShow.
     */
    public void showMoreButton() {
        moreContactsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Defers to the next global layout so the page has been laid out; the listener removes itself
     * after its first call, so each loadContact shows one contact.
     */
    public void loadContact(final TextRecord record) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Without a record the primary contact is loaded from the server
                showContact(record == null, record);

                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * With firstTime false the record is written straight into the views, so it must not be null;
     * with firstTime true it is only stored, and the primary contact is fetched instead.
     */
    private void showContact(boolean firstTime, final TextRecord record) {
        contact = record;

        // Looked up on every call, including the display-only path; its language code keys the
        // server request.
        final MeasureRecord countryCode = CheckItDatabase.getInstance(activity)
                .findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));
        DeviceUtils.log("set code " + countryCode.getLanguageCode());

        if (firstTime) {
            // Blurs the page and shows the window spinner while the request runs; the success and
            // failure paths both hide the spinner again on the UI thread.
            showBlur(false);
            setSpinnerVisible(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Network and XML conversion run on a new thread; every view update is
                        // posted back through runOnUiThread.
                        final String xmlData = ApiClient.getContacts(countryCode.getLanguageCode());

                        final JSONObject json = XmlConverter.parseXmlToJson(xmlData);

                        final TextRecord contactData = new TextRecord();

                        // Each field is read from the Contact object in its own try, so a missing
                        // key, or a null json, leaves only that field unset. For example, a
                        // Contact holding just ContactName and ContactTelephone1 yields a record
                        // with name and phone set and address, email and website left unset.
                        try {
                            contactData.setName(json.getJSONObject("Contact").getString("ContactName"));
                        } catch (Exception e) {
                        }
                        try {
                            contactData.setAddress(json.getJSONObject("Contact").getString("ContactAddress"));
                        } catch (Exception e) {
                        }
                        try {
                            contactData.setEmail(json.getJSONObject("Contact").getString("ContactEmail1"));
                        } catch (Exception e) {
                        }
                        try {
                            contactData.setPhone(json.getJSONObject("Contact").getString("ContactTelephone1"));
                        } catch (Exception e) {
                        }
                        try {
                            contactData.setWebsite(json.getJSONObject("Contact").getString("ContactWebSite1"));
                        } catch (Exception e) {
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null conversion result shows the no-results view; any non-null
                                // result shows the scroller, even when the Contact object itself
                                // was absent.
                                if (json == null) {
                                    // no results
                                    noResultsView.setVisibility(View.VISIBLE);
                                    scroller.setVisibility(View.INVISIBLE);
                                } else {
                                    scroller.setVisibility(View.VISIBLE);
                                    noResultsView.setVisibility(View.INVISIBLE);
                                    noInternetView.setVisibility(View.INVISIBLE);
                                }

                                removeBlur();

                                setSpinnerVisible(false);

                                // Recursing with firstTime false renders the fetched fields and
                                // stores the new record in contact.
                                showContact(false, contactData);
                            }
                        });
                    } catch (InterruptedIOException e) {
                        // An InterruptedIOException ends the thread quietly, without touching any
                        // view.
                        DeviceUtils.log("OK I'll STOP");
                    } catch (Exception e) {
                        // Other failures are handled on the UI thread after a 200 ms delay: the
                        // blur switches to the full variant, the spinner is hidden and a modal
                        // reports that the primary contact failed to load.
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
                                                // The dismiss path acts only if removeScreen reports
                                                // the modal was removed; it then releases the click
                                                // guard and, 200 ms later, clears the blur and runs
                                                // the popped back-stack entry, ignoring any
                                                // exception.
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
                                                    }, 200);
                                                }
                                            }
                                        };

                                        List<ActionButton> buttons = new ArrayList<ActionButton>();
                                        buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton), new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Same Continue behaviour as the email modal: the
                                                    // popped back-stack entry is run and any exception
                                                    // is ignored.
                                                    activity.backStack.pop().run();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }));

                                        activity.showModal(LocalizedStrings.getString(Strings.Dialogs.PrimaryContactFailed.title),
                                                LocalizedStrings.getString(Strings.HttpError.noInternet),
                                                goBackRun,
                                                buttons);
                                    }
                                }, 200);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // The name, address, phone and email rows stay visible whatever text they receive;
            // only the website row is ever hidden here.
            contactTitle.setText(record.getName());
            locationText.setText(record.getAddress());
            phoneText.setText(record.getPhone());
            emailText.setText(record.getEmail());
            websiteText.setText(record.getWebsite());
            // The website row is hidden only when the website is null. An empty string still shows the
            // row.
            websiteLayout.setVisibility(View.VISIBLE);
            if (record.getWebsite() == null) {
                websiteLayout.setVisibility(View.GONE);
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
     * Runs on every show through setupListeners, refreshing each reference; the casts assume the
     * view types declared in the layout.
     */
    public void findViews() {
        topBarCover = rootView.findViewById(R.id.topBar_cover);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.contactDetail_titleBar);

        scroller = (ScrollView) rootView.findViewById(R.id.contactDetail_mainScroller);

        contactTitle = (TextViewWithFont) rootView.findViewById(R.id.contactDetail_contactTitle);

        noResultsView = (RelativeLayout) rootView.findViewById(R.id.contactDetail_noResultsView);
        noInternetView = (RelativeLayout) rootView.findViewById(R.id.contactDetail_noInternetView);

        locationLayout = (RelativeLayout) rootView.findViewById(R.id.contactDetail_locationLayout);
        locationText = (TextViewWithFont) rootView.findViewById(R.id.contactDetail_locationText);

        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.contactDetail_phoneLayout);
        phoneText = (TextViewWithFont) rootView.findViewById(R.id.contactDetail_phoneText);

        websiteLayout = (RelativeLayout) rootView.findViewById(R.id.contactDetail_websiteLayout);
        websiteText = (TextViewWithFont) rootView.findViewById(R.id.contactDetail_websiteText);

        emailLayout = (RelativeLayout) rootView.findViewById(R.id.contactDetail_emailLayout);
        emailText = (TextViewWithFont) rootView.findViewById(R.id.contactDetail_emailText);

        moreContactsButton = (ButtonWithFont) rootView.findViewById(R.id.contactDetail_moreContactsButton);
    }
}
