/*
 * Serializable model of one pickable media item, identified by a numeric id. It carries its
 * category name, type, mime type, title, metadata text and a mutable selection flag. Its content
 * is either a local File or an external URI string: each public constructor takes one of them and
 * sets the other to null.
 */
package de.belvezo.messenger.mediapicker.model;

import java.io.File;
import java.io.Serializable;

public class Media implements Serializable {

    private final String category;
    private final MediaType mediaType;
    private final Long id;
    private final int defaultImage;
    private final String mimeType;
    private final File file;
    private final String externalUri;
    private final String title;
    private final String metadata;
    private boolean selected;

    /**
     * Shared constructor that both public ones delegate to, passing null for whichever of file and
     * externalUri they do not take.
     */
    private Media(String category, MediaType mediaType, Long id, int defaultImage, String mimeType, File file, String externalUri, String title, String metadata, boolean selected) {
        this.category = category;
        this.mediaType = mediaType;
        this.id = id;
        this.defaultImage = defaultImage;
        this.mimeType = mimeType;
        this.file = file;
        this.externalUri = externalUri;
        this.title = title;
        this.metadata = metadata;
        this.selected = selected;
    }

    /**
     * Both public constructors take nine arguments and differ only in File versus String in the
     * sixth slot, so a literal null there needs a cast to compile.
     */
    public Media(String category, MediaType mediaType, Long id, int defaultImage, String mimeType, File file, String title, String metadata, boolean selected) {
        this(category, mediaType, id, defaultImage, mimeType, file, null, title, metadata, selected);
    }

    public Media(String category, MediaType mediaType, Long id, int defaultImage, String mimeType, String externalUri, String title, String metadata, boolean selected) {
        this(category, mediaType, id, defaultImage, mimeType, null, externalUri, title, metadata, selected);
    }

    public String getCategory() {
        return category;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public Long getId() {
        return id;
    }

    public int getDefaultImage() {
        return defaultImage;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File getFile() {
        return file;
    }

    public String getExternalUri() {
        return externalUri;
    }

    public String getTitle() {
        return title;
    }

    public String getMetadata() {
        return metadata;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Equality and hash use only id, so two items with the same id match even when their selection
     * or file differ; id is dereferenced here and must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Media media = (Media) o;
        return id.equals(media.id);
    }

    @Override
    public int hashCode() {
        // Narrows the long id to an int and keeps only its low 32 bits; e.g. ids 1 and 4294967297
        // hash alike but stay unequal.
        return (int) (long) id;
    }

    @Override
    public String toString() {
        return "Media{" +
                "id=" + id +
                ", defaultImage=" + defaultImage +
                ", file=" + file +
                ", title='" + title + '\'' +
                ", selected=" + selected +
                '}';
    }

}
