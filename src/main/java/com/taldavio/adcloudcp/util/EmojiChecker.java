/*
 * Walks a string one Unicode code point at a time and stops at the first one that falls in the
 * fixed emoji-related ranges isEmoji tests. If no code point matches, it returns false.
 */
package com.taldavio.adcloudcp.util;

/**
 * 功能描述：
 * 判断字符串中是否含有 emoji 表情
 */
public class EmojiChecker {

    /**
     * A null text throws NullPointerException at text.length(), and an empty string returns false
     * without testing anything.
     */
    public static boolean containsEmoji(String text) {
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            // Advancing by charCount steps over both halves of a surrogate pair, so the pair is
            // tested once as its full code point. An unpaired surrogate advances by one and
            // matches the last range.
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // 表情、图形符号、交通、国旗字母等
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
                || (codePoint >= 0x2300 && codePoint <= 0x23FF) // 杂项技术符号（⌚ ⏰ 等）
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头与几何（⭐ ⬛ 等）
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F) // 旗帜标签
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F // 连接符、键帽、变体选择符
                || codePoint == 0x3030 || codePoint == 0x303D || codePoint == 0x3297 || codePoint == 0x3299
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF); // 落单的代理项
    }
}
