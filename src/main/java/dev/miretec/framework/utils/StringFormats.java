package dev.miretec.framework.utils;

/**
 * 字符串格式转换
 */
public class StringFormats {

    /**
     * Camel case to lower case joined by hyphens: "UserInfo" gives "user-info".
     */
    public static String camel2Line(String camel) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < camel.length(); i++) {
            char c = camel.charAt(i);
            // i > 0 keeps a leading capital from giving a leading hyphen: "ABC" gives "a-b-c". A
            // null argument throws at camel.length().
            if (Character.isUpperCase(c) && i > 0) {
                line.append('-');
            }
            line.append(Character.toLowerCase(c));
        }
        return line.toString();
    }
}
