/*
 * Keeps URLSpan's link styling and click behaviour but turns the underline off after the parent
 * has set it.
 */
package com.vallafen.gryphon.ui.texts;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }
    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        tp.setUnderlineText(false);
    }
}
