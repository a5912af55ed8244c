/*
 * Describes one menu entry with a name and a url string. It classifies the url once, at
 * construction, as a PDF link, a dash-separated phone number or the FAQs entry, and the three
 * flags never change afterwards.
 */
package com.cytario.elpasosunmetro.model;

import android.content.Context;

import com.cytario.elpasosunmetro.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class More {
    private final String name;
    private final String url;
    private final boolean isPdf;
    private final Context context;
    private final boolean isPhone;
    private final boolean isFAQ;

    public More(Context context, String name, String url) {
        this.context = context;
        this.name = name;
        this.url = url;
        isPdf = getUrl().contains(".pdf");
        isPhone = isValid(getUrl());
        // This runs after context is assigned, because isFAQs reads a string resource through it.
        isFAQ = isFAQs(getUrl());
    }

    /**
     * Takes the first dash-separated digit match and accepts only if it is the whole string:
     * "123-456-7890" passes, "tel 123-456-7890" fails because the match leaves out "tel ", and
     * "--" passes because each digit run may be empty.
     */
    public static boolean isValid(String phone) {
        final Matcher matcher = Pattern.compile("[0-9]*-[0-9]*-[0-9]*").matcher(phone);
        if (matcher.find())
            return matcher.group().equals(phone);
        return false;
    }

    public boolean isFAQs(String string) {
        return string.equalsIgnoreCase(context.getString(R.string.text_faqs));
    }

    public boolean isPdf() {
        return isPdf;
    }

    public boolean isFAQ() {
        return isFAQ;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPhone() {
        return isPhone;
    }

}
