/*
 * A text view that applies a custom typeface and shows the localized text for a key from its XML
 * attributes, like the button variant. It also always reports itself as focused and selected.
 * isFocused always returns true, and selection is held in its own field that applyText sets to
 * true. Losses of focus and window focus are not passed on to the superclass. Clicks go to a
 * replaceable Runnable only if the view was clickable when it was built.
 */
package com.zensalor.checkit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.zensalor.checkit.R;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.FontManager;
import com.zensalor.checkit.util.LocalizedStrings;

/**
 * This class represents a TextView which allows you to use custom fonts.
 */
public class TextViewWithFont extends AppCompatTextView implements View.OnClickListener {

    private AttributeSet attrs;
    /**
     * Selection flag kept apart from the framework's own. Only setSelected and isSelected use it.
     */
    private boolean selected = false;
    /**
     * Text key. Null means the attribute is read on the next applyText. An empty key is cached
     * too, so every later call returns early without reading the attribute again.
     */
    private String text = null;

    public TextViewWithFont(Context context) {
        super(context);
        // If the view is not clickable at construction, no listener is set, and taps never run
        // clickRunnable.
        if (isClickable()) setOnClickListener(this);
        applyTypeface(context, null, 0);
        applyText(context, null);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        if (isClickable()) setOnClickListener(this);
        applyTypeface(context, attrs, 0);
        applyText(context, attrs);
    }

    private void applyText(Context context, AttributeSet attrs) {
        // Set before any early return, so every applyText call, refreshFont included, leaves
        // isSelected true.
        setSelected(true);


        try {
            if (this.text == null) {
                // The attribute is read at most until a non-null key is found. Unlike the button,
                // the key is cached even in edit mode.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
                this.text = typedArray.getString(R.styleable.TextViewWithFont_textKey);
                typedArray.recycle();
            }

            if (this.text == null) return;
            if (this.text.equals("")) return;

            // The layout editor shows the raw key instead of a LocalizedStrings lookup.
            if (isInEditMode()) {
                setText(this.text);
                return;
            }

            setText(LocalizedStrings.getString(this.text));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void applyTypeface(Context context, AttributeSet attrs, int defStyle) {
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithFont, defStyle, 0);
            int fontId = typedArray.getInt(R.styleable.TextViewWithFont_fontId, 0);
            typedArray.recycle();

            FontManager.FontWeight weight = FontManager.FontWeight.fromId(fontId);
            setTypeface(FontManager.getFont(context, weight));
        } catch (Exception e) {
            DeviceUtils.logException(e);
        }
    }

    /**
     * Re-applies the localized text of this view.
     */
    public void refreshFont() {
        // Only the text is re-applied. The typeface is not changed.
        applyText(getContext(), this.attrs);
    }


    @Override
    public boolean isFocused() {
        // Returns true whatever the real focus state is.
        return true;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // super is not called, so only this class's isSelected reflects the value.
        this.selected = selected;
    }

    private Runnable clickRunnable = () -> {
        // This default only prints to stderr until setClickRunnable replaces it.
        System.err.println("This text has no click event. Use text.setOnClickEvent(Runnable) to change it");
    };

    @Override
    public void onClick(View v) {
        try {
            // Exceptions from the runnable are logged and not rethrown.
            clickRunnable.run();
        }catch(Exception e){
            DeviceUtils.logException(e);
        }
    }

    public void setClickRunnable(Runnable listener) {
        this.clickRunnable = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A loss of focus is dropped, so the superclass only ever sees focus being gained.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The same filtering applies to window focus: losing it never reaches the superclass.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

}
