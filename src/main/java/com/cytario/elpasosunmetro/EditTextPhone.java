/*
 * A phone-number input built on CommonEditText: configureEditText sets the inner editText to phone
 * input with a "(###) ###-####" mask and a matching length cap, and getText/setText work on its
 * text.
 */
package com.cytario.elpasosunmetro;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class EditTextPhone extends CommonEditText {

    public EditTextPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void configureEditText() {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);

        editText.addTextChangedListener(new MaskWatcher("(###) ###-####"));

        editText.setText("");

        // The first filter returns null, which lets every edit through unchanged; the cap of 14
        // equals the length of the mask "(###) ###-####".
        editText.setFilters(new InputFilter[]{(cs, start, end, spanned, dStart, dEnd) -> null, new InputFilter.LengthFilter(14)});
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        // Appends rather than replaces, so the text goes after any existing content and the text
        // watchers see it as an edit.
        editText.append(text);
    }


}
