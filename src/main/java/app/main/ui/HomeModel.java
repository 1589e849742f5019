/*
 * Turns the modules held by the application context into the flat rows of the home list: a header
 * and a search row first, then group titles and module rows. Callers set selectedModuleId or query
 * and then push a fresh getEntries() into the adapter. onSearch does this itself, so the adapter
 * must be set before any search.
 */
package app.main.ui;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;

import app.home.adapter.HomeListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Builds the home list from the app's modules: a header, the search row, then each group's title
 * followed by its modules. A search keeps the modules whose title holds the query.
 */
public class HomeModel {
    public static class ListEntry {
        public String type;
        public String title;
        public String subtitle;
        public String badge;
        public boolean selected;
        public List<String> imageUrls;
        public long moduleId;

        /**
         * Equality ignores subtitle and image URLs, so a change only there is invisible to an
         * equals-based diff.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ListEntry)) return false;
            ListEntry e = (ListEntry) o;
            return moduleId == e.moduleId && selected == e.selected && Objects.equals(type, e.type)
                    && Objects.equals(title, e.title) && Objects.equals(badge, e.badge);
        }

        @Override
        public int hashCode() {
            // The hash uses only fields that equals also compares, so equal entries always hash
            // alike.
            return Objects.hash(type, title, moduleId);
        }
    }

    public final ApplicationContext context;
    public HomeListAdapter adapter;
    public long selectedModuleId = -1;
    public String query;

    public HomeModel(ApplicationContext context) {
        this.context = context;
    }

    public List<ListEntry> getEntries() {
        List<ListEntry> entries = new ArrayList<>();
        entries.add(entry("_HEADER", null));
        entries.add(entry("_SEARCH", null));
        // A group title is added whenever a kept module's group differs from the previous kept
        // one, so a group split across the list gets a title each time; groups A, A, B, A give
        // titles A, B, A.
        String group = null;
        for (Module module : context.moduleManager.modules) {
            // The match ignores case under root-locale rules, so query "new" keeps "News". A group
            // whose modules are all filtered out gets no title.
            if (query != null && !module.title.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (!Objects.equals(group, module.group)) {
                group = module.group;
                entries.add(entry("_GROUP", group));
            }
            ListEntry entry = entry(module.type, module.title);
            entry.moduleId = module.id;
            entry.badge = module.badge;
            entry.selected = module.id == selectedModuleId;
            // A module without its own image gets the context's default URL for its title, always
            // as a one-element list.
            entry.imageUrls = Collections.singletonList(module.imageUrl != null ? module.imageUrl : context.getDefaultImageUrl(module.title));
            entries.add(entry);
        }
        return entries;
    }

    private static ListEntry entry(String type, String title) {
        ListEntry entry = new ListEntry();
        entry.type = type;
        entry.title = title;
        return entry;
    }

    /** An empty or null query shows every module again. */
    public void onSearch(String query) {
        // Storing null rather than an empty string makes getEntries skip the title filter
        // entirely.
        this.query = query == null || query.isEmpty() ? null : query;
        adapter.setItems(getEntries());
    }
}
