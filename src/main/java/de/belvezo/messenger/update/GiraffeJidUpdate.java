/*
 * Host-rename update that replaces "old-host.example" with the host held in
 * AbstractHostRenameUpdate.
 */
package de.belvezo.messenger.update;

import android.content.Context;

public class GiraffeJidUpdate extends AbstractHostRenameUpdate {

    public GiraffeJidUpdate(Context context) {
        super(context);
    }

    @Override
    public String getOldHost() {
        return "old-host.example";
    }

    @Override
    public Version getVersion() {
        return Version._0_50_0();
    }

}
