/*
 * Html.TagHandler that turns each AnnetHtmlFont element into text spans: a foreground color span
 * from its color attribute and a dp text-size span from its size attribute. On opening, it reads
 * the attributes by reflection and pushes the start offset together with both values. On closing,
 * it pops that entry and spans the text written in between. Tags with any other name are ignored.
 */
package com.elviro.annetconsultation.view.xlistview;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.elviro.annetconsultation.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 解析 AnnetHtmlFont 标签（由 font 改名而来）的 color 与 size 属性，size 以 dp 计
 */
public class FontTagHandler implements Html.TagHandler {

    private static final String TAG = "AnnetHtmlFont";
    /**
     * Each entry holds the start offset, color and size as strings. The stack lets nested tags
     * match up, since the innermost tag closes first and pops the newest entry.
     */
    private final Deque<String[]> openTags = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            Attributes attributes = readAttributes(xmlReader);
            String color = attributes == null ? null : attributes.getValue("color");
            String size = attributes == null ? null : attributes.getValue("size");
            // The start offset is the output length at the time the tag opens, meaning the text
            // emitted before it.
            openTags.push(new String[]{String.valueOf(output.length()), color, size});
            return;
        }
        // A closing tag with no open entry is dropped instead of throwing on pop.
        if (openTags.isEmpty()) {
            return;
        }
        String[] open = openTags.pop();
        int start = Integer.parseInt(open[0]);
        int end = output.length();
        // A tag that wrapped no text gets no span, because a span needs start < end.
        if (start >= end) {
            return;
        }
        // IllegalArgumentException covers both a bad color string from Color.parseColor and
        // NumberFormatException from the size. A color span already set stays in place when only
        // the size fails.
        try {
            if (open[1] != null) {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(open[1])), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (open[2] != null) {
                // All non-digits are stripped, so "14dp" or "14px" both give 14. A size with no
                // digits gives "", which throws and is logged.
                int size = Integer.parseInt(open[2].replaceAll("[^0-9]", ""));
                // The true argument makes the span's size in dp rather than pixels.
                output.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        }
    }

    /**
     * Html 不向 TagHandler 传属性，从解析器当前元素中读取
     */
    private Attributes readAttributes(XMLReader xmlReader) {
        // Reads the private theNewElement field of the reader, then that element's theAtts field.
        // Any reflection failure, such as a reader without those fields, returns null, and the tag
        // then gets no spans.
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            return (Attributes) attsField.get(element);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
