/*
 * Builds styled text by appending pieces, with each given span covering exactly the piece it came
 * with. It implements Spanned by passing every read to an internal SpannableStringBuilder, so the
 * object can be shown wherever a CharSequence or Spanned is accepted. append returns this, so
 * calls chain.
 */
package ru.meltario.views;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds a styled text piece by piece: each append adds a text with the spans that cover it.
 */
public class Spanalot implements Spanned {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public Spanalot append(CharSequence part, Object... spans) {
        // The old length is taken before appending, so the spans cover only the new part. With
        // "ab" already present, append("cde", bold) puts bold on 2 to 5.
        int start = text.length();
        text.append(part);
        for (Object span : spans) {
            // EXCLUSIVE_EXCLUSIVE keeps later text at either edge out of the span. Passing a span
            // object that is already attached moves it to this part.
            text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        return text.getSpans(start, end, type);
    }

    @Override
    public int getSpanStart(Object tag) {
        return text.getSpanStart(tag);
    }

    @Override
    public int getSpanEnd(Object tag) {
        return text.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        return text.getSpanFlags(tag);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return text.nextSpanTransition(start, limit, type);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
