/*
 * Parses "ban" elements into Ban objects, setting only the from and group attributes.
 */
package de.belvezo.messenger.xmpp.extension;

public class BanExtensionProvider extends AbstractGroupExtensionProvider<Ban> {

    public BanExtensionProvider() {
        super(Ban.class, "ban");
    }
}
