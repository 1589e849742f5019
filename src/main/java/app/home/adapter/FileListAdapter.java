/*
 * Shows a list of local files in a RecyclerView, one row per File with its name, last-modified
 * date, a readable size and an icon or Fresco thumbnail chosen from the MIME type of its path. The
 * adapter reads the files list directly, so getItemCount, getFile and removeFile all see the same
 * list, and removeFile both edits it and notifies the view. Binding sets every view property again
 * each time because rows are recycled, and any exception thrown while binding is reported rather
 * than passed on. Clicks on a row's menu button go to the listener set through setListener, if one
 * is set.
 */
package app.home.adapter;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.util.DateFormatter;
import app.core.util.DensityUtils;
import app.core.util.ErrorReporter;
import app.core.util.MimeUtils;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.saudi.football.Alhilal_News.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives menu-button clicks; it may stay null, in which case clicks are ignored.
     */
    public OnFileClickListener listener;
    public ApplicationContext context;

    /**
     * Square size of 150 dp converted to pixels for the current screen density, computed once in
     * the constructor.
     */
    public ResizeOptions thumbSize;

    /**
     * The caller's list, held by reference rather than copied; null is tolerated and behaves like
     * an empty list.
     */
    public List<File> files;
    /**
     * Layout resource inflated for every row; it must contain the ids that FileViewHolder looks
     * up.
     */
    public int layoutId;

    public FileListAdapter(ApplicationContext context, List<File> files, int layoutId) {
        this.context = context;
        this.files = files;
        this.layoutId = layoutId;

        final int thumbnailSize = DensityUtils.dpToPx(context, 150);
        thumbSize = new ResizeOptions(thumbnailSize, thumbnailSize);
    }

    /**
     * Returns the file at index, or null when there is no list; an index outside the list still
     * throws from List.get.
     */
    public File getFile(int index) {
        if (files != null) {
            return files.get(index);
        } else {
            return null;
        }
    }

    /**
     * Removes the first element equal to f and tells the RecyclerView which row went away. The
     * range-change notification makes the rows after it rebind, which refreshes the position each
     * of them captured in its menu click listener; without it, clicks on later rows would report
     * their old positions.
     */
    public void removeFile(File f) {
        if (files != null && f != null) {
            final int removedPosition = files.indexOf(f);
            if (removedPosition >= 0) {
                files.remove(removedPosition);
                this.notifyItemRemoved(removedPosition);
                this.notifyItemRangeChanged(removedPosition, files.size());
            }
        }
    }

    public void setListener(OnFileClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (files != null) {
            return files.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates FileViewHolder instances.
        final FileViewHolder listViewHolder = (FileViewHolder) holder;

        try {
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks; the position is the one captured when this row was bound.
            listViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, v);
                    }
                }
            });

            final File f = getFile(position);

            // The theme is checked on every bind, so rows bound after a theme change pick up the
            // new colours.
            if (context.themeManager.isDarkTheme()) {
                listViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                listViewHolder.modifiedText.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                listViewHolder.sizeText.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                listViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                listViewHolder.modifiedText.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                listViewHolder.sizeText.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }
            String title = "";
            if (f != null) {
                title = f.getName();
            }

            listViewHolder.titleText.setText(title);

            // show last modified date
            final String modifiedDate = DateFormatter.format(context, new Date(f.lastModified()), null);
            listViewHolder.modifiedText.setText(modifiedDate);

            // Calculate size
            String size;
            // The pattern "#.#" keeps at most one decimal and drops a trailing zero. The
            // thresholds are strict: 1,572,864 bytes gives 1.5 with the megabyte label, 1,536
            // bytes gives 1.5 kilobytes, and exactly 1,024 bytes stays as 1024 bytes.
            DecimalFormat df = new DecimalFormat("#.#");
            if (f.length() > 1048576) {
                size = String.format("%s", df.format(f.length() / 1048576.0)) + " " + context.getResources().getString(R.string.megabyte_short);
            } else if (f.length() > 1024) {
                size = String.format("%s", df.format(f.length() / 1024.0)) + " " + context.getResources().getString(R.string.kilobyte_short);
            } else {
                size = String.format("%s", df.format(f.length())) + " " + context.getResources().getString(R.string.bytes);
            }
            listViewHolder.sizeText.setText(size);

            // Thumbnail
            final String mimeType = MimeUtils.getMimeType(f.getPath());
            // Choosing the icon depends on substring matches on the MIME type. Unknown or null
            // types fall back to the generic file icon, tinted light blue at alpha 200; the tint is
            // cleared first, as the view may be recycled from such a row.
            listViewHolder.iconView.clearColorFilter();
            if (mimeType != null) {
                if (mimeType.contains("audio")) {
                    listViewHolder.iconView.setImageResource(R.drawable.ic_audio);
                } else if (mimeType.contains("image")
                        || mimeType.contains("video")) {
                    // Images and videos get a picture built from the file itself; local thumbnail
                    // previews and progressive rendering are off, so only the final decoded image
                    // is shown.
                    final ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.fromFile(f))
                            .setLocalThumbnailPreviewsEnabled(false)
                            .setProgressiveRenderingEnabled(false)
                            .build();

                    AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    // Passing the current controller lets Fresco reuse it for the new request when
                    // the row is recycled, instead of building a fresh one.
                    controllerBuilder.setOldController(listViewHolder.iconView.getController());
                    controllerBuilder.setImageRequest(request);
                    // Animated images are shown without starting playback.
                    controllerBuilder.setAutoPlayAnimations(false);
                    controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }

                    });
                    listViewHolder.iconView.setController(controllerBuilder.build());

                } else {
                    listViewHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    listViewHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                }

            } else {
                listViewHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                listViewHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            }

        } catch (Exception ex) {
            // A failure while binding is reported, and the row keeps whatever was already set on
            // it, so one bad file does not stop the list from showing.
            ErrorReporter.report(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // FileViewHolder looks up its child views once here, so binding does no view lookups.
        FileViewHolder vh = new FileViewHolder(v);
        return vh;
    }

    static public class FileViewHolder extends RecyclerView.ViewHolder {
        public FileViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain views with these ids, or these fields end up null.
            titleText = (TextView) itemView.findViewById(R.id.title);
            modifiedText = (TextView) itemView.findViewById(R.id.modified);
            sizeText = (TextView) itemView.findViewById(R.id.size);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            menuButton = (ImageView) itemView.findViewById(R.id.context);
        }

        public TextView titleText;
        public TextView modifiedText;
        public TextView sizeText;
        public SimpleDraweeView iconView;
        public ImageView menuButton;

    }

    /**
     * Callback for a row's menu button; it receives the position captured at bind time and the
     * clicked view.
     */
    public interface OnFileClickListener {
        void onItemClick(int position, View view);
    }
}
