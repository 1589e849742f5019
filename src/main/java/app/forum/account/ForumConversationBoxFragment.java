/*
 * Shows a paged list of forum conversations for one module, loading each page in a background task
 * and appending it to an ArrayAdapter. onActivityCreated sets up the list with a spacer header
 * sized to the action bar and a loading footer. It then either starts the first load or, if an
 * earlier load has finished, rebinds the existing adapter. Scrolling to the last row fetches the
 * next page while more pages are expected. The refresh menu item and the new-conversation result
 * reset paging to the first page. The fields pageIndex, hasMore, loading and loadTask are shared
 * between the list callbacks and the task. Tapping a row stores the conversation in the forum
 * session and tells the host activity through OnConversationSelectedListener.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.saudi.football.Alhilal_News.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import app.core.data.forum.ConversationPage;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumData;
import app.core.helper.BackgroundTask;
import app.core.helper.BackgroundTask.TaskStatus;
import app.core.helper.IconTintUtil;
import app.core.service.ForumService.ListResult;
import app.core.util.ColorUtil;
import app.core.util.DateFormatter;
import app.core.util.DensityUtils;
import app.core.util.ErrorReporter;

public class ForumConversationBoxFragment extends Fragment {
    public ApplicationContext appContext;
    public ListView listView;
    public TextView emptyView;
    public ConversationAdapter conversationAdapter;
    public OnConversationSelectedListener listener;
    public ForumData forumModule;

    /**
     * Index of the last page loaded, with -1 meaning none. The task requests pageIndex + 1, so the
     * first request is for page 0.
     */
    public int pageIndex = -1;
    /**
     * A page shorter than this ends paging. For example, if 20 are asked for and 13 come back,
     * hasMore becomes false and the footer is removed.
     */
    public int pageSize = 20;
    public boolean hasMore = true;
    /**
     * Checked by the scroll listener before it starts a page load, and set back to false after a
     * successful page.
     */
    public boolean loading = false;

    /**
     * A null task means no load has started yet. onActivityCreated uses this to choose between
     * starting a load and rebinding the adapter, and the scroll and refresh paths only start a new
     * task once this one reports FINISHED.
     */
    public ConversationLoadTask loadTask;
    public long moduleId;
    public View footerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity receives the selected conversation through this listener in
            // openConversation.
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable option menu in action bar
        setHasOptionsMenu(true);

        // Get context
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dark or light box layout is picked from the current theme. Inflating with a null
        // parent means the layout is not attached to the container here.
        View v = inflater.inflate(appContext.themeManager.isDarkTheme() ? R.layout.forum_conversation_box_dark : R.layout.forum_conversation_box, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();

        try {
            // Action bar
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // Get settings
            moduleId = getArguments().getLong("ARG_MODULE_ID");
            // Used later only for its sign-in state, which decides whether the pencil item opens
            // sign-in or the new-conversation screen.
            forumModule = appContext.forumManager.getForumData(moduleId);

            // Empty view
            emptyView = (TextView)rootView.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);

            if (appContext.themeManager.isDarkTheme()){
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            listView = (ListView)rootView.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // Add header view
            View headerView = new View(getActivity());
            // The spacer header takes list position 0 and pushes the first conversation down by
            // the action bar height plus 2 dp. Because of it, every row position is one more than
            // its adapter index.
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight() + DensityUtils.dpToPx(appContext, 2.0f)));
            headerView.setMinimumHeight(getActionBarHeight());
            headerView.setClickable(true);
            listView.addHeaderView(headerView);

            // Listen to click to open item
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openConversation(position);
                }
            });

            // paging
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires only when the last list row is visible. The total counts the header
                    // and footer too: with a header, 20 conversations and the footer, the total is
                    // 22, so first visible 15 plus 7 visible rows equals 22 and the next page
                    // loads. Requiring a non-null finished task means this listener never starts
                    // the first load.
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0 &&
                            (firstVisibleItem + visibleItemCount == totalItemCount) && loading == false &&
                            loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                        loadTask = new ConversationLoadTask();
                        loadTask.execute();
                    }
                }
            });

            // Footer
            if (hasMore) {
                // The footer spinner is added only while more pages are expected; once the last
                // page arrives it is removed until a refresh. It is no item, so taps pass it by.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                footerView = inflater.inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // Fill data
            if (loadTask != null) {
                // A load started by this same instance already exists, as when the view is
                // recreated. If it has finished, the adapter is rebound here. If it is still
                // running, its onPostExecute sets the adapter instead.
                if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (conversationAdapter != null) {
                        if (conversationAdapter.getCount() > 0) {
                            listView.setAdapter(conversationAdapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(conversationAdapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No adapter exists when the earlier load failed, so the list is cleared
                        // and the empty view is shown.
                        listView.setAdapter(conversationAdapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Start loading
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Resolves the actionBarSize theme attribute into pixels and returns -1 if it cannot be
     * resolved.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, actionBarSizeAttr);
        int actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 is the one used to start ForumNewConversationActivity in
        // onOptionsItemSelected. On result code 1 the list is cleared and reloaded from the first
        // page.
        if (requestCode == 8 && resultCode == 1) {
            // reset adapter
            if (conversationAdapter != null) {
                conversationAdapter.clear();
                conversationAdapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            // Resetting to -1 makes the new task request page 0. It also lets onPreExecute re-add
            // the footer if paging had ended.
            pageIndex = -1;
            loadTask = new ConversationLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setMenuVisibility(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        // UI
        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            MenuItem menuAdd = menu.findItem(R.id.menu_new_conversation);
            if (ColorUtil.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                menuRefresh.setIcon(R.drawable.refresh);
                IconTintUtil.tint(appContext, menuRefresh, R.color.white);
                menuAdd.setIcon(R.drawable.pencil_outline);
                IconTintUtil.tint(appContext, menuAdd, R.color.white);
            } else {
                // set tint
                menuRefresh.setIcon(R.drawable.refresh);
                IconTintUtil.tint(appContext, menuRefresh, R.color.grey600);
                menuAdd.setIcon(R.drawable.pencil_outline);
                IconTintUtil.tint(appContext, menuAdd, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_refresh) {
            // Refresh does nothing while a load is still running. Otherwise it empties the adapter
            // in place and loads page 0 again.
            if (loadTask == null || (loadTask != null && loadTask.getStatus() == TaskStatus.FINISHED)) {
                // reset adapter
                if (conversationAdapter != null) {
                    conversationAdapter.clear();
                    conversationAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                pageIndex = -1;
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        } else if (id == R.id.menu_new_conversation) {
            // A signed-out user is sent to the sign-in screen instead. No result is awaited from
            // it, so the list is not reloaded afterwards.
            if (!forumModule.isSignedIn()) {
                // Go to login page
                Intent startSignInActivity = new Intent(appContext, ForumSignInActivity.class);
                startSignInActivity.putExtra("ARG_MODULE_ID", moduleId);
                appContext.startActivity(startSignInActivity);
            } else {
                Intent newConvIntent = new Intent(appContext, ForumNewConversationActivity.class);
                newConvIntent.putExtra("ARG_MODULE_ID", moduleId);
                getActivity().startActivityForResult(newConvIntent, 8);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
        // Allow refresh always
        menuRefresh.setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The row position includes the header, so tapping the first conversation gives position 1,
     * which maps to adapter item 0. The conversation is stored in the shared forum session before
     * the listener is called, so the next screen can read it.
     */
    public final void openConversation(int position) {
        // Skip the list header
        ForumConversation conv = conversationAdapter.getItem(position - 1);
        appContext.forumSession.selectedConversation = conv;
        listener.onConversationSelected(moduleId, conv.id);
    }

    /**
     * Fetches one page per run: the UI-thread callbacks adjust the footer, spinner and visibility
     * around a background call for page pageIndex + 1.
     */
    public class ConversationLoadTask extends BackgroundTask<Void, Void, ListResult<ConversationPage>> {

        /**
         * When starting from page 0 after paging had ended, hasMore is restored and the footer is
         * added back, so the next page can be fetched again.
         */
        @Override
        public void onPreExecute() {
            // A load from the first page, such as a refresh, expects more pages again.
            if (pageIndex == -1 && !hasMore) {
                hasMore = true;
                listView.addFooterView(footerView, null, false);
            }
            emptyView.setVisibility(View.GONE);
            showProgressBar();
        }

        @Override
        public ListResult<ConversationPage> doInBackground(Void... params) {
            try {
                // Any exception is reported and turns into a null result, which onPostExecute
                // treats as an error.
                return appContext.forumManager.getConversations(moduleId, pageIndex + 1, pageSize);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... params) {

        }

        @Override
        public void onPostExecute(ListResult<ConversationPage> result) {
            // The result can arrive after the fragment is detached, and then its views and
            // resources must not be touched.
            if (!isAdded()) return;

            // An empty page still counts as success. It advances pageIndex, and because 0 is less
            // than pageSize it ends paging.
            if (result != null && result.success && result.data != null && result.data.conversations != null
                    && result.data.conversations.size() >= 0) {
                pageIndex++;
                if (conversationAdapter == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        // The first successful page creates the adapter on the returned list, with
                        // a card layout for rows chosen by theme. Later pages are appended to that
                        // same adapter.
                        conversationAdapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
                    } else {
                        conversationAdapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
                    }
                    listView.setAdapter(conversationAdapter);
                } else {
                    conversationAdapter.addAll(result.data.conversations);
                    // Rebinds the adapter when the list has none, for example after the view was
                    // recreated while this task ran.
                    if (listView.getAdapter() == null) listView.setAdapter(conversationAdapter);
                }

                // A full page of exactly pageSize items keeps hasMore true, so one more request is
                // made and ends paging only if it comes back short.
                if (result.data.conversations.size() < pageSize) hasMore = false;

                // Remove footer
                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                if (conversationAdapter == null || conversationAdapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // After the first page, the list jumps to the first conversation below the spacer
                // header.
                if (pageIndex == 0) listView.setSelectionAfterHeaderView();

                loading = false;
                fadeOutProgress();
            } else {
                // A failed later page keeps the conversations already listed.
                if (conversationAdapter == null || conversationAdapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The server's message is shown when it is non-empty; otherwise the generic error
                // string is used.
                String error;
                if (result != null && result.message != null && result.message.length() > 0) {
                    error = result.message;
                } else {
                    error = getString(R.string.standard_error_message);
                }

                Toast toast = Toast.makeText(getActivity(), error, Toast.LENGTH_LONG);
                toast.show();
            }
            fadeOutProgress();
        }
    }

    /**
     * Makes the spinner visible. Without a view, the lookup throws and the catch reports it.
     */
    public final void showProgressBar() {
        try {
            View rootView = getView();
            ProgressBar progressBarView = (ProgressBar) rootView.findViewById(R.id.progress);
            progressBarView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Starts a quick fade and leaves hiding the bar to the listener, so the bar ends up gone
     * rather than only faded.
     */
    public final void fadeOutProgress() {
        try {
            View rootView = getView();
            if (rootView != null) {
                final ProgressBar progressBarView = (ProgressBar) rootView.findViewById(R.id.progress);
                final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                myFadeOutAnimation.setAnimationListener(new ProgressHideListener(progressBarView));
                progressBarView.startAnimation(myFadeOutAnimation);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Sets the progress bar to GONE once the fade animation ends.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Binds conversations to recycled rows, storing each row's child views in a
     * ConversationViewHolder tag so they are looked up only once per inflated row.
     */
    public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
        public LayoutInflater inflater;
        public List<ForumConversation> items;
        public int layoutResId;
        public ApplicationContext appContext;

        public ConversationAdapter(Context context, int textViewResourceId, List<ForumConversation> items, int layoutResId) {
            super(context, textViewResourceId, items);
            this.appContext = (ApplicationContext) context.getApplicationContext();
            // ArrayAdapter keeps this same list and adds to it on addAll, so rows appended for
            // later pages are read here too.
            this.items = items;
            this.layoutResId = layoutResId;
            inflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                ConversationViewHolder viewHolder;
                if (v == null) {
                    v = inflater.inflate(layoutResId, null, false);
                    viewHolder = new ConversationViewHolder();
                    viewHolder.authorView = (TextView) v.findViewById(R.id.conversationauthor);
                    viewHolder.timeView = (TextView) v.findViewById(R.id.conversationtime);
                    viewHolder.titleView = (TextView) v.findViewById(R.id.conversationtitle);
                    viewHolder.shortContentView = (TextView) v.findViewById(R.id.shortcontent);
                    viewHolder.iconView = (SimpleDraweeView) v.findViewById(R.id.usericon);
                    v.setTag(viewHolder);
                } else {
                    viewHolder = (ConversationViewHolder)v.getTag();
                }

                // position is an adapter index here, with the list header already excluded.
                ForumConversation conv = items.get(position);

                String authorName = null;
                String authorIconUrl = null;
                if (conv.extras != null) {
                    // Author details come from extras under the author's name as key: a map that
                    // may hold icon_url as a string and username as raw bytes.
                    if (conv.extras.containsKey(conv.authorName)) {
                        HashMap authorInfo = (HashMap) conv.extras.get(conv.authorName);
                        if (authorInfo.containsKey("icon_url")) {
                            authorIconUrl = (String) authorInfo.get("icon_url");
                        }
                        if (authorInfo.containsKey("username")) {
                            // The username bytes are decoded with the platform default charset.
                            authorName = new String((byte[]) authorInfo.get("username"));
                        }
                    }
                }
                // UserIcon
                if (authorIconUrl != null && authorIconUrl.length() > 0) {
                    Uri uriSmall = Uri.parse(authorIconUrl);
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uriSmall)
                            .setAutoPlayAnimations(true)
                            .setOldController(viewHolder.iconView.getController())
                            .build();
                    viewHolder.iconView.setController(controller);
                } else {
                    if (appContext.themeManager.isDarkTheme()) {
                        viewHolder.iconView.setImageResource(R.drawable.default_avatar_dark);
                    } else {
                        viewHolder.iconView.setImageResource(R.drawable.default_avatar_light);
                    }
                }

                // Falls back to the plain author name when extras give no username.
                if (authorName == null) {
                    authorName = conv.authorName;
                }

                // Author
                viewHolder.authorView.setText(authorName);

                // Date
                if (conv.date != null) {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    if (DateFormatter.isSameDay(conv.date, new Date())) {
                        viewHolder.timeView.setText(DateFormatter.formatTime(appContext, conv.date, TimeZone.getDefault()));
                    } else {
                        viewHolder.timeView.setText(DateFormatter.formatDate(appContext, conv.date, TimeZone.getDefault()));
                    }
                } else {
                    // Rows without a date get empty text, so a recycled row does not keep the
                    // previous row's time.
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText("");
                }

                // Color
                if (appContext.themeManager.isDarkTheme()) {
                    viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                }

                // A missing or empty title hides the title view entirely instead of leaving a
                // blank line.
                if (conv.title != null && conv.title.length() > 0){
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(conv.title);
                } else {
                    viewHolder.titleView.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
            return v;
        }
    }

    public class ConversationViewHolder {
        public SimpleDraweeView iconView;
        public TextView authorView;
        public TextView timeView;
        public TextView titleView;
        public TextView shortContentView;
    }

    /**
     * Implemented by the host activity and called with the module id and the selected
     * conversation's id.
     */
    public interface OnConversationSelectedListener {
        public void onConversationSelected(Long moduleId, String conversationId);
    }
}
