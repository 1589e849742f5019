package app.core.ui;

import java.util.List;

/**
 * Rows of the home menu shown by HomeListAdapter2.
 */
public class HomeMenu {
    public static class HomeMenuItem {
        public String type;
        public String title;
        public String badgeText;
        public boolean selected;
        public List<String> imageUrls;
    }
}
