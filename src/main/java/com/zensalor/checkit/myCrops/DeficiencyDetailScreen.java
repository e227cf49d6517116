/*
 * Shows one deficiency record by id: its name, symptom, reason, what it is important for and what
 * makes it worse, with a header image loaded from assets. setDeficiencyId must be called before
 * the screen shows. setupListeners, run from onShow and onPause, registers a one-shot layout
 * listener that calls populate, and populate reads that id from the database. From here the user
 * can open the full image, recommended products or the contact window. Each of those transitions
 * pushes a Runnable onto activity.backStack that reverses it. The header image shrinks as the
 * scroller moves, except in the layout where a left-side panel shows the image and name.
 */
package com.zensalor.checkit.myCrops;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.SyncRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.contacts.ContactDetailPage;
import com.zensalor.checkit.contacts.ContactWindowScreen;
import com.zensalor.checkit.productdetail.RecommendedProductsScreen;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

import java.io.IOException;
import java.io.InputStream;

public class DeficiencyDetailScreen extends BaseScreen {

    View topBarCover;
    TextViewWithFont titleText;
    ScrollView scroller;

    RelativeLayout leftSide;
    View dummyImage;
    ImageView image;
    ImageView leftImage;
    TextViewWithFont leftDeficiencyName;
    RelativeLayout leftNameBar;
    TextViewWithFont deficiencyName;
    RelativeLayout nameBar;

    TextViewWithFont symptomHeader;
    TextViewWithFont symptomText;
    TextViewWithFont reasonHeader;
    TextViewWithFont reasonText;
    TextViewWithFont importantHeader;
    TextViewWithFont importantText;
    TextViewWithFont madeWorseHeader;
    TextViewWithFont madeWorseText;

    ButtonWithFont productInfoButton;
    ButtonWithFont contactButton;

    ImageView leftZoomButton;
    ImageView zoomButton;

    /**
     * Stays -1 until setDeficiencyId is called. populate treats any value of 0 or less as no
     * selection and leaves the views as they were.
     */
    private int deficiencyId = -1;

    public DeficiencyDetailScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenId, blurImageId);
    }

    // Shrinks the header image while scrolling, but never below the name bar's height.
    private void scrollHeader(int scrollY) {
        // In the non-portrait layout under DeviceUtils.isRightToLeft the header image is hidden in
        // favour of leftSide, so there is nothing to resize.
        if(!DeviceUtils.isPortrait(activity) && DeviceUtils.isRightToLeft(activity)){
            return;
        }
        // Before API 23 the caller passes -1 because the tree observer callback carries no offset,
        // so the current scroll position is read here instead.
        if(scrollY <= 0){
            scrollY = scroller.getScrollY();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        // The height is 200 dp minus the scroll offset, clamped at the name bar's height. Example:
        // at density 2, 200 dp is 400 px, so a scroll of 150 px gives 250 px. A scroll of 380 px
        // gives 20 px, which is raised to the name bar's height.
        int diff = DeviceUtils.dpToPx(activity, 200) - scrollY;
        if(diff < nameBar.getHeight()) diff = nameBar.getHeight();
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layoutParams.height = diff;
        image.setLayoutParams(layoutParams);
    }

    /**
     * The image screen receives the id before the transition. The pushed Runnable reverses the
     * transition, so back returns to this detail screen.
     */
    private void openImage() {
        ((PhotoViewingScreen)activity.getNavigator().screens.get(ScreenManager.ScreenId.DEFICIENCY_IMAGE)).setDeficiencyId(deficiencyId);
        activity.getNavigator().removeScreen(ScreenManager.ScreenId.DEFICIENCY_DETAIL, ScreenManager.ScreenTransition.LEFT);
        activity.getNavigator().addScreen(ScreenManager.ScreenId.DEFICIENCY_IMAGE, ScreenManager.ScreenTransition.RIGHT);
        activity.backStack.push(new Runnable() {
            @Override
            public void run() {
                activity.getNavigator().addScreen(ScreenManager.ScreenId.DEFICIENCY_DETAIL, ScreenManager.ScreenTransition.LEFT);
                activity.getNavigator().removeScreen(ScreenManager.ScreenId.DEFICIENCY_IMAGE, ScreenManager.ScreenTransition.RIGHT);
            }
        });
    }

    private void populate(){
        if(deficiencyId <= 0){
            DeviceUtils.log("NO DEFICIENCY ID");
            return;
        }
        SyncRecord deficiency = CheckItDatabase.getInstance(activity).loadDeficiency(deficiencyId, activity);
        // The name is written to both the portrait name bar and the left panel, so either layout
        // shows it.
        deficiencyName.setText(deficiency.getName());
        leftDeficiencyName.setText(deficiency.getName());
        symptomText.setText(deficiency.getSymptom());
        reasonText.setText(deficiency.getReason());
        importantText.setText(deficiency.getImportantFor());
        madeWorseText.setText(deficiency.getMadeWorseBy());
        try {
            // The image is the asset "Images/<id>.jpg", and one drawable is shared by both
            // image views. If the asset is missing, the error is logged and the previous image
            // stays.
            InputStream in = activity.getAssets().open("Images/" + deficiency.getId() + ".jpg");
            Drawable drawable = Drawable.createFromStream(in, null);
            in.close();
            image.setImageDrawable(drawable);
            leftImage.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        setupListeners();
    }

    @Override
    public void attach(MainActivity activity) {

    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        return false;
    }

    @Override
    public void release() {

    }

    /**
     * Only stores the id; the views change on the next layout pass after setupListeners, not here.
     */
    public void setDeficiencyId(int deficiencyId) {
        this.deficiencyId = deficiencyId;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause also re-runs setupListeners, which re-binds the click listeners and queues
        // another populate for the next layout pass.
        setupListeners();
    }

    public void setupListeners() {
        findViews();

        // From API 23 the single scroll listener is replaced on every call. Before that, each call
        // adds one more tree observer listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroller.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    scrollHeader(scrollY);
                }
            });
        }else{
            scroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    scrollHeader(-1);
                }
            });
        }

        // This chooses between the side-panel layout and the portrait-style layout with the
        // shrinking header and name bar. The same non-portrait, DeviceUtils.isRightToLeft test is
        // used in scrollHeader.
        if(!DeviceUtils.isPortrait(activity) && DeviceUtils.isRightToLeft(activity)){
            leftSide.setVisibility(View.VISIBLE);
            nameBar.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            dummyImage.setVisibility(View.GONE);
        }else {
            leftSide.setVisibility(View.GONE);
            nameBar.setVisibility(View.VISIBLE);
            dummyImage.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
        }

        productInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.tryAcquire()) return;
                if (activity.getNavigator().isAnimating()) return;
                DeviceUtils.log("Product Info Clicked");
                ((RecommendedProductsScreen)activity.getNavigator().screens.get(ScreenManager.ScreenId.RECOMMENDED_PRODUCTS)).setSelectedIndex(deficiencyId);
                activity.getNavigator().addScreen(ScreenManager.ScreenId.RECOMMENDED_PRODUCTS, ScreenManager.ScreenTransition.RIGHT);
                activity.getNavigator().removeScreen(ScreenManager.ScreenId.DEFICIENCY_DETAIL, ScreenManager.ScreenTransition.LEFT);
                ((RecommendedProductsScreen)activity.getNavigator().screens.get(ScreenManager.ScreenId.RECOMMENDED_PRODUCTS)).loadOnLayout();
                activity.backStack.push(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable sets the id again from this screen's field before the
                        // detail screen is added back and its onShow repopulates it.
                        setDeficiencyId(deficiencyId);
                        activity.getNavigator().removeScreen(ScreenManager.ScreenId.RECOMMENDED_PRODUCTS, ScreenManager.ScreenTransition.RIGHT);
                        activity.getNavigator().addScreen(ScreenManager.ScreenId.DEFICIENCY_DETAIL, ScreenManager.ScreenTransition.LEFT);
                    }
                });
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.tryAcquire()) return;
                if (activity.getNavigator().isAnimating()) return;
                DeviceUtils.log("Contact Clicked");
                // Under DeviceUtils.isRightToLeft, blur() is called and this screen stays in place
                // under the contact window. Otherwise this screen slides out and the window
                // replaces it.
                if(DeviceUtils.isRightToLeft(activity)){
                    blur();
                }
                if(!DeviceUtils.isRightToLeft(activity)){
                    activity.getNavigator().removeScreen(ScreenManager.ScreenId.DEFICIENCY_DETAIL, ScreenManager.ScreenTransition.LEFT);
                }
                activity.getNavigator().addScreen(ScreenManager.ScreenId.CONTACT_WINDOW, ScreenManager.ScreenTransition.RIGHT);
                activity.backStack.push(new Runnable() {
                    @Override
                    public void run() {
                        setDeficiencyId(deficiencyId);
                        // Any exception from removeBlur is ignored, so the window is still removed
                        // and the detail screen restored.
                        try {
                            removeBlur();
                        }catch(Exception e){

                        }
                        // The detail screen is added back only in the layout where it was removed,
                        // which mirrors the choice made on the way in.
                        activity.getNavigator().removeScreen(ScreenManager.ScreenId.CONTACT_WINDOW, ScreenManager.ScreenTransition.RIGHT);
                        if(!DeviceUtils.isRightToLeft(activity)) {
                            activity.getNavigator().addScreen(ScreenManager.ScreenId.DEFICIENCY_DETAIL, ScreenManager.ScreenTransition.LEFT);
                        }
                    }
                });
                ((ContactWindowScreen) activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_WINDOW)).showScreen(ScreenManager.ScreenId.CONTACT_DETAILS);
                ((ContactDetailPage) activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_DETAILS)).showMoreButton();
                ((ContactDetailPage) activity.getNavigator().screens.get(ScreenManager.ScreenId.CONTACT_DETAILS)).loadContact(null);
            }
        });

        // Fills the views and resets the scroll to the top once, after the next layout pass. The
        // listener removes itself after that one call.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                populate();
                scroller.scrollTo(0,0);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The left-panel image forwards to the main image's listener, so both go through the same
        // guards and openImage.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image.performClick();
            }
        });

        image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!ClickGuard.tryAcquire()) return;
                if(activity.getNavigator().isAnimating()) return;
                openImage();
            }
        });

        // Raising the image and then the name bar keeps the name bar drawn above the image where
        // they overlap.
        image.bringToFront();
        nameBar.bringToFront();
    }

    /**
     * Every view field is looked up again from rootView on each call.
     */
    public void findViews() {
        topBarCover = rootView.findViewById(R.id.topBar_cover);
        titleText = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_titleText);
        scroller = (ScrollView)rootView.findViewById(R.id.deficiencyDetail_scroller);

        leftSide = (RelativeLayout)rootView.findViewById(R.id.deficiencyDetail_leftSide);
        dummyImage = rootView.findViewById(R.id.deficiencyDetail_dummyImage);
        image = (ImageView)rootView.findViewById(R.id.deficiencyDetail_image);
        leftImage = (ImageView)rootView.findViewById(R.id.deficiencyDetail_leftImage);
        leftDeficiencyName = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_leftDeficiencyName);
        deficiencyName = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_deficiencyName);

        symptomHeader = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_symptomHeader);
        symptomText = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_symptomText);
        reasonHeader = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_reasonHeader);
        reasonText = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_reasonText);
        importantHeader = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_importantHeader);
        importantText = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_importantText);
        madeWorseHeader = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_madeWorseHeader);
        madeWorseText = (TextViewWithFont)rootView.findViewById(R.id.deficiencyDetail_madeWorseText);

        productInfoButton = (ButtonWithFont)rootView.findViewById(R.id.deficiencyDetail_productInfo);
        contactButton = (ButtonWithFont)rootView.findViewById(R.id.deficiencyDetail_contactYara);

        leftNameBar = (RelativeLayout)rootView.findViewById(R.id.deficiencyDetail_leftDeficiencyNameBar);
        nameBar = (RelativeLayout)rootView.findViewById(R.id.deficiencyDetail_deficiencyNameBar);

        leftZoomButton = (ImageView)rootView.findViewById(R.id.deficiencyDetail_leftZoomButton);
        zoomButton = (ImageView)rootView.findViewById(R.id.deficiencyDetail_zoomButton);
    }
}
