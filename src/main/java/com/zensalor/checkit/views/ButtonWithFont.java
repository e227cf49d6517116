/*
 * A button that applies a custom typeface and a localized caption, both taken from its XML
 * attributes when it is built. The integer font id is turned into a FontManager weight and
 * typeface. The caption attribute is a key that LocalizedStrings turns into display text, and the
 * key is cached in a field so refreshFont can look it up again. Clicks go to a replaceable
 * Runnable instead of a normal listener.
 */
package com.zensalor.checkit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.zensalor.checkit.R;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.FontManager;
import com.zensalor.checkit.util.LocalizedStrings;

/**
 * This class represents a button which allows you to use custom fonts.
 */
public class ButtonWithFont extends AppCompatButton implements View.OnClickListener {

    /**
     * Cached text key. While it is empty, applyText reads the attribute; once it is set, applyText
     * uses it directly.
     */
    private String text = "";
    /**
     * Kept so refreshFont can pass the same attributes back to applyText. It stays null for the
     * one-argument constructor.
     */
    private AttributeSet attrs;

    public ButtonWithFont(Context context) {
        super(context);
        // The view is its own click listener, so every click reaches onClick and then
        // clickRunnable.
        setOnClickListener(this);
        applyTypeface(context, null, 0);
        applyText(context, null);
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        setOnClickListener(this);
        applyTypeface(context, attrs, 0);
        applyText(context, attrs);
    }

    private void applyText(Context context, AttributeSet attrs) {

        if (!text.isEmpty()) {
            setText(LocalizedStrings.getString(text));
            return;
        }

        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithFont);

            CharSequence attrString = typedArray.getString(R.styleable.ButtonWithFont_textKey);
            // The array is recycled before the early returns below, so it is released on every
            // path.
            typedArray.recycle();
            if (attrString == null) return;
            if (attrString.equals("")) return;

            // In the layout editor the raw key is shown and not cached, so LocalizedStrings is
            // never called there.
            if (isInEditMode()) {
                setText(attrString);
                return;
            }

            // After this, applyText skips the attribute read on later calls.
            this.text = attrString.toString();
            setText(LocalizedStrings.getString(attrString.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void applyTypeface(Context context, AttributeSet attrs, int defStyle) {
        try {
            // Both constructors pass 0 for defStyle. An unset fontId reads as 0.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithFont, defStyle, 0);
            int fontId = typedArray.getInt(R.styleable.ButtonWithFont_fontId, 0);
            typedArray.recycle();

            FontManager.FontWeight weight = FontManager.FontWeight.fromId(fontId);
            setTypeface(FontManager.getFont(context, weight));
        } catch (Exception e) {
            // Any failure here skips setTypeface, so the current typeface stays.
            DeviceUtils.logException(e);
        }
    }

    /**
     * Re-applies the localized text of this button.
     */
    public void refreshFont() {
        // Only the text is re-applied. The typeface is not changed.
        applyText(getContext(), this.attrs);
    }

    /**
     * This default only prints to stderr until setClickRunnable replaces it.
     */
    private Runnable clickRunnable = () -> {
        System.err.println("This button has no click event. Use button.setOnClickEvent(Runnable) to change it");
    };

    @Override
    public void onClick(View v) {
        try {
            // Exceptions from the runnable are logged and do not reach the click dispatch.
            clickRunnable.run();
        }catch(Exception e){
            DeviceUtils.logException(e);
        }
    }

    public void setClickRunnable(Runnable listener) {
        // A null listener makes onClick throw NullPointerException, which its catch logs.
        this.clickRunnable = listener;
    }

}
