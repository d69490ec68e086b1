/*
 * Serializable model of one media-picker category. It holds a fallback image resource, a name, a
 * preview Uri and a count of selected items, and its identity rests on the name alone.
 */
package de.belvezo.messenger.mediapicker.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.Objects;

public class Category implements Serializable {

    private final int defaultImage;
    private final String name;
    private final Uri image;
    /**
     * Only mutable field, and it is left out of equals and hashCode, so updating the count never
     * changes a category's identity inside a set or map key.
     */
    private int numberOfSelectedItems;

    public Category(int defaultImage, String name, Uri image, int numberOfSelectedItems) {
        this.defaultImage = defaultImage;
        this.name = name;
        this.image = image;
        this.numberOfSelectedItems = numberOfSelectedItems;
    }

    public int getDefaultImage() {
        return defaultImage;
    }

    public String getName() {
        return name;
    }

    public Uri getImage() {
        return image;
    }

    public int getNumberOfSelectedItems() {
        return numberOfSelectedItems;
    }

    public void setNumberOfSelectedItems(int numberOfSelectedItems) {
        this.numberOfSelectedItems = numberOfSelectedItems;
    }

    /**
     * Two categories are equal when their names match, whatever their images or counts; two null
     * names also count as equal, and both then hash to 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Category category = (Category) o;
        return Objects.equals(name, category.name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Category{" +
                "defaultImage=" + defaultImage +
                ", name='" + name + '\'' +
                ", image=" + image +
                ", numberOfSelectedItems=" + numberOfSelectedItems +
                '}';
    }

}
