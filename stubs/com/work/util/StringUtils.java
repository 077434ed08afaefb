// Stand-in for com.work.util.StringUtils (the company's util library): clickable spans and substrings.
package com.work.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;

public class StringUtils {

    /** Each occurrence of each target becomes a coloured link; a tap gives the listener a view tagged with the target. */
    public static CharSequence getClickSpan(String text, List<String> targets, final View.OnClickListener listener, final int color) {
        SpannableString span = new SpannableString(text);
        for (final String target : targets) {
            for (int i = text.indexOf(target); i >= 0; i = text.indexOf(target, i + target.length())) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        View tagged = new View(widget.getContext());
                        tagged.setTag(target);
                        listener.onClick(tagged);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, i, i + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /** The text after the first begin ("" = all of it); in mode 1 only what follows the last end. */
    public static String subStr(String src, String begin, String end, int mode) {
        String rest = src.substring(src.indexOf(begin) + begin.length());
        return mode == 1 ? rest.substring(rest.lastIndexOf(end) + end.length()) : rest;
    }
}
