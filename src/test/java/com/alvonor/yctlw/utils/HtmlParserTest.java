/*
 * Parses a line that mixes an underline tag and a font tag, and checks that the font text gets an
 * absolute size span and a colour span with '^' read as '#', while the underline tag still yields
 * an ordinary UnderlineSpan.
 */
package com.alvonor.yctlw.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Review subtitles: the font tags of a line keep their size, and '^' stands for '#' in a color. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlParserTest {

    @Test
    public void fontTagGetsColorAndSizeOtherTagsStayHtml() {
        Spanned text = HtmlParser.buildSpannedText("<u>go</u> <font color='^0AB3F0' size='20'>[gəʊ]</font>", new CustomerTagHandler());

        assertEquals("go [gəʊ]", text.toString());
        int start = text.toString().indexOf('[');
        AbsoluteSizeSpan[] sizes = text.getSpans(start, start + 1, AbsoluteSizeSpan.class);
        ForegroundColorSpan[] colors = text.getSpans(start, start + 1, ForegroundColorSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(20, sizes[0].getSize());
        // The six hex digits come back with full alpha, 0xFF, in front.
        assertEquals(0xFF0AB3F0, colors[0].getForegroundColor());
        // '[' sits at index 3 of "go [gəʊ]" and the font text runs to the end, so the size span
        // covers exactly that text.
        assertEquals(start, text.getSpanStart(sizes[0]));
        assertEquals(text.length(), text.getSpanEnd(sizes[0]));
        assertEquals(1, text.getSpans(0, 1, UnderlineSpan.class).length);
    }
}
