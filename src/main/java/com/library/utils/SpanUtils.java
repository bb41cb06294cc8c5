package com.library.utils;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds styled text: each setter styles the text appended last. setColor is setForegroundColor
 * and create is build, under the names the callers use.
 */
public class SpanUtils {

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private int start;
    private final List<Object> spans = new ArrayList<>();

    public SpanUtils append(CharSequence part) {
        flush();
        start = text.length();
        text.append(part);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        spans.add(new ForegroundColorSpan(color));
        return this;
    }

    public SpanUtils setColor(int color) {
        return setForegroundColor(color);
    }

    public SpanUtils setBackground(int color) {
        spans.add(new BackgroundColorSpan(color));
        return this;
    }

    /** The text size in pixels. */
    public SpanUtils setSize(int px) {
        spans.add(new AbsoluteSizeSpan(px));
        return this;
    }

    /** Space in pixels below the lines of the text. */
    public SpanUtils setSpacing(final int px) {
        spans.add(new LineHeightSpan() {
            @Override
            public void chooseHeight(CharSequence t, int s, int e, int spanstartv, int lineHeight,
                                     Paint.FontMetricsInt fm) {
                fm.descent += px;
                fm.bottom += px;
            }
        });
        return this;
    }

    /** Any span, a clickable one for example, on the text. */
    public SpanUtils appendSpan(Object span) {
        spans.add(span);
        return this;
    }

    public Spanned build() {
        flush();
        return text;
    }

    public Spanned create() {
        return build();
    }

    private void flush() {
        for (Object span : spans) {
            text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spans.clear();
    }
}
