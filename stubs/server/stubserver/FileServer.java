// Part of the stand-in server for the app's backend (see StubServer): the file server the login
// reply names as imServer.file, framed like the chat server (see ChatServer), as TpFileProtocol
// sends a file: chunks 0x10041 {uuid, dest_uid, type, group_id, file_name, file_size, offset, data
// (base64), token, timestamp}, each answered by its sequence number with 0x10042 {errcode}, the
// last one also with {file_id}. A whole file is stored under /imfile/ (the HTTP stand-in serves it
// there) and goes to the receiver through the chat server as a message of its type (3 image,
// 7 voice) whose text is the file's address; an image small enough for one frame comes along as
// data, the thumbnail the app shows.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FileServer {
    static final int UPLOAD = 0x10041, UPLOAD_REPLY = 0x10042;
    private static final int MAX_THUMBNAIL = 20000;

    private final StubServer server;
    private final ServerSocket listener;

    FileServer(StubServer server) throws IOException {
        this.server = server;
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ChatServer.daemon("stubserver-file", () -> ChatServer.accept(listener, this::serve));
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
    }

    private void serve(Socket s) {
        Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            for (ChatServer.Frame f; (f = ChatServer.read(in)) != null; ) {
                if (f.command == UPLOAD) {
                    ChatServer.write(out, 0, UPLOAD_REPLY, f.seq, List.of(chunk(f, uploads)));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // the app closed the socket, or sent what is not its framing
        }
    }

    /** Takes one chunk; the reply's entry. */
    private Map<String, String> chunk(ChatServer.Frame f, Map<String, ByteArrayOutputStream> uploads) {
        Store st = server.store;
        long from, to;
        synchronized (st) {
            Store.Session session = st.sessions.get(f.get("token"));
            from = session == null ? 0 : session.userId;
            try {
                to = Long.parseLong(f.get("dest_uid"));
            } catch (NumberFormatException e) {
                to = 0;
            }
            if (from == 0) return ChatServer.fields("errcode", "3");
            if (st.users.get(to) == null) return ChatServer.fields("errcode", "1");
        }
        ByteArrayOutputStream file = uploads.computeIfAbsent(f.get("uuid"), k -> new ByteArrayOutputStream());
        if (!String.valueOf(file.size()).equals(f.get("offset"))) return ChatServer.fields("errcode", "2");
        file.writeBytes(Base64.getDecoder().decode(f.get("data")));
        if (!String.valueOf(file.size()).equals(f.get("file_size"))) return ChatServer.fields("errcode", "0");

        uploads.remove(f.get("uuid"));
        byte[] bytes = file.toByteArray();
        String name = f.get("file_name");
        String path = "/imfile/" + f.get("uuid") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        int utype;
        synchronized (st) {
            st.files.put(path, bytes);
            utype = st.users.get(from).type;
        }
        Map<String, String> message = ChatServer.incoming(from, utype, f.get("uuid"), server.baseUrl() + path, f.get("type"),
                f.get("timestamp"), f.get("group_id"));
        if ("3".equals(f.get("type")) && bytes.length * 4 / 3 < MAX_THUMBNAIL) {
            message.put("data", Base64.getEncoder().encodeToString(bytes));
        }
        server.chat.push(to, ChatServer.INCOMING, message);
        return ChatServer.fields("errcode", "0", "file_id", path);
    }
}
