/*
 * Drives a home list in a RecyclerView whose rows are ListEntry objects of four kinds, chosen by
 * the entry's type string: a header, a group title, a search box, or an ordinary item with a
 * title, badge, selection state and thumbnails. getItemViewType maps the type string to a view
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder repeats
 * the same string tests and casts the holder, so the three must agree. Search submissions and
 * clears are forwarded to the HomeModel passed in as listener. The items list is shared with the
 * caller: setItems diffs against it and then refills it in place.
 */
package app.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.saudi.football.Alhilal_News.R;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.core.util.ErrorReporter;
import app.main.ui.HomeModel;
import app.main.ui.HomeModel.ListEntry;
import app.core.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at construction; since it is read on each bind, a later change affects only rows bound
     * afterwards.
     */
    public boolean darkTheme;
    /**
     * Chooses between the two header layouts in onCreateViewHolder.
     */
    public boolean useTabBar;

    /**
     * Receives search submissions and clears from the search row.
     */
    public HomeModel listener;

    public ApplicationContext context;

    /**
     * Square 150 dp in pixels, used as the resize target of every thumbnail request so Fresco can
     * decode large images down toward row size.
     */
    public ResizeOptions thumbSize;

    public List<ListEntry> items;
    public int layoutId;

    /**
     * Title size in dp: 13 on phones, and on tablets 1.2 × 13 = 15.6, which the int cast truncates
     * to 15.
     */
    public int textSize;

    public HomeListAdapter(ApplicationContext context, HomeModel listener, List<ListEntry> items, int layoutId, boolean useTabBar, boolean darkTheme) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.darkTheme = darkTheme;
        this.listener = listener;
        this.useTabBar = useTabBar;

        final int thumbnailSize = DensityUtils.dpToPx(context, 150);
        thumbSize = new ResizeOptions(thumbnailSize, thumbnailSize);

        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            textSize = (int) (1.2f * textSize);
        }
    }

    /**
     * Unlike getItemCount, this assumes items is non-null.
     */
    public ListEntry getItem(int index) {
        return items.get(index);
    }

    /**
     * Finds the row by equals and asks for a rebind with the entry as payload. Only the
     * two-argument onBindViewHolder is overridden, so the whole row is bound again. Entries not in
     * the list are ignored.
     */
    public void refreshItem(ListEntry item) {
        if (items != null && item != null) {
            final int index = items.indexOf(item);
            if (index >= 0) {
                this.notifyItemChanged(index, item);
            }
        }
    }

    /**
     * Computes the difference between the new list and the current one and dispatches the
     * resulting update notifications. It then replaces the contents of the existing list object
     * rather than the reference, so anyone holding that list sees the new entries; this.items must
     * be non-null and modifiable.
     */
    public void setItems(List<ListEntry> items) {
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(items, this.items)); //Find the diff for two the lists
        diffResult.dispatchUpdatesTo(this); //Dispatch diff update to the currentList

        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Entries with a null or unrecognised type become ordinary items (view type 1).
        final ListEntry entry = items.get(position);
        if (entry.type != null && entry.type.equals("_HEADER")) {
            return 0;
        } else if (entry.type != null && entry.type.equals("_GROUP")) {
            return 2;
        } else if (entry.type != null && entry.type.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each branch below casts the holder to the class that onCreateViewHolder built for the
        // same type string.
        final ListEntry entry = items.get(position);

        if (entry.type != null && entry.type.equals("_HEADER")) {
            // header has nothing to bind
        } else if (entry.type != null && entry.type.equals("_GROUP")) {
            final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            groupViewHolder.titleText.setText(entry.title);
            if (this.darkTheme) {
                groupViewHolder.titleText.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
            } else {
                groupViewHolder.titleText.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
            }
        } else if (entry.type != null && entry.type.equals("_SEARCH")) {
            final SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
            // The clear icon goes to the left for right-to-left layouts and to the right
            // otherwise.
            if (context.isRtl()) {
                searchViewHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchViewHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // Listeners are replaced on every bind, so a recycled search row never keeps callbacks
            // from an earlier bind.
            searchViewHolder.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is handled; returning true consumes it, while other
                    // actions return false and are left to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        listener.onSearch(v.getText().toString().trim());

                        // Hide virtual keyboard
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchViewHolder.searchEdit.getWindowToken(), 0);

                        return true;
                    }
                    return false;
                }
            });
            // Clearing the text sends a null query, which differs from the trimmed and possibly
            // empty string sent on submit.
            searchViewHolder.searchEdit.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    listener.onSearch(null);
                }
            });

            if (this.darkTheme) {
                searchViewHolder.searchEdit.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
            } else {
                searchViewHolder.searchEdit.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
            }
        } else {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            itemViewHolder.titleView.setText(entry.title);
            if (this.darkTheme) {
                itemViewHolder.titleView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
                itemViewHolder.subtitleView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                itemViewHolder.titleView.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
                itemViewHolder.subtitleView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_footer));
            }
            // Applied on every bind, using the size computed in the constructor.
            itemViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            // Tablets also get a bold title.
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemViewHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            if (TextUtils.isEmpty(entry.subtitle)) {
                itemViewHolder.subtitleView.setVisibility(View.GONE);
            } else {
                itemViewHolder.subtitleView.setVisibility(View.GONE);
                itemViewHolder.subtitleView.setText(entry.subtitle);
            }

            // Badge
            if (entry.badge == null) {
                // With no badge text, any badge a recycled row still shows is hidden.
                itemViewHolder.badge.hide(false);
            } else {
                itemViewHolder.badge.setBadgeText(entry.badge);
            }

            // A selected entry's check mark replaces any count badge set just above; an unselected
            // one keeps its count and hides the badge only without one. The background is reset in
            // both cases because views are recycled.
            if (entry.selected) {
                itemViewHolder.badge.setBadgeText("√");
                itemViewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                if (entry.badge == null) itemViewHolder.badge.hide(false);
                itemViewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }


            // Collects one size-limited request per thumbnail URL. A URL whose request cannot be
            // built is reported and skipped, so the remaining URLs are still tried.
            final List<ImageRequest> list = new ArrayList<ImageRequest>();
            // Thumb
            if (entry.imageUrls != null && entry.imageUrls.size() > 0) {
                for (String thumbUrl : entry.imageUrls) {
                    try {
                        final ImageRequest thumbRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrl)).setProgressiveRenderingEnabled(false).setResizeOptions(thumbSize).build();
                        list.add(thumbRequest);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }

            final ImageRequest[] requests = list.toArray(new ImageRequest[list.size()]);

            // setFirstAvailableImageRequests shows the first request that can be served. With no
            // requests, the thumbnail view is hidden, so a recycled row shows no previous image.
            if (requests.length > 0) {
                // Reusing the view's old controller lets Fresco recycle it, and animations are not
                // started automatically.
                final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false).setOldController(itemViewHolder.thumbView.getController()).build();
                itemViewHolder.thumbView.setController(controller);
                itemViewHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types match getItemViewType: 0 is the header, 2 a group, 3 the search box, and
        // anything else an item row inflated from layoutId.
        if (viewType == 0) {
            int id = useTabBar ? R.layout.home_list_header_footer : R.layout.home_list_header_footer_notabbar;
            View v = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(v);
            return vh;
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The group tag colour depends only on the theme, so it is set once when the view is
            // created rather than on each bind.
            v.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            GroupViewHolder vh = new GroupViewHolder(v);
            return vh;
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            SearchViewHolder vh = new SearchViewHolder(v);
            return vh;
        } else {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            ItemViewHolder vh = new ItemViewHolder(v);

            // Theme badge colours replace the resource colours that the holder set in its
            // constructor.
            vh.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            vh.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

            return vh;
        }
    }

    /**
     * Holds the item row's views; the ids must exist in the layoutId layout for these fields to be
     * non-null.
     */
    static public class ItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootLayout;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;

        public MaterialCardView cardView;

        public LinearLayout thumbWrapLayout;
        public Badge badge;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.home_item_root);
            cardView = (MaterialCardView) itemView.findViewById(R.id.card_view);
            titleView = (TextView) itemView.findViewById(R.id.home_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.home_item_thumb);
            thumbWrapLayout = (LinearLayout) itemView.findViewById(R.id.home_item_thumb_wrap);

            // The badge is a separate view bound to the thumbnail wrapper layout. Its text and
            // visibility are set on each bind, and its colours are overridden in
            // onCreateViewHolder.
            badge = new QBadgeView(itemView.getContext())
                    .setBadgePadding(0, true)
                    .setBadgeTextSize(17, true)
                    .setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0, 0, true)
                    .bindTarget(thumbWrapLayout);
        }
    }

    /**
     * Header rows bind nothing, so this holder keeps no views.
     */
    static public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the search box; its listeners and text colour are set again on each bind.
     */
    static public class SearchViewHolder extends RecyclerView.ViewHolder {

        public ClearableEditText searchEdit;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchEdit = (ClearableEditText) itemView.findViewById(R.id.search_edittext);
        }
    }

    /**
     * Holds the group title view from explore_home_list_group; its text and colour are set on each
     * bind.
     */
    static public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.group_title);

        }
    }
}
