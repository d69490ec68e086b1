package de.belvezo.messenger.xmpp.util;

import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.ServiceManager;

public class JidUtil {

    private static final ConfigService configService = ServiceManager.getInstance().getConfigService();

    private JidUtil() {
        // empty on purpose
    }

    /**
     * Takes a JID in the form local@domain.tld[/resource] and returns a JID in the form local@domain.tld.
     */
    public static String createBareJid(String jid) {
        String[] parts = jid.split("/", 2);
        if (parts.length == 2) {
            return parts[0];
        } else {
            return jid;
        }
    }

    /**
     * Takes a name and returns the corresponding bird JID as local@domain.
     */
    public static String createJid(String name) {
        return name + "@" + configService.getBirdHost();
    }

    /**
     * Takes a name and returns the corresponding group JID as local@domain.
     */
    public static String createGroupJid(String name) {
        return name + "@" + configService.getGroupHost();
    }

    /**
     * Returns true if the jid is a conference, false if not.
     */
    public static boolean isGroup(String jid) {
        if (jid == null || !jid.contains("@")) {
            return false;
        }

        // A trailing '@' or a second '@' leaves other than two parts, which counts as not a group.
        String[] parts = jid.split("@");
        if (parts.length != 2) {
            return false;
        }

        String domain = parts[1];

        // The domain is compared whole, so a JID still carrying a resource, like "g@host/r", does
        // not count as a group.
        return domain.equals(configService.getGroupHost());
    }

    public static boolean isBot(String jid) {
        if (jid == null) {
            return false;
        }

        return jid.startsWith("bot-");
    }

    /**
     * Simply create the name by cutting out the '@' and everything right to it.
     */
    public static String createName(String jid) {
        if (jid != null) {
            return jid.replaceFirst("@.*", "");
        }
        return null;
    }
}
