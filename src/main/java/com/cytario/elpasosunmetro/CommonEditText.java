package com.cytario.elpasosunmetro;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A layout view wrapping one EditText that subclasses set up in configureEditText(). The
 * android:hint given in the layout goes to that EditText.
 */
public abstract class CommonEditText extends FrameLayout {

    protected AppCompatEditText editText;

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new AppCompatEditText(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        configureEditText();
    }

    abstract void configureEditText();
}
