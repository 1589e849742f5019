/*
 * Recolours a menu item's icon in place; an item without an icon is left alone.
 */
package app.core.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.graphics.drawable.DrawableCompat;

public class IconTintUtil {
    /** Tints the item's icon with a colour resource. */
    public static void tint(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon == null) return;
        // mutate gives the icon its own state, so the tint does not spread to other uses of the
        // same drawable. wrap makes it tintable on older platforms.
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon, context.getResources().getColor(colorRes));
        item.setIcon(icon);
    }
}
