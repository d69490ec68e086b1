/*
 * Turns a Quality level into fixed target dimensions: HIGH gives 1920x1080, LOW gives 960x540, and
 * MEDIUM takes the default branch with 1280x720. Instances come only from get, since the
 * constructor is private. Equality and hash use only width and height.
 */
package de.belvezo.messenger.media.compress;

import de.belvezo.messenger.media.Quality;

public final class CompressQuality {

  private final Quality value;

  private final int  width;
  private final int  height;

  public static CompressQuality get(Quality quality) {

    final int width;
    final int height;

    // Switching on a null Quality throws NullPointerException.
    switch (quality) {
      case HIGH:
        width  = 1920;
        height = 1080;
        break;
      case LOW:
        width  = 960;
        height = 540;
        break;
      default:
        width  = 1280;
        height = 720;
        break;
    }

    return new CompressQuality(quality, width, height);
  }

  private CompressQuality(Quality value, int width, int height) {
    this.value  = value;
    this.width  = width;
    this.height = height;
  }

  public Quality getValue() {
    return value;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CompressQuality that = (CompressQuality) o;

    // The Quality value is not compared; each level has its own size, so equal sizes mean equal
    // levels.
    if (width != that.width) return false;
    return height == that.height;

  }

  @Override
  public int hashCode() {
    int result = width;
    result = 31 * result + height;
    return result;
  }
}
