/*
 * Turns the forum's statistics map into name and value rows, sorted by name because the map passes
 * through a TreeMap. A failed fetch leaves the data null and keeps the failure message.
 */
package com.appyet.activity.forum;

import app.core.service.ForumService.ListResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The forum's totals: topics, posts, members and members online.
 */
public class ForumStatisticsActivity extends ForumListActivity<Map.Entry<String, Object>> {
    @Override
    public ListResult<List<Map.Entry<String, Object>>> load() {
        ListResult<Map<String, Object>> totals = appContext.forumManager.getStatistics(moduleId);
        ListResult<List<Map.Entry<String, Object>>> result = new ListResult<>();
        result.success = totals.success;
        result.message = totals.message;
        result.data = totals.success ? new ArrayList<>(new TreeMap<>(totals.data).entrySet()) : null;
        return result;
    }

    @Override
    public String[] row(Map.Entry<String, Object> total) {
        // Capitalizes the key's first letter, so the key "posts" with the value 8 becomes the row
        // "Posts", "8".
        return new String[]{total.getKey().substring(0, 1).toUpperCase() + total.getKey().substring(1), String.valueOf(total.getValue())};
    }
}
