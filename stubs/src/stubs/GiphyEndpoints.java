package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubs.StubServer.Request;

/**
 * Stand-in for the GIPHY API's GIF server (part of the stub backend, not a library stand-in), as the GIF picker
 * stand-in (com.giphy.sdk.ui.views.GiphyDialogFragment) asks it: v1/gifs/trending lists the GIFs of
 * stubs/data/giphy.json ("gifs" [{id, title}]) in their order; v1/gifs/search?q= those whose title holds every
 * word of q. Each comes as {type gif, id, title, images: {original: {url}}}, the picture on media.giphy.com.
 */
final class GiphyEndpoints {
    private GiphyEndpoints() {
    }

    static void register(Backend b) {
        b.endpoint("v1/gifs/trending", req -> b.ok(Backend.obj("data", gifs(b, ""))));
        b.endpoint("v1/gifs/search", req -> b.ok(Backend.obj("data", gifs(b, req.param("q", "")))));
    }

    private static JsonArray gifs(Backend b, String query) {
        JsonArray data = new JsonArray();
        for (JsonElement g : b.state.getAsJsonArray("gifs")) {
            String title = g.getAsJsonObject().get("title").getAsString();
            List<String> words = Arrays.asList(title.toLowerCase(Locale.ROOT).split("\\s+"));
            boolean match = true;
            for (String q : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                match &= q.isEmpty() || words.contains(q);
            }
            if (match) {
                String id = g.getAsJsonObject().get("id").getAsString();
                JsonObject gif = Backend.obj("type", "gif");
                gif.addProperty("id", id);
                gif.addProperty("title", title);
                gif.add("images", Backend.obj("original", Backend.obj("url", "https://media.giphy.com/media/" + id + "/giphy.gif")));
                data.add(gif);
            }
        }
        return data;
    }
}
