/*
 * A forum or category node; parentId links it into the forum tree.
 */
package app.core.data.forum;

public class ForumInfo {
    public String id;
    public String parentId;
    public String name;
    public String description;
    public String logoUrl;
    public boolean isCategory;
    public boolean hasNewPosts;
}
