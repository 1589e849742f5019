/*
 * Shows forum topics one page at a time in a pull-to-refresh list; the subscribed view also shows
 * subscribed sub-forums. onActivityCreated reads the arguments, wires the views and starts a
 * LoadTopicsTask. That task's background step picks a forum-manager call by displayMode, and its
 * main-thread step appends rows to TopicListAdapter. The fields page, hasMore, isLoading and
 * topicLoadTask are shared by the scroll listener, the refresh paths and the task: scrolling to
 * the end loads page + 1, and refresh resets page to -1. headerState shifts list positions by one
 * when a spacer header row exists.
 */
package app.forum.account;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.saudi.football.Alhilal_News.R;

import app.core.common.Constants.ForumDisplayMode;
import app.core.common.Constants.ScreenEvent;
import app.core.data.forum.ForumData;
import app.core.data.forum.ForumInfo;
import app.core.data.forum.ForumListItem;
import app.core.data.forum.ForumListItem.ListItemType;
import app.core.data.forum.ForumTopic;
import app.core.helper.BackgroundTask;
import app.core.helper.BackgroundTask.TaskStatus;
import app.core.helper.ColorBlender;
import app.core.helper.IconTintUtil;
import app.core.service.ForumService;
import app.core.service.ForumService.ActionResult;
import app.core.service.ForumService.ListResult;
import app.core.util.ColorUtil;
import app.core.util.DateFormatter;
import app.core.util.DensityUtils;
import app.core.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment is its own listener for search submit and close, pull-to-refresh and
 * observable-scroll gestures, so all of these act on the same shared paging fields below.
 */
@SuppressWarnings("deprecation")
public class ForumTopicListFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {

    /**
     * Set in onCreate only when the host is a MainActivity; it stays null under any other host,
     * and then the toolbar hide and show in onUpOrCancelMotionEvent is skipped.
     */
    public MainActivity mainActivity;
	/**
	 * Assigned in onAttach from the host activity; openTopicAt hands every tapped topic to it.
	 */
	public OnTopicSelectedListener topicSelectedListener;
    public ObservableListView listView;
	/**
	 * Created on the first successful page. Later pages are appended with addAll, and refreshes
	 * clear it but keep the same instance, so it survives across reloads.
	 */
	public TopicListAdapter topicAdapter;
	public ApplicationContext appContext;
	public Module module;
	public long moduleId;
	/**
	 * Read only by the Search display mode in LoadTopicsTask.
	 */
	public String searchQuery;
	public String userId;
	/**
	 * At most one load is started at a time. It stays null until onActivityCreated starts the
	 * first load, and every later load replaces it only when the previous one is absent or
	 * finished.
	 */
	public LoadTopicsTask topicLoadTask;
	public MultiSwipeRefreshLayout swipeRefreshLayout;
	public TextView emptyView;
	/**
	 * Used by onRefresh to post the delayed stop of the swipe spinner on the main thread.
	 */
	public final Handler handler = new Handler();
	/**
	 * Null until onCreateOptionsMenu finds the search item; the app bar search click handler set
	 * in onResume expands it.
	 */
	public MenuItem menuSearch = null;
	public SearchView searchView;
	public String userName;
	public ForumDisplayMode displayMode;
	public String forumId;
	/**
	 * Becomes false when a page returns fewer than pageSize topics, or in the StartedBy and
	 * RepliedBy modes, which have no paging. onPreExecute sets it back to true when a load starts
	 * again from page -1.
	 */
	public boolean hasMore = true;
    /**
     * True from onPreExecute until the start of onPostExecute; the scroll listener checks it so
     * the end of the list does not start a second load.
     */
    public boolean isLoading = false;
    /**
     * Index of the last page merged into the list, with -1 meaning none. The task requests page +
     * 1 and increments page only after a non-empty success. For example, after two merged pages
     * page is 1 and the next request asks for page 2.
     */
    public int page = -1;
    /**
     * Topics requested per call. A page shorter than this ends paging, so with 20 a reply of 12
     * topics removes the loading footer.
     */
    public int pageSize = 20;
    public int offset = 0;
    /**
     * Non-selectable loading row kept at the bottom while more pages may exist; it is removed when
     * hasMore turns false and re-added by onPreExecute.
     */
    public View footerView;
    public ForumData forumData;
    public FloatingActionButton fab;
    /**
     * Set in onCreateOptionsMenu to true only in Browse mode, then read by onActivityCreated and
     * by the scroll gesture handler.
     */
    public boolean showFab = false;
    /**
     * 1 when a spacer header row is added to the list, otherwise 0. List positions include the
     * header and adapter indexes do not, so the code subtracts it: with the spacer, a tap on list
     * position 3 reads adapter item 2.
     */
    public int headerState;
    public View headerSpacer;

    /**
     * Returns the theme's actionBarSize in pixels, or -1 when the attribute has no value. The
     * typed array is recycled before returning.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        int[] actionBarSizeAttr = new int[] {R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, actionBarSizeAttr);
        actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

	/**
	 * Maps a list position, header row included, to its on-screen child view by offsetting from
	 * the first visible position. It returns null when the row is scrolled out. For example, with
	 * rows 10 to 15 visible, position 12 is child index 2. Callers holding an adapter index must
	 * add headerState first.
	 */
	public final View getVisibleChildView(int position) {
		try {
			if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
				return null;
			}

			return listView.getChildAt(position - listView.getFirstVisiblePosition());
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}

		return null;
	}

	/**
	 * Starts the fast fade-out on the progress bar. ProgressFadeListener sets the bar to GONE when
	 * the animation ends, and it stays hidden until showLoadingSpinner makes it visible again.
	 * Nothing happens while the fragment has no view.
	 */
	public final void fadeOutLoadingIndicator() {
		try {
			if (getView() != null) {
				ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
				Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				a.setAnimationListener(new ProgressFadeListener(pb));
				pb.startAnimation(a);
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Looks up the forum and returns silently if it is unknown. A non-category forum with no child
	 * forums opens as a new Browse-mode topic list; anything else opens a ForumBrowseFragment.
	 * Both are placed through the parent fragment's child manager and pushed on the back stack, so
	 * Back returns here. The fragment therefore must be hosted inside a parent fragment whose
	 * layout holds the target frame.
	 */
	public void openForumOrTopics(Long moduleId, String forumId, String topicId) {
		try {
			ForumData forumData = appContext.forumManager.getForumData(moduleId);
			ForumInfo forumInfo = appContext.forumManager.getForum(moduleId, forumId);

			if (forumInfo == null)
				return;

			// Only non-category forums are scanned for children, and the loop stops at the first
			// forum whose parentId equals forumId.
			boolean hasSubForums = false;

			if (!forumInfo.isCategory) {
				for (ForumInfo i : forumData.forums) {
					if (i.parentId.equals(forumId)) {
						hasSubForums = true;
						break;
					}
				}
			}
            if ((!forumInfo.isCategory && !hasSubForums) || topicId == forumId) {
                Fragment fragment = new ForumTopicListFragment();
                Bundle args = new Bundle();
                args.putString("ARG_FORUM_ID", forumId);
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Browse);
                fragment.setArguments(args);

                // The new topic list is given the same moduleId and a forumId argument, which
                // onActivityCreated reads into forumId for its Browse-mode requests.
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
                ft.addToBackStack("ForumTopicFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            } else {
                Fragment fragment = new ForumBrowseFragment();
                Bundle args = new Bundle();
                args.putString("ForumId", forumId);
                args.putLong("ModuleId", moduleId);
                fragment.setArguments(args);

                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                ft.addToBackStack("ForumBrowseFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Takes an adapter index with the header already removed and opens the row's forum, passing
	 * "-1" as the topic id.
	 */
	public final void openForumAt(int position) {
		try {
			ForumListItem topic = topicAdapter.getItem(position);
			openForumOrTopics(moduleId, topic.forumId, "-1");
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Ignores missing items and forum rows. The selected item is stored in the shared forum
	 * session before the listener is called, so whatever the listener opens can read the full list
	 * item.
	 */
	public final void openTopicAt(int position) {
		try {
			ForumListItem topic = topicAdapter.getItem(position);

			if (topic == null) {
				return;
			}

			if (topic.type != ListItemType.Topic) {
				return;
			}

			appContext.forumSession.selectedItem = topic;
			topicSelectedListener.onTopicSelected(moduleId, topic.forumId, topic.topicId);
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Runs all setup inside one try, so an exception reports the error and skips the rest of the
	 * setup. Arguments are read first because the listeners and the first load depend on moduleId,
	 * forumId and displayMode.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			Bundle args = getArguments();
			moduleId = args.getLong("ARG_MODULE_ID");
			userName = args.getString("ARG_USER_NAME");
			userId = args.getString("ARG_USER_ID");
			searchQuery = args.getString("ARG_SEARCH_QUERY");
			module = appContext.moduleManager.getModule(moduleId);
			forumData = appContext.forumManager.getForumData(moduleId);
			displayMode = (ForumDisplayMode) args.getSerializable("ARG_DISPLAY_MODE");

			if (args.containsKey("ARG_FORUM_ID"))
				forumId = args.getString("ARG_FORUM_ID");

			View v = getView();
			emptyView = (TextView) v.findViewById(R.id.empty);
			listView = (ObservableListView) v.findViewById(R.id.list);

            // headerview
            headerState = 0;
            // A spacer header is added only under ForumSearchActivity or MainActivity, to keep the
            // first row below the overlaid bars. Its height is the action bar height plus dpToPx
            // of the tab height + 4. For example, under MainActivity it is actionBarHeight +
            // dpToPx(54), and under the search activity it is actionBarHeight + dpToPx(4).
            if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
                headerState = 1;
                int tabHeight = 50;
                if (getActivity() instanceof MainActivity) {
                    tabHeight = 50;
                } else {
                    tabHeight = 0;
                }

                // headerview
                headerSpacer = new View(getActivity());
                AbsListView.LayoutParams headerSpacerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight() + DensityUtils.dpToPx(appContext, tabHeight + 4));
                headerSpacer.setLayoutParams(headerSpacerParams);
                // The minimum height keeps the spacer at least as tall as the action bar.
                headerSpacer.setMinimumHeight(getActionBarHeight());
                // As a clickable view, the spacer takes taps on itself, so those taps do not reach
                // the list's item click handling.
                headerSpacer.setClickable(true);
                // headerSpacer为你存放顶部占位控件的变量
                listView.addHeaderView(headerSpacer);
            }

			// Registers this fragment for the scroll gestures that hide and show the toolbar and
			// the floating button.
			listView.setScrollViewCallbacks(this);

            fab = (FloatingActionButton) v.findViewById(R.id.float_action_button);
            try {
                // The theme colour is parsed inside its own try, so an unparsable colour string
                // only loses the tint and does not abort the rest of the setup.
                fab.setColorNormal(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor));
                fab.setColorPressed(ColorBlender.darken(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor), 0.2d));
            } catch (Exception ex) {
                ErrorReporter.reportException(ex);
            }

            // showFab holds whatever onCreateOptionsMenu last set. It starts as false, so the
            // button stays hidden until the menu is built in Browse mode.
            if (showFab) {
                fab.setVisibility(View.VISIBLE);
                fab.show(false);
            } else {
                fab.setVisibility(View.GONE);
                fab.hide(false);
            }
            // Signed-out users go to sign-in. Everyone else opens the new-topic screen with
            // request code 4, which onActivityResult watches to reload the list.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (forumData.isSignedIn() == false) {
                        Intent intent = new Intent(appContext, ForumSignInActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        appContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        intent.putExtra("ARG_FORUM_ID", forumId);
                        startActivityForResult(intent, 4);
                    }
                }
            });

			// Both the list and the empty text stay hidden until a load result decides which one
			// to show.
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			// Long presses on list rows then open the context menu built in onCreateContextMenu.
			registerForContextMenu(listView);

			if(appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			// getItemAtPosition takes the raw list position, header included, but openForumAt and
			// openTopicAt index the adapter directly, so headerState is subtracted before those
			// calls.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ForumListItem item = (ForumListItem) parent.getItemAtPosition(position);
					if (item.type == ListItemType.Forum) {
                        openForumAt(position-headerState);
					} else {
                        openTopicAt(position-headerState);
					}
				}
			});

			// Loads the next page once the last row, the footer included, is on screen. For
			// example, firstVisibleItem 15 with 5 visible and 20 in total starts a load;
			// firstVisibleItem 14 with 5 visible and 20 in total does not.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (hasMore) {
						if (visibleItemCount > 0 && totalItemCount > 0) {
							if (firstVisibleItem + visibleItemCount == totalItemCount) {
								if (!isLoading) {
									// A new task is created only after the previous one has
									// finished. The very first task is started further below, not
									// here.
									if (topicLoadTask != null && topicLoadTask.getStatus() == TaskStatus.FINISHED) {
										topicLoadTask = new LoadTopicsTask();
										topicLoadTask.execute();
									}
								}
							}
						}
					}
				}
			});

			// hasMore starts as true, so the footer is added once when the view is built; passing
			// false keeps it from being selectable.
			if (hasMore) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				footerView = inflater.inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// A task already exists when this fragment instance is kept while its view is rebuilt,
			// for example on return through the back stack. If that task has finished, its adapter
			// is re-attached and the list or empty text is shown without a reload. If it has not
			// finished, its onPostExecute fills the list.
			if (topicLoadTask != null) {
				if (topicLoadTask.getStatus() == TaskStatus.FINISHED) {
					if (topicAdapter != null) {
						if (topicAdapter.getCount() > 0) {
							listView.setAdapter(topicAdapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(topicAdapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setAdapter(topicAdapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				topicLoadTask = new LoadTopicsTask();
				topicLoadTask.execute();
			}

		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Request code 4 is the new-topic screen. Only a result code of 1 clears the list and reloads
	 * it from page 0, by resetting page to -1 before starting a fresh task.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 4) {
			if (resultCode == 1) {
				if (topicAdapter != null) {
					topicAdapter.clear();
					topicAdapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				page = -1;
				topicLoadTask = new LoadTopicsTask();
				topicLoadTask.execute();
			}
		}
	}

	/**
	 * Fails fast with a ClassCastException naming the activity if the host cannot receive topic
	 * selections.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			topicSelectedListener = (OnTopicSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTopicSelectedListener");
		}
	}

	/**
	 * Context item callbacks can reach fragments that are not on screen, so only a fragment with a
	 * true user-visible hint acts; every other fragment returns false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The menu's position counts the header spacer row, as item clicks do.
			int position = info.position - headerState;
			// Subscription and sharing take the adapter index computed above. The jump items are
			// consumed here, and any other item falls back to the superclass.
			try {
				switch (item.getItemId()) {
				case R.id.menu_toggle_subscribe:
					toggleSubscriptionAt(position);
					return true;
				case R.id.menu_share:
					shareTopicAt(position);
					return true;
				case R.id.menu_jump_to_original_post:
					return true;
				case R.id.menu_jump_to_first_unread:
					return true;
				case R.id.menu_jump_to_most_recent:
					return true;
				}
				return super.onContextItemSelected(item);
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
				return super.onContextItemSelected(item);
			}
		}
		return false;
	}

	/**
	 * An upward gesture hides the floating button and, under MainActivity, the toolbar; a downward
	 * gesture shows them again. Each change is made only when the current state differs, so the
	 * toolbar tracker is notified once per transition.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (showFab && ! fab.isHidden()) {
                fab.hide(true);
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (showFab && fab.isHidden()) {
                fab.show(true);
            }
        }

		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				if (mainActivity.isToolbarVisible()) {
					mainActivity.hideToolbar(null);
                    appContext.toolbarTracker.onToolbarHidden();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!mainActivity.isToolbarVisible()) {
					mainActivity.showToolbar(null);
                    appContext.toolbarTracker.onToolbarShown();
				}
			}
		}
	}

	/**
	 * Returning false leaves typing to the SearchView's default handling; only a submitted query
	 * is acted on.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		return false;
	}

	/**
	 * Starts ForumSearchActivity with the module and the query, then collapses the expanded search
	 * item. Returning true marks the submission as handled, so the SearchView does not launch its
	 * own search.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent i = new Intent(appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(i);
		if (menuSearch != null && menuSearch.isActionViewExpanded()) {
			menuSearch.collapseActionView();
		}
        return true;
	}

	/**
	 * setHasOptionsMenu is needed for onCreateOptionsMenu to be called. appContext is captured
	 * here because every later callback reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getActivity() instanceof MainActivity) mainActivity = (MainActivity) getActivity();
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	/**
	 * The header offset is removed before indexing the adapter, matching onContextItemSelected.
	 * The subscribe entry is hidden for signed-out users, since subscribing needs an account.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			ForumListItem topic = topicAdapter.getItem(info.position - headerState);
			String topicTitle = topic.title;
			if (topicTitle != null)
				menu.setHeaderTitle(topicTitle);

			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.forum_topic_context_menu, menu);

			MenuItem subscribeMenuItem = menu.findItem(R.id.menu_toggle_subscribe);
			// For visitors, there is no subscribe options
			if (forumData.isSignedIn() == false) {
				subscribeMenuItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Search appears only when the user is signed in or guest search is allowed, and only under
	 * MainActivity, where the action view is wired to this fragment. This method also decides
	 * showFab from displayMode and applies it to the button. Icons are tinted white when white
	 * contrasts with the action bar colour, otherwise grey.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.forum_topic_option_menu, menu);

		try {
			menuSearch = menu.findItem(R.id.menu_search);

			// Search bar style 1 makes the item visible here, but the showSearch branch below sets
			// its final visibility.
			if(appContext.uiSettings.getSearchBarStyle() == 1) {
				menuSearch.setVisible(true);
			}

			boolean showSearch = false;
			// If it is visitor, don't allow search
			if (forumData.isSignedIn() == false && forumData.isGuestSearchAllowed() == false) {
				showSearch = false;
			} else {
				showSearch = true;
			}

			if (!showSearch) {
				menuSearch.setVisible(false);
			} else {
				menuSearch.setVisible(true);
				// search view
				if (getActivity() instanceof MainActivity) {
					searchView = (SearchView) menuSearch.getActionView();
					setupSearchView();
					menuSearch.setVisible(true);
				} else {
					menuSearch.setVisible(false);
				}
			}

			// The new-thread item and the floating button are both limited to Browse mode, where a
			// forumId is available for a new topic.
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			MenuItem newThreadMenu = menu.findItem(R.id.menu_new_thread);
			
			newThreadMenu.setVisible(displayMode == ForumDisplayMode.Browse);
            showFab = displayMode == ForumDisplayMode.Browse;
            if (showFab) {
                fab.show(false);
            } else {
                fab.hide(false);
            }

			if (ColorUtil.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
				refreshMenu.setIcon(R.drawable.refresh);
				IconTintUtil.tint(appContext, refreshMenu, R.color.white);
				newThreadMenu.setIcon(R.drawable.pencil_outline);
				IconTintUtil.tint(appContext, newThreadMenu, R.color.white);
				menuSearch.setIcon(R.drawable.magnify);
				IconTintUtil.tint(appContext, menuSearch, R.color.white);
			} else {
				refreshMenu.setIcon(R.drawable.refresh);
				IconTintUtil.tint(appContext, refreshMenu, R.color.grey600);
				newThreadMenu.setIcon(R.drawable.pencil_outline);
				IconTintUtil.tint(appContext, newThreadMenu, R.color.grey600);
				menuSearch.setIcon(R.drawable.magnify);
				IconTintUtil.tint(appContext, menuSearch, R.color.grey600);
			}

			// Hide the subscribe menu
			menu.findItem(R.id.menu_toggle_subscribe).setVisible(false);

		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Inflates the layout with no parent, and the returned view becomes the fragment's view for
	 * onViewCreated and onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_topic_card, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * New thread follows the same sign-in check and request code 4 as the floating button. Refresh
	 * is ignored while a load is running. Both items then fall through to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.menu_new_thread:
			if (forumData.isSignedIn() == false) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				intent.putExtra("ARG_FORUM_ID", forumId);
				startActivityForResult(intent, 4);
			}
			break;
		case R.id.menu_refresh:
			if (topicLoadTask == null || topicLoadTask.getStatus() == TaskStatus.FINISHED) {
				// In Subscribed mode the cached subscribed topics are reset first, so the reload
				// fetches them again.
				if (displayMode == ForumDisplayMode.Subscribed)
                    appContext.forumManager.resetSubscribedTopics(moduleId);
				if (topicAdapter != null) {
					topicAdapter.clear();
					topicAdapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				page = -1;
				topicLoadTask = new LoadTopicsTask();
				topicLoadTask.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only topic rows can be shared. The text is the title, a blank line and the topic URL built
	 * by ForumService, sent through a chooser. Errors are reported as well as exceptions.
	 */
	public final void shareTopicAt(int position) {
		try {
			ForumListItem topic = topicAdapter.getItem(position);

			if (topic == null)
				return;

			if (topic.type != ListItemType.Topic)
				return;

			String topicUrl = ForumService.getTopicUrl(forumData, topic.topicId, topic.title, topic.forumId, topic.isAnnouncement);

			Intent i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_SUBJECT, topic.title);
			i.putExtra(Intent.EXTRA_TEXT, topic.title + "\n\n" + topicUrl);
			i.setType("text/plain");
			startActivity(Intent.createChooser(i, getString(R.string.share)));
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		} catch (Error er) {
			ErrorReporter.reportError(er);
		}
	}

	/**
	 * The visible row's subscribe icon is changed at once from the current flag, before
	 * SubscribeTask sends the request and flips the flag. headerState is added back because
	 * getVisibleChildView works in list positions.
	 */
	public final void toggleSubscriptionAt(int position) {
		try {
			ForumListItem topic = topicAdapter.getItem(position);

			// Change the icon before the subscription request is sent
			if (topic.isSubscribed) {
				((ImageView) getVisibleChildView(position + headerState).findViewById(R.id.subscribe_icon))
						.setVisibility(View.GONE);
			} else {
				((ImageView) getVisibleChildView(position + headerState).findViewById(R.id.subscribe_icon))
						.setVisibility(View.VISIBLE);
			}
			new SubscribeTask(position).execute();
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		} catch (Error er) {
			ErrorReporter.reportError(er);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Keeps the refresh item enabled each time the menu is prepared; a click while a load runs is
	 * ignored in onOptionsItemSelected.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		refreshItem.setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Records the screen view and wires the host's app bar search field, if it has one, to expand
	 * the search menu item. That field is visible only for search bar style 2.
	 * setMenuVisibility(true) keeps this fragment's options items shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		appContext.analytics.trackScreen(ScreenEvent.FeedArticleView);
		TextView appBarSearch = (TextView) getActivity().findViewById(R.id.app_bar_search);
		if (appBarSearch != null) {
			appBarSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    menuSearch.expandActionView();
				}
			});
			if (appContext.uiSettings.getSearchBarStyle() == 2) {
				appBarSearch.setVisibility(View.VISIBLE);
			} else {
				appBarSearch.setVisibility(View.GONE);
			}
		}
		setMenuVisibility(true);
	}
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {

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
	public void onRefresh() {
		// The swipe spinner is stopped after a fixed 1000 ms, whether or not the load has
		// finished; the list's own progress bar and footer show the real load state.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);

		// Uses the same reset as the refresh menu item: skipped while a load runs, subscribed
		// topics reset in Subscribed mode, adapter cleared, and page set to -1 so the next request
		// is page 0.
		if (topicLoadTask == null || topicLoadTask.getStatus() == TaskStatus.FINISHED) {
			if (displayMode == ForumDisplayMode.Subscribed)
                appContext.forumManager.resetSubscribedTopics(moduleId);
			if (topicAdapter != null) {
				topicAdapter.clear();
				topicAdapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			page = -1;
			topicLoadTask = new LoadTopicsTask();
			topicLoadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * Runs before onActivityCreated, so the swipe layout and its listener are ready before the
	 * first load can finish.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		swipeRefreshLayout = view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        // The pull indicator is pushed below the action bar plus 50dp of tabs. For example, its
        // start offset is the start margin + actionBarHeight + dpToPx(50).
        int smallActionBarHeight = getActionBarHeight() + DensityUtils.dpToPx(getContext(), 50);
		swipeRefreshLayout.setProgressViewOffset(false, progressBarStartMargin + smallActionBarHeight, progressBarEndMargin + smallActionBarHeight);

		// Set children views to be swipeable
		swipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.empty);

		if(appContext.themeManager.isDarkTheme()) {
			swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		} else {
			swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
		}
	}

	/**
	 * Wires the action view found in onCreateOptionsMenu. It takes the searchable configuration of
	 * the host activity's component when the search service is available, and routes submit and
	 * close events to this fragment.
	 */
	public final void setupSearchView() {

		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(info);
			}

			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);

		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Makes the progress bar visible; it stays up until fadeOutLoadingIndicator runs its fade.
	 */
	public final void showLoadingSpinner() {
		try {
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
			pb.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * One holder type serves both row kinds. Forum rows fill only forumIcon and forumName, topic
	 * rows fill the rest, and the view type keeps each recycled row with its own kind.
	 */
	public class ListItemHolder {
		public TextView title;
		public TextView author;
		public TextView replyNum;
		public ImageView replyIcon;
		public ImageView breaker;
		public TextView likeNum;
		public ImageView likeIcon;
		public ImageView breaker3;
		public TextView viewNum;
		public ImageView viewIcon;
		public ImageView breaker2;
		public ImageView subscribeIcon;
		public SimpleDraweeView userIcon;
		public TextView shortContent;
		public TextView topicTime;
		public ImageView stickyIcon;
		public ImageView announcementIcon;
		public ImageView closeIcon;
		@SuppressWarnings("unused")
		public RelativeLayout forumTitleLayout;
		@SuppressWarnings("unused")
		public TextView forumTitle;
		public TextView forumName;
		public ImageView forumIcon;
	}

	/**
	 * Loads one page. doInBackground fills the result fields, and onPostExecute merges them into
	 * the adapter. A new instance is created for every page or refresh, and all of them read and
	 * update the fragment's paging fields.
	 */
	public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
		public List<ForumTopic> stickyTopics;
		public List<ForumTopic> announcementTopics;
		public List<ForumTopic> topics;
		public List<ForumInfo> subForums;
		public String errorMessage;
		/**
		 * Set to false only by the StartedBy and RepliedBy results; failures that throw are
		 * signalled by the Boolean returned from doInBackground.
		 */
		public boolean loadSucceeded = true;

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// With page at -1 after a refresh, this requests page 0.
				int startPage = page + 1;

				// Forum configuration and the forum tree are loaded lazily on the first load. When
				// no credentials are set, the stored user name and password are applied before the
				// forum tree is fetched.
				if (forumData.config == null)
                    appContext.forumManager.loadConfig(moduleId);

				if (forumData.forumTree == null) {
					if (appContext.forumManager.hasCredentials() == false) {
						// If not signed in, signin first with the stored name and password
                        String username = appContext.preferences.getForumUserName(forumData);
                        String password = appContext.preferences.getForumPassword(forumData);
                        appContext.forumManager.setCredentials(username, password);
					}

                    appContext.forumManager.loadForums(moduleId);
				}

				// In Browse mode, page 0 also fetches sticky ("TOP") and announcement ("ANN")
				// topics, which onPostExecute puts ahead of the normal topics.
				if (displayMode == ForumDisplayMode.Browse) {
					if (startPage == 0) {
                        stickyTopics = appContext.forumManager.getTopics(moduleId, forumId, startPage, pageSize, "TOP");
                        announcementTopics = appContext.forumManager.getTopics(moduleId, forumId, startPage, pageSize, "ANN");
					}
                    topics = appContext.forumManager.getTopics(moduleId, forumId, startPage, pageSize, "");
				} else if (displayMode == ForumDisplayMode.Subscribed) {
                    topics = appContext.forumManager.getSubscribedTopics(moduleId, startPage, pageSize);
					// Get subforums only for the first page
					if (startPage == 0) {
                        appContext.forumManager.loadSubscribedForums(moduleId);
                        subForums = appContext.forumManager.getSubscribedForums(moduleId);
					}
				} else if (displayMode == ForumDisplayMode.Participated) {
                    topics = appContext.forumManager.getParticipatedTopics(moduleId, startPage, pageSize, userName, userId);
				} else if (displayMode == ForumDisplayMode.StartedBy) {
                    // StartedBy and RepliedBy return a single result with no page arguments. Their
                    // success flag and message feed the failure path in onPostExecute, and hasMore
                    // is cleared so no second page is requested.
                    ListResult result = appContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
					if (result != null) {
						topics = (List) result.data;
						loadSucceeded = result.success;
						errorMessage = result.message;
					}
					hasMore = false;
				} else if (displayMode == ForumDisplayMode.RepliedBy) {
                    ListResult result = appContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);
					if (result != null) {
						topics = (List) result.data;
						loadSucceeded = result.success;
						errorMessage = result.message;
					}
					hasMore = false;
				} else if (displayMode == ForumDisplayMode.Search) {
                    topics = appContext.forumManager.searchTopics(moduleId, startPage, pageSize, searchQuery);
				} else if (displayMode == ForumDisplayMode.Unread) {
                    topics = appContext.forumManager.getUnreadTopics(moduleId, startPage, pageSize);
				} else if (displayMode == ForumDisplayMode.Timeline) {
                    topics = appContext.forumManager.getTimelineTopics(moduleId, startPage, pageSize);
				}

				return true;

			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}

			return false;
		}

		@Override
		public void onPostExecute(Boolean succeeded) {
			try {
				// Any outcome ends the load, so scrolling can ask for the page again.
				isLoading = false;
				// A fragment that is no longer attached has no usable views or resources, so the
				// result is dropped after clearing the loading flag.
				if (!isAdded())
					return;
				
				if (!loadSucceeded) {
					// Load failed, show the message and show page as appropriate
					if (!TextUtils.isEmpty(errorMessage)) {
						Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
					}

					if (topicAdapter != null && topicAdapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

					fadeOutLoadingIndicator();
					return;
				}

				if (succeeded != null && succeeded) {
					// page is not incremented on this path, so the next load asks for the same
					// page again.
					if (topics == null && subForums == null) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						fadeOutLoadingIndicator();
						return;
					}

					// Advances page before the page == 0 checks, so the first successful load
					// moves page from -1 to 0.
					page++;

					// If it is the first page, add sticky and announcement
					if (page == 0) {
						// Each topic is inserted at index 0, so the group ends up reversed at the
						// top, and announcements, inserted after stickies, sit above them. For
						// example, stickies [A, B] and announcement [C] give [C, B, A, normal
						// topics]. Deleted entries are skipped.
						if (stickyTopics != null && stickyTopics.size() > 0) {
							for (ForumTopic topic : stickyTopics) {
								if (!topic.isDeleted) {
									topic.isSticky = true;
									topics.add(0, topic);
								}
							}
						}
						if (announcementTopics != null && announcementTopics.size() > 0) {
							for (ForumTopic topic : announcementTopics) {
								if (!topic.isDeleted) {
									topic.isAnnouncement = true;
									topics.add(0, topic);
								}
							}
						}
					}

					List<ForumListItem> datas = new ArrayList<ForumListItem>();
					// Add subforum to front if any
					if (subForums != null && subForums.size() > 0) {
                        // Sub-forums become Forum rows ahead of the topics, and TopicListAdapter
                        // renders them with the forum row layout.
                        for (ForumInfo subforum : subForums) {
							ForumListItem li = new ForumListItem();
							li.type = ListItemType.Forum;
							li.forumId = subforum.id;
							li.forumName = subforum.name;
							li.description = subforum.description;
							li.hasNewPosts = subforum.hasNewPosts;
							li.logoUrl = subforum.logoUrl;
							datas.add(li);
						}
					}

					// Add topics to list
                    for (ForumTopic topic : topics) {
                        // Every topic field the row rendering and the context actions read is
                        // copied into a Topic list item.
                        ForumListItem data = new ForumListItem();
                        data.type = ListItemType.Topic;
                        data.forumId = topic.forumId;
                        data.topicId = topic.topicId;
                        data.title = topic.title;
                        data.isSticky = topic.isSticky;
                        data.isAnnouncement = topic.isAnnouncement;
                        data.isClosed = topic.isClosed;
                        data.isDeleted = topic.isDeleted;
                        data.replyCount = topic.replyCount;
                        data.hasNewPosts = topic.hasNewPosts;
                        data.viewCount = topic.viewCount;
                        data.authorName = topic.authorName;
                        data.authorDisplayName = topic.authorDisplayName;
                        data.authorUserName = topic.authorUserName;
                        data.likeCount = topic.likeCount;
                        data.lastReplyTime = topic.lastReplyTime;
                        data.postTime = topic.postTime;
                        data.shortContent = topic.shortContent;
                        data.avatarUrl = topic.avatarUrl;
                        data.isSubscribed = topic.isSubscribed;
                        data.canClose = topic.canClose;
                        data.canDelete = topic.canDelete;
                        data.canStick = topic.canStick;
                        data.canMove = topic.canMove;
                        data.canApprove = topic.canApprove;
                        data.isApproved = topic.isApproved;
                        data.isMoved = topic.isMoved;
						data.prefix = topic.prefix;
						datas.add(data);
                    }

					// The first adapter is built with the row layout for the current theme, and
					// that layout is fixed for the adapter's lifetime.
					if (topicAdapter == null) {
						if(appContext.themeManager.isDarkTheme()) {
                            topicAdapter = new TopicListAdapter(appContext, R.layout.forum_topic, datas, R.layout.forum_topic_item_card_dark);
						} else {
                            topicAdapter = new TopicListAdapter(appContext, R.layout.forum_topic, datas, R.layout.forum_topic_item_card_light);
						}
						listView.setAdapter(topicAdapter);
					} else {
						topicAdapter.addAll(datas);

						// Reattaches the adapter if the list lost it, for example after the view
						// was rebuilt while this task was running.
						if (listView.getAdapter() == null) {
							listView.setAdapter(topicAdapter);
						}						
					}

					// If fewer topics than a page were returned, assume there is
					// nothing more to load
					if (topics.size() < pageSize) {
						// A page shorter than pageSize, or an earlier clear by a mode with no
						// paging, ends paging, and the footer is removed below.
						hasMore = false;
					}
					if (!hasMore) {
						// There is no more items to load, remove footerView
						listView.removeFooterView(footerView);
					}

					if (topicAdapter != null && topicAdapter.getCount() != 0) {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

					// After the first page the list is scrolled to its first row below the header.
					if (page == 0) {
						listView.setSelectionAfterHeaderView();
					}

					fadeOutLoadingIndicator();

				} else {
					// This path means doInBackground threw, so a generic error message is shown.
					Toast.makeText(getActivity(), getString(R.string.standard_error_message),
							Toast.LENGTH_LONG).show();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					fadeOutLoadingIndicator();
				}

			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}
		}

		@Override
		public void onPreExecute() {
			isLoading = true;
			// A load from the first page, such as a refresh, expects more pages again.
			if (page == -1 && !hasMore) {
				// Re-adds the footer that was removed when the previous paging ended.
				hasMore = true;
				listView.addFooterView(footerView, null, false);
			}

			// The full-screen spinner is shown only while the list is empty; later pages rely on
			// the footer row instead.
			if (topicAdapter == null || topicAdapter.getCount() == 0)
				showLoadingSpinner();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * A view animation does not change the view's real visibility, so the bar is set to GONE when
	 * the fade ends; otherwise it would reappear after fading.
	 */
	public class ProgressFadeListener implements Animation.AnimationListener {
		public ProgressBar pb;

		public ProgressFadeListener(ProgressBar progressBar) {
			pb = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			pb.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Must be implemented by the host activity, which onAttach checks; it receives the module,
	 * forum and topic id of a tapped topic.
	 */
	public static interface OnTopicSelectedListener {
		public void onTopicSelected(Long moduleId, String forumId, String topicId);
	}

	/**
	 * Holds an adapter index. The topic is resolved on the main thread in onPreExecute and then
	 * flipped and sent from the background step.
	 */
	public class SubscribeTask extends BackgroundTask<Void, Void, ActionResult> {
		public ForumListItem topic;
		public int position;

		public SubscribeTask(int position) {
			this.position = position;
		}

		@Override
		public ActionResult doInBackground(Void... params) {
			try {
				// The flag is flipped before the server call and restored if the call fails.
				if (topic.isSubscribed) {
                    topic.isSubscribed = false;
					ActionResult result = appContext.forumManager.unsubscribeTopic(moduleId, topic.topicId);
					return result;
				} else {
                    topic.isSubscribed = true;
					ActionResult result = appContext.forumManager.subscribeTopic(moduleId, topic.topicId);
					return result;
				}
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(ActionResult result) {
			fadeOutLoadingIndicator();

			// On failure the flag is flipped back to its state before the toggle, and the adapter
			// is redrawn so the subscribe icon matches it again. The server's message is shown
			// when it gives one, otherwise the standard error.
			if (result == null || !result.success) {
				if (topic != null) topic.isSubscribed = !topic.isSubscribed;
				topicAdapter.notifyDataSetChanged();
				if (result != null && !TextUtils.isEmpty(result.message)) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message),
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showLoadingSpinner();

			try {
				topic = topicAdapter.getItem(position);
				// Missing items and forum rows cannot be subscribed to, so the task is cancelled
				// before the background step.
				if (topic == null || topic.type != ListItemType.Topic) {
					cancel(false);
				}
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}
		}
	}

	/**
	 * Renders forum and topic rows with two view types, so a recycled row is only ever reused for
	 * the same kind. Colours and layouts follow the theme at the moment a row is inflated or
	 * bound.
	 */
	public class TopicListAdapter extends ArrayAdapter<ForumListItem> {
		public ApplicationContext appContext;
		public int layoutResID;
		public LayoutInflater inflater;

		public TopicListAdapter(Context context, int textViewId, List<ForumListItem> topics, int rid) {
			super(context, textViewId, topics);
			appContext = (ApplicationContext) context.getApplicationContext();
			layoutResID = rid;
			// The inflater comes from the application context, which all rows use.
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemViewType(int position) {
            ForumListItem item = topicAdapter.getItem(position);
			// The item's ListItemType ordinal is the view type, so each ordinal it returns must
			// stay below getViewTypeCount.
			return item.type.ordinal();
		}

		@Override
		public int getViewTypeCount() {
			// Two row kinds exist here, forum rows and topic rows.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == ListItemType.Forum.ordinal()) {
				try {
                    ListItemHolder holder = null;

                    // New forum rows are inflated with the dark or light card and keep their
                    // holder in the view tag; recycled rows reuse that holder.
                    if (convertView == null) {
                        if(appContext.themeManager.isDarkTheme()) {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
                        } else {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
                        }

                        holder = new ListItemHolder();
                        holder.forumIcon = (ImageView) convertView.findViewById(R.id.icon);
                        holder.forumName = (TextView) convertView.findViewById(R.id.title);

                        convertView.setTag(holder);
                    } else {
                        holder = (ListItemHolder) convertView.getTag();
                    }

                    ForumListItem forum = topicAdapter.getItem(position);
                    holder.forumName.setText(forum.forumName);

                    // With unread tracking on and the user signed in, a forum without new posts is
                    // drawn in the dimmer footer colour. In every other case it uses the title
                    // colour, so read state is only shown when it can be known.
                    if(appContext.themeManager.isDarkTheme()) {
                        if (forumData.isUnreadTrackingEnabled() && forumData.isSignedIn() && !forum.hasNewPosts) {
                            holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumData.isUnreadTrackingEnabled() && forumData.isSignedIn() && !forum.hasNewPosts) {
                            holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

				} catch (Exception ex) {
					ErrorReporter.reportException(ex);
				}

			} else {

				try {
                    ListItemHolder holder = null;

                    if (convertView == null) {
                        convertView = inflater.inflate(layoutResID, null, false);

                        holder = new ListItemHolder();
                        holder.title = (TextView) convertView.findViewById(R.id.topictitle);
                        holder.replyNum = (TextView) convertView.findViewById(R.id.reply_num);
                        holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
                        holder.breaker = (ImageView) convertView.findViewById(R.id.breaker);
                        holder.likeNum = (TextView) convertView.findViewById(R.id.like_num);
                        holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
                        holder.breaker3 = (ImageView) convertView.findViewById(R.id.breaker3);
                        holder.viewNum = (TextView) convertView.findViewById(R.id.view_num);
                        holder.viewIcon = (ImageView) convertView.findViewById(R.id.view_icon);
                        holder.breaker2 = (ImageView) convertView.findViewById(R.id.breaker2);
                        holder.subscribeIcon = (ImageView) convertView.findViewById(R.id.subscribe_icon);

                        holder.author = (TextView) convertView.findViewById(R.id.topicauthor);
                        holder.shortContent = (TextView) convertView.findViewById(R.id.shortcontent);
                        holder.topicTime = (TextView) convertView.findViewById(R.id.topictime);
                        holder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
                        holder.stickyIcon = (ImageView) convertView.findViewById(R.id.topic_sticky);
                        holder.announcementIcon = (ImageView) convertView.findViewById(R.id.topic_ann);
                        holder.closeIcon = (ImageView) convertView.findViewById(R.id.close);
                        holder.forumTitleLayout = (RelativeLayout) convertView.findViewById(R.id.forumtitle_lay);
                        holder.forumTitle = (TextView) convertView.findViewById(R.id.forumtitle);

                        convertView.setTag(holder);
                    } else {
                        holder = (ListItemHolder) convertView.getTag();
                    }

                    ForumListItem topic = topicAdapter.getItem(position);
                    if(appContext.themeManager.isDarkTheme()) {
                        // Topic titles follow the same rule as forum rows: dim only when unread
                        // tracking is on, the user is signed in and there are no new posts.
                        if (forumData.isUnreadTrackingEnabled() && forumData.isSignedIn() && !topic.hasNewPosts) {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumData.isUnreadTrackingEnabled() && forumData.isSignedIn() && !topic.hasNewPosts) {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                    // Strike through the title
                    if (topic.isDeleted) {
                        // The strike-through flag is set or cleared on every bind, because a
                        // recycled row may still carry it from a deleted topic.
                        holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    holder.title.setText(topic.title);

                    if(appContext.themeManager.isDarkTheme()) {
                        holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.replyNum.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.viewNum.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.likeNum.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    } else {
                        holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.replyNum.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.likeNum.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.viewNum.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    }

                    // author
                    String author = topic.authorName;
                    // The author falls back from authorName to authorDisplayName to
                    // authorUserName, and shows an empty string when all three are null.
                    if (author == null)
                        author = topic.authorDisplayName;
                    if (author == null)
                        author = topic.authorUserName;
                    if (author == null) {
                        holder.author.setText("");
                    } else {
                        holder.author.setText(author);
                    }

                    // header info
                    if (topic.viewCount > 0) {
                        // Display views if it is more than 0
                        holder.viewNum.setText(String.valueOf(topic.viewCount));
                        holder.viewNum.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewNum.setVisibility(View.GONE);
                        holder.viewIcon.setVisibility(View.GONE);
                    }

                    // Each counter and its icon appear only for a count above zero, so rows with
                    // no activity stay compact. The like counter also controls its own separator.
                    if (topic.replyCount > 0) {
                        // Display replies if it is more than 0
                        holder.replyNum.setText(String.valueOf(topic.replyCount));
                        holder.replyNum.setVisibility(View.VISIBLE);
                        holder.replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.replyNum.setVisibility(View.GONE);
                        holder.replyIcon.setVisibility(View.GONE);
                    }

                    if (topic.likeCount > 0) {
                        // Display likes if it is more than 0
                        holder.likeNum.setText(String.valueOf(topic.likeCount));
                        holder.likeNum.setVisibility(View.VISIBLE);
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.breaker3.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeNum.setVisibility(View.GONE);
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.breaker3.setVisibility(View.GONE);
                    }

                    // The last reply time is preferred over the post time. A date from the current
                    // day shows as a time, and any other date shows as a date, both in the
                    // device's default time zone.
                    Date date = null;
                    if (topic.lastReplyTime != null) {
                        date = topic.lastReplyTime;
                    } else if (topic.postTime != null) {
                        date = topic.postTime;
                    }
                    if (date != null) {
                        holder.topicTime.setVisibility(View.VISIBLE);
                        if (DateFormatter.isSameDay(date, new Date())) {
                            holder.topicTime.setText(DateFormatter.formatTime(appContext, date, TimeZone.getDefault()));
                        } else {
                            holder.topicTime.setText(DateFormatter.formatDate(appContext, date, TimeZone.getDefault()));
                        }
                    } else {
                        // The time view stays visible even with no date, so it always counts as
                        // present in the separator logic below.
                        holder.topicTime.setVisibility(View.VISIBLE);
                        holder.topicTime.setText("");
                    }

                    // content
                    if (topic.shortContent != null && topic.shortContent.length() > 0) {
                        holder.shortContent.setText(topic.shortContent);
                        holder.shortContent.setVisibility(View.VISIBLE);
                    } else {
                        holder.shortContent.setVisibility(View.GONE);
                    }

                    // user images
                    if (topic.avatarUrl != null && topic.avatarUrl.length() > 0) {
                        // A non-empty avatar URL is handed to the image view to load; otherwise
                        // the theme's default avatar drawable is used.
                        Uri uri = Uri.parse(topic.avatarUrl);
                        holder.userIcon.setImageURI(uri);
                    } else {
                        if(appContext.themeManager.isDarkTheme()) {
                            holder.userIcon.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.userIcon.setImageResource(R.drawable.default_avatar_light);
                        }
                    }

                    // close
                    if (topic.isClosed) {
                        // The closed, sticky and announcement markers are set on every bind so
                        // recycled rows do not keep stale icons.
                        holder.closeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.closeIcon.setVisibility(View.GONE);
                    }
                    // sticky
                    if (topic.isSticky) {
                        holder.stickyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stickyIcon.setVisibility(View.GONE);
                    }
                    // announcement
                    if (topic.isAnnouncement) {
                        holder.announcementIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.announcementIcon.setVisibility(View.GONE);
                    }

                    // breaker
                    holder.breaker.setVisibility(View.GONE);
                    holder.breaker2.setVisibility(View.GONE);
                    // Counts the visible items among replies, views and time, and shows separators
                    // between them. With replies and views both above zero the count is 3 and both
                    // separators show. With only views the count is 2 and only breaker2 shows.
                    // With neither the count is 1 and both stay hidden.
                    int count = 0;
                    if (holder.replyNum.getVisibility() == View.VISIBLE)
                        count += 1;
                    if (holder.viewNum.getVisibility() == View.VISIBLE)
                        count += 1;
                    if (holder.topicTime.getVisibility() == View.VISIBLE)
                        count += 1;

                    if (count == 3) {
                        holder.breaker.setVisibility(View.VISIBLE);
                        holder.breaker2.setVisibility(View.VISIBLE);
                    } else if (count == 2) {
                        if (holder.replyNum.getVisibility() == View.VISIBLE && holder.viewNum.getVisibility() == View.VISIBLE && holder.topicTime.getVisibility() == View.GONE) {
                            holder.breaker.setVisibility(View.VISIBLE);
                            holder.breaker2.setVisibility(View.GONE);
                        } else {
                            holder.breaker.setVisibility(View.GONE);
                            holder.breaker2.setVisibility(View.VISIBLE);
                        }
                    }

                    // subscribe
                    if (topic.isSubscribed) {
                        // The icon follows the item's flag, which SubscribeTask flips and
                        // restores, so a redraw after a failed request puts the icon back.
                        holder.subscribeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.subscribeIcon.setVisibility(View.GONE);
                    }
				} catch (Exception ex) {
					ErrorReporter.reportException(ex);
				}
			}

			return convertView;
		}
	}

}
