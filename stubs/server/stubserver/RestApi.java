// Part of the stand-in server for the app's backend (see StubServer): what the app reports for
// counting and nothing reads back, recorded as the server receives it: a share of an order's red
// envelope (/v2/api/statistics) and a tap on a product's consult button (/v2/api/appointment/open/chat,
// sent before the app checks for a login).
package stubserver;

import java.time.LocalDateTime;
import java.util.Map;

import stubserver.StubServer.Request;

import static stubserver.Json.obj;
import static stubserver.Json.str;

final class RestApi {
    private final Store st;

    RestApi(StubServer server) {
        this.st = server.store;
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/api/statistics", Api.open(q -> record(q, q.get("action"))));
        r.put("/v2/api/appointment/open/chat", Api.open(q -> record(q, "click_consult")));
    }

    /** Records the report; the reply counts the reports of that action so far. */
    private Object record(Request q, String action) {
        if (action == null || action.isEmpty()) return Api.status(1);
        long userId = q.user != null ? q.user.id : 0;
        st.statistics.add(obj("action", action, "userId", userId, "destination", q.get("destination"),
                "content", q.get("content"), "time", LocalDateTime.now().format(Store.DATE_TIME)));
        return Api.status(0, "count", st.statistics.stream().filter(s -> action.equals(str(s, "action", ""))).count());
    }
}
