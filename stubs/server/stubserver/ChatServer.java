// Part of the stand-in server for the app's backend (see StubServer): the chat server the login
// reply names as imServer.chat, on a TCP port of this machine, speaking the app's protocol as
// TpChatProtocol frames it. A frame is a 20-byte big-endian header ('T' 'P', short 16, int sender
// uid, short payload length, int command, short 0, int sequence number) and a payload of
// "key C0 80 value C0 80" pairs; in a list, an entry ends where a key it already holds comes
// again, and that pair opens the next one.
//
// Commands: heartbeat 0x10001 (answered 0x10002); auth 0x10003 {token} with the HTTP stand-in's
// session key, answered 0x10004 {errcode}, which kicks the user's connections of other sessions
// offline (0x1000C); send 0x10021 {dest_uid, message, type, uuid, is_group_msg, group_id,
// timestamp}, answered 0x10024 {errcode, uuid}; the message goes to the other user's connection as
// incoming 0x10022 {source_uid, uuid, message, type, timestamp, status, is_group_msg, group_id,
// utype} and is held for that user until acknowledged (0x10023 {uuid, type, status}); offline
// fetch 0x10029 sends what is held; quit 0x10033; friend-info change 0x10035 {content, uuid},
// answered 0x10036 {errcode}, tells the user's friends 0x10038 {uid, uuid, timestamp}. Replies
// carry the request's sequence number; pushes carry 0.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

final class ChatServer {
    static final int HEARTBEAT = 0x10001, AUTH = 0x10003, KICKED = 0x1000C, SEND = 0x10021, INCOMING = 0x10022,
            CONFIRM = 0x10023, SEND_REPLY = 0x10024, FETCH = 0x10029, QUIT = 0x10033, FRIEND_INFO = 0x10035,
            FRIEND_INFO_CHANGED = 0x10038, FRIEND_ACCEPTED = 0x10028, FRIEND_REQUEST = 0x1002A, FRIEND_DELETED = 0x10034;
    /** The app reads the payload length as a signed short. */
    private static final int MAX_PAYLOAD = 32000;

    private final StubServer server;
    private final ServerSocket listener;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    /** One frame: its header fields and its payload's entries. */
    static final class Frame {
        int uid, command, seq;
        final List<Map<String, String>> entries = new ArrayList<>();

        String get(String key) {
            String v = entries.isEmpty() ? null : entries.get(0).get(key);
            return v == null ? "" : v;
        }
    }

    private static final class Connection {
        final Socket socket;
        final OutputStream out;
        volatile long userId;
        volatile String token;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    ChatServer(StubServer server) throws IOException {
        this.server = server;
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon("stubserver-chat", () -> accept(listener, this::serve));
    }

    int port() {
        return listener.getLocalPort();
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        reset();
    }

    /** Closes every connection (the next test's app connects anew). */
    void reset() {
        for (Connection c : connections) close(c);
    }

    /** True while a connection of the user is authenticated. */
    boolean online(long userId) {
        for (Connection c : connections) if (c.userId == userId) return true;
        return false;
    }

    /**
     * Pushes a command to the user's connections and holds it for the user until the app
     * acknowledges its uuid; a user offline gets it at the next fetch. The HTTP side uses it for
     * friend notices: 0x10028 request accepted, 0x1002A friend request, 0x10034 deleted by the
     * friend, 0x10038 friend's info changed, with the fields the app's FriendInfoBean reads (uid,
     * uuid, timestamp in ms, and remark, status, type, content as the notice needs).
     */
    void push(long toUserId, int command, Map<String, String> fields) {
        Store st = server.store;
        Store.Held h = new Store.Held();
        h.command = command;
        h.fields = fields;
        synchronized (st) {
            st.held.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(h);
            for (Connection c : connections) {
                if (c.userId == toUserId) {
                    h.sentOn = c;
                    send(c, command, 0, List.of(fields));
                }
            }
        }
    }

    // ------------------------------------------------------------------------------- connections

    static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    static void accept(ServerSocket listener, java.util.function.Consumer<Socket> serve) {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                daemon("stubserver-conn", () -> serve.accept(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Connection c;
        try {
            c = new Connection(s);
        } catch (IOException e) {
            return;
        }
        connections.add(c);
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            for (Frame f; !s.isClosed() && (f = read(in)) != null; ) handle(c, f);
        } catch (IOException e) {
            // the app closed the socket
        } finally {
            close(c);
        }
    }

    private void close(Connection c) {
        connections.remove(c);
        c.userId = 0;
        try {
            c.socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void handle(Connection c, Frame f) {
        log(c, f);
        if (f.command == HEARTBEAT) {
            send(c, HEARTBEAT + 1, f.seq, List.of());
        } else if (f.command == AUTH) {
            auth(c, f);
        } else if (c.userId == 0) {
            close(c);
        } else if (f.command == SEND) {
            sendMessage(c, f);
        } else if (f.command == CONFIRM) {
            Store st = server.store;
            synchronized (st) {
                List<Store.Held> held = st.held.get(c.userId);
                if (held != null) held.removeIf(h -> f.get("uuid").equals(h.fields.get("uuid")));
            }
        } else if (f.command == FETCH) {
            fetch(c, f.seq);
        } else if (f.command == QUIT) {
            close(c);
        } else if (f.command == FRIEND_INFO) {
            send(c, FRIEND_INFO + 1, f.seq, List.of(fields("errcode", "0")));
            List<Long> friends;
            Store st = server.store;
            synchronized (st) {
                Store.User u = st.users.get(c.userId);
                friends = u == null ? List.of() : new ArrayList<>(u.friends);
            }
            for (long friend : friends) {
                push(friend, FRIEND_INFO_CHANGED, fields("uid", String.valueOf(c.userId),
                        "uuid", UUID.randomUUID().toString(), "content", f.get("content"),
                        "timestamp", String.valueOf(System.currentTimeMillis())));
            }
        }
    }

    private void auth(Connection c, Frame f) {
        Store st = server.store;
        long userId;
        synchronized (st) {
            Store.Session s = st.sessions.get(f.get("token"));
            userId = s == null ? 0 : s.userId;
        }
        if (userId == 0) {
            send(c, AUTH + 1, f.seq, List.of(fields("errcode", "1")));
            return;
        }
        // One session online per user: a login elsewhere puts the older one offline.
        for (Connection other : connections) {
            if (other != c && other.userId == userId && !f.get("token").equals(other.token)) {
                send(other, KICKED, 0, List.of(fields("uid", String.valueOf(userId))));
                close(other);
            }
        }
        c.token = f.get("token");
        c.userId = userId;
        send(c, AUTH + 1, f.seq, List.of(fields("errcode", "0")));
    }

    private void sendMessage(Connection c, Frame f) {
        Store st = server.store;
        Store.User from, to;
        synchronized (st) {
            from = st.users.get(c.userId);
            to = f.get("dest_uid").matches("\\d+") ? st.users.get(Long.parseLong(f.get("dest_uid"))) : null;
        }
        send(c, SEND_REPLY, f.seq, List.of(fields("errcode", from == null || to == null ? "1" : "0", "uuid", f.get("uuid"))));
        // Group (live room) messages and the note that a temporary chat ended (type 22) go to no one.
        if (from == null || to == null || !"0".equals(f.get("is_group_msg")) || "22".equals(f.get("type"))) return;
        push(to.id, INCOMING, incoming(from.id, from.type, f.get("uuid"), f.get("message"), f.get("type"), f.get("timestamp"), "0"));
    }

    /** An incoming one-to-one message, as the app reads it, from a user of that type. */
    static Map<String, String> incoming(long from, int fromType, String uuid, String message, String type, String timestamp, String groupId) {
        return fields("source_uid", String.valueOf(from), "uuid", uuid, "message", message, "type", type,
                "timestamp", timestamp, "status", "0", "is_group_msg", "0", "group_id", groupId, "utype", String.valueOf(fromType));
    }

    /** Sends what is held for the user and not yet sent on this connection; messages as lists. */
    private void fetch(Connection c, int seq) {
        Store st = server.store;
        synchronized (st) {
            List<Map<String, String>> batch = new ArrayList<>();
            int size = 0;
            for (Store.Held h : st.held.getOrDefault(c.userId, List.of())) {
                if (h.sentOn == c) continue;
                h.sentOn = c;
                if (h.command != INCOMING) {
                    send(c, h.command, seq, List.of(h.fields));
                    continue;
                }
                int len = encode(List.of(h.fields)).length;
                if (size + len > MAX_PAYLOAD && !batch.isEmpty()) {
                    send(c, INCOMING, seq, batch);
                    batch = new ArrayList<>();
                    size = 0;
                }
                batch.add(h.fields);
                size += len + 20;
            }
            if (!batch.isEmpty()) send(c, INCOMING, seq, batch);
        }
    }

    // ------------------------------------------------------------------------------- framing

    /** An entry from key, value, key, value... */
    static Map<String, String> fields(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Reads one frame; null at the end of the stream or when it is not the app's framing. */
    static Frame read(DataInputStream in) throws IOException {
        byte[] header = new byte[20];
        try {
            in.readFully(header);
        } catch (java.io.EOFException e) {
            return null;
        }
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header);
        if (b.get() != 'T' || b.get() != 'P' || b.getShort() != 16) return null;
        Frame f = new Frame();
        f.uid = b.getInt();
        byte[] payload = new byte[b.getShort() & 0xffff];
        f.command = b.getInt();
        b.getShort();
        f.seq = b.getInt();
        in.readFully(payload);
        Map<String, String> entry = new LinkedHashMap<>();
        String key = null;
        int start = 0;
        for (int i = 0; i + 1 < payload.length; i++) {
            if (payload[i] != (byte) 0xC0 || payload[i + 1] != (byte) 0x80) continue;
            String part = new String(payload, start, i - start, StandardCharsets.UTF_8);
            if (key == null) {
                key = part;
            } else {
                if (entry.containsKey(key)) {
                    f.entries.add(entry);
                    entry = new LinkedHashMap<>();
                }
                entry.put(key, part);
                key = null;
            }
            start = ++i + 1;
        }
        if (!entry.isEmpty()) f.entries.add(entry);
        return f;
    }

    static byte[] encode(List<Map<String, String>> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map<String, String> entry : entries) {
            for (Map.Entry<String, String> kv : entry.entrySet()) {
                for (String s : List.of(kv.getKey(), kv.getValue())) {
                    out.writeBytes(s.getBytes(StandardCharsets.UTF_8));
                    out.write(0xC0);
                    out.write(0x80);
                }
            }
        }
        return out.toByteArray();
    }

    /** Writes one whole frame at once (the app reads a frame with one read). */
    static void write(OutputStream out, int uid, int command, int seq, List<Map<String, String>> entries)
            throws IOException {
        byte[] payload = encode(entries);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(20 + payload.length);
        b.put((byte) 'T').put((byte) 'P').putShort((short) 16).putInt(uid).putShort((short) payload.length)
                .putInt(command).putShort((short) 0).putInt(seq).put(payload);
        synchronized (out) {
            out.write(b.array());
            out.flush();
        }
    }

    private void send(Connection c, int command, int seq, List<Map<String, String>> entries) {
        try {
            write(c.out, 0, command, seq, entries);
        } catch (IOException e) {
            close(c);
        }
    }

    private static void log(Connection c, Frame f) {
        if (f.command != HEARTBEAT) {
            System.out.println("stubserver chat: user " + c.userId + " command 0x" + Integer.toHexString(f.command)
                    + " seq " + f.seq);
        }
    }
}
