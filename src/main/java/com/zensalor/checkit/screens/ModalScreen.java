/*
 * Modal dialog screen with a title, a message and a vertical list of buttons built from
 * ActionButton entries. The setters can be called before the modal is shown. Each one defers its
 * update to the next global layout pass, after onShow has looked up the views.
 */
package com.zensalor.checkit.screens;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.screens.ScreenManager.ScreenId;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.FontManager;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;

import java.util.List;

public class ModalScreen extends BaseScreen {

    TextViewWithFont titleView;
    TextViewWithFont textView;
    LinearLayout buttonLayout;

    /**
     * With showUpButton false, onShow hides the whole action bar while the modal is up.
     */
    public ModalScreen(MainActivity activity, int layoutRes, int containerId, ScreenId screenType, Integer blurImageId) {
        super(activity, layoutRes, containerId, screenType, blurImageId);
        showUpButton = false;
    }

    @Override
    public void attach(MainActivity activity) {

    }

    @Override
    public void release() {

    }

    /**
     * Deferred to the next layout so titleView is assigned by then; the listener removes itself,
     * so it fires once.
     */
    public void setTitle(final String title) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                titleView.setText(title);
            }
        });
    }

    public void setText(final String text) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                textView.setText(text);
            }
        });
    }

    /**
     * Clears any previous buttons, then adds one per entry in list order; an empty list leaves the
     * modal with no buttons.
     */
    public void setButtons(final List<ActionButton> buttons) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                buttonLayout.removeAllViews();
                for (ActionButton b : buttons) {
                    buttonLayout.addView(createButton(b.getLabel(), b.getAction()));
                }
            }
        });
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
        setup();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called from onShow so the views exist before deferred setters run.
     */
    public void setup() {
        findViews();
    }

    public void findViews() {
        titleView = (TextViewWithFont) rootView.findViewById(R.id.modal_title);
        textView = (TextViewWithFont) rootView.findViewById(R.id.modal_text);

        buttonLayout = (LinearLayout) rootView.findViewById(R.id.modal_buttonLayout);
    }

    /**
     * Builds a full-width button 60 dp tall with 10 dp margins on every side, styled with the bold
     * font and dark blue text. A tap runs the action only when ClickGuard allows it and no screen
     * transition is animating.
     */
    private ButtonWithFont createButton(final String label, final Runnable action) {
        final ButtonWithFont button = new ButtonWithFont(activity);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 60)));
        ((LinearLayout.LayoutParams) button.getLayoutParams()).setMargins(DeviceUtils.dpToPx(activity, 10), DeviceUtils.dpToPx(activity, 10), DeviceUtils.dpToPx(activity, 10), DeviceUtils.dpToPx(activity, 10));
        button.setBackground(activity.getResources().getDrawable(R.drawable.blue_whole_button));
        button.setText(label);
        button.setAllCaps(false);
        button.setTypeface(FontManager.boldFont);
        button.setTextColor(activity.getResources().getColor(R.color.colorDarkBlue));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.tryAcquire()) return;
                if (activity.getNavigator().isAnimating()) return;
                action.run();
            }
        });

        return button;
    }
}
