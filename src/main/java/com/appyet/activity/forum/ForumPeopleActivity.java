/*
 * Lists the forum module's members, one row per member: the name, then the localized online label,
 * or an empty cell for a member who is offline.
 */
package com.appyet.activity.forum;

import com.saudi.football.Alhilal_News.R;

import app.core.data.forum.ForumUser;
import app.core.service.ForumService.ListResult;

import java.util.List;

/**
 * The forum's members.
 */
public class ForumPeopleActivity extends ForumListActivity<ForumUser> {
    @Override
    public ListResult<List<ForumUser>> load() {
        return appContext.forumManager.getMembers(moduleId);
    }

    @Override
    public String[] row(ForumUser user) {
        return new String[]{user.userName, user.online ? getString(R.string.online) : ""};
    }
}
