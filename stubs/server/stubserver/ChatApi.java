// Part of the stand-in server for the app's backend (see StubServer): the HTTP side of chat. The
// chat and file servers themselves are ChatServer and FileServer.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;

import static stubserver.Json.obj;

final class ChatApi {
    private final Store st;

    ChatApi(StubServer server) {
        this.st = server.store;
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/api/friend/all", Api.user(this::friends));
    }

    /** The user's friends and managers, as Controller.saveFriends reads them. */
    private Object friends(Request q) {
        List<Object> out = new ArrayList<>();
        List<Long> ids = new ArrayList<>(q.user.friends);
        ids.addAll(q.user.managers);
        for (long id : ids) {
            Store.User f = st.users.get(id);
            if (f != null) out.add(obj("destUser", st.userJson(f, q.base), "remark", q.user.remarks.getOrDefault(id, "")));
        }
        return obj("friends", out);
    }
}
