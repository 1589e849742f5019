/*
 * Drives the explore-style home list, where each HomeMenuItem's type string decides its row.
 * "_HEADER" rows show a fixed header, "_GROUP" rows a titled group bar and "_SEARCH" rows a search
 * box. Any other type, including null, gives a selectable card with a title, badge and Fresco
 * thumbnail. getItemViewType turns the type into 0, 2, 3 or 1, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder casts by repeating the same string tests, so all three
 * must agree. The item list is shared with the caller: getItems hands it out, and replaceItems
 * rewrites it in place after diffing. refreshItem requests a rebind of a single row when an item's
 * state changes.
 */
package app.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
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

import com.saudi.football.Alhilal_News.R;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.core.ui.HomeMenu;
import app.core.ui.HomeMenu.HomeMenuItem;

import app.core.util.ErrorReporter;
import app.core.util.DensityUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    public List<HomeMenuItem> items;
    public int layoutRes;
    /**
     * Square decode size for thumbnails, 150 dp per side, applied to every image request so that
     * large sources are downsampled.
     */
    public ResizeOptions thumbSize;
    /**
     * Title size in dp units that onBindViewHolder applies to card rows.
     */
    public int titleSize;
    public HomeMenu menu;

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public MaterialCardView cardView;
        public TextView titleText;
        public TextView subtitleText;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            rootLayout = v.findViewById(R.id.home_item_root);
            titleText = v.findViewById(R.id.home_item_title);
            subtitleText = v.findViewById(R.id.home_item_subtitle);
            thumbView = v.findViewById(R.id.home_item_thumb);
            thumbWrap = v.findViewById(R.id.home_item_thumb_wrap);
            // Binds a badge to the thumbnail wrapper with zero padding and a text size of 17. The
            // explore colours set here, and set again just below, are overridden in
            // onCreateViewHolder by the theme's badge colours, so the theme colours are the ones
            // that show.
            badge = new QBadgeView(v.getContext()).setBadgePadding(0, true).setBadgeTextSize(17f, true)
                    .setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false).setGravityOffset(0, 0, true).bindTarget(thumbWrap);
            badge.setBadgeTextColor(v.getContext().getResources().getColor(
                    R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(v.getContext().getResources().getColor(
                    R.color.explore_badge_bg_color));
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View v) {
            super(v);
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupHolder(View v) {
            super(v);
            // Only the title is looked up. The coloured tag beside it is tinted in
            // onCreateViewHolder and is not kept on the holder.
            titleView = v.findViewById(R.id.group_title);
        }
    }

    public static class SearchHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEdit;

        public SearchHolder(View v) {
            super(v);
            searchEdit = (ClearableEditText) v.findViewById(R.id.search_edittext);
        }
    }

    public HomeListAdapter2(
            ApplicationContext context, HomeMenu menu, List<HomeMenuItem> items,
            int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.menu = menu;
        int sz = DensityUtils.dpToPx(context, 150);
        thumbSize = new ResizeOptions(sz, sz);
        titleSize = 13;

        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // The cast truncates 13 * 1.2 = 15.6 to 15 dp on tablets, and bind also makes the
            // title bold there.
            titleSize = (int) (titleSize * 1.2f);
        }
    }

    public HomeMenuItem getItem(int position) {
        return items.get(position);
    }

    public List<HomeMenuItem> getItems() {
        // Returns the adapter's own list, not a copy. Changing it directly skips the notify calls,
        // so the view updates only when something notifies the adapter.
        return items;
    }

    public void refreshItem(HomeMenuItem refreshItem) {
        if (items != null && refreshItem != null) {
            // indexOf relies on equals, so the passed item must equal one in the list. If it is
            // absent, or either value is null, nothing is notified.
            int i = items.indexOf(refreshItem);
            if (i >= 0) {
                // The item is passed as a payload, but only the two-argument onBindViewHolder is
                // overridden, so RecyclerView fully rebinds that row.
                notifyItemChanged(i, refreshItem);
            }
        }
    }

    public void replaceItems(List<HomeMenuItem> newItems) {
        // The diff compares newItems with the current list before either changes, and the updates
        // are dispatched from that result. The list object is then cleared and refilled, so anyone
        // holding it from getItems sees the new contents.
        DiffUtil.Callback callback = new DiffCallback(newItems, items);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
        diffResult.dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        HomeMenuItem item = items.get(position);

        // Type strings are compared exactly and are case-sensitive. An unknown or null type falls
        // through to 1, the ordinary card row.
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeMenuItem item = items.get(position);

        // Header rows have nothing to bind, so this branch only keeps them out of the card cast
        // below.
        if (item.type != null && item.type.equals("_HEADER")) {
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupHolder groupHolder = (GroupHolder) holder;
            groupHolder.titleView.setText(item.title);
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            SearchHolder searchHolder = (SearchHolder) holder;

            // The clear icon goes on the side where text ends, which is the left in right-to-left
            // layouts and the right otherwise.
            if (context.isRtl()) {
                searchHolder.searchEdit.setClearIconLocation(
                        ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchEdit.setClearIconLocation(
                        ClearableEditText.Location.RIGHT);
            }

            // Each bind installs a new listener that replaces the previous one, so a recycled
            // search holder keeps a single listener. Only the search key is handled: it hides the
            // soft keyboard and returns true to consume the action. Any other action returns
            // false, which leaves the default handling in place.
            searchHolder.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchHolder.searchEdit.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            searchHolder.searchEdit.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {

                }
            });
        } else {
            // Every other type, including null, reaches here, and onCreateViewHolder built an
            // ItemHolder for it.
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.titleText.setText(item.title);

            // Colour, size and typeface are reapplied on every bind, so a recycled holder matches
            // the current theme.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.titleText.setTextColor(
                        context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.titleText.setTextColor(
                        context.getResources().getColor(R.color.theme_light_title));
            }
            itemHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleText.setTypeface(null, Typeface.BOLD);
            }

            // When badgeText is null, only the first badge call runs. A selected item's "√" below
            // then replaces any counter set here; an unselected one keeps it.
            String counter = item.badgeText;
            if (counter == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(counter);
            }

            // Both branches set the background colour, so a recycled row always shows its own
            // selection state rather than the previous row's.
            if (item.selected) {
                itemHolder.badge.setBadgeText("√");

                itemHolder.rootLayout.setBackgroundColor(
                        (context.getResources().getColor(
                                R.color.home_item_background_selected)));

            } else {
                if (counter == null) itemHolder.badge.setBadgeText("");
                itemHolder.rootLayout.setBackgroundColor(
                        (context.getResources().getColor(
                                R.color.home_item_background)));
            }

            List<ImageRequest> requestList = new ArrayList<>();

            // Each URL is parsed and resized to thumbSize. A failure is reported and that URL is
            // skipped, so one bad entry does not stop the others.
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                for (String url : item.imageUrls) {
                    try {
                        ImageRequest request =
                                ImageRequestBuilder.newBuilderWithSource(
                                        Uri.parse(url)).setProgressiveRenderingEnabled(
                                        false).setResizeOptions(
                                        thumbSize).build();
                        requestList.add(request);
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);

                    }
                }

            }

            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);
            // With no usable URLs, the thumbnail view is hidden, so it shows nothing from its last
            // bind.
            if (requests.length > 0) {
                // Fresco shows the first request that loads, in list order, and reuses the
                // holder's previous controller where it can.
                DraweeController controller
                        = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false)
                        .setOldController(itemHolder.thumbView.getController())
                        .build();
                itemHolder.thumbView.setController(controller);
                itemHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows here always use the tab-bar variant of the header layout.
        if (viewType == 0) {
            View convertView =
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.home_list_header_footer,
                            parent,
                            false);
            HeaderHolder holder = new HeaderHolder(convertView);
            return holder;
        } else if (viewType == 2) {
            View convertView =
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.explore_home_list_group,
                            parent,
                            false);
            View tag = convertView.findViewById(R.id.group_title_tag);
            // The group tag is tinted with the theme's primary colour once, when the holder is
            // created. Later binds only set the title, so the tint is not refreshed.
            tag.setBackgroundColor(context.themeManager.getPrimaryColor());
            GroupHolder holder = new GroupHolder(convertView);
            return holder;
        } else if (viewType == 3) {
            View convertView =
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.explore_home_list_search,
                            parent,
                            false);
            SearchHolder holder = new SearchHolder(convertView);
            return holder;
        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            ItemHolder holder = new ItemHolder(convertView);
            // These theme colours override the explore colours set in ItemHolder's constructor.
            holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return holder;
        }
    }
}
