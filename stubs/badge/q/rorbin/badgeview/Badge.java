// Stand-in for the badge view library (not served): the interface the home adapters hold a badge by.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge setBadgePadding(int padding, boolean dp);

    Badge setBadgeTextSize(float textSize, boolean dp);

    Badge setBadgeTextColor(int textColor);

    Badge setBadgeBackgroundColor(int backgroundColor);

    Badge setShowShadow(boolean shadow);

    Badge setGravityOffset(int offsetX, int offsetY, boolean dp);

    Badge bindTarget(View target);

    Badge setBadgeText(String text);

    void hide(boolean animate);
}
