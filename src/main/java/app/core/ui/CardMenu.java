/*
 * Builds the items a card home list shows, reading the modules from the application context's
 * module manager in their configured order.
 */
package app.core.ui;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The card home: a header, then one card per module of the app's config.
 */
public class CardMenu {
    /**
     * header marks the leading row; that row has no id, title, badge or images.
     */
    public static class CardMenuItem {
        public Long id;
        public boolean header;
        public String title;
        public String badgeText;
        public List<String> imageUrls;
    }

    public static List<CardMenuItem> getItems(ApplicationContext context) {
        List<CardMenuItem> items = new ArrayList<>();
        CardMenuItem header = new CardMenuItem();
        header.header = true;
        // The header is always first, so card positions are shifted by one against the module
        // list.
        items.add(header);
        for (Module module : context.moduleManager.modules) {
            CardMenuItem item = new CardMenuItem();
            item.id = module.id;
            item.title = module.title;
            item.badgeText = module.badge;
            // Each card gets exactly one image: the module's own, or a default the context derives
            // from the title.
            item.imageUrls = Collections.singletonList(module.imageUrl != null ? module.imageUrl : context.getDefaultImageUrl(module.title));
            items.add(item);
        }
        return items;
    }
}
