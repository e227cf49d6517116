/*
 * Shows one product's details: name, pack image, description, nutrient tiles, safety document
 * links and application advice, with buttons to request the product by email or to open the
 * contact screens. A caller hands in the product through setProduct or showProduct; showProduct
 * waits for the next layout pass, then a background thread fetches fuller XML data, parses it into
 * the same product object and posts back to the UI thread to fill the views and clear the blur and
 * spinner. Loading touches view fields that only findViews assigns, so onShow (which runs
 * setupListeners) has to have run first. Each forward move through the activity's navigator pushes
 * a Runnable onto the activity back stack that undoes that move.
 */
package com.zensalor.checkit.productdetail;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.squareup.picasso.Picasso;
import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.api.services.ApiClient;
import com.zensalor.checkit.api.services.ProductsService;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.model.Crop;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.model.ProductDetail;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.screens.ScreenManager.ScreenTransition;
import com.zensalor.checkit.contacts.ContactDetailPage;
import com.zensalor.checkit.contacts.ContactWindowScreen;
import com.zensalor.checkit.sheets.SafetySheetPage;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.util.TileBuilder;
import com.zensalor.checkit.util.XmlConverter;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductDetailPage extends BaseScreen {

    /**
     * The product being shown; the background fetch thread updates it in place through parseJson,
     * and the UI thread then reads it in populateViews.
     */
    private ProductDetail product;
    /**
     * When true, loading goes through fetchProductLoggingErrors and the application advice section
     * is kept hidden.
     */
    private boolean inContactMode;

    //region Views
    LinearLayout spinnyView;
    /**
     * Small header copy of the product name that fades in once the user has scrolled past half of
     * productName's height (see updateTitleFade).
     */
    private TextViewWithFont topText;
    /**
     * Fades out over the first half of productName's height as the page scrolls.
     */
    private TextViewWithFont titleText;
    private ScrollView scroller;
    private TextViewWithFont productName;
    private ImageView packImage;
    private TextViewWithFont description;
    private TextViewWithFont nutrientName;
    private LinearLayout nutrientLayout;
    private TextViewWithFont safetyName;
    private LinearLayout safetyLayout;
    private TextViewWithFont applicationName;
    private TextViewWithFont applicationText;
    private LinearLayout applicationView;
    /**
     * Shown in place of requestButton while loadContactEmail waits for the contact address.
     */
    private LottieAnimationView requestLoader;
    private ButtonWithFont requestButton;
    private ButtonWithFont contactButton;

    //endregion

    public ProductDetailPage(MainActivity activity, int layoutRes, int containerId, ScreenId id, Integer blurImageId) {
        super(activity, layoutRes, containerId, id, blurImageId);
    }

    /**
     * Nothing is set up here; views and listeners are bound each time the page is shown, in
     * onShow.
     */
    @Override
    public void attach(MainActivity activity) {

    }

    @Override
    public void onShow() {
        super.onShow();
        // Runs after the base show so rootView's views can be looked up and wired on every show.
        setupListeners();
    }

    /**
     * Only stores the values and starts no load; the contact back-stack action also calls this to
     * write the fields back.
     */
    public void setProduct(ProductDetail product, boolean inContactMode) {
        this.product = product;
        this.inContactMode = inContactMode;
    }

    /**
     * Stores the product, then schedules the fetch for after the next layout pass.
     */
    public void showProduct(ProductDetail product, boolean inContactMode) {
        setProduct(product, inContactMode);
        prepareContent(false);
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    /**
     * With retry false this registers a one-shot global layout listener; with true it loads at
     * once. The listener removes itself before calling back with true, otherwise every later
     * layout pass would start another fetch thread.
     */
    public void prepareContent(boolean retry) {
        if (!retry) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    prepareContent(true);
                }
            });
        } else {
            loadProduct();
        }
    }

    /**
     * Builds an ACTION_SEND email to the given address with a localized introduction, body and
     * sign-off, and a subject ending in the product name.
     */
    private void composeEmail(String address) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The intent does not have a URI, so declare the "text/plain" MIME type
        emailIntent.setType("text/plain");

// Add the recipients
        String[] recipients = new String[]{address};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

// Add the body and subject
        String intro = LocalizedStrings.getString(Strings.Screens.ProductRequest.introduction) + "\n \n";
        // The localized body holds a "%@" placeholder for the product name; for example a body of
        // "Please send %@" and a product named "X" gives "Please send X" followed by a blank line.
        String body = LocalizedStrings.getString(Strings.Screens.ProductRequest.body).replace("%@", product.getName()) + "\n \n";
        String outro = LocalizedStrings.getString(Strings.Screens.ProductRequest.signOff);
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                intro + body + outro);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, LocalizedStrings.getString(Strings.Screens.ProductRequest.subject) + " " + product.getName());
        // The chooser has an empty title; resolvability is checked on the bare email intent, not
        // on the chooser.
        Intent chooser = Intent.createChooser(emailIntent, "");
        if(DeviceUtils.isIntentResolvable(activity, emailIntent))
            activity.startActivity(chooser);
        else{
            // When no app can take the email, the page is blurred and a modal explains the error;
            // dismissing it removes the blur and the MODAL screen.
            blur();
            Runnable dismissAction = new Runnable() {
                @Override
                public void run() {
                    removeBlur();
                    activity.getNavigator().removeScreen(ScreenId.MODAL, ScreenTransition.LEFT);
                }
            };
            List<ActionButton> buttons = new ArrayList<>();
            // Continue pops the top back-stack action and runs it; any exception from the pop or
            // the action is swallowed so the tap never crashes the page.
            buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton), new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.backStack.pop().run();
                    } catch (Exception e){}
                }
            }));
            activity.showModal(LocalizedStrings.getString(Strings.Dialogs.EmailComposeError.title), LocalizedStrings.getString(Strings.Dialogs.EmailComposeError.noEmailMessage),
                    dismissAction, buttons);
        }
    }

    void setSpinnerVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the spinner keeps its space in the layout while hidden.
        spinnyView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Until the content is ready it lies under an untinted blur that takes the touches; the end of
     * the load removes it with removeBlur.
     */
    private void setContentReady(boolean ready) {
        if (ready) removeBlur();
        else showBlur(false);
    }

    /**
     * Cross-fades two titles as the page scrolls, using half of productName's height (yTop) as the
     * unit. titleText alpha is (yTop - scrollY) / yTop and topText alpha is (scrollY - yTop) /
     * yTop, both clamped to 0..1. With a height of 100, yTop is 50: at scrollY 0 the title is 1
     * and the header 0; at 25 the title is 0.5; at 50 both are 0; at 75 the header is 0.5; from
     * 100 on the header is 1.
     */
    private void updateTitleFade() {
        float yTop = (float) productName.getHeight() / 2.0f;
        float aTop = (yTop - scroller.getScrollY()) / yTop;
        if (aTop > 1.0f)
            aTop = 1.0f;
        if (aTop < 0.0f)
            aTop = 0.0f;
        titleText.setAlpha(aTop);

        aTop = (float)(scroller.getScrollY() - yTop) / yTop;
        if (aTop > 1.0f)
            aTop = 1.0f;
        if (aTop < 0.0f)
            aTop = 0.0f;
        topText.setAlpha(aTop);
    }

    /**
     * Both branches fetch the same data; they differ only in whether a failure is logged.
     */
    private void loadProduct() {
        if (inContactMode) {
            fetchProductLoggingErrors();
        } else {
            fetchProduct();
        }
    }

    private void fetchProductLoggingErrors() {
        // The country record is looked up on the UI thread from the selected language and captured
        // as final for the worker thread; its product set code scopes the request.
        final MeasureRecord countryCode = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));

        //Lets show loading indicators
        setContentReady(false);
        setSpinnerVisible(true);

        // Network and XML parsing run on a plain worker thread so the UI thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null countryCode throws inside the try block, which sends it to the catch and
                    // still populates the page.
                    String productInfo = ProductsService.getProducts(countryCode.getProductSetCode(), "", product.getCode());
                    // A null parse result leaves the product as it was; a reply without a
                    // "ProductForCheckIT" object throws a JSONException, which lands in the catch.
                    JSONObject parsed = XmlConverter.parseXmlToJson(productInfo);
                    if (parsed != null)
                        product.parseJson(parsed.getJSONObject("ProductForCheckIT"));
                } catch (Exception e) {
                    DeviceUtils.logException(e);
                } finally {
                    // Posted from finally so the views are filled on success and on failure alike,
                    // with whatever the product holds, either the fetched data or what setProduct
                    // stored.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateViews();
                            setSpinnerVisible(false);
                            // Equivalent to setContentReady(true); it lifts the blur set at the
                            // start of the load.
                            removeBlur();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same flow as fetchProductLoggingErrors, but failures are dropped silently. The finally block
     * still populates the views and clears the loading state.
     */
    private void fetchProduct() {
        final MeasureRecord countryCode = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));

        //Lets show loading indicators
        setContentReady(false);
        setSpinnerVisible(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same request as the logging variant: product set code, an empty second
                    // argument and the product code.
                    String productInfo = ProductsService.getProducts(countryCode.getProductSetCode(), "", product.getCode());
                    JSONObject parsed = XmlConverter.parseXmlToJson(productInfo);
                    if (parsed != null)
                        product.parseJson(parsed.getJSONObject("ProductForCheckIT"));
                } catch (Exception e) {
                    //Retrieval was a failure
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateViews();
                            setSpinnerVisible(false);
                            removeBlur();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fills every section from product; a null product returns before any view is touched, while
     * the caller still hides the spinner and removes the blur.
     */
    private void populateViews() {
        if (product == null)
            return;
        topText.setText(product.getName());
        productName.setText(product.getName());
        // The launcher icon is set first so an earlier product's image is not left visible while
        // Picasso fetches the pack image, and it also serves as the placeholder.
        packImage.setImageResource(R.drawable.ic_launcher);
        new Picasso.Builder(this.activity).build().load(product.getPackUrl())
                .placeholder(R.drawable.ic_launcher)
                .into(packImage);
        description.setText(product.getDescription());

        // With no elements, both the nutrient header and its tile row are hidden instead of
        // showing an empty section.
        if (product.getElements().size() <= 0) {
            nutrientLayout.setVisibility(View.GONE);
            nutrientName.setVisibility(View.GONE);
        } else {
            nutrientName.setVisibility(View.VISIBLE);
            nutrientLayout.setVisibility(View.VISIBLE);
            populateNutrients();
        }

        // The safety section is shown only when the product reports downloads; removeAllViews
        // stops rows piling up when populateViews runs again for the same page.
        if (product.hasDownloads()) {
            safetyLayout.setVisibility(View.VISIBLE);
            safetyName.setVisibility(View.VISIBLE);
            safetyLayout.removeAllViews();

            // An empty link string means that document is absent, so no row is added; each present
            // link gets its own row in a fixed order: MSDS, front label, back label, product
            // sheet.
            if (!product.getMsdsLink().equals("")) {
                // Inflated with rootView only for layout parameters and not attached; the row is
                // added to safetyLayout at the end of this block.
                final RelativeLayout item = (RelativeLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.item_expandable_list_item, rootView, false);

                TextViewWithFont title = item.findViewById(R.id.list_item_text);
                ImageView pdfImage = item.findViewById(R.id.list_item_pdfIcon);
                pdfImage.setVisibility(View.VISIBLE);
                title.setText(LocalizedStrings.getString(Strings.Screens.ProductDetail.msdsLink));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored when ClickGuard refuses, or while the navigator is
                        // mid-transition, so a double tap cannot push two screens.
                        if (!ClickGuard.tryAcquire()
                                || activity.getNavigator().isAnimating()) {
                            return;
                        }

                        // Shows the web view screen, removes this page, then loads the document
                        // into the screen registered under WEB_VIEW, which the cast requires to be
                        // a SafetySheetPage.
                        activity.getNavigator().showScreen(ScreenId.WEB_VIEW, ScreenTransition.RIGHT);
                        activity.getNavigator().removeScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.LEFT);
                        ((SafetySheetPage) activity.getNavigator().screens.get(ScreenId.WEB_VIEW)).loadDocument(product.getMsdsLink());
                        // The back action reverses both transitions: the web view leaves to the
                        // right and this page returns from the left.
                        activity.backStack.push(new Runnable() {
                            @Override
                            public void run() {
                                activity.getNavigator().removeScreen(ScreenId.WEB_VIEW, ScreenTransition.RIGHT);
                                activity.getNavigator().showScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.LEFT);
                            }
                        });
                    }
                });
                safetyLayout.addView(item);
            }

            // Same row and navigation as the MSDS entry, opening the front label link.
            if (!product.getFrontLabelLink().equals("")) {
                final RelativeLayout item = (RelativeLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.item_expandable_list_item, rootView, false);

                TextViewWithFont title = item.findViewById(R.id.list_item_text);
                ImageView pdfImage = item.findViewById(R.id.list_item_pdfIcon);
                pdfImage.setVisibility(View.VISIBLE);
                title.setText(LocalizedStrings.getString(Strings.Screens.ProductDetail.frontLabel));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickGuard.tryAcquire()
                                || activity.getNavigator().isAnimating()) {
                            return;
                        }

                        activity.getNavigator().showScreen(ScreenId.WEB_VIEW, ScreenTransition.RIGHT);
                        activity.getNavigator().removeScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.LEFT);
                        ((SafetySheetPage) activity.getNavigator().screens.get(ScreenId.WEB_VIEW)).loadDocument(product.getFrontLabelLink());
                        activity.backStack.push(new Runnable() {
                            @Override
                            public void run() {
                                activity.getNavigator().removeScreen(ScreenId.WEB_VIEW, ScreenTransition.RIGHT);
                                activity.getNavigator().showScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.LEFT);
                            }
                        });
                    }
                });
                safetyLayout.addView(item);
            }

            // Same row and navigation as the MSDS entry, opening the back label link.
            if (!product.getBackLabelLink().equals("")) {
                final RelativeLayout item = (RelativeLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.item_expandable_list_item, rootView, false);

                TextViewWithFont title = item.findViewById(R.id.list_item_text);
                ImageView pdfImage = item.findViewById(R.id.list_item_pdfIcon);
                pdfImage.setVisibility(View.VISIBLE);
                title.setText(LocalizedStrings.getString(Strings.Screens.ProductDetail.backLabel));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickGuard.tryAcquire()
                                || activity.getNavigator().isAnimating()) {
                            return;
                        }

                        activity.getNavigator().showScreen(ScreenId.WEB_VIEW, ScreenTransition.RIGHT);
                        activity.getNavigator().removeScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.LEFT);
                        ((SafetySheetPage) activity.getNavigator().screens.get(ScreenId.WEB_VIEW)).loadDocument(product.getBackLabelLink());
                        activity.backStack.push(new Runnable() {
                            @Override
                            public void run() {
                                activity.getNavigator().removeScreen(ScreenId.WEB_VIEW, ScreenTransition.RIGHT);
                                activity.getNavigator().showScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.LEFT);
                            }
                        });
                    }
                });
                safetyLayout.addView(item);
            }

            // The product sheet row is built like the others, with the PDF icon, but its click
            // listener is empty.
            if (!product.getWebSheetLink().equals("")) {
                final RelativeLayout item = (RelativeLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.item_expandable_list_item, rootView, false);

                TextViewWithFont title = item.findViewById(R.id.list_item_text);
                ImageView pdfImage = item.findViewById(R.id.list_item_pdfIcon);
                pdfImage.setVisibility(View.VISIBLE);
                title.setText(LocalizedStrings.getString(Strings.Screens.ProductDetail.productSheet));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The product sheet entry has no action on tap
                    }
                });
                safetyLayout.addView(item);
            }
        } else {
            safetyName.setVisibility(View.GONE);
            safetyLayout.setVisibility(View.GONE);
        }

        // Application advice appears only when the product has recommendation text and the page is
        // not in contact mode.
        if (product.hasRecommendationText() && !inContactMode) {
            applicationView.setVisibility(View.VISIBLE);
            // Cleared first because the crop loop below appends to the current text, which would
            // otherwise keep text from an earlier fill.
            applicationText.setText("");
            // Product-level text wins. Otherwise each crop's non-null text is appended with a "\n
            // \n" separator and the result is trimmed; for crops with "a" and "b" this builds "a\n
            // \nb\n \n" and trim leaves "a\n \nb".
            if (!product.getRecommendationText().isEmpty()) {
                applicationText.setText(product.getRecommendationText());
            } else {
                for (Crop crop : product.getCrops()) {
                    if (crop.getRecommendationText() != null)
                        applicationText.setText(applicationText.getText().toString() + crop.getRecommendationText() + "\n \n");
                }
                applicationText.setText(applicationText.getText().toString().trim());
            }
        } else applicationView.setVisibility(View.GONE);
    }

    private void populateNutrients() {
        if (product == null) return;

        // getDimension returns the tile width in pixels as a float, and the cast truncates it to
        // whole pixels.
        TileBuilder.populateNutrientTiles(activity, (int) activity.getResources().getDimension(R.dimen.nutrient_tile_width), nutrientLayout, product.getElements());
    }

    /**
     * Fetches the contact address for the country's product set, then opens the email composer.
     * The request button is swapped for the loader during the call and restored on both outcomes.
     * Any exception, including a null parse result, a missing "Contact" or "ContactEmail1" key or
     * a null country record, shows the no-internet message under the email error title.
     */
    private void loadContactEmail() {
        final MeasureRecord countryCode = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));

        //Show loading indicator
        requestButton.setVisibility(View.INVISIBLE);
        requestLoader.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject contactJson = XmlConverter.parseXmlToJson(ApiClient.getContacts(countryCode.getProductSetCode()));
                    // The address is read from the first contact email field of the "Contact"
                    // object and captured as final for the UI-thread runnable.
                    final String email = contactJson.getJSONObject("Contact").getString("ContactEmail1");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestButton.setVisibility(View.VISIBLE);
                            requestLoader.setVisibility(View.INVISIBLE);
                            composeEmail(email);
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestButton.setVisibility(View.VISIBLE);
                            requestLoader.setVisibility(View.INVISIBLE);
                            // Same blur, dismiss and Continue handling as composeEmail's no-app
                            // modal, with a no-internet message.
                            blur();
                            Runnable dismiss = new Runnable() {
                                @Override
                                public void run() {
                                    removeBlur();
                                    activity.getNavigator().removeScreen(ScreenId.MODAL, ScreenTransition.LEFT);
                                }
                            };
                            List<ActionButton> buttons = new ArrayList<>();
                            buttons.add(new ActionButton(LocalizedStrings.getString(Strings.Buttons.continueButton), new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        activity.backStack.pop().run();
                                    } catch (Exception e){}
                                }
                            }));
                            activity.showModal(LocalizedStrings.getString(Strings.Dialogs.EmailComposeError.title), LocalizedStrings.getString(Strings.HttpError.noInternet), dismiss, buttons);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on every show: views are looked up again, then the scroll and button listeners are
     * attached.
     */
    public void setupListeners() {
        findViews();

        //Scroll view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroller.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateTitleFade();
                }
            });
        } else {
            scroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    updateTitleFade();
                }
            });
        }
        // Each show starts at the top, so the title starts fully visible and the header hidden.
        scroller.scrollTo(0, 0);

        // Guarded like the safety rows; a tap that passes starts the contact lookup and email
        // request.
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.tryAcquire()
                        || activity.getNavigator().isAnimating()) {
                    return;
                } else loadContactEmail();
            }
        });
        //Contact Button
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.tryAcquire()
                        || activity.getNavigator().isAnimating()) {
                    return;
                } else {
                    DeviceUtils.log("Contact Clicked");
                    // On tablets this page stays visible under a blur behind the contact window;
                    // on phones it is removed instead.
                    if(DeviceUtils.isTablet(activity))
                        blur();
                    if(!DeviceUtils.isTablet(activity))
                        activity.getNavigator().removeScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.LEFT);
                    activity.getNavigator().showScreen(ScreenId.CONTACT_WINDOW, ScreenTransition.RIGHT);
                    // The back action writes back the product and mode fields, clears the blur
                    // (any exception is ignored, as on phones none was applied here), closes the
                    // contact window and, on phones only, shows this page again.
                    activity.backStack.push(new Runnable() {
                        @Override
                        public void run() {
                            setProduct(product, inContactMode);
                            try{removeBlur();}catch(Exception e){}
                            activity.getNavigator().removeScreen(ScreenId.CONTACT_WINDOW, ScreenTransition.RIGHT);
                            if(!DeviceUtils.isTablet(activity))
                                activity.getNavigator().showScreen(ScreenId.PRODUCT_DETAIL, ScreenTransition.LEFT);
                        }
                    });
                    ((ContactWindowScreen) (activity.getNavigator().screens.get(ScreenId.CONTACT_WINDOW))).showScreen(ScreenId.CONTACT_DETAILS);
                    ((ContactDetailPage) (activity.getNavigator().screens.get(ScreenId.CONTACT_DETAILS))).showMoreButton();
                    ((ContactDetailPage) (activity.getNavigator().screens.get(ScreenId.CONTACT_DETAILS))).loadContact(null);
                }
            }
        });
    }

    /**
     * Looks up every view field in rootView; it runs on each show, so the fields always refer to
     * the current rootView.
     */
    public void findViews() {
        spinnyView = rootView.findViewById(R.id.productDetail_spinnyView);
        topText = rootView.findViewById(R.id.productDetail_productTopText);
        titleText = rootView.findViewById(R.id.productDetail_titleText);
        scroller = rootView.findViewById(R.id.productDetail_scrollingView);
        productName = rootView.findViewById(R.id.productDetail_productName);
        packImage = rootView.findViewById(R.id.productDetail_packImage);
        description = rootView.findViewById(R.id.productDetail_description);
        nutrientName = rootView.findViewById(R.id.productDetail_nutrientName);
        nutrientLayout = rootView.findViewById(R.id.productDetail_nutrientLayout);
        safetyName = rootView.findViewById(R.id.productDetail_safetyName);
        safetyLayout = rootView.findViewById(R.id.productDetail_safetyLayout);
        applicationName = rootView.findViewById(R.id.productDetail_applicationName);
        applicationText = rootView.findViewById(R.id.productDetail_applicationText);
        applicationView = rootView.findViewById(R.id.productDetail_applicationView);
        requestButton = rootView.findViewById(R.id.productDetail_ProductRequestButton);
        requestLoader = rootView.findViewById(R.id.productDetail_productRequestLoader);
        contactButton = rootView.findViewById(R.id.productDetail_contactYaraButton);
    }
}
