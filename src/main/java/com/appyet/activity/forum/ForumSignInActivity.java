/*
 * Signs in to the forum module with the name and password typed into the form's two fields, in the
 * order getFieldHints gives them.
 */
package com.appyet.activity.forum;

import com.saudi.football.Alhilal_News.R;

import app.core.data.forum.ForumData;
import app.core.data.forum.ForumUser;
import app.core.service.ForumService;
import app.core.service.ForumService.ActionResult;
import app.core.service.ForumService.ListResult;

/**
 * Signs in with a name and password the server accepts, and stores them for the next start.
 */
public class ForumSignInActivity extends ForumFormActivity {
    @Override
    public int[] getFieldHints() {
        return new int[]{R.string.user_name, R.string.password};
    }

    @Override
    public int getSubmitText() {
        return R.string.sign_in;
    }

    @Override
    public ActionResult submit(String[] values) {
        ForumService forums = appContext.forumManager;
        ForumData data = forums.getForumData(moduleId);
        // signIn takes only the module id, so the typed credentials are set on the shared service
        // first.
        forums.setCredentials(values[0], values[1]);
        ListResult<ForumUser> signIn = forums.signIn(moduleId);
        if (signIn.success) {
            data.user = signIn.data;
            appContext.preferences.setForumUserName(data, values[0]);
            appContext.preferences.setForumPassword(data, values[1]);
        } else {
            // On failure the service goes back to the stored credentials, or nulls if none were
            // saved, so a refused attempt leaves the saved account in use.
            forums.setCredentials(appContext.preferences.getForumUserName(data), appContext.preferences.getForumPassword(data));
        }
        ActionResult result = new ActionResult();
        result.success = signIn.success;
        result.message = signIn.message;
        return result;
    }
}
