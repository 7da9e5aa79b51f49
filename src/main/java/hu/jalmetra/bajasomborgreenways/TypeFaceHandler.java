/*
 * Lazily loads three font files from the app assets and keeps each Typeface in a static field.
 * Later calls from any instance or context then return the same object. The Ubuntu fonts are
 * reached statically with a context, while Roboto Light needs an instance holding a context.
 */
package hu.jalmetra.bajasomborgreenways;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's fonts from the assets once and keeps them.
 */
public class TypeFaceHandler {

    private static Typeface ubuntuLight;
    private static Typeface ubuntuRegular;
    private static Typeface robotoLight;

    private Context context;

    public TypeFaceHandler(Context context) {
        this.context = context;
    }

    public Typeface getRobotoLight() {
        // The first call loads the font, and later calls from any instance reuse the static field.
        if (robotoLight == null) {
            robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
        return robotoLight;
    }

    public static Typeface getUbuntuLight(Context context) {
        if (ubuntuLight == null) {
            ubuntuLight = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-L.ttf");
        }
        return ubuntuLight;
    }

    public static Typeface getUbuntuRegular(Context context) {
        if (ubuntuRegular == null) {
            ubuntuRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-R.ttf");
        }
        return ubuntuRegular;
    }
}
