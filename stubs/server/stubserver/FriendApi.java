// Part of the stand-in server for the app's backend (see StubServer): friends, managers and the
// phone book. Each user's friends, managers, received requests and remarks live on Store.User; a
// friend request waits on its receiver until approved, a manager is added at once. The other side
// is told through the chat server (held for them until their app acknowledges it): a request, an
// acceptance (type 1; a manager added by a client, type 4) and a deletion.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.User;

import static stubserver.Api.longParam;
import static stubserver.Api.status;
import static stubserver.Json.dbl;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class FriendApi {
    private final Store st;
    private final StubServer server;

    FriendApi(StubServer server) {
        this.st = server.store;
        this.server = server;
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/api/user/search", Api.user(this::search));
        r.put("/friends/sendRequest", Api.user(this::sendRequest));
        r.put("/friends/approveRequest", Api.user(this::approveRequest));
        r.put("/friends/remove", Api.user(this::remove));
        r.put("/friends/addNote", Api.user(this::addNote));
        r.put("/contacts/upload", Api.user(this::uploadContacts));
        r.put("/contacts/recommend", Api.user(this::recommendContacts));
        r.put("/banks/locBranches", Api.open(this::locBranches));
        r.put("/v2/api/manager/countInBank", Api.open(this::countInBank));
        r.put("/v2/api/manager/recommendInSubBank", Api.open(this::recommendInSubBank));
    }

    /** Users with the phone given as content, of type 1 (clients) or, with type 2, managers. */
    private Object search(Request q) {
        int type = "2".equals(q.get("type")) ? 2 : 1;
        List<Object> users = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u.type == type && u.phone.equals(q.get("content"))) users.add(st.userJson(u, q.base));
        }
        return status(0, "users", users);
    }

    private User other(Request q) throws ApiError {
        User u = st.users.get(longParam(q, "userId", -1));
        if (u == null) throw new ApiError(1, "用户不存在");
        return u;
    }

    /** 1 request sent, 0 manager added, 400 oneself, 401 no such user, 403 already related. */
    private Object sendRequest(Request q) throws ApiError {
        User me = q.user, to = st.users.get(longParam(q, "userId", -1));
        if (to == null) return status(401);
        if (to == me) return status(400);
        if (me.friends.contains(to.id) || me.managers.contains(to.id)) return status(403);
        if (to.type == 2) {
            me.managers.add(to.id);
            tell(to, ChatServer.FRIEND_ACCEPTED, me, "type", "4");
            return status(0);
        }
        String comment = q.params.get("comment");
        to.requests.put(me.id, comment == null ? "" : comment);
        tell(to, ChatServer.FRIEND_REQUEST, me, "remark", to.requests.get(me.id));
        return status(1);
    }

    private Object approveRequest(Request q) throws ApiError {
        User me = q.user, from = other(q);
        if (me.requests.remove(from.id) == null) throw new ApiError(1, "没有该好友请求");
        from.requests.remove(me.id);
        me.friends.add(from.id);
        from.friends.add(me.id);
        tell(from, ChatServer.FRIEND_ACCEPTED, me, "type", "1");
        return status(0);
    }

    /** Ends a friendship on both sides, or drops a manager; the remark on them goes too. */
    private Object remove(Request q) throws ApiError {
        User me = q.user, other = other(q);
        boolean had = me.friends.remove(other.id) | me.managers.remove(other.id);
        if (!had) throw new ApiError(1, "不是好友");
        other.friends.remove(me.id);
        me.remarks.remove(other.id);
        tell(other, ChatServer.FRIEND_DELETED, me);
        return status(0);
    }

    /** A friend notice from the user, with the fields the app's FriendInfoBean reads (uid, uuid, timestamp in ms, more). */
    private void tell(User to, int command, User from, String... more) {
        Map<String, String> fields = ChatServer.fields("uid", String.valueOf(from.id), "uuid", UUID.randomUUID().toString(),
                "timestamp", String.valueOf(System.currentTimeMillis()));
        fields.putAll(ChatServer.fields(more));
        server.chat.push(to.id, command, fields);
    }

    private Object addNote(Request q) throws ApiError {
        User me = q.user, other = other(q);
        if (!me.friends.contains(other.id) && !me.managers.contains(other.id)) throw new ApiError(1, "不是好友");
        String note = q.params.get("note") == null ? "" : q.params.get("note").trim();
        if (note.isEmpty()) me.remarks.remove(other.id);
        else me.remarks.put(other.id, note);
        return status(0);
    }

    /** The phone book as the app sends it: contacts = [{"name", "phone"}, ...]; it replaces the last one. */
    @SuppressWarnings("unchecked")
    private Object uploadContacts(Request q) throws ApiError {
        Object book;
        try {
            book = Json.parse(q.params.get("contacts") == null ? "[]" : q.params.get("contacts"));
        } catch (RuntimeException e) {
            throw new ApiError(1, "通讯录格式错误");
        }
        if (!(book instanceof List)) throw new ApiError(1, "通讯录格式错误");
        q.user.contacts.clear();
        for (Object c : (List<?>) book) if (c instanceof Map) q.user.contacts.add((Map<String, Object>) c);
        return status(0, "count", q.user.contacts.size());
    }

    /** The uploaded contacts who use the app, with status 2 when already related to the user. */
    private Object recommendContacts(Request q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : q.user.contacts) {
            User u = st.userByPhone(str(c, "phone", ""));
            if (u == null || u == q.user) continue;
            boolean related = q.user.friends.contains(u.id) || q.user.managers.contains(u.id);
            out.add(obj("name", str(c, "name", ""), "status", related ? "2" : "1", "user", st.userJson(u, q.base)));
        }
        return status(0, "contactRecommends", out);
    }

    private List<User> managersIn(long bankId, long branchId, long cityId) {
        List<User> out = new ArrayList<>();
        for (User u : st.users.values()) {
            Map<String, Object> mi = u.managerInfo;
            if (mi == null || !str(mi, "bankId", "").equals(String.valueOf(bankId))) continue;
            if (branchId > 0 && num(mi, "branchId", 0) != branchId) continue;
            if (cityId > 0 && num(mi, "cityId", 0) != cityId) continue;
            out.add(u);
        }
        return out;
    }

    /**
     * The bank's branches in the request's city, nearest to the given position first (by id when
     * the position is unknown: 0,0 or the app's Double.MAX_VALUE), each with its number of
     * managers; paged after sinceLastId.
     */
    private Object locBranches(Request q) throws ApiError {
        long bankId = longParam(q, "bankId", 0), cityId = longParam(q, "cityId", 2);
        double[] from;
        try {
            double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
            from = Math.abs(lat) > 90 || Math.abs(lon) > 180 || lat == 0 && lon == 0 ? null : new double[] {lat, lon};
        } catch (RuntimeException e) {
            from = null;
        }
        final double[] at = from;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : st.branches) {
            if (num(b, "bankId", 0) == bankId && num(b, "cityId", 0) == cityId) list.add(b);
        }
        list.sort(Comparator.comparingDouble((Map<String, Object> b) -> at == null ? 0
                : Store.distance(at[0], at[1], dbl(b, "latitude", 0), dbl(b, "longitude", 0))).thenComparingLong(b -> num(b, "id", 0)));
        long since = longParam(q, "sinceLastId", 0), size = Math.max(1, longParam(q, "pageSize", 20));
        int start = 0;
        for (int i = 0; since > 0 && i < list.size(); i++) if (num(list.get(i), "id", 0) == since) start = i + 1;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : list.subList(start, (int) Math.min(list.size(), start + size))) {
            Map<String, Object> j = st.branchJson(b, q.base, at);
            int managers = managersIn(bankId, num(b, "id", 0), 0).size();
            j.put("fullTimeNum", managers);
            j.put("fullTimeOnlineNum", managers);
            out.add(j);
        }
        return obj("nearestBranchId", at == null || list.isEmpty() ? 0 : num(list.get(0), "id", 0), "bankBranches", out);
    }

    /** Managers of the bank in the request's city. */
    private Object countInBank(Request q) throws ApiError {
        return obj("count", managersIn(longParam(q, "bankId", 0), 0, longParam(q, "cityId", 2)).size());
    }

    /** The branch's manager with the best service level (the fewest customers among equals); {} when none. */
    private Object recommendInSubBank(Request q) throws ApiError {
        Map<String, Object> branch = st.branch(longParam(q, "subBankId", 0));
        if (branch == null) return obj();
        List<User> managers = managersIn(num(branch, "bankId", 0), num(branch, "id", 0), 0);
        managers.sort(Comparator.comparingLong((User m) -> -Long.parseLong(str(m.managerInfo, "serviceLevel", "0")))
                .thenComparingLong(m -> customers(m.id)).thenComparingLong(m -> m.id));
        return managers.isEmpty() ? obj() : obj("manager", st.userJson(managers.get(0), q.base));
    }

    private long customers(long managerId) {
        long n = 0;
        for (User u : st.users.values()) if (u.managers.contains(managerId)) n++;
        return n;
    }
}
