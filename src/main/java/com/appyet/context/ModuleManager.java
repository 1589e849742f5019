/*
 * Turns the config's modules array into Module objects in array order and finds them by id.
 */
package com.appyet.context;

import com.appyet.data.Module;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
    public final List<Module> modules = new ArrayList<>();

    public ModuleManager(JSONArray config) {
        for (int i = 0; i < config.length(); i++) {
            JSONObject o = config.optJSONObject(i);
            Module module = new Module();
            // Absent keys give 0 for the id, empty strings for type, group and title, and null for
            // badge, image and forum URL.
            module.id = o.optLong("id");
            module.type = o.optString("type");
            module.group = o.optString("group");
            module.title = o.optString("title");
            module.badge = o.optString("badge", null);
            module.imageUrl = o.optString("imageUrl", null);
            module.forumUrl = o.optString("forumUrl", null);
            modules.add(module);
        }
    }

    public Module getModule(long id) {
        for (Module module : modules) {
            // Linear scan: the first module with a matching id wins, and null means no match.
            if (module.id == id) return module;
        }
        return null;
    }
}
