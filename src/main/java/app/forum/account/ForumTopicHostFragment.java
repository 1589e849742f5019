/*
 * Inflates the topic root layout and, on first creation, puts a topic list fragment into its frame
 * under a fixed tag, passing on this fragment's own arguments. Each time it resumes, it registers
 * a resume callback for itself with the main activity, which asks that callback first when back is
 * pressed.
 */
package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.saudi.football.Alhilal_News.R;

import app.core.callback.FragmentResumeCallback;

/**
 * Hosts a topic list tab of the forum screen as a child fragment, with the frames that the list
 * opens a subscribed forum in.
 */
public class ForumTopicHostFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_root, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tag lookup finds a list that the child manager restored after recreation, so it is
        // kept rather than replaced by a new one.
        if (getChildFragmentManager().findFragmentByTag("ForumTopicFragment") == null) {
            ForumTopicListFragment fragment = new ForumTopicListFragment();
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment").commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the main activity can host this fragment, since the cast throws ClassCastException
        // for any other host.
        MainActivity activity = (MainActivity) getActivity();
        activity.setResumeCallback(new FragmentResumeCallback(activity, this));
    }
}
