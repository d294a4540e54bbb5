package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluxListActivity {

    /**
     * Turns an old list item {id, title, text, image} into the new shape {id, title, content},
     * with a content entry only for each of text and image that the old item has.
     */
    public static JSONObject convertOldJsonObjectToNew(JSONObject old) throws JSONException {
        JSONArray content = new JSONArray();
        if (old.has("text")) {
            // Text comes before image in content.
            content.put(new JSONObject().put("type", "text").put("text", old.getString("text")));
        }
        if (old.has("image")) {
            content.put(new JSONObject().put("type", "image").put("path", old.getString("image")));
        }
        // id must be present. A missing title is passed as null, which org.json's put leaves out
        // of the object.
        return new JSONObject()
                .put("id", old.get("id"))
                .put("title", old.opt("title"))
                .put("content", content);
    }
}
