package de.belvezo.messenger.xmpp.extension;

/**
 * Deserializer instance for the {@link Invite} package extension.
 */
public class InviteExtensionProvider extends AbstractGroupExtensionProvider<Invite> {

    /**
     * There is no hook override, so only from and group are parsed.
     */
    public InviteExtensionProvider() {
        super(Invite.class, Invite.ELEMENT);
    }
}
