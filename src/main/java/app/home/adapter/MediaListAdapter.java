/*
 * Lists local media from MediaStoreItem rows and uses each item's type directly as the
 * RecyclerView view type. Type 0 is a group header showing the item's name, and any other value is
 * a file row with a name, a formatted duration and a thumbnail. For file rows, Fresco picks the
 * thumbnail from a chain of requests: the file itself, then its stored thumbnail URI if present,
 * then a default image derived from the item name. When an image loads, the file's URI is recorded
 * in the UriUtils cache. getItemCount and getItem treat a null list as empty.
 */
package app.home.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.saudi.football.Alhilal_News.R;

import app.core.util.DateFormatter;
import app.core.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ApplicationContext context;
    public final int layoutRes;
    /**
     * This is the only non-final field, so the list can be replaced. Whoever replaces it must
     * notify the adapter, because nothing here does.
     */
    public List<MediaStoreItem> items;
    /**
     * Fixed 200 x 200 pixel decode size for every request, regardless of screen density.
     */
    public final ResizeOptions thumbSize;


    public static class FileHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbView;
        public TextView nameText;
        public TextView durationText;


        public FileHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.media_file_name);
            thumbView = (SimpleDraweeView) v.findViewById(R.id.media_file_image);
            durationText = (TextView) v.findViewById(R.id.media_folder_duration);
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView groupTitle;

        public GroupHolder(View v) {
            super(v);
            groupTitle = v.findViewById(R.id.group_ba_title);
        }
    }

    public MediaListAdapter(ApplicationContext context, List<MediaStoreItem> items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.thumbSize = new ResizeOptions(200, 200);
    }

    public MediaStoreItem getItem(int position) {
        // A missing list yields null instead of an exception. A position out of range on an
        // existing list still throws.
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is returned unchanged, so onCreateViewHolder and onBindViewHolder treat
        // 0 as a header and every other value as a file row.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            GroupHolder groupHolder = (GroupHolder) holder;
            groupHolder.groupTitle.setText(items.get(position).name);
        } else {
            FileHolder fileHolder = (FileHolder) holder;
            MediaStoreItem item = items.get(position);

            if (item != null) {
                fileHolder.nameText.setText(item.name);
                fileHolder.nameText.setVisibility(View.VISIBLE);
                fileHolder.durationText.setText(DateFormatter.formatDuration(item.duration));
                fileHolder.durationText.setVisibility(View.VISIBLE);
            } else {
                fileHolder.nameText.setVisibility(View.GONE);
                fileHolder.durationText.setVisibility(View.GONE);
            }
            if (fileHolder.nameText != null) {
                // Text colours follow the current theme on every bind, so recycled rows pick up a
                // theme change.
                if (context.themeManager.isDarkTheme()) {
                    fileHolder.nameText.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    fileHolder.durationText.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    fileHolder.nameText.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    fileHolder.durationText.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }


            List<ImageRequest> requestList = new ArrayList<>();
            // Requests are ordered as the file, then the optional thumbnail, then the default
            // image, and with first-available loading the default appears only when the earlier
            // ones fail. For example, an item with an empty thumbnailUri yields two requests: the
            // file, then the default.
            final Uri fileUri = Uri.fromFile(new File(items.get(position).path));
            ImageRequest fileRequest =
                    ImageRequestBuilder.newBuilderWithSource(fileUri).setResizeOptions(thumbSize).build();
            requestList.add(fileRequest);
            if (!TextUtils.isEmpty(item.thumbnailUri)) {
                ImageRequest thumbnailRequest = ImageRequestBuilder.newBuilderWithSource(
                        Uri.parse(item.thumbnailUri)).setResizeOptions(thumbSize).build();
                requestList.add(thumbnailRequest);
            }
            ImageRequest defaultRequest = ImageRequestBuilder.newBuilderWithSource(
                    Uri.parse(context.getDefaultImageUrl(item.name))).setResizeOptions(thumbSize).build();
            requestList.add(defaultRequest);

            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);

            DraweeController controller
                    = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false)
                    .setOldController(fileHolder.thumbView.getController())
                    .setImageOriginListener(new ImageOriginListener() {
                        @Override
                        public void onImageLoaded(String id, int statusCode, boolean isNetwork, String message) {
                            // After loading, add the file uri to the cache if it is not there yet
                            if (!UriUtils.isCached(fileUri)) {
                                // Builds a cache URI from the file URI's string and registers it
                                // under that string. The isCached check above keeps later binds
                                // from adding it again.
                                Uri localUri = UriUtils.getCacheUri(fileUri.toString());
                                UriUtils.addToCache(localUri, fileUri.toString());
                            }
                        }
                    })
                    .build();
            fileHolder.thumbView.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header holders have their tag tinted with the primary colour once at creation. Bind only
        // sets the title text.
        if (viewType == 0) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent,
                    false);
            GroupHolder holder = new GroupHolder(convertView);
            View tag = convertView.findViewById(R.id.group_bar_tag);
            tag.setBackgroundColor(context.themeManager.getPrimaryColor());
            return holder;
        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            FileHolder holder = new FileHolder(convertView);
            return holder;
        }
    }
}
