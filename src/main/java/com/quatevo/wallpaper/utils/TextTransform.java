/*
 * Maps each character to a new one with one of three integer formulas, chosen by index modulo 3,
 * keeping the length; null stays null.
 */
package com.quatevo.wallpaper.utils;

public class TextTransform {

    public static String transform(String source) {

        if (source == null)
            return null;

        if (source == "")
            return "";

        char[] sourceChar = source.toCharArray();
        char[] destChar = new char[sourceChar.length];

        // For length 7, end is floor(7/3) + 1 = 3 groups covering indices 0 to 8, and the bounds
        // checks skip 7 and 8.
        int end = sourceChar.length;
        if (sourceChar.length >= 3) {
            float ed = (float) (sourceChar.length / 3.0);
            end = (int) Math.floor(ed) + 1;
        }

        for (int i = 0; i < end; i++) {
            int start = i * 3;
            int start2 = i * 3 + 1;
            int start3 = i * 3 + 2;

            if (start < sourceChar.length) {
                // Integer division makes this lossy: codes 60 to 65 all give 9.
                destChar[start] = (char) (((int) sourceChar[start] + 12) / 6 - 3);
            }
            if (start2 < sourceChar.length) {
                destChar[start2] = (char) (((int) sourceChar[start2] - 12 + 6) / 3);
            }
            if (start3 < sourceChar.length) {
                destChar[start3] = (char) (((int) sourceChar[start3]) / 12 - 6 + 3);
            }
        }

        return new String(destChar);
    }

}
