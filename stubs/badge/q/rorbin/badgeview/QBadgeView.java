// Stand-in for the badge view library (not served): a small coloured label shown over a target view.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QBadgeView extends TextView implements Badge {
    private final GradientDrawable background = new GradientDrawable();

    public QBadgeView(Context context) {
        super(context);
        background.setCornerRadius(dp(9));
        setBackground(background);
        setGravity(Gravity.CENTER);
        setMinWidth((int) dp(18));
        setVisibility(GONE);
        setBadgePadding(0, true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public Badge setBadgePadding(int padding, boolean dp) {
        int px = (int) (dp ? dp(padding + 4) : padding + dp(4));
        setPadding(px, 0, px, 0);
        return this;
    }

    public Badge setBadgeTextSize(float textSize, boolean dp) {
        setTextSize(dp ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX, textSize * 0.7f);
        return this;
    }

    public Badge setBadgeTextColor(int textColor) {
        setTextColor(textColor);
        return this;
    }

    public Badge setBadgeBackgroundColor(int backgroundColor) {
        background.setColor(backgroundColor);
        return this;
    }

    public Badge setShowShadow(boolean shadow) {
        setElevation(shadow ? dp(2) : 0);
        return this;
    }

    public Badge setGravityOffset(int offsetX, int offsetY, boolean dp) {
        setTranslationX(dp ? dp(offsetX) : offsetX);
        setTranslationY(dp ? dp(offsetY) : offsetY);
        return this;
    }

    /** Wraps the target in a frame that also holds this label at its top end corner. */
    public Badge bindTarget(View target) {
        FrameLayout frame = new FrameLayout(getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, params);
        }
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return this;
    }

    public Badge setBadgeText(String text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        return this;
    }

    /**
     * The animate flag is ignored here and the badge just becomes GONE, unlike the badge library,
     * whose hide(true) plays an animation before hiding.
     */
    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
