/*
 * Link span that draws without an underline. A helper swaps every URL span in a Spannable for one
 * of these, each pointing to one fixed address.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;

@SuppressLint("ParcelCreator")
public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    /**
     * Each replacement keeps the original span's start and end, so the same text stays clickable.
     */
    public static void replaceUrlSpans(Spannable s) {
        URLSpan[] urlSpans = s.getSpans(0, s.length(), URLSpan.class);
        for (final URLSpan span : urlSpans) {
            final int start = s.getSpanStart(span);
            final int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // Flags of 0 are passed as they stand, and the original span's URL is not carried
            // over.
            s.setSpan(new URLSpanNoUnderline("http://support.vendor.example/downloads/"), start, end, 0);
        }
    }

    //this method below make underline style disabled.
    @Override public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
