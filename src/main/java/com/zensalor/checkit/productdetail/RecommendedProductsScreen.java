/*
 * Shows the products recommended for one nutrient deficiency, split into a recommended section and
 * an other section, each headed by a bar that pins to the top while the list scrolls. loadOnLayout
 * waits for the first layout and then calls showProducts in fetch mode. That mode looks up the
 * deficiency, country, nutrient abbreviation and plant from the local database, fetches the
 * recommendation on a background thread and parses the JSON form of the XML reply into
 * ProductDetails. It then calls showProducts again on the UI thread to build the rows. The view
 * fields come from findViews, reached through onShow, so onShow has to run before loading;
 * setSelectedIndex picks the deficiency and release interrupts the fetch.
 */
package com.zensalor.checkit.productdetail;

import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.api.services.ProductsService;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.model.FlaggedItem;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.model.ProductDetail;
import com.zensalor.checkit.model.ProductDetails;
import com.zensalor.checkit.model.SyncRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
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

public class RecommendedProductsScreen extends BaseScreen {

    /**
     * onResume zeroes this view's layout margins.
     */
    View topBarCover;
    RelativeLayout noResultsView;
    RelativeLayout noInternetView;
    TextViewWithFont inListOptimalBar;
    TextViewWithFont inListOtherBar;
    TextViewWithFont optimalBar;
    TextViewWithFont otherBar;
    LinearLayout optimalList;
    LinearLayout othersList;
    ScrollView scrollView;
    LinearLayout spinnyView;

    /**
     * Background fetch started by showProducts in fetch mode; release interrupts it.
     */
    Thread loadThread;

    public RecommendedProductsScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
    }

    // section bars scrolling inside the list, and their pinned counterparts above it
    List<TextViewWithFont> inListBars = new ArrayList<>();
    /**
     * Both lists are filled by findViews in the same order, optimal at index 0 and other at index
     * 1, and updateStickyHeader relies on index i naming the same section in each.
     */
    List<TextViewWithFont> bars = new ArrayList<>();

    /**
     * Stays -1 until setSelectedIndex is called; it keys the deficiency and abbreviation lookups
     * below.
     */
    int selectedIndex = -1;

    /**
     * Works in two modes: with makeApiCall true it fetches on a background thread and ignores the
     * passed list, and with false it only builds rows from allProducts on the calling thread. The
     * fetch mode ends by calling the build mode with the parsed list.
     */
    private void showProducts(boolean makeApiCall, final List<ProductDetails> allProducts) {

        // These lookups run on the calling thread before either branch.
        final SyncRecord deficiency = CheckItDatabase.getInstance(activity).loadDeficiency(selectedIndex, activity);
        final MeasureRecord countryCode = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));
        final String abbreviation = CheckItDatabase.getInstance(activity).loadNutrientAbbreviation(activity, selectedIndex);
        // Needs both lookups above, since it uses the country's language code and the deficiency's
        // plant id.
        final FlaggedItem plant = CheckItDatabase.getInstance(activity).loadPlant(countryCode.getLanguageCode(), deficiency.getPlantId(), activity);

        if (makeApiCall) {
            // The blur is switched into its loading state and the spinner shown until the
            // UI-thread callback or the error path hides it.
            showBlur(false);
            setSpinnerVisible(true);
            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The plant's crop code goes to the service as a string.
                        final JSONObject response = XmlConverter.parseXmlToJson(ProductsService.getRecommendation(countryCode.getProductSetCode(), "" + plant.getCropCode(), abbreviation));
                        // Shadows the parameter; this list is the one handed to the UI thread.
                        final List<ProductDetails> allProducts = new ArrayList<>();
                        if (response != null) {
                            // Each top-level key of the converted response holds one product
                            // object.
                            for (Iterator<String> iterator = response.keys(); iterator.hasNext(); ) {
                                JSONObject productJson = response.getJSONObject(iterator.next());
                                ProductDetails detail = new ProductDetails();
                                // Each field has its own try, so a missing or mistyped field only
                                // skips that one setter and the rest of the product still fills
                                // in.
                                try {
                                    detail.setName(productJson.getString("ProductName"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    detail.setCode(productJson.getString("ProductCode"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    detail.setText(productJson.getString("ProductText"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    detail.setRecommendationText(productJson.getString("RecommendationText"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // True only for the exact string "Yes"; "yes" or any other
                                    // value gives false.
                                    detail.setTankMixable(productJson.getString("Tankmixable").equals("Yes"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    detail.setPackShot(productJson.getString("PackShot"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    detail.setPackUrl(productJson.getString("PackURL"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // True only for the exact string "true"; this flag later
                                    // chooses the product's section.
                                    detail.setRecommended(productJson.getString("Recommended").equals("true"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Added even when every field above failed, giving a row with no
                                // name.
                                allProducts.add(detail);
                            }
                        }

                        // Rows appear in reverse key-iteration order: keys a, b, c are listed c,
                        // b, a.
                        Collections.reverse(allProducts);
                        // View changes must happen on the main thread, so the result is posted
                        // there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null response leaves the list empty, so the no-results view is
                                // shown; the call to showProducts below then also hides both
                                // in-list bars because both sections end up empty.
                                if (response == null) {
                                    scrollView.setVisibility(View.INVISIBLE);
                                    optimalBar.setVisibility(View.INVISIBLE);
                                    otherBar.setVisibility(View.INVISIBLE);
                                    noResultsView.setVisibility(View.VISIBLE);
                                } else {
                                    inListOptimalBar.setVisibility(View.VISIBLE);
                                    inListOtherBar.setVisibility(View.VISIBLE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    noResultsView.setVisibility(View.INVISIBLE);
                                    noInternetView.setVisibility(View.INVISIBLE);
                                }

                                RecommendedProductsScreen.this.removeBlur();

                                setSpinnerVisible(false);
                                // Hands the parsed list to the row-building mode.
                                showProducts(false, allProducts);
                            }
                        });
                        // Returning here keeps the success path from also reaching the error modal
                        // below.
                        return;
                    } catch (InterruptedIOException e) {
                        DeviceUtils.log("OK I'll STOP");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The modal opens 200 ms after the failure is posted to the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showBlur(true);
                                    setSpinnerVisible(false);
                                    // Runs when the modal is dismissed; only if the modal screen
                                    // was really removed does it free the click guard and, 200 ms
                                    // later, run the top back-stack entry to leave this screen.
                                    Runnable onModalDismiss = new Runnable() {

                                        @Override
                                        public void run() {
                                            if (activity.getNavigator().removeScreen(ScreenManager.ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT)) {
                                                ClickGuard.release();
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Any exception from popping or running the entry is
                                                            // ignored.
                                                            activity.backStack.pop().run();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }, 200);
                                            }
                                        }
                                    };
                                    List<ActionButton> buttons = new ArrayList<ActionButton>();
                                    // The continue button leaves by running the top back-stack
                                    // entry directly, without the removal check above.
                                    buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton), new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                activity.backStack.pop().run();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }));
                                    // Titled with the product-detail failure text and always shows
                                    // the no-internet message, whatever the exception was.
                                    activity.showModal(LocalizedStrings.getString(Strings.Dialogs.ProductDetailFailed.title), LocalizedStrings.getString(Strings.HttpError.noInternet), onModalDismiss, buttons);
                                }
                            }, 200);
                        }
                    });
                }
            });
            loadThread.start();
        } else {
            // Clearing first keeps repeated calls from duplicating rows.
            optimalList.removeAllViews();
            othersList.removeAllViews();
            for (final ProductDetails product : allProducts) {
                // The scroll view is passed only for layout parameters; attachToRoot is false
                // because the row is added to a section list below.
                RelativeLayout listItem = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_expandable_list_item, scrollView, false);
                ((TextViewWithFont) listItem.findViewById(R.id.list_item_text)).setText(product.getName());
                // A tap swaps this screen for the product detail screen and pushes a back-stack
                // entry that swaps them back, then hands the tapped product to that screen.
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.getNavigator().removeScreen(ScreenManager.ScreenId.RECOMMENDED_PRODUCTS, ScreenManager.ScreenTransition.LEFT);
                        activity.getNavigator().addScreen(ScreenManager.ScreenId.PRODUCT_DETAIL, ScreenManager.ScreenTransition.RIGHT);
                        activity.backStack.push(new Runnable() {
                            @Override
                            public void run() {
                                activity.getNavigator().removeScreen(ScreenManager.ScreenId.PRODUCT_DETAIL, ScreenManager.ScreenTransition.RIGHT);
                                activity.getNavigator().addScreen(ScreenManager.ScreenId.RECOMMENDED_PRODUCTS, ScreenManager.ScreenTransition.LEFT);
                            }
                        });
                        ((ProductDetailPage)activity.getNavigator().screens.get(ScreenManager.ScreenId.PRODUCT_DETAIL)).showProduct(new ProductDetail(product), false);
                        ((ProductDetailPage)activity.getNavigator().screens.get(ScreenManager.ScreenId.PRODUCT_DETAIL)).setSpinnerVisible(false);
                    }
                });
                (product.isRecommended() ? optimalList : othersList).addView(listItem);
            }

            // An empty section loses both its pinned and its in-list bar, so no header sits over
            // an empty list.
            if (optimalList.getChildCount() == 0) {
                optimalBar.setVisibility(View.GONE);
                inListOptimalBar.setVisibility(View.GONE);
            }
            if (othersList.getChildCount() == 0) {
                otherBar.setVisibility(View.GONE);
                inListOtherBar.setVisibility(View.GONE);
            }
        }
    }

    private void setSpinnerVisible(boolean visible) {
        if (visible) {
            spinnyView.setVisibility(View.VISIBLE);
            // Raised above its siblings so the spinner draws over the lists.
            spinnyView.bringToFront();
        } else {
            spinnyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Walks the sections from last to first and acts on the first bar the scroll position has
     * reached. Once the scroll is past in-list bar i, only pinned bar i shows, at twice the action
     * bar height. When the scroll is within one bar height above bar i, pinned bar i hides and bar
     * i-1 is pushed up. For example, with an action bar of 56 px (base 112), bar 1 at y 600 and 40
     * tall, scrollY 580 gives 112 - (580 - 600) - 40 = 92 for bar 0. If no case matches, nothing
     * changes.
     */
    private void updateStickyHeader() {
        int scrollY = scrollView.getScrollY();
        DeviceUtils.log("Scrollin: " + scrollY);
        for (int i = inListBars.size() - 1; i >= 0; i--) {
            if (scrollY > inListBars.get(i).getY()) {
                for (TextViewWithFont tv : bars) {
                    tv.setVisibility(View.INVISIBLE);
                }
                bars.get(i).setY(2 * activity.getResources().getDimension(R.dimen.action_bar_height));
                bars.get(i).setVisibility(View.VISIBLE);
                break;
            } else if (scrollY > inListBars.get(i).getY() - inListBars.get(i).getHeight()) {
                bars.get(i).setVisibility(View.INVISIBLE);
                // For the first section there is no earlier bar to push, so only its own pinned
                // bar is hidden.
                if (i - 1 >= 0) {
                    bars.get(i - 1).setVisibility(View.VISIBLE);
                    bars.get(i - 1).setY(
                            2 * activity.getResources().getDimension(R.dimen.action_bar_height) -
                                    (scrollY - inListBars.get(i).getY()) - inListBars.get(i).getHeight());
                }
                break;
            }
        }
    }

    /**
     * No-op; this screen does no work on attach.
     */
    @Override
    public void attach(MainActivity activity) {

    }

    @Override
    public void onShow() {
        // initScrollListener also runs findViews, so the view fields are filled here before any
        // loading uses them.
        super.onShow();
        initScrollListener();
        noResultsView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        // Handles no menu items.
        return false;
    }

    @Override
    public void release() {
        // The interrupt reaches the InterruptedIOException catch in the fetch thread if the
        // network call honours it.
        if (loadThread != null) {
            loadThread.interrupt();
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Resets the cover view's margins to zero each time the screen resumes.
     */
    @Override
    public void onResume() {
        ((RelativeLayout.LayoutParams) topBarCover.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    public void initScrollListener() {
        // find views
        findViews();

        // View.setOnScrollChangeListener exists from API 23 (M); older versions listen through the
        // view tree observer instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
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
    }

    /**
     * The fetch waits for the first global layout, and the listener removes itself so later
     * layouts do not fetch again. The empty list is ignored in fetch mode.
     */
    public void loadOnLayout() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showProducts(true, new ArrayList<ProductDetails>());
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public int getMenuResId() {
        // Zero means this screen supplies no menu resource.
        return 0;
    }

    public void findViews() {
        topBarCover = rootView.findViewById(R.id.topBar_cover);
        noResultsView = (RelativeLayout) rootView.findViewById(R.id.recommendedProducts_noResultsView);
        noInternetView = (RelativeLayout) rootView.findViewById(R.id.recommendedProducts_noInternetView);

        inListOptimalBar = (TextViewWithFont) rootView.findViewById(R.id.recommendedProducts_inListOptimalBar);
        inListOtherBar = (TextViewWithFont) rootView.findViewById(R.id.recommendedProducts_inListOtherBar);

        optimalBar = (TextViewWithFont) rootView.findViewById(R.id.recommendedProducts_optimalBar);
        // The pinned bars start invisible; updateStickyHeader shows them once the scroll reaches a
        // section.
        optimalBar.setVisibility(View.INVISIBLE);
        otherBar = (TextViewWithFont) rootView.findViewById(R.id.recommendedProducts_otherBar);
        otherBar.setVisibility(View.INVISIBLE);

        optimalList = (LinearLayout) rootView.findViewById(R.id.recommendedProducts_optimalList);
        othersList = (LinearLayout) rootView.findViewById(R.id.recommendedProducts_othersList);

        scrollView = (ScrollView) rootView.findViewById(R.id.recommendedProducts_scrollingView);

        spinnyView = (LinearLayout) rootView.findViewById(R.id.recommendedProducts_spinnyView);

        // Order must match inListBars below, optimal first.
        bars.add(optimalBar);
        bars.add(otherBar);

        inListBars.add(inListOptimalBar);
        inListBars.add(inListOtherBar);
    }

}
