/*
 * A small STOMP 1.2 relay over WebSocket for runs and tests, in place of the web client's server
 * (the real one cannot be had). It stands on the loopback address, does the RFC 6455 handshake and
 * framing itself (text frames only; the JDK has no WebSocket server), answers CONNECT, keeps each
 * connection's SUBSCRIBEs, and passes a SEND to /voiceapp/{uuid}/X on to the subscribers of
 * /topic/{uuid}/X as a MESSAGE. So a test or a run can play the browser's part.
 *
 *   java -cp stubs/target/classes stubs.stomp.StompRelay [--port 8090]
 *
 * In a test: StompRelay relay = new StompRelay().start(0); then
 * System.setProperty("messenger.websocket.url", relay.url()), and relay.stop() at the end.
 */
package stubs.stomp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompRelay {

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /**
     * Each connection's subscriptions: subscription id to destination.
     */
    private final Map<Connection, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicLong messageIds = new AtomicLong();
    private ServerSocket serverSocket;

    public static void main(String[] args) throws Exception {
        int port = args.length == 2 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 8090;
        StompRelay relay = new StompRelay().start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(relay::stop));
        System.out.println("STOMP relay: " + relay.url());
        Thread.currentThread().join();
    }

    public synchronized StompRelay start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread connection = new Thread(() -> new Connection(socket).run(), "stomp-relay-connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // Closed by stop().
                }
            }
        }, "stomp-relay");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : subscriptions.keySet()) {
            connection.close();
        }
    }

    public String url() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort() + "/websocket";
    }

    private void relay(StompMessage send) {
        String destination = send.findHeader("destination");
        String topic = destination != null && destination.startsWith("/voiceapp/")
                ? "/topic/" + destination.substring("/voiceapp/".length()) : destination;
        for (Map.Entry<Connection, Map<String, String>> entry : subscriptions.entrySet()) {
            for (Map.Entry<String, String> subscription : entry.getValue().entrySet()) {
                if (subscription.getValue().equals(topic)) {
                    // Only the body is carried over: STOMP 1.2 has the MESSAGE keep the SEND
                    // frame's content-type and user-defined headers, but this stub drops them.
                    entry.getKey().send(new StompMessage("MESSAGE", List.of(
                            new StompHeader("destination", topic),
                            new StompHeader("subscription", subscription.getKey()),
                            new StompHeader("message-id", String.valueOf(messageIds.incrementAndGet()))),
                            send.getPayload()));
                }
            }
        }
    }

    private class Connection {

        private final Socket socket;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (socket) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                if (!handshake(in)) {
                    return;
                }
                subscriptions.put(this, new ConcurrentHashMap<>());
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int first = in.readUnsignedByte();
                    int second = in.readUnsignedByte();
                    long length = second & 0x7f;
                    if (length == 126) {
                        length = in.readUnsignedShort();
                    } else if (length == 127) {
                        length = in.readLong();
                    }
                    byte[] mask = new byte[4];
                    // RFC 6455 has a server close the connection when a client frame comes
                    // unmasked; this stub accepts such a frame and leaves its payload as sent.
                    if ((second & 0x80) != 0) {
                        in.readFully(mask);
                    }
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    int opcode = first & 0x0f;
                    if (opcode == 8) {
                        writeFrame(0x88, payload);
                        return;
                    } else if (opcode == 9) {
                        writeFrame(0x8a, payload);
                    } else if (opcode == 1 || opcode == 0) {
                        message.write(payload);
                        if ((first & 0x80) != 0) {
                            onFrame(StompMessage.from(message.toString(StandardCharsets.UTF_8)));
                            message.reset();
                        }
                    }
                }
            } catch (IOException e) {
                // The peer went away.
            } finally {
                subscriptions.remove(this);
            }
        }

        /**
         * Reads the HTTP upgrade request byte by byte, so no frame byte is read ahead.
         */
        private boolean handshake(DataInputStream in) throws IOException {
            String key = null;
            // Only the Sec-WebSocket-Key header is read; unlike an RFC 6455 server, this stub
            // checks neither the request line nor the Upgrade, Connection and
            // Sec-WebSocket-Version headers, so any request that carries a key is answered with
            // 101.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (key == null) {
                socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return false;
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return true;
        }

        private String readLine(DataInputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.readUnsignedByte(); c != '\n'; c = in.readUnsignedByte()) {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        /**
         * After DISCONNECT the client closes the WebSocket, which ends the connection.
         */
        private void onFrame(StompMessage frame) {
            if (frame == null) {
                return;
            }
            Map<String, String> own = subscriptions.get(this);
            switch (frame.getStompCommand()) {
                // The reply always names version 1.2 and no heart-beating, whatever the client's
                // accept-version and heart-beat headers ask, unlike a STOMP 1.2 server, which
                // negotiates both.
                case "CONNECT", "STOMP" -> send(new StompMessage("CONNECTED", List.of(
                        new StompHeader("version", "1.2"), new StompHeader("heart-beat", "0,0")), null));
                case "SUBSCRIBE" -> own.put(frame.findHeader("id"), frame.findHeader("destination"));
                case "UNSUBSCRIBE" -> own.remove(frame.findHeader("id"));
                case "SEND" -> relay(frame);
                // Commands such as ACK, NACK, BEGIN and COMMIT are ignored, and this stub never
                // sends ERROR, where a STOMP server answers a frame it cannot process with an
                // ERROR frame.
                default -> {
                }
            }
            if (frame.findHeader("receipt") != null) {
                send(new StompMessage("RECEIPT", List.of(new StompHeader("receipt-id", frame.findHeader("receipt"))), null));
            }
        }

        synchronized void send(StompMessage frame) {
            try {
                writeFrame(0x81, frame.compile().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close();
            }
        }

        private synchronized void writeFrame(int first, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(first);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >> shift));
                }
            }
            frame.write(payload);
            OutputStream out = socket.getOutputStream();
            out.write(frame.toByteArray());
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
