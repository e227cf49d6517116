/*
 * Home screen with three buttons: two swap Home for the crops or product catalogue screen, and one
 * fetches contact details in the background and opens their website. Each navigation pushes a
 * Runnable onto the activity's backStack that reverses it. A pending website open is shown by a
 * blurred overlay and loader on the about button. Taps elsewhere, the settings menu (through a
 * local broadcast) and the user cancel it by setting the cancelled flag, which the worker thread
 * checks once after its network call. Views and listeners are looked up again whenever the screen
 * is shown or paused.
 */
package com.zensalor.checkit.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.api.services.ApiClient;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.exception.ApiException;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.flow.FavouritesScreen;
import com.zensalor.checkit.productdetail.PowerBrandsPage;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.util.XmlConverter;
import com.zensalor.checkit.views.WhooshImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeScreen extends BaseScreen {

    LinearLayout bottomButtonLayout;

    WhooshImageView cropsAndDeficienciesButton;
    WhooshImageView productsButton;
    WhooshImageView aboutButton;
    ImageView aboutBlurImage;
    LottieAnimationView aboutLoader;

    /**
     * True while the about loader is shown; setAboutLoading uses it to reject a second start.
     */
    boolean aboutActive = false;
    /**
     * Read once by the worker thread after the contact reply arrives; reset before each new
     * request.
     */
    boolean cancelled = false;

    /**
     * Receiving this action cancels a pending contact open; the settings menu item sends it.
     */
    public static String URL_OPEN_ACTION = "home-contain-url-open";
    public BroadcastReceiver urlOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions from cancelOpen are swallowed, for example when the views have not been
            // looked up yet.
            if (!intent.getAction().equals(URL_OPEN_ACTION)) {
                return;
            } try {
                cancelOpen();
            } catch (Exception e) {}
        }
    };
    Thread urlThread;

    /**
     * Returns false only when asked to start while already loading, so callers can ignore repeat
     * taps. Starting blurs a snapshot of the about button into its overlay, shows the loader and
     * lets the overlay absorb touches; stopping undoes each step.
     */
    private boolean setAboutLoading(boolean state) {
        if (aboutActive && state) return false;
        else if (state) {
            aboutActive = true;
            jp.wasabeef.blurry.Blurry.with(activity).radius(10).sampling(10).animate(50).capture(aboutButton).into(aboutBlurImage);
            aboutLoader.setVisibility(View.VISIBLE);
            aboutBlurImage.setFocusable(true);
            aboutBlurImage.setClickable(true);
            return true;
        } else {
            aboutActive = false;
            aboutLoader.setVisibility(View.INVISIBLE);
            aboutBlurImage.setImageDrawable(null);
            aboutBlurImage.setClickable(false);
            aboutBlurImage.setFocusable(false);
            return true;
        }
    }

    /**
     * Runs on urlThread. It resolves the selected language's code through the database, fetches
     * contacts for that code and converts the XML reply to JSON. It then opens
     * Contact.ContactWebSite2 in an external viewer, using a fixed address when the value is
     * blank. A missing key throws and is only printed. An ApiException shows a failure modal
     * instead. The finally block stops the loader on the UI thread in every case.
     */
    private void openContactUrl() {
        try {
            try {
                CheckItDatabase db = CheckItDatabase.getInstance(activity);

                String code = db.findCountryCode(activity, AppPreferences.getSelectedLanguage(activity)).getLanguageCode();

                String response = ApiClient.getContacts(code);
                JSONObject obj = XmlConverter.parseXmlToJson(response);
                // Cancellation is noticed only here, after the network call has finished; a cancel
                // after this point does not stop the intent.
                if (cancelled) return;

                String url = "";

                try {
                    url = obj.getJSONObject("Contact").getString("ContactWebSite2");
                    if (url.trim().equals("")) {
                        url = "http://www.company.example/";
                    }
                } catch (Exception e) {
                    throw e;
                }

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            } catch (ApiException api) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blur();
                        // Closing the modal removes the blur and slides the modal out.
                        Runnable onClose = new Runnable() {
                            @Override
                            public void run() {
                                removeBlur();
                                activity.getNavigator().removeScreen(ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT);
                            }
                        };

                        ArrayList<ActionButton> buttons = new ArrayList<>();
                        // OK pops and runs the top back-stack entry; any failure there is ignored.
                        buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.ok), new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    activity.backStack.pop().run();
                                } catch (Exception e) {}
                            }
                        }));

                        activity.showModal(LocalizedStrings.getString(Strings.Dialogs.AboutYaraFailed.title), LocalizedStrings.getString(Strings.Dialogs.AboutYaraFailed.message), onClose, buttons);
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAboutLoading(false);
                }
            });
        }
    }

    /**
     * Only flags the worker and stops the loader; the request thread keeps running.
     */
    private void cancelOpen() {
        cancelled = true;
        setAboutLoading(false);
    }

    /**
     * The receiver registered here stays active until onDestroy unregisters it. With
     * showNavigation false, onShow hides the up arrow and makes the activity icon visible.
     */
    public HomeScreen(MainActivity activity, int layoutRes, int containerId, ScreenId screenType, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenType, blurImageId);
        LocalBroadcastManager.getInstance(activity).registerReceiver(urlOpenReceiver, new IntentFilter(URL_OPEN_ACTION));
        showNavigation = false;
    }

    @Override
    public void onShow() {
        super.onShow();
        setup();
    }

    @Override
    public void attach(MainActivity activity) {

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(urlOpenReceiver);
    }

    @Override
    public void release() {

    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_home;
    }

    @Override
    public void setupMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.action_home_settings);
        if (item == null) return;
        // The title from the menu resource is the lookup key for its localized text; appending an
        // empty string turns the CharSequence, or null, into a String.
        String title = item.getTitle() + "";

        item.setTitle(LocalizedStrings.getString(title));
    }

    /**
     * Guarded taps still return true, so the item counts as handled. The broadcast cancels any
     * pending contact open before the back entry is pushed and Settings slides in from the right.
     */
    @Override
    public boolean onMenuItemSelected(int itemId) {
        if (itemId == R.id.action_home_settings) {
            if (!ClickGuard.tryAcquire()) return true;
            if (activity.getNavigator().isAnimating()) return true;
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(URL_OPEN_ACTION));
            activity.backStack.push(new Runnable() {
                @Override
                public void run() {
                    // While the favourites screen blocks touches, keep this entry below the top one
                    if (DeviceUtils.isTablet(activity) && ((FavouritesScreen) activity.getNavigator().screens.get(ScreenId.FAVOURITES)).isTouchBlocked(null)) {
                        Runnable topEntry = activity.backStack.pop();
                        activity.backStack.push(this);
                        activity.backStack.push(topEntry);
                        return;
                    }

                    // If removing Settings fails, adding Home is skipped; either failure re-pushes
                    // this entry so the next back press retries.
                    boolean result = activity.getNavigator().removeScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.RIGHT) &&
                            activity.getNavigator().addScreen(ScreenId.HOME, ScreenManager.ScreenTransition.LEFT);

                    if (!result)
                        activity.backStack.push(this);
                }
            });
            activity.getNavigator().showScreen(ScreenId.SETTINGS, ScreenManager.ScreenTransition.RIGHT);
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rebinds views and click listeners on pause as well as on show.
        setup();
    }

    /**
     * Needs rootView, since findViews searches inside it.
     */
    public void setup() {
        findViews();

        // On phones the bottom row is as tall as half the screen width, for example 540 for a
        // width of 1080; tablets keep the layout's height.
        if (!DeviceUtils.isTablet(activity)) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomButtonLayout.getLayoutParams();
            params.height = DeviceUtils.getScreenWidth() / 2;
            bottomButtonLayout.setLayoutParams(params);
        }

        // Pushed as the back action that returns from crops to home.
        final Runnable cropsRunnable = new Runnable() {
            @Override
            public void run() {
                activity.getNavigator().removeScreen(ScreenId.MY_CROPS, ScreenManager.ScreenTransition.RIGHT);
                activity.getNavigator().addScreen(ScreenId.HOME, ScreenManager.ScreenTransition.LEFT);
            }
        };

        cropsAndDeficienciesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.tryAcquire()) return;
                if (activity.getNavigator().isAnimating()) return;
                // Leaving home cancels any pending contact open, so a reply that has not arrived
                // yet is dropped.
                cancelOpen();

                activity.backStack.push(cropsRunnable);
                activity.getNavigator().removeScreen(ScreenId.HOME, ScreenManager.ScreenTransition.LEFT);
                activity.getNavigator().addScreen(ScreenId.MY_CROPS, ScreenManager.ScreenTransition.RIGHT);
            }
        });
        productsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.tryAcquire()) return;
                if (activity.getNavigator().isAnimating()) return;
                cancelOpen();

                activity.backStack.push(new Runnable() {
                    @Override
                    public void run() {
                        // Going back first sends the catalogue's ignore-response broadcast, then
                        // swaps the screens.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("prod-frag-ignore-response"));
                        activity.getNavigator().removeScreen(ScreenId.PRODUCT_CATALOGUE, ScreenManager.ScreenTransition.RIGHT);
                        activity.getNavigator().addScreen(ScreenId.HOME, ScreenManager.ScreenTransition.LEFT);
                    }
                });
                activity.getNavigator().removeScreen(ScreenId.HOME, ScreenManager.ScreenTransition.LEFT);
                // The catalogue is refreshed right after it is added; the cast assumes that screen
                // is a PowerBrandsPage.
                activity.getNavigator().addScreen(ScreenId.PRODUCT_CATALOGUE, ScreenManager.ScreenTransition.RIGHT);

                ((PowerBrandsPage) activity.getNavigator().screens.get(ScreenId.PRODUCT_CATALOGUE)).refresh(false);
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.tryAcquire()) return;
                if (activity.getNavigator().isAnimating()) return;
                // Start loading animation
                if (!setAboutLoading(true)) return;

                // The network work runs off the UI thread; openContactUrl posts its own UI updates
                // back.
                urlThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openContactUrl();
                    }
                });
                // Reset before start so an earlier cancel cannot abort this request.
                cancelled = false;
                urlThread.start();
            }
        });
    }

    /**
     * setup uses each result without a null check, so every id must exist in the home layout.
     */
    public void findViews() {
        bottomButtonLayout = (LinearLayout) rootView.findViewById(R.id.homeScreen_bottomButtonLayout);
        cropsAndDeficienciesButton = (WhooshImageView) rootView.findViewById(R.id.homeScreen_cropsAndDeficiencies);
        productsButton = (WhooshImageView) rootView.findViewById(R.id.homeScreen_yaraProducts);
        aboutButton = (WhooshImageView) rootView.findViewById(R.id.homeScreen_aboutYara);
        aboutBlurImage = (ImageView) rootView.findViewById(R.id.homeScreen_aboutBlurImage);
        aboutLoader = (LottieAnimationView) rootView.findViewById(R.id.homeScreen_aboutLoader);
    }
}
