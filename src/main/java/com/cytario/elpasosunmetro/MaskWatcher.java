package com.cytario.elpasosunmetro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats the digits typed into a field with a mask such as "(###) ###-####", where each # takes
 * one digit. A literal is written only when a digit follows it, so "9155" shows as "(915) 5" and
 * deleting the 5 leaves "(915".
 */
public class MaskWatcher implements TextWatcher {

    private final String mask;
    private boolean isRunning = false;

    public MaskWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isRunning) {
            return;
        }
        String digits = editable.toString().replaceAll("[^\\d]", "");
        StringBuilder formatted = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            if (mask.charAt(i) == '#') {
                formatted.append(digits.charAt(d++));
            } else {
                formatted.append(mask.charAt(i));
            }
        }
        if (!formatted.toString().equals(editable.toString())) {
            isRunning = true;
            editable.replace(0, editable.length(), formatted);
            isRunning = false;
        }
    }
}
