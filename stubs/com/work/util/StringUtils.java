// Stand-in for com.work.util.StringUtils (the company's util library): clickable spans and substrings.
package com.work.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;

public class StringUtils {

    /** Each occurrence of each target becomes a coloured link; a tap gives the listener a view tagged with the target. */
    public static CharSequence getClickSpan(String text, List<String> targets, final View.OnClickListener listener, final int color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (targets == null) {
            return span;
        }
        String s = span.toString();
        for (final String target : targets) {
            if (TextUtils.isEmpty(target)) {
                continue;
            }
            for (int i = s.indexOf(target); i >= 0; i = s.indexOf(target, i + target.length())) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            View tagged = new View(widget.getContext());
                            tagged.setTag(target);
                            listener.onClick(tagged);
                        }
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

    /**
     * The text after the first begin ("" = from the start; not found = ""), then in mode 0 up to the next
     * end, in mode 1 after the last end (end "" or not found = all of it).
     */
    public static String subStr(String src, String begin, String end, int mode) {
        if (src == null) {
            return "";
        }
        int start = 0;
        if (!TextUtils.isEmpty(begin)) {
            int b = src.indexOf(begin);
            if (b < 0) {
                return "";
            }
            start = b + begin.length();
        }
        String rest = src.substring(start);
        if (TextUtils.isEmpty(end)) {
            return rest;
        }
        if (mode == 1) {
            int e = rest.lastIndexOf(end);
            return e < 0 ? rest : rest.substring(e + end.length());
        }
        int e = rest.indexOf(end);
        return e < 0 ? rest : rest.substring(0, e);
    }
}
