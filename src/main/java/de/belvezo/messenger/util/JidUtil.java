/*
 * Builds and inspects address strings of the form name@host, with one fixed host for users and a
 * "conference." subdomain of it for groups. createGroupJid and isGroup both go through
 * getGroupHost, so they agree.
 */
package de.belvezo.messenger.util;

public class JidUtil {
    private static final String BIRD_HOST = "chat.example";

    private JidUtil() {}

    /**
     * Strips the resource, everything from the first "/": "user@host/res" gives "user@host".
     */
    public static String createBareJid(String jid) {
        String[] split = jid.split("/", 2);
        return split.length == 2 ? split[0] : jid;
    }

    /**
     * The name is used as is; nothing checks it for "@" or emptiness.
     */
    public static String createJid(String name) {
        return name + "@" + BIRD_HOST;
    }

    public static String createGroupJid(String jid) {
        return jid + "@" + getGroupHost();
    }

    /**
     * Needs exactly one "@": "a@b@c" splits into three parts and gives false, as does any address
     * on the user host.
     */
    public static boolean isGroup(String jid) {
        if (jid == null || !jid.contains("@")) {
            return false;
        }
        String[] split = jid.split("@");
        return split.length == 2 && split[1].equals(getGroupHost());
    }

    public static String getGroupHost() {
        return "conference." + BIRD_HOST;
    }

    public static boolean isBot(String jid) {
        return jid != null && jid.startsWith("bot-");
    }

    /**
     * Drops the first "@" and everything after it, resource included: "bob@h/r" gives "bob", and a
     * string without "@" returns unchanged.
     */
    public static String createName(String jid) {
        if (jid != null) {
            return jid.replaceFirst("@.*", "");
        }
        return null;
    }
}
