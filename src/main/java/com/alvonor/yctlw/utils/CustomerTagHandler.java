/*
 * Applies the color and size of font tags as spans over the text written between each opening tag
 * and its closing tag. An opening tag pushes its start offset and attributes onto a stack. Each
 * closing tag pops the latest entry, so nested tags pair up innermost first.
 */
package com.alvonor.yctlw.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.Attributes;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 类描述：font标签(颜色color、字号size)，用于题目解析文本(Utils.getSpanned...)
 * Html drops the size of a font tag; this handler applies both. A color may be written with '^'
 * in place of '#'. Other tags are left to Html.
 */
public class CustomerTagHandler implements HtmlParser.TagHandler {
    private final Deque<Font> fonts = new ArrayDeque<>();

    private static class Font {
        int start;
        String color;
        String size;
    }

    @Override
    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if (!"font".equalsIgnoreCase(tag)) {
            return false;
        }
        if (opening) {
            Font font = new Font();
            // The tag's text starts at the current end of output.
            font.start = output.length();
            font.color = attributes == null ? null : attributes.getValue("", "color");
            font.size = attributes == null ? null : attributes.getValue("", "size");
            fonts.push(font);
        } else if (!fonts.isEmpty()) {
            Font font = fonts.pop();
            int end = output.length();
            // A tag that wrapped no text gets no span.
            if (end > font.start) {
                if (!TextUtils.isEmpty(font.color)) {
                    try {
                        // Example: ^ff0000 becomes #ff0000; a color that still can't be parsed is
                        // skipped.
                        int color = Color.parseColor(font.color.trim().replace('^', '#'));
                        output.setSpan(new ForegroundColorSpan(color), font.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                if (!TextUtils.isEmpty(font.size)) {
                    try {
                        int size = Integer.parseInt(font.size.trim());
                        // Passing true makes the size dip, so size="18" gives 18 dp; a size that
                        // is not a number is skipped.
                        output.setSpan(new AbsoluteSizeSpan(size, true), font.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return true;
    }
}
