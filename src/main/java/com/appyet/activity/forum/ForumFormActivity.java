/*
 * Builds one text field per hint that a subclass returns, in that order, plus a submit button with
 * the subclass's label. On submit, the trimmed values are checked, then submit(values) runs in a
 * background task while a progress bar shows. The result either closes the screen with code 1,
 * which the main screen looks for, or shows a message.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.saudi.football.Alhilal_News.R;

import app.core.helper.BackgroundTask;
import app.core.service.ForumService.ActionResult;

/**
 * A form sent to the forum server: every field must be filled in; on success the screen closes with
 * result 1, on failure the server's message is shown.
 */
public abstract class ForumFormActivity extends ForumActivity {
    public EditText[] fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_form);
        LinearLayout form = findViewById(R.id.form);
        int[] hints = getFieldHints();
        fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(hints[i]);
            // Password fields are recognised by their hint resource, so any field hinted with the
            // password string gets masked input.
            if (hints[i] == R.string.password) {
                fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Inserting at index i places the fields, in hint order, ahead of any views the form
            // layout already holds.
            form.addView(fields[i], i);
        }
        Button submit = findViewById(R.id.submit);
        submit.setText(getSubmitText());
        submit.setOnClickListener(v -> send());
    }

    public void send() {
        // Values are read on the main thread, so the background task never touches the views.
        final String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText().toString().trim();
            // The first empty field stops the send, and a field of only spaces counts as empty
            // after the trim.
            if (values[i].isEmpty()) {
                Toast.makeText(this, R.string.fill_in_all, Toast.LENGTH_LONG).show();
                return;
            }
        }
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        new BackgroundTask<Void, Void, ActionResult>() {
            @Override
            public ActionResult doInBackground(Void... params) {
                return submit(values);
            }

            @Override
            public void onPostExecute(ActionResult result) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                // The result must not be null, because success and message are read directly.
                if (result.success) {
                    setResult(1);
                    finish();
                } else {
                    // The activity is named explicitly, because inside the task "this" refers to
                    // the task.
                    Toast.makeText(ForumFormActivity.this, result.message != null ? result.message : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    public abstract int[] getFieldHints();

    public abstract int getSubmitText();

    /** Runs in the background with the fields' values. */
    public abstract ActionResult submit(String[] values);
}
