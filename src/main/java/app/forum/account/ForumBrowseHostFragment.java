/*
 * Hosts a forum browse screen: it inflates a container layout and then places one
 * ForumBrowseFragment into that layout's frame, passing along the module id it got in its own
 * arguments. The child is added from a runnable posted to the main thread, and only when no child
 * with its tag exists yet. On resume it makes its menu visible and registers a resume callback
 * with the hosting MainActivity.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.saudi.football.Alhilal_News.R;

import app.core.callback.FragmentResumeCallback;
import app.core.util.ErrorReporter;

public class ForumBrowseHostFragment extends Fragment {
    /**
     * Read from the "ModuleId" argument in onCreateView (0 if the key is absent) and forwarded to
     * the child when the posted runnable runs.
     */
    public long moduleId;
    public ApplicationContext appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get context
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Get module id
        moduleId = getArguments().getLong("ModuleId");

        View rootView = inflater.inflate(R.layout.forum_browse_root, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Posting with a zero delay runs the child transaction after the current lifecycle
            // callback returns, not inside it.
            Handler handler = new Handler();

            Runnable r = new Runnable() {
                public void run() {
                    // The runnable can run after this fragment is detached, and then its child
                    // fragment manager must not be used.
                    if (!isAdded()) return;

                    // Add the browse fragment only once
                    if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
                        ForumBrowseFragment forumBrowseFragment = new ForumBrowseFragment();
                        Bundle args = new Bundle();
                        args.putLong("ModuleId", moduleId);
                        forumBrowseFragment.setArguments(args);
                        // The tag check keeps a recreated host from adding a second copy of this
                        // retained child.
                        forumBrowseFragment.setRetainInstance(true);
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.replace(R.id.forum_browse_root_frame, forumBrowseFragment, "ForumBrowseFragment");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                }
            };
            handler.postDelayed(r, 0);
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            this.setMenuVisibility(true);

            MainActivity activity = (MainActivity) getActivity();
            // The cast throws if the host is not a MainActivity, and the catch below reports that.
            activity.setResumeCallback(new FragmentResumeCallback(activity, this));
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }
}
