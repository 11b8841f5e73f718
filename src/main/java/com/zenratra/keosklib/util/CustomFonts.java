/*
 * Loads typefaces from the app's asset folder by enum-listed path and caches each one in a static
 * map, so later requests for the same font return the same Typeface object instead of reading the
 * asset again. Callers go through getCustomFont with any Context; the enum supplies the asset
 * path, and the map lives as long as the class does.
 */
package com.zenratra.keosklib.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class CustomFonts {


    /**
     * Each constant carries a path relative to the assets folder, including subfolders such as
     * fonts/andada, which is handed unchanged to the asset loader.
     */
    public enum CustomFontsType {
        ARMATA("fonts/Armata-Regular.ttf"), OSWALD_LIGHT_FONT("fonts/Oswald-Light.otf"), OSWALD_REGULAR_FONT("fonts/Oswald-Regular.otf"),
        PTS55F_FONT("fonts/PTS55F.ttf"),LATO_BOLD("fonts/Lato-Bold.ttf"), LATO_REGULAR("fonts/Lato-Regular.ttf"), THREE_DZ_FONT("fonts/3dz.ttf"),
        LATO_BOLD_ITALIC_FONT("fonts/Lato-BoldItalic.ttf"), LATO_ITALIC_FONT("fonts/Lato-Italic.ttf"), LATO_LIGHT_FONT("fonts/Lato-Light.ttf"),
        LATO_LIGHT_ITALIC_FONT("fonts/Lato-LightItalic.ttf"), LATO_MEDIUM_FONT("fonts/Lato-Medium.ttf"), LATO_MEDIUM_ITALIC_FONT("fonts/Lato-MediumItalic.ttf"),
        LATO_SEMIBOLD_FONT("fonts/Lato-Semibold.ttf"), LATO_SEMIBOLD_ITALIC_FONT("fonts/Lato-SemiboldItalic.ttf"),
        ANDADA_BOLD("fonts/andada/Andada-Bold.otf"), ANDADA_BOLD_ITALIC("fonts/andada/Andada-BoldItalic.otf"),
        ANDADA_ITALIC("fonts/andada/Andada-Italic.otf"), ANDADA_REGULAR("fonts/andada/Andada-Regular.otf"),
        ANDADASC_BOLD("fonts/andada/AndadaSC-Bold.otf"), ANDADASC_BOLD_ITALIC("fonts/andada/AndadaSC-BoldItalic.otf"),
        ANDADASC_ITALIC("fonts/andada/AndadaSC-Italic.otf"), ANDADASC_REGULAR("fonts/andada/AndadaSC-Regular.otf"),
        SOURCE_SANS_PRO_BLACK("fonts/Source_Sans_Pro/SourceSansPro-Black.ttf"), SOURCE_SANS_PRO_BLACK_ITALIC("fonts/Source_Sans_Pro/SourceSansPro-BlackItalic.ttf"),
        SOURCE_SANS_PRO_BOLD("fonts/Source_Sans_Pro/SourceSansPro-Bold.ttf"), SOURCE_SANS_PRO_BOLD_ITALIC("fonts/Source_Sans_Pro/SourceSansPro-BoldItalic.ttf"),
        SOURCE_SANS_PRO_EXTRA_LIGHT("fonts/Source_Sans_Pro/SourceSansPro-ExtraLight.ttf"), SOURCE_SANS_PRO_EXTRA_LIGHT_ITALIC("fonts/Source_Sans_Pro/SourceSansPro-ExtraLightItalic.ttf"),
        SOURCE_SANS_PRO_ITALIC("fonts/Source_Sans_Pro/SourceSansPro-Italic.ttf"), SOURCE_SANS_PRO_LIGHT("fonts/Source_Sans_Pro/SourceSansPro-Light.ttf"),
        SOURCE_SANS_PRO_LIGHT_ITALIC("fonts/Source_Sans_Pro/SourceSansPro-LightItalic.ttf"), SOURCE_SANS_PRO_REGULAR("fonts/Source_Sans_Pro/SourceSansPro-Regular.ttf"),
        SOURCE_SANS_PRO_SEMI_BOLD("fonts/Source_Sans_Pro/SourceSansPro-SemiBold.ttf"), SOURCE_SANS_PRO_SEMI_BOLD_ITALIC("fonts/Source_Sans_Pro/SourceSansPro-SemiBoldItalic.ttf");


        private final String mFontType;

        CustomFontsType(String fontType) {
            mFontType = fontType;
        }

        public String getFontTypeString() {
            return mFontType;
        }
    }

    private static HashMap<CustomFontsType, Typeface> sFontHashMap;

    /**
     * Private so the class is used only through its static method.
     */
    private CustomFonts() {

    }

    /**
     * Returns the cached Typeface for the constant if one exists; otherwise builds it from the
     * asset path, stores it and returns it.
     */
    public static Typeface getCustomFont(final Context context, final CustomFontsType customFontsType) {
        // The map is created lazily on the first call rather than when the class loads.
        if(sFontHashMap == null){
            sFontHashMap = new HashMap<>();
        }

        // A hit returns without touching the context or assets, so the context is read only on a
        // font's first request.
        Typeface typeface = sFontHashMap.get(customFontsType);
        if(typeface != null){
            return typeface;
        }

        typeface = Typeface.createFromAsset(context.getAssets(), customFontsType.getFontTypeString());
        sFontHashMap.put(customFontsType, typeface);
        return typeface;

    }


}
