package app.core.helper;

import android.graphics.Color;

public class ColorBlender {
    /** The colour moved toward black by amount (0 keeps it, 1 gives black). */
    public static int darken(int color, double amount) {
        double keep = 1 - amount;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
