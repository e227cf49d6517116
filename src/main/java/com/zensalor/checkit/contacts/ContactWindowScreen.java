/*
 * Hosts other screens inside one content layout, either swapping one in at once or sliding it in
 * sideways while the current one slides out. Child screens are looked up by id in the navigator's
 * screens map. Both showScreen and slideTo add the child's view to contentLayout, call its onShow
 * and onResume, and record it in currentScreen. setupListeners, run from onShow, must come before
 * either of them, because it assigns contentLayout through findViews and then empties it. When
 * DeviceUtils.isRightToLeft is true, the window's own confirm and back buttons drive the
 * activity's two back stacks; otherwise shared navigation is switched on instead.
 */
package com.zensalor.checkit.contacts;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.views.TextViewWithFont;

@SuppressWarnings("deprecation")
public class ContactWindowScreen extends BaseScreen {

    RelativeLayout contentLayout;
    LinearLayout spinnyView;
    TextViewWithFont titleText;

    /**
     * Set while a slide runs so that slideTo rejects overlapping requests; it is cleared only in
     * the slide's end callback.
     */
    boolean animating = false;
    /**
     * The child whose view currently fills contentLayout. It is null until the first showScreen or
     * slideTo, and in that case slideTo only slides the new view in.
     */
    BaseScreen currentScreen = null;

    ImageView confirmButton;
    ImageView backButton;

    public ContactWindowScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId id, Integer blurImageId) {
        super(activity, layoutRes, containerId, id, blurImageId);
    }

    @Override
    public void onShow() {
        super.onShow();
        setupListeners();
    }

    @Override
    public void attach(MainActivity activity) {

    }

    /**
     * Replaces whatever is shown with no animation. The child's x is reset to 0 because an earlier
     * slide may have left its view offset.
     */
    public void showScreen(ScreenManager.ScreenId screen) {
        BaseScreen newScreen = activity.getNavigator().screens.get(screen);
        contentLayout.removeAllViews();
        contentLayout.addView(newScreen.getContentView());
        newScreen.getContentView().setX(0);
        newScreen.onShow();
        newScreen.onResume();
        currentScreen = newScreen;
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        return false;
    }

    /**
     * Returns false and does nothing while a slide is running. The new view starts one full width
     * to the left (left true) or to the right, and both views move the same way over 200 ms.
     * Example: with a width of 1080 and left true, the new view moves from -1080 to 0 while the
     * old one moves from 0 to 1080.
     */
    public boolean slideTo(ScreenManager.ScreenId screen, boolean left) {
        if(animating)
            return false;
        final BaseScreen newScreen = activity.getNavigator().screens.get(screen);
        contentLayout.addView(newScreen.getContentView());
        animating = true;
        if(left){
            newScreen.getContentView().setX(contentLayout.getWidth() * -1);
        }else{
            newScreen.getContentView().setX(contentLayout.getWidth());
        }
        if(currentScreen != null) {
            int direction = contentLayout.getWidth();
            if (!left) {
                direction *= -1;
            }
            // The old view's animation has no listener of its own; it is detached in the new
            // view's end callback.
            currentScreen.getContentView().animate().x(direction).setDuration(200).start();
        }
        newScreen.getContentView().animate().x(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The old view is removed and currentScreen switched only when the slide ends, so
                // both views stay attached for the whole animation.
                if(currentScreen != null)
                    contentLayout.removeView(currentScreen.getContentView());
                currentScreen = newScreen;
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        // onShow and onResume run at once, as the slide starts, not when it finishes.
        newScreen.onShow();
        newScreen.onResume();
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Assigns contentLayout through findViews and then clears any child views left from an earlier
     * showing. Listeners are attached only when the buttons were looked up, that is, under
     * DeviceUtils.isRightToLeft.
     */
    public void setupListeners() {
        findViews();
        contentLayout.removeAllViews();
        if(DeviceUtils.isRightToLeft(activity)) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap is dropped when ClickGuard refuses it or when a navigator transition
                    // is still running.
                    if (!ClickGuard.tryAcquire()) return;
                    if (activity.getNavigator().isAnimating()) return;
                    try {
                        // Confirm runs the top backStack action and ignores any exception from the
                        // pop or the action. It then discards every pending secondBackStack
                        // action.
                        activity.backStack.pop().run();
                    }catch(Exception e){

                    }
                    activity.secondBackStack.clear();
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickGuard.tryAcquire()) return;
                    if (activity.getNavigator().isAnimating()) return;
                    // Back first unwinds steps inside the window from secondBackStack. Only when
                    // that stack is empty does it fall through to the outer backStack.
                    if (!activity.secondBackStack.isEmpty()) {
                        activity.secondBackStack.pop().run();
                    } else {
                        try {
                            activity.backStack.pop().run();
                        }catch(Exception e){

                        }
                    }
                }
            });
        }
    }

    public LinearLayout getSpinnyView() {
        return spinnyView;
    }

    public void findViews() {
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.contactWindow_uiView);
        spinnyView = (LinearLayout) rootView.findViewById(R.id.contactWindow_spinnyView);
        titleText = (TextViewWithFont) rootView.findViewById(R.id.contactWindow_titleText);

        // The confirm and back buttons are looked up only in this branch, so otherwise those
        // fields stay null and the shared navigation is shown instead.
        if(DeviceUtils.isRightToLeft(activity)) {
            confirmButton = (ImageView) rootView.findViewById(R.id.contactWindow_confirmButton);
            backButton = (ImageView) rootView.findViewById(R.id.contactWindow_backButton);
        }else{
            setShowNavigation(true);
        }
    }
}
