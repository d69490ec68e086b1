/*
 * Host-rename update that replaces "node-one.chathost.example" with the host held in
 * AbstractHostRenameUpdate.
 */
package de.belvezo.messenger.update;

import android.content.Context;

public class BirdJidUpdate extends AbstractHostRenameUpdate {

    public BirdJidUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_90_0();
    }

    @Override
    public String getOldHost() {
        return "node-one.chathost.example";
    }

}
