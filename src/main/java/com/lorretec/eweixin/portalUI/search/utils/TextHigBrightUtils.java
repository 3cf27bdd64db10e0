package com.lorretec.eweixin.portalUI.search.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.selnotix.kkplus.R;

/** The search word shown in the main colour in a result's text. */
public class TextHigBrightUtils {

    /** The text with every occurrence of the keyword (any case) in the main colour. */
    public static SpannableString getBrightText(Context context, String keyword, String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        int color = context.getResources().getColor(R.color.skin_kk_main_color);
        for (int i = find(span.toString(), keyword, 0); i >= 0; i = find(span.toString(), keyword, i + keyword.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The content from at most before characters ahead of the keyword ("…" for what is cut), so the hit shows in one line. */
    public static String cutpostropheSting(String keyword, String content, int before) {
        int i = find(content, keyword, 0);
        return i > before ? "…" + content.substring(i - before) : content;
    }

    /** Where the keyword (any case) is in the text from from on; -1 when not, or when there is no keyword. */
    private static int find(String text, String keyword, int from) {
        for (int i = from; keyword != null && !keyword.isEmpty() && i + keyword.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, keyword, 0, keyword.length())) {
                return i;
            }
        }
        return -1;
    }
}
