/*
 * Replacement for StompProtocolAndroid's StompMessage (see ua.naiksoftware.stomp.Stomp): one STOMP
 * 1.2 frame, its text form (compile) and its parsing (from). Header values are escaped as STOMP
 * 1.2 asks, except in CONNECT and CONNECTED frames.
 */
package ua.naiksoftware.stomp.dto;

import java.util.ArrayList;
import java.util.List;

public class StompMessage {

    private final String stompCommand;
    private final List<StompHeader> stompHeaders;
    private final String payload;

    public StompMessage(String stompCommand, List<StompHeader> stompHeaders, String payload) {
        this.stompCommand = stompCommand;
        this.stompHeaders = stompHeaders;
        this.payload = payload;
    }

    public String getStompCommand() {
        return stompCommand;
    }

    public String getPayload() {
        return payload;
    }

    public String findHeader(String key) {
        for (StompHeader header : stompHeaders) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Only this no-argument form exists here; the real class also has compile(boolean
     * legacyWhitespace).
     */
    public String compile() {
        boolean escape = !stompCommand.startsWith("CONNECT");
        StringBuilder frame = new StringBuilder(stompCommand).append('\n');
        for (StompHeader header : stompHeaders) {
            frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        return frame.append('\n').append(payload == null ? "" : payload).append('\0').toString();
    }

    /**
     * Returns null for a heart-beat, which is an end of line alone.
     */
    public static StompMessage from(String frame) {
        String text = frame.replaceFirst("^[\r\n]+", "");
        if (text.isEmpty()) {
            return null;
        }
        String command = null;
        List<StompHeader> headers = new ArrayList<>();
        int position = 0;
        while (position < text.length()) {
            int lineEnd = text.indexOf('\n', position) < 0 ? text.length() : text.indexOf('\n', position);
            String line = text.substring(position, lineEnd).replaceFirst("\r$", "");
            position = Math.min(lineEnd + 1, text.length());
            if (line.isEmpty()) {
                break;
            } else if (command == null) {
                command = line;
            } else if (line.indexOf(':') > 0) {
                String key = line.substring(0, line.indexOf(':'));
                String value = line.substring(line.indexOf(':') + 1);
                boolean escape = !command.startsWith("CONNECT");
                headers.add(new StompHeader(escape ? unescape(key) : key, escape ? unescape(value) : value));
            }
        }
        String body = text.substring(position);
        int nul = body.indexOf('\0');
        return new StompMessage(command, headers, nul >= 0 ? body.substring(0, nul) : body);
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                result.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
