/*
 * Shows the power brands of the selected country as a swipeable pager with left and right arrows,
 * one ProductPowerBrandFragment page per brand. refresh starts loadPowerBrands(null), which
 * fetches and parses the brand list on a worker thread and then, back on the UI thread, calls
 * loadPowerBrands again with the parsed list to build the pager. A failed fetch shows a modal
 * whose dismissal pops the activity's back stack. Product rows in the pages broadcast
 * productSelectedAction; selectionReceiver, registered from the constructor and unregistered in
 * onDestroy, answers by switching to the product detail screen.
 */
package com.zensalor.checkit.productdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.api.services.ProductsService;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.model.ProductDetail;
import com.zensalor.checkit.model.YaraProduct;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.screens.ScreenManager.ScreenTransition;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.util.XmlConverter;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PowerBrandsPage extends BaseScreen {

    androidx.viewpager.widget.ViewPager viewPager;
    RelativeLayout noResultsView;
    LinearLayout spinnyView;
    ImageView leftArrow, rightArrow;

    /**
     * Action and extra key shared with ProductPowerBrandFragment, whose product rows send this
     * broadcast with the chosen ProductDetail under extraProductKey.
     */
    public static String productSelectedAction = "product-selected-from-powerbrand";
    public static String extraProductKey = "product-extra";

    public PowerBrandsPage(MainActivity context, int layoutRes, int containerId, ScreenId id, Integer blurImageId) {
        super(context, layoutRes, containerId, id, blurImageId);
        // The receiver is registered once here, not on each onShow, and stays until onDestroy
        // unregisters it.
        attach(activity);
    }

    /**
     * Works in two modes: null starts the fetch, and a list builds the pager; the worker's UI
     * callback passes its parsed list back in, so a fetch that does not throw always ends in the
     * second mode.
     */
    private void loadPowerBrands(List<YaraProduct> pbrands) {
        final MeasureRecord countryCode = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));

        if(pbrands == null) { // no list yet: fetch the power brands first
            showBlur(false);
            setSpinnerVisible(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null countryCode makes getProductSetCode throw here, which ends in the generic catch
                        // and the failure modal.
                        final JSONObject pBrandsObject = XmlConverter.parseXmlToJson(ProductsService.getPowerbrands(countryCode.getProductSetCode()));

                        final List<YaraProduct> powerBrands = new ArrayList<YaraProduct>();
                        if (pBrandsObject != null) {
                            Iterator<String> it = pBrandsObject.keys();
                            while (it.hasNext()) {
                                JSONObject brandJson = pBrandsObject.getJSONObject(it.next());
                                // Brands are matched by upper-cased Powerbrand name against
                                // YaraProduct.products; an unmatched name becomes a new
                                // YaraProduct with null and -1 fields and the LocalPowerbrandName
                                // from the response.
                                if (YaraProduct.products.containsKey(brandJson.getString("Powerbrand").toUpperCase())) {
                                    powerBrands.add(YaraProduct.products.get(brandJson.getString("Powerbrand").toUpperCase()));
                                } else { // unknown product
                                    powerBrands.add(new YaraProduct(brandJson.getString("Powerbrand"), null, -1, -1, brandJson.getString("LocalPowerbrandName")));
                                }
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null response shows the no-results view and hides the pager
                                // and arrows; the empty list still goes through to build an
                                // adapter with no pages.
                                if (pBrandsObject == null) {
                                    noResultsView.setVisibility(View.VISIBLE);
                                    leftArrow.setVisibility(View.INVISIBLE);
                                    rightArrow.setVisibility(View.INVISIBLE);
                                    viewPager.setVisibility(View.INVISIBLE);
                                } else {
                                    viewPager.setVisibility(View.VISIBLE);
                                    noResultsView.setVisibility(View.INVISIBLE);
                                    leftArrow.setVisibility(View.VISIBLE);
                                    rightArrow.setVisibility(View.VISIBLE);
                                }

                                removeBlur();
                                setSpinnerVisible(false);

                                loadPowerBrands(powerBrands);
                            }
                        });
                    } catch (InterruptedIOException e) {
                        // let this pass quietly!
                        DeviceUtils.log("OK I'll stop");
                    } catch (Exception e) {
                        // Any other failure, including a null country code, ends in the failure
                        // modal; an interrupted read is only logged.
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The modal is shown 200 ms later on the main thread, after the
                                // blur is swapped for showBlur(true) and the spinner is hidden.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeBlur();
                                        showBlur(true);
                                        setSpinnerVisible(false);

                                        Runnable onModalDismiss = new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only when the modal screen was actually removed
                                                // does dismissal release ClickGuard and, 200 ms
                                                // later, clear the remaining blur and run the top
                                                // back-stack action; any exception from popping or
                                                // running it is ignored.
                                                if(activity.getNavigator().removeScreen(ScreenId.MODAL, ScreenTransition.LEFT)) {
                                                    ClickGuard.release();
                                                    // remove the second blur after a short delay
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            removeBlur();
                                                            try { PowerBrandsPage.this.activity.backStack.pop().run(); } catch(Exception e) { }
                                                        }
                                                    }, 200);
                                                }
                                            }
                                        };
                                        // the continue button just leaves the modal
                                        List<ActionButton> buttons = new ArrayList<ActionButton>();
                                        // The continue button pops and runs the top back-stack
                                        // action directly, ignoring any exception, just like the
                                        // dismissal path.
                                        buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton), new Runnable() {
                                           public void run() {
                                               try { PowerBrandsPage.this.activity.backStack.pop().run(); } catch(Exception e) {}
                                           }
                                        }));
                                        activity.showModal(LocalizedStrings.getString(Strings.Dialogs.PowerBrandsFailed.title), LocalizedStrings.getString(Strings.HttpError.noInternet), onModalDismiss, buttons);
                                    }
                                }, 200);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Reversed in place, so the pager shows the list back to front: brands parsed as A, B,
            // C appear as C, B, A.
            Collections.reverse(pbrands);

            for (YaraProduct pb : pbrands) {
                DeviceUtils.log(pb.getName());
            }
            // Pages are built lazily by the adapter through ProductPowerBrandFragment.newInstance.
            viewPager.setAdapter(new ProductPowerBrandFragment.PowerBrandPagerAdapter(activity.getSupportFragmentManager(), pbrands));
            // An offscreen limit equal to the page count keeps every page fragment alive, so
            // swiping does not destroy pages and restart their product loads.
            viewPager.setOffscreenPageLimit(pbrands.size());
            viewPager.setOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int page) {
                    // Both arrows fade in, then the one pointing past an end fades out; in
                    // right-to-left layouts the arrows swap roles. With 3 pages in left-to-right,
                    // item 0 hides the left arrow and item 2 hides the right one.
                    leftArrow.animate().alpha(1f).setDuration(100).start();
                    rightArrow.animate().alpha(1f).setDuration(100).start();

                    if (viewPager.getCurrentItem() == 0) {
                        if (DeviceUtils.isRightToLeft(activity)) rightArrow.animate().alpha(0f).setDuration(100).start();
                        else leftArrow.animate().alpha(0f).setDuration(100).start();
                    }

                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                        if (DeviceUtils.isRightToLeft(activity)) leftArrow.animate().alpha(0f).setDuration(100).start();
                        else rightArrow.animate().alpha(0f).setDuration(100).start();
                    }
                }
            });

            // Alpha is reset to 1 first so the fades below start from a visible arrow; on the
            // first page the backward arrow (left, or right in right-to-left) fades out.
            leftArrow.setAlpha(1f);
            rightArrow.setAlpha(1f);
            // set up defaults for the first page.
            if (!DeviceUtils.isRightToLeft(activity)) {
                leftArrow.animate().alpha(0f).setDuration(100).start();
            } else {
                rightArrow.animate().alpha(0f).setDuration(100).start();
            }

            // With one page there is no page to go to either way, so both arrows fade.
            if (viewPager.getAdapter().getCount() == 1) {
                leftArrow.animate().alpha(0f).setDuration(100).start();
                rightArrow.animate().alpha(0f).setDuration(100).start();
            }

        }
    }

    private void setSpinnerVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout.
        spinnyView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void nextPage() {
        // Moves are clamped to 0 .. count - 1, so arrow taps at either end do nothing.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    private void previousPage() {
        if (viewPager.getCurrentItem() > 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    @Override
    public void onShow() {
        // setUp rebinds the views and arrow listeners on each show; the brand list itself is
        // loaded only through refresh.
        super.onShow();
        setUp();
        setShowNavigation(true);
    }

    BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(productSelectedAction)) {
                // A selection is handled only if ClickGuard grants the click and no screen
                // transition is running, so rapid taps or taps mid-animation are dropped.
                if(ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating()) {
                    try {
                    // Any failure here, such as a missing extra giving a null detail, is printed
                    // and the selection is dropped; screens changed before the failure stay
                    // changed.
                    ProductDetail detail = (ProductDetail)intent.getParcelableExtra(extraProductKey);
                    DeviceUtils.log(detail.getName() + " has been selected");
                    // The catalogue screen is swapped for product detail, and a back action is
                    // pushed that reverses the swap with mirrored transitions.
                    activity.getNavigator().removeScreen(ScreenId.PRODUCT_CATALOGUE);
                    activity.getNavigator().addScreen(ScreenId.PRODUCT_DETAIL);

                    activity.backStack.push(new Runnable() {
                       public void run() {
                           activity.getNavigator().removeScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.RIGHT);
                           activity.getNavigator().addScreen(ScreenId.PRODUCT_CATALOGUE, ScreenTransition.LEFT);
                       }
                    });
                    ((ProductDetailPage)activity.getNavigator().screens.get(ScreenId.PRODUCT_DETAIL)).setProduct(detail, true); // pass along the selected product detail
                        ((ProductDetailPage)activity.getNavigator().screens.get(ScreenId.PRODUCT_DETAIL)).prepareContent(false);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void attach(MainActivity context) {
        // LocalBroadcastManager delivers only within this app's process, which matches the sender
        // in ProductPowerBrandFragment.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(selectionReceiver, new IntentFilter(productSelectedAction));
    }

    @Override
    public boolean onMenuItemSelected(int menuId) {
        return false;
    }

    @Override
    public void onDestroy() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(selectionReceiver);
    }

    @Override
    public void release() {

    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    public void refresh(boolean force) {
        if(force) loadPowerBrands(null);
        else {
            // Without force, the load waits for the next global layout pass; the listener removes
            // itself first so it fires once and then calls refresh(true).
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    refresh(true);
                }
            });
        }
    }

    public void setUp() {
        bindViews();

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arrow taps need ClickGuard and an idle navigator; in right-to-left layouts left
                // means next page and right means previous.
                if(ClickGuard.tryAcquire()) if(!activity.getNavigator().isAnimating()) {
                    if(DeviceUtils.isRightToLeft(activity)) nextPage();
                    else previousPage();
                }
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.tryAcquire()) if(!activity.getNavigator().isAnimating()) {
                    if(DeviceUtils.isRightToLeft(activity)) previousPage();
                    else nextPage();
                }
            }
        });
    }

    public void bindViews() {
        spinnyView = (LinearLayout)rootView.findViewById(R.id.powerBrands_spinnyView);
        leftArrow = (ImageView)rootView.findViewById(R.id.powerBrands_leftArrow);
        rightArrow = (ImageView)rootView.findViewById(R.id.powerBrands_rightArrow);
        noResultsView = (RelativeLayout)rootView.findViewById(R.id.powerBrands_noResultsView);
        viewPager = (androidx.viewpager.widget.ViewPager)rootView.findViewById(R.id.powerBrands_viewPager);
    }
}
