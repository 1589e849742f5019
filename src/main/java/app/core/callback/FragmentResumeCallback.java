package app.core.callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Given to the activity by the host fragment shown last, so that back first walks back through
 * that fragment's own screens.
 */
public class FragmentResumeCallback {
    public final FragmentActivity activity;
    public final Fragment fragment;

    public FragmentResumeCallback(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** Pops the fragment's child back stack; false when it is hidden or has nothing to pop. */
    public boolean onBackPressed() {
        if (!fragment.isVisible() || fragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        }
        fragment.getChildFragmentManager().popBackStack();
        return true;
    }
}
