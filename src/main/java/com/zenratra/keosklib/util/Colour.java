/*
 * Converts colour ints to fully opaque form and extracts their 8-bit red, green and blue channels.
 */
package com.zenratra.keosklib.util;

import android.graphics.Color;

import java.util.Locale;

/**
 * Simple colour utilities
 */
public class Colour {

    public static int colourToHex(final int colour) {

        if(colour == 0) {
            return 0xFF000000;
        }

        // Keeps only the low 24 bits, so 0x80FF0000 becomes "#FF0000" and parses to opaque
        // 0xFFFF0000.
        return Color.parseColor(String.format(Locale.US, "#%06X", (0xFFFFFF & colour)));
    }

    public static int getRed(int color){
        return (color >> 16) & 0xFF;
    }

    public static int getGreen(int color){
        return (color >> 8) & 0xFF;
    }

    public static int getBlue(int color){
        return (color) & 0xFF;
    }
}
