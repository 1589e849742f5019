package com.appyet.context;

/**
 * Whether the lists last scrolled the toolbar away.
 */
public class ToolbarTracker {
    public boolean hidden;

    public void onToolbarHidden() {
        hidden = true;
    }

    public void onToolbarShown() {
        hidden = false;
    }
}
