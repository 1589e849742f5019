/*
 * Shows a forum module's account screen as two cards: an account card whose rows depend on sign-in
 * state, and a forum card listing features the forum supports. onCreate caches the
 * ApplicationContext, and onActivityCreated resolves the ForumData session for the module id,
 * hides both cards and starts a LoadTask. LoadTask loads missing config and user data off the main
 * thread, then rebuilds both card lists from the session and makes the cards visible. Row clicks
 * launch forum activities or sign out, and the options menu adds refresh and a search view that
 * opens a search activity.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.saudi.football.Alhilal_News.R;

import app.core.data.forum.ForumData;
import app.core.helper.BackgroundTask;
import app.core.helper.IconTintUtil;
import app.core.util.ColorUtil;
import app.core.util.ErrorReporter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the search view's listener in setupSearchView, so the overrides
 * onQueryTextChange, onQueryTextSubmit and onClose further down are called by that view.
 */
public class AccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Set in onCreate; onCreateView, onActivityCreated and every inner class read it, so nothing
     * here may run before onCreate.
     */
    public ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument and passed as ARG_MODULE_ID to every activity this
     * screen starts.
     */
    public long moduleId;
    /**
     * Forum state for moduleId; the card lists read it each time they are rebuilt, and sign-out
     * clears its user.
     */
    public ForumData session;
    /**
     * Most recent load; the refresh item checks its status so that loads never overlap.
     */
    public LoadTask loadTask;
    /**
     * Found in the activity's view tree rather than the fragment's view, and kept GONE until the
     * first load finishes.
     */
    public CardViewNative accountCard;
    public CardViewNative forumCard;

    /**
     * Stays null until the menu is created; onQueryTextSubmit checks for null before collapsing it.
     */
    public MenuItem searchMenuItem = null;
    public SearchView searchView;

    public AccountFragment() {
    }

    private ForumData getSession() {
        return session;
    }

    private CardViewNative getAccountCard() {
        return accountCard;
    }

    private CardViewNative getForumCard() {
        return forumCard;
    }

    /**
     * Both progress helpers just forward, so LoadTask can call a short name from its callbacks.
     */
    private void hideProgress() {
        fadeOutProgress();
    }

    private void displayProgress() {
        showProgressBar();
    }

    /**
     * Runs after onCreate, so appContext is ready; getArguments() must carry ARG_MODULE_ID or the
     * lookup yields the default long.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get arguments
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.session = this.appContext.forumManager.getForumData(this.moduleId);

        // The cards are looked up through getActivity(), so the host activity's layout must
        // contain both ids; a missing id makes setVisibility throw.
        accountCard = this.getActivity().findViewById(R.id.card_account);
        // Hiding both cards first means the user never sees a stale or empty card before LoadTask
        // fills it.
        accountCard.setVisibility(View.GONE);
        forumCard = this.getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // load data
        loadTask = new LoadTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload; any other result is ignored by this fragment.
        if (requestCode == 111) {
            // A fresh task is created because a BackgroundTask instance is executed only once
            // here; there is no status check, so this reload can overlap one already running.
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set has menu
        this.setHasOptionsMenu(true);

        // Get context
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate menu to fragment context
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Any failure below, such as a null session, is reported and leaves the menu as inflated,
        // with search visible by the menu's own default.
        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Search is hidden when the forum neither supports search nor has a signed-in user, or
            // whenever the host is not MainActivity. For example, a signed-in session on
            // MainActivity shows search even without search support.
            if (!getSession().isGuestSearchAllowed() && !getSession().isSignedIn() || !(this.getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);

                // Set menu item style
                searchView = (SearchView) searchMenuItem.getActionView();
                setupSearchView();

                // The contrast colour of the action bar background picks the icon tint: WHITE
                // means a dark bar, so both icons are tinted white; otherwise they are tinted
                // grey600.
                if (ColorUtil.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                    menuRefresh.setIcon(R.drawable.refresh);
                    IconTintUtil.tint(appContext, menuRefresh, R.color.white);
                    searchMenuItem.setIcon(R.drawable.magnify);
                    IconTintUtil.tint(appContext, searchMenuItem, R.color.white);
                } else {
                    menuRefresh.setIcon(R.drawable.refresh);
                    IconTintUtil.tint(appContext, menuRefresh, R.color.grey600);
                    searchMenuItem.setIcon(R.drawable.magnify);
                    IconTintUtil.tint(appContext, searchMenuItem, R.color.grey600);
                }
            }

        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The dark and light layouts are expected to define the same ids (progress and the card
        // views), since later code looks them up without checking the theme.
        if (appContext.themeManager.isDarkTheme())
            v = inflater.inflate(R.layout.forum_account_dark, null);
        else
            v = inflater.inflate(R.layout.forum_account_light, null);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only if none exists or the last one has FINISHED; pressing
                // refresh while a load is pending or running does nothing.
                if ((loadTask == null) || (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED)) {
                    loadTask = new LoadTask();
                    loadTask.execute();
                }
                break;
        }
        // The refresh case does not return true, so the result comes from the superclass, and
        // other listeners still see the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure this fragment's options menu items are shown each time it resumes.
        setMenuVisibility(true);
    }

    /**
     * Does nothing before the view exists or after it is destroyed, which guards against LoadTask
     * finishing after the view is gone.
     */
    public final void fadeOutProgress() {
        try {
            if (getView() != null) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                // A fade animation alone only changes how the bar is drawn while it runs; the
                // listener sets GONE when it ends so the bar really leaves the layout.
                anim.setAnimationListener(new ProgressHideListener(progressBar));
                progressBar.startAnimation(anim);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Needs searchView to be set from the menu item's action view first; if it is null, the
     * resulting exception is reported and the view stays unconfigured.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            // Searchable configuration is taken from the host activity's component, so search
            // hints come from that activity's declaration.
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (null != searchManager) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
            }

            // change listeners
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);

        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Unlike fadeOutProgress there is no null check on getView(); a missing view throws and is
     * only reported.
     */
    public final void showProgressBar() {
        try {
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Search
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        return true;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Shows progress before running, loads only what the session still lacks on a background
     * thread, then rebuilds both cards on completion; each instance is created fresh for every
     * load.
     */
    public class LoadTask extends BackgroundTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            displayProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Config is fetched only once per session; later reloads skip it while it stays
                // non-null.
                if (getSession().config == null)
                    appContext.forumManager.loadConfig(moduleId);

                // The user is reloaded only when absent, for example on first open or after
                // sign-out set it to null.
                if (getSession().user == null) {
                    // Saved credentials are pushed to the manager only if it has none, so
                    // credentials already held by the manager take precedence over stored
                    // preferences.
                    if (!appContext.forumManager.hasCredentials()) {
                        String username = appContext.preferences.getForumUserName(getSession());
                        String password = appContext.preferences.getForumPassword(getSession());
                        appContext.forumManager.setCredentials(username, password);
                    }
                    appContext.forumManager.loadUser(moduleId);
                }

                return true;
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The fragment may have been detached while the background work ran; getString and the
            // card views would fail without a host.
            if (!isAdded()) {
                return;
            }
            // A failed load is told; the cards below still offer sign-in and refresh.
            if (result == null || !result) {
                Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
            }

            // Create card
            CardWithList accountList = new AccountCardList(appContext);
            accountList.init();
            // The first load attaches the list with setCard; later loads pass the new list to
            // replaceCard on the view that already holds a card.
            if (getAccountCard().getCard() == null) {
                getAccountCard().setCard(accountList);
            } else {
                getAccountCard().replaceCard(accountList);
            }
            getAccountCard().setVisibility(View.VISIBLE);

            // Create card
            CardWithList forumList = new ForumCardList(appContext);
            forumList.init();
            if (getForumCard().getCard() == null) {
                getForumCard().setCard(forumList);
            } else {
                getForumCard().replaceCard(forumList);
            }
            getForumCard().setVisibility(View.VISIBLE);

            // The progress bar is faded out only after both cards are set up and visible.
            hideProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Account card: the header shows the user name and avatar when signed in, and the rows offer
     * sign-in/sign-up or messaging, profile and sign-out.
     */
    public class AccountCardList extends CardWithList {
        /**
         * Replaced by a new list on every initChildren call, so it holds only the rows from the
         * latest build.
         */
        public List<CardWithList.ListObject> rows;

        public AccountCardList(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.themeManager.isDarkTheme())
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public CardHeader initCardHeader() {
            // The header gets a user name and avatar only when signed in with a non-empty name;
            // otherwise the generic account title is shown and avatarUrl stays null, so the
            // default avatar is drawn.
            CardHeader header = new AccountHeaderCard(this.getContext());

            if (getSession().isSignedIn() && !TextUtils.isEmpty(getSession().user.userName)) {
                header.setTitle(getSession().user.userName);
                ((AccountHeaderCard) header).avatarUrl = getSession().user.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }

            return header;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            // Create row
            rows = new ArrayList<>();

            // SIGNIN is always shown when signed out; SIGNUP also needs forum support.
            if (!getSession().isSignedIn()) {
                AccountRowItem row = new AccountRowItem(this);
                row.label = getString(R.string.sign_in);
                row.action = "SIGNIN";
                row.iconRes = R.drawable.account_outline;
                rows.add(row);
            }

            if (!getSession().isSignedIn() && getSession().supportsSignUp()) {
                AccountRowItem row = new AccountRowItem(this);
                row.label = getString(R.string.sign_up);
                row.action = "SIGNUP";
                row.iconRes = R.drawable.account_outline;
                rows.add(row);
            }

            if (getSession().isSignedIn() && getSession().supportsMessages()) {
                AccountRowItem row = new AccountRowItem(this);
                row.label = getString(R.string.messages);
                row.action = "MESSAGE";
                row.iconRes = R.drawable.message_text_outline;
                rows.add(row);
            }

            if (getSession().isSignedIn() && getSession().supportsConversations()) {
                AccountRowItem row = new AccountRowItem(this);
                row.label = getString(R.string.conversations);
                row.action = "CONVERSATION";
                row.iconRes = R.drawable.message_text_outline;
                rows.add(row);
            }

            // PROFILE and SIGNOUT appear for every signed-in session, with no feature check.
            if (getSession().isSignedIn()) {
                AccountRowItem row = new AccountRowItem(this);
                row.label = getString(R.string.profile);
                row.action = "PROFILE";
                row.iconRes = R.drawable.account_outline;
                rows.add(row);
            }

            if (getSession().isSignedIn()) {
                AccountRowItem row = new AccountRowItem(this);
                row.label = getString(R.string.sign_out);
                row.action = "SIGNOUT";
                row.iconRes = R.drawable.logout_variant;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject listRow, View view, ViewGroup viewgroup) {
            TextView row_label = (TextView) view.findViewById(R.id.row_label);
            TextView row_value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            AccountRowItem row = (AccountRowItem) listRow;

            row_label.setText(row.label);
            row_value.setText(row.value);
            icon.setImageResource(row.iconRes);
            // Tinting the icon with the value view's current text colour makes the icon follow the
            // themed layout's text colour in dark and light modes.
            icon.setColorFilter(row_value.getCurrentTextColor());

            return view;
        }

        @Override
        public void initCard() {
        }

        /**
         * One account row; action is the key the click handler matches, and label and iconRes feed
         * setupChildView.
         */
        public class AccountRowItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public AccountRowItem(Card parentCard) {
                super(parentCard);
                // The click handler is attached during construction, so every row built by
                // initChildren is clickable without further setup.
                bindClickAction();
            }

            public final void bindClickAction() {
                // The handler switches on the clicked row's action string; an action matching no
                // branch does nothing.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearlistview, View view, int i, CardWithList.ListObject listRow) {
                        AccountRowItem row = (AccountRowItem) listRow;

                        if (row.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (row.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (row.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (row.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (row.action.equals("PROFILE")) {
                            // Sign-in is checked again at click time, since the state can change
                            // between building the row and clicking it, and user fields are read
                            // only when it holds.
                            if (getSession().isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", getSession().user.userName);
                                intent.putExtra("ARG_USER_ID", getSession().user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (row.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the activity, so the result goes to the activity's
                            // onActivityResult with code 3 (7 for sign-up) rather than to this
                            // fragment's.
                            getActivity().startActivityForResult(intent, 3);

                        } else if (row.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);

                        } else if (row.action.equals("SIGNOUT")) {
                            // Signing out needs confirmation; choosing no closes the dialog and
                            // changes nothing.
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The local user and stored credentials are cleared
                                            // first, so a later LoadTask cannot reload the same
                                            // user from preferences.
                                            getSession().user = null;
                                            appContext.preferences.setForumUserName(getSession(), null);
                                            appContext.preferences.setForumPassword(getSession(), null);
                                            // Server sign-out and manager reset happen in the
                                            // background while the module refresh is requested at
                                            // once, so the two can run in either order. Only
                                            // MainActivity holds module screens to refresh.
                                            new SignOutTask().execute();
                                            if (getActivity() instanceof MainActivity)
                                                ((MainActivity) getActivity()).refreshModule(true, false, moduleId);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }

        /**
         * Account header: draws the avatar from avatarUrl, or a theme-matched default avatar when
         * it is empty, and colours the title for the theme.
         */
        @SuppressWarnings("deprecation")
        public class AccountHeaderCard extends CardHeader {
            public String avatarUrl;

            public AccountHeaderCard(Context contetx) {
                super(contetx, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                // Each lookup is null-checked, so a header layout missing the icon or title view
                // is tolerated.
                if (view != null) {
                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        // Empty or null avatarUrl means no remote image, so a local default
                        // drawable for the current theme is loaded.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            try {
                                if (appContext.themeManager.isDarkTheme()) {
                                    icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setAutoPlayAnimations(false).setOldController(icon.getController()).build());
                                } else {
                                    icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setAutoPlayAnimations(false).setOldController(icon.getController()).build());
                                }
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        } else {
                            // Any error while parsing the URI or building the controller is
                            // reported, and the icon keeps its previous image.
                            try {
                                icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(icon.getController()).build());

                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // header title set through setTitle()
                        title.setText(mTitle);
                        // Colours come from the application context's resources, so they do not
                        // depend on the fragment staying attached.
                        if (appContext.themeManager.isDarkTheme())
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Forum card: a fixed forum title with rows only for the features the session supports, such
     * as people and statistics.
     */
    public class ForumCardList extends CardWithList {
        public List<CardWithList.ListObject> rows;

        public ForumCardList(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.themeManager.isDarkTheme())
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public CardHeader initCardHeader() {
            CardHeader header = new ForumHeaderCard(this.getContext());
            // Unlike the account card, the header title never depends on the signed-in user.
            header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            // Create row
            rows = new ArrayList<>();

            if (getSession().supportsPeople()) {
                ForumRowItem row = new ForumRowItem(this);
                row.label = getString(R.string.people);
                row.action = "PEOPLE";
                row.iconRes = R.drawable.account_outline;
                rows.add(row);
            }

            if (getSession().supportsStatistics()) {
                ForumRowItem row = new ForumRowItem(this);
                row.label = getString(R.string.statistics);
                row.action = "STATISTICS";
                row.iconRes = R.drawable.label_variant_outline;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject listRow, View view, ViewGroup viewgroup) {
            TextView row_label = view.findViewById(R.id.row_label);
            TextView row_value = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);

            ForumRowItem row = (ForumRowItem) listRow;

            row_label.setText(row.label);
            row_value.setText(row.value);
            icon.setImageResource(row.iconRes);
            icon.setColorFilter(row_value.getCurrentTextColor());

            return view;
        }

        @Override
        public void initCard() {
        }

        public class ForumRowItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumRowItem(Card parentCard) {
                super(parentCard);
                // As with account rows, the click handler is bound while the row is being
                // constructed.
                bindClickAction();
            }

            public final void bindClickAction() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearlistview, View view, int i, CardWithList.ListObject listRow) {
                        ForumRowItem row = (ForumRowItem) listRow;

                        // Only STATISTICS and PEOPLE are handled; any other action string is
                        // ignored.
                        if (row.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (row.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Forum header: when avatarUrl is empty the icon is hidden with GONE instead of showing a
         * default image, then the title is coloured for the theme.
         */
        @SuppressWarnings("deprecation")
        public class ForumHeaderCard extends CardHeader {
            public String avatarUrl;

            public ForumHeaderCard(Context contetx) {
                super(contetx, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            // GONE removes the icon from the layout, so the title takes its space.
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(icon.getController()).build());

                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // header title set through setTitle()
                        title.setText(mTitle);
                        if (appContext.themeManager.isDarkTheme())
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Holds the progress bar whose fade-out it completes; only the end callback does anything.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs when the fade finishes, hiding the bar for good until showProgressBar makes it
            // visible again.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Signs the module out on the server and resets the forum manager off the main thread; it is
     * started only after the user and stored credentials were already cleared.
     */
    public class SignOutTask extends BackgroundTask<Void, Void, Void> {
        public boolean signedOut;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            // The sign-out outcome is kept in signedOut, and reset runs whether or not sign-out
            // succeeded.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.reset();
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // Only checks whether the fragment is still attached; no UI is updated after
                // sign-out, since the module refresh is requested from the dialog.
                if (!isAdded()) {
                    return;
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    }
}
