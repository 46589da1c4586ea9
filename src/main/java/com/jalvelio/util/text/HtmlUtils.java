/*
 * Turns an HTML fragment into one line of plain text: break tags become spaces, other tags are
 * dropped, entities are decoded one by one through decode, and whitespace is collapsed.
 */
package com.jalvelio.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlUtils {

    private static final Pattern LINE_BREAK = Pattern.compile("(?i)<br\\s*/?>|</p>|</div>|</li>");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-zA-Z]+);");

    private HtmlUtils() {
    }

    /**
     * Strips the tags and decodes the common entities; whitespace runs become one space. Null stays null.
     */
    public static String htmlToNormalText(String html) {
        if (html == null) {
            return null;
        }
        // Breaks are replaced before TAG runs, so "a<br>b" gives "a b", not "ab".
        String text = TAG.matcher(LINE_BREAK.matcher(html).replaceAll(" ")).replaceAll("");
        Matcher m = ENTITY.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(decode(m.group(1), m.group())));
        }
        m.appendTail(sb);
        return sb.toString().replaceAll("\\s+", " ").trim();
    }

    private static String decode(String entity, String original) {
        switch (entity) {
            case "lt": return "<";
            case "gt": return ">";
            case "amp": return "&";
            case "quot": return "\"";
            case "apos": return "'";
            case "nbsp": return " ";
            default:
                if (entity.startsWith("#")) {
                    try {
                        boolean hex = entity.startsWith("#x");
                        // "#x41" is parsed in base 16 as 65, giving "A"; "#1f" is parsed in base
                        // 10 and throws, as does an invalid code point, so the entity stays as
                        // written.
                        return new String(Character.toChars(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10)));
                    } catch (IllegalArgumentException e) {
                        return original;
                    }
                }
                return original;
        }
    }
}
