/*
 * Shows a clear icon as a left or right compound drawable, only while the field has text. The
 * field listens to its own text changes to add or drop the icon, and to its own touches. A finger
 * lifted over the icon's strip clears the text, which hides the icon again through
 * afterTextChanged, and then calls the listener.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field with a clear icon on one side, shown while it holds text; tapping the icon empties
 * the field and tells the listener.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, TextWatcher {
    public enum Location {
        LEFT, RIGHT
    }

    public interface Listener {
        void didClearText();
    }

    private Location location = Location.RIGHT;
    private Listener listener;
    private final Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws the drawable within its own bounds, so without them the icon
        // would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setOnTouchListener(this);
        addTextChangedListener(this);
        // Text set from the layout arrives before the watcher is added, so the initial state is
        // applied here.
        updateIcon();
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        updateIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void updateIcon() {
        Drawable icon = getText() != null && getText().length() > 0 ? clearIcon : null;
        setCompoundDrawables(location == Location.LEFT ? icon : null, null, location == Location.RIGHT ? icon : null, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index 0 of getCompoundDrawables is the left drawable and 2 the right, so the icon is
        // null here while the field is empty.
        Drawable icon = getCompoundDrawables()[location == Location.LEFT ? 0 : 2];
        if (icon != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Checks whether the touch fell on the icon's strip. At width 400, right padding 16
            // and icon width 48, a lift past x 336 counts.
            boolean onIcon = location == Location.LEFT
                    ? event.getX() < getPaddingLeft() + icon.getIntrinsicWidth()
                    : event.getX() > getWidth() - getPaddingRight() - icon.getIntrinsicWidth();
            if (onIcon) {
                setText("");
                if (listener != null) listener.didClearText();
                // Returning true stops the view's own touch handling, so the lift that cleared the
                // field is not also treated as a tap on the text.
                return true;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateIcon();
    }
}
