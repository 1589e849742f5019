/*
 * Feeds a RecyclerView from a shared list of CardMenuItem rows. Rows flagged header become a plain
 * header view, and every other row becomes a card with a title, an optional badge and a Fresco
 * thumbnail. getItemViewType maps the header flag to 0 or 1, and onCreateViewHolder and
 * onBindViewHolder both split on that same flag, so the three must stay in step. Styling that
 * depends on the theme and thumbnail style is fixed once when a holder is created, while text,
 * badge and image are set again on every bind. The list passed in is kept rather than copied, and
 * removeItem and replaceItems change it in place.
 */
package app.home.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.saudi.football.Alhilal_News.R;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import app.core.ui.CardMenu.CardMenuItem;

import app.core.util.ErrorReporter;
import app.core.util.DensityUtils;
import app.core.util.UriUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    public List<CardMenuItem> items;
    public int layoutRes;
    /**
     * Square decode size for thumbnails, derived in the constructor from 144 dp and applied to
     * every image request so that large sources are downsampled before display.
     */
    public ResizeOptions thumbSize;
    /**
     * Title text size in dp units that onBindViewHolder applies: 13 on phones, raised in the
     * constructor on tablets.
     */
    public int titleSize;
    /**
     * Selects which of the two header layouts onCreateViewHolder inflates for header rows.
     */
    public boolean showTabBar;

    public static class CardHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public TextView titleText;
        public TextView subtitleText;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public CardHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            titleText = v.findViewById(R.id.home_item_title);
            subtitleText = v.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) v.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) v.findViewById(R.id.home_item_thumb_wrap);

            // The badge is bound to the thumbnail wrapper, so it is drawn over the thumbnail area.
            // Its colours are applied afterwards in onCreateViewHolder from the theme.
            badge = new QBadgeView(v.getContext()).setShowShadow(false).setGravityOffset(0, 0, true)
                    .bindTarget(thumbWrap);
        }
    }

    /**
     * Header rows carry no bound data, so only the inflated layout matters here.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View v) {
            super(v);
        }
    }

    public HomeCardAdapter(
            ApplicationContext context, List<CardMenuItem> items, int layoutRes,
            boolean showTabBar) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.showTabBar = showTabBar;
        int sz = DensityUtils.dpToPx(context, 144);
        thumbSize = new ResizeOptions(sz, sz);
        titleSize = 13;

        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // The cast truncates, so 13 * 1.2 = 15.6 becomes 15 and tablets show 15 dp titles,
            // which onBindViewHolder also makes bold.
            titleSize = (int) (titleSize * 1.2f);
        }
    }

    public CardMenuItem getItem(int position) {
        return items.get(position);
    }

    public void removeItem(CardMenuItem item) {
        if (items != null && item != null) {
            // indexOf matches by equals, and only the first match is removed. An item that is not
            // in the list, or a null list or item, leaves the adapter unchanged.
            int i = items.indexOf(item);
            if (i >= 0) {
                items.remove(i);
                notifyItemRemoved(i);
                // Rebinds the rows from the removed position onward, because each of them has
                // moved up by one.
                notifyItemRangeChanged(i, items.size());
            }
        }
    }

    public void replaceItems(List<CardMenuItem> newItems) {
        // The diff compares newItems with the current list before that list is touched, and the
        // updates are dispatched from that result. The same list object is then cleared and
        // refilled, so any caller still holding it sees the new contents.
        DiffUtil.Callback callback = new ItemDiffCallback(newItems, items);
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
    public long getItemId(int position) {
        // First and last rows without an id get fixed negative ids
        if (position == 0 && items.get(position).id == null) {
            // In a one-row list, position 0 is also the last position, so a null id there takes
            // this branch and returns -1, never -2.
            return -1L;
        } else if (position == items.size() - 1 && items.get(
                position).id
                == null) {
            return -2L;
        } else {
            // Middle rows, and first or last rows that have an id, return their own id. A null id
            // reaching this line fails when it is unboxed to long, so every such row must carry
            // one.
            return items.get(position).id;
        }
    }

    @Override
    public int getItemViewType(int position) {
        CardMenuItem item = items.get(position);
        // 0 makes onCreateViewHolder build a HeaderHolder and 1 a CardHolder. onBindViewHolder
        // relies on this when it casts every non-header row to CardHolder.
        if (item.header) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardMenuItem item = items.get(position);

        // Header rows get nothing bound.
        if (!item.header) {
            CardHolder cardHolder = (CardHolder) holder;
            cardHolder.titleText.setText(item.title);

            // Colour, size and typeface are reapplied on every bind, so a recycled holder picks up
            // the current theme and device settings.
            if (context.themeManager.isDarkTheme()) {
                cardHolder.titleText.setTextColor(
                        context.getResources().getColor(R.color.theme_dark_title));
            } else {
                cardHolder.titleText.setTextColor(
                        context.getResources().getColor(R.color.theme_light_title));
            }
            cardHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);

            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                cardHolder.titleText.setTypeface(null, Typeface.BOLD);
            }

            String counter = item.badgeText;
            // A null badgeText hides the badge, so a counter left over from the holder's previous
            // row is not shown.
            if (counter == null) {
                cardHolder.badge.hide(false);
            } else {
                cardHolder.badge.setBadgeText(counter);
            }

            List<ImageRequest> requestList = new ArrayList<>();
            List<ImageRequest> allRequestList = new ArrayList<>();

            if (!item.header) {
                // Each URL becomes a request resized to thumbSize. A URL that fails to parse or
                // build is reported and skipped, and the remaining URLs still load.
                if (item.imageUrls != null && item.imageUrls.size() > 0) {
                    for (String url : item.imageUrls) {
                        try {
                            Uri imageUri = Uri.parse(url);
                            ImageRequest request =
                                    ImageRequestBuilder.newBuilderWithSource(
                                            imageUri).setProgressiveRenderingEnabled(
                                            false).setResizeOptions(
                                            thumbSize).build();
                            allRequestList.add(request);
                            if (UriUtils.isCached(imageUri)) {
                                requestList.add(request);
                            }
                        } catch (Exception ex) {
                            ErrorReporter.report(ex);
                        }
                    }
                }
                // Fresco tries these requests in list order and displays the first one that can be
                // loaded, so imageUrls should run from most to least preferred.
                ImageRequest[] requests = allRequestList.toArray(new ImageRequest[allRequestList.size()]);
                if (requests.length > 0) {
                    DraweeController controller
                            = Fresco.newDraweeControllerBuilder()
                            .setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false)
                            .setOldController(cardHolder.thumbView.getController())
                            .build();
                    cardHolder.thumbView.setController(controller);
                    cardHolder.thumbView.setVisibility(View.VISIBLE);
                } else {
                    // With no usable URL the thumbnail is hidden, so a recycled card shows no
                    // image from its previous row.
                    cardHolder.thumbView.setVisibility(View.GONE);
                }
            } else {
                cardHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header layout depends on showTabBar, and both variants share HeaderHolder.
        if (viewType == 0) {
            if (showTabBar) {
                View convertView =
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.home_list_header_footer,
                                parent,
                                false);
                HeaderHolder holder = new HeaderHolder(convertView);
                return holder;
            } else {
                View convertView =
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.home_list_header_footer_notabbar,
                                parent,
                                false);
                HeaderHolder holder = new HeaderHolder(convertView);
                return holder;
            }
        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            CardHolder holder = new CardHolder(convertView);
            holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            // Rounding is set once per holder. thumbnailStyle 1 gives a circle, and any other
            // value gives 10 dp corners.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
            if (context.uiSettings.getThumbnailStyle() == 1) {
                roundingParams.setRoundAsCircle(true);
            } else {
                roundingParams.setCornersRadius((float) (DensityUtils.dpToPx(context, 10)));
            }
            // The overlay colour paints the area outside the rounded shape, so it is picked to
            // match the background of the current theme. Bind never resets it, so holders created
            // before a theme switch keep the old colour.
            if (context.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(
                        context.getResources().getColor(R.color.main_background_dark));
            } else {
                roundingParams.setOverlayColor(
                        context.getResources().getColor(R.color.card_background_light));
            }
            holder.thumbView.getHierarchy().setRoundingParams(roundingParams);
            return holder;
        }
    }
}
