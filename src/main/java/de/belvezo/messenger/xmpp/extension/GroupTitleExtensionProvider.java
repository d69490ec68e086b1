/*
 * Parses "groupTitle" elements into GroupTitle objects, adding the name attribute to the from and
 * group values set by the base provider.
 */
package de.belvezo.messenger.xmpp.extension;

import java.io.IOException;

import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

/**
 * Deserializer instance for the {@link GroupTitle} package extension.
 */
public class GroupTitleExtensionProvider extends AbstractGroupExtensionProvider<GroupTitle> {

    public GroupTitleExtensionProvider() {
        super(GroupTitle.class, "groupTitle");
    }

    @Override
    public void parse(XmlPullParser parser, GroupTitle groupExtension) throws XmlPullParserException, IOException {
        // An absent name attribute leaves the name null.
        groupExtension.setName(parser.getAttributeValue("", "name"));
    }
}
