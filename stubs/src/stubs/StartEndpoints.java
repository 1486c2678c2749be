package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.StubServer.Reply;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of the start: splash, onboarding, interests, legacy start.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 * <ul>
 * <li>get_interests: the interests of stubs/data/start.json ({"interests": [{id, name, icon}]}).</li>
 * <li>save_interests: the signed-in user's picked ids ("interest_ids", comma separated) become the profile's
 * "interests"; no user gives 401.</li>
 * </ul>
 * get_sub_category (the category pickers' list) is served by {@link DiscoverEndpoints}, for the start and Discover alike.
 */
final class StartEndpoints {
    private StartEndpoints() {
    }

    static void register(Backend b) {
        b.endpoint("get_interests", req -> b.ok(Backend.obj("interests", b.state.getAsJsonArray("interests"))));
        b.endpoint("save_interests", req -> {
            JsonObject user = b.userOf(req);
            if (user == null) {
                return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
            }
            JsonArray ids = new JsonArray();
            for (String id : req.param("interest_ids", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
            user.getAsJsonObject("userprofile").add("interests", ids);
            return b.ok(Backend.obj("message", "Success"));
        });
    }
}
