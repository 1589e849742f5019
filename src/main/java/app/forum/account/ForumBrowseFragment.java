/*
 * Shows one level of a module's forum tree as a list and opens the next level or a topic list on a
 * tap. onActivityCreated reads the arguments, lays out the list and starts LoadTask. LoadTask
 * fetches the config and the forum list once per module through the shared forum manager, then
 * keeps the children of forumId in onPostExecute. forums and the adapter's names are filled
 * together, so a tapped position indexes forums directly.
 */
package app.forum.account;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.context.ApplicationContext;
import com.saudi.football.Alhilal_News.R;

import app.core.common.Constants.ForumDisplayMode;
import app.core.data.forum.ForumData;
import app.core.data.forum.ForumInfo;
import app.core.helper.BackgroundTask;
import app.core.util.DensityUtils;
import app.core.util.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * The forums under ForumId (the top level without it). A forum with sub-forums opens another
 * browse list, any other its topics; both go on the host's back stack.
 */
public class ForumBrowseFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public String forumId;
    public ForumData forumData;
    public ListView listView;
    /**
     * Children of forumId in display order, position-aligned with the adapter rows.
     */
    public List<ForumInfo> forums = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleId = getArguments().getLong("ModuleId");
        // "-1" is the parentId that loadForums gives top-level forums, so a missing ForumId shows
        // the top level.
        forumId = getArguments().getString("ForumId", "-1");
        forumData = appContext.forumManager.getForumData(moduleId);
        listView = getView().findViewById(R.id.list);
        // The list starts below the toolbar and the tabs drawn over it.
        TypedValue actionBarSize = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);
        // For example, an action bar of 112 px at density 2 gives 112 + 108 = 220 px of top
        // padding.
        int top = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics()) + DensityUtils.dpToPx(appContext, 54);
        listView.setPadding(0, top, 0, 0);
        listView.setOnItemClickListener((parent, view, position, id) -> open(forums.get(position)));
        new LoadTask().execute();
    }

    public void open(ForumInfo forum) {
        boolean hasSubForums = false;
        // A forum has sub-forums when any loaded forum names it as parent; taps only come after
        // loading, so forumData.forums is set by then.
        for (ForumInfo f : forumData.forums) {
            if (forum.id.equals(f.parentId)) hasSubForums = true;
        }
        Fragment fragment;
        Bundle args = new Bundle();
        String tag;
        // Categories always open another browse list, even without sub-forums.
        if (hasSubForums || forum.isCategory) {
            fragment = new ForumBrowseFragment();
            args.putString("ForumId", forum.id);
            args.putLong("ModuleId", moduleId);
            tag = "ForumBrowseFragment";
        } else {
            fragment = new ForumTopicListFragment();
            // The topic list reads its own ARG_ keys, unlike the ForumId and ModuleId keys this
            // fragment reads.
            args.putString("ARG_FORUM_ID", forum.id);
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Browse);
            tag = "ForumTopicFragment";
        }
        fragment.setArguments(args);
        // The transaction goes to the parent's child manager, not this fragment's, so the new
        // screen lands on the parent's back stack and back pops it first.
        getParentFragment().getChildFragmentManager().beginTransaction()
                .replace(R.id.forum_browse_root_frame, fragment, tag)
                .addToBackStack(tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    public class LoadTask extends BackgroundTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // config and forumTree live in the shared ForumData, so a deeper browse level
                // skips both calls.
                if (forumData.config == null) appContext.forumManager.loadConfig(moduleId);
                if (forumData.forumTree == null) {
                    if (!appContext.forumManager.hasCredentials()) {
                        // Saved credentials are set only when none are set yet, so loadForums can
                        // sign in before fetching.
                        appContext.forumManager.setCredentials(appContext.preferences.getForumUserName(forumData), appContext.preferences.getForumPassword(forumData));
                    }
                    appContext.forumManager.loadForums(moduleId);
                }
                return true;
            } catch (Exception ex) {
                // Any failure is logged and turned into false, which onPostExecute shows as a
                // toast.
                ErrorReporter.report(ex);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean loaded) {
            // The task may finish after the fragment is detached, when getView and getActivity can
            // no longer be used.
            if (!isAdded()) return;
            getView().findViewById(R.id.progress).setVisibility(View.GONE);
            // Set only now, so the empty message does not show while loading.
            listView.setEmptyView(getView().findViewById(R.id.empty));
            if (!loaded) {
                Toast.makeText(getActivity(), R.string.standard_error_message, Toast.LENGTH_LONG).show();
                return;
            }
            // Cleared before refilling, so forums and names stay the same length.
            forums.clear();
            List<String> names = new ArrayList<>();
            for (ForumInfo forum : forumData.forums) {
                if (forumId.equals(forum.parentId)) {
                    forums.add(forum);
                    names.add(forum.name);
                }
            }
            // The row layout follows the current theme.
            int row = appContext.themeManager.isDarkTheme() ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light;
            listView.setAdapter(new ArrayAdapter<>(getActivity(), row, R.id.title, names));
        }
    }
}
