/*
 * Subclasses supply load, which runs off the main thread, and row, which turns each item into two
 * strings. After the load, the progress bar hides. A failed result shows a message and leaves the
 * list unset; otherwise the rows feed a two-line adapter.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.saudi.football.Alhilal_News.R;

import app.core.helper.BackgroundTask;
import app.core.service.ForumService.ListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A forum screen that loads a list from the server, with a progress bar and a toast on failure;
 * each item shows as a title and a line under it.
 */
public abstract class ForumListActivity<T> extends ForumActivity {
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_list);
        listView = findViewById(R.id.list);
        // The load starts inside onCreate, so any field that load() needs must be set before a
        // subclass calls super.onCreate.
        new BackgroundTask<Void, Void, ListResult<List<T>>>() {
            @Override
            public ListResult<List<T>> doInBackground(Void... params) {
                return load();
            }

            @Override
            public void onPostExecute(ListResult<List<T>> result) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                if (!result.success) {
                    Toast.makeText(ForumListActivity.this, result.message != null ? result.message : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<>();
                // On success, result.data must be non-null.
                for (T item : result.data) {
                    // Only the first two elements are used, so row must return at least two.
                    String[] row = row(item);
                    Map<String, String> map = new HashMap<>();
                    map.put("title", row[0]);
                    map.put("text", row[1]);
                    rows.add(map);
                }
                // The empty view is attached only after a successful load, so it never shows while
                // loading or after a failure.
                listView.setEmptyView(findViewById(R.id.empty));
                listView.setAdapter(new SimpleAdapter(ForumListActivity.this, rows, android.R.layout.simple_list_item_2,
                        new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }
        }.execute();
    }

    /** Runs in the background. */
    public abstract ListResult<List<T>> load();

    /** The title and the line under it. */
    public abstract String[] row(T item);
}
