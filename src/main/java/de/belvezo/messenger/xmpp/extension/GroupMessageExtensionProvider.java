package de.belvezo.messenger.xmpp.extension;

/**
 * Deserializer instance for the {@link GroupMessage} package extension.
 */
public class GroupMessageExtensionProvider extends AbstractGroupExtensionProvider<GroupMessage> {

    /**
     * There is no hook override, so only from and group are parsed.
     */
    public GroupMessageExtensionProvider() {
        super(GroupMessage.class, GroupMessage.ELEMENT);
    }
}
