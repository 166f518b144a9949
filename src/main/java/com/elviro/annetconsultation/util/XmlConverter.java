/*
 * Runs two regex passes: the first strips control characters, the second escapes stray ampersands.
 * Null becomes "", and "a & b" becomes "a &amp; b" while "&lt;" and "&#38;" are left alone.
 */
package com.elviro.annetconsultation.util;

/**
 * 修正接口返回的不规范 XML，使其能再次解析：去掉 XML 1.0 不允许的控制字符，
 * 并把不属于实体引用的 & 转义为 &amp;。
 */
public class XmlConverter {

    public static String convert(String xml) {
        if (xml == null) {
            return "";
        }
        String cleaned = xml.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
        return cleaned.replaceAll("&(?!(amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);)", "&amp;");
    }
}
