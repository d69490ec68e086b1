/*
 * Background task that collects the JIDs of the given metadata entries, loads states for the
 * contact entries and has the profile picture manager check, download or delete pictures for all
 * of them. Group entries only take part in the picture check. Cancellation is checked for each
 * entry and before each branch, and it ends the task without calling either manager.
 */
package de.belvezo.messenger.task.metadata;

import android.content.Context;

import de.belvezo.messenger.task.AbstractTask;
import de.belvezo.messenger.xmpp.manager.ChatManager;
import de.belvezo.messenger.xmpp.manager.ProfilePictureManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MetadataTask
    extends AbstractTask<MetadataTask.Metadata, Void, Void> {

    public MetadataTask(Context context) {
        super(context);
    }

    @Override
    protected Void doInBackground(MetadataTask.Metadata... metadatas) {
        List<String> jids = new ArrayList<>();
        List<String> contactJids = new ArrayList<>();
        for (MetadataTask.Metadata metadata : metadatas) {
            if (isCancelled()) {
                return null;
            }
            String jid = metadata.getJid();
            switch (Objects.requireNonNull(metadata.getType())) {
                case CONTACT:
                    contactJids.add(jid);
                default:
                    break;
            }
            jids.add(jid);
        }
        // With no contact in the input no states are loaded, and the pictures are checked
        // directly.
        if (!isCancelled() && !contactJids.isEmpty()) {
            // The picture check for every JID is passed to loadStates as a callback instead of
            // being run here.
            ChatManager.INSTANCE.loadStates(getContext(), contactJids, () -> {
                ProfilePictureManager.INSTANCE.checkAndDownloadOrDelete(getContext(), jids.toArray(new String[jids.size()]));
                return null;
            });
        } else if (!isCancelled() && !jids.isEmpty()) {
            ProfilePictureManager.INSTANCE.checkAndDownloadOrDelete(getContext(), jids.toArray(new String[jids.size()]));
        }
        return null;
    }

    public static class Metadata {
        private String jid;
        private Type type;

        public Metadata(String jid, Type type) {
            this.jid = jid;
            this.type = type;
        }

        public String getJid() {
            return jid;
        }

        public Type getType() {
            return type;
        }

        public enum Type {
            CONTACT,
            GROUP
        }
    }
}
