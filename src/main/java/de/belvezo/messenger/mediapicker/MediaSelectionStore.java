/*
 * Keeps the media the user has picked, grouped by media type, in one process-wide instance that
 * touch listeners and adapters share. Callers add and remove entries as items are toggled and read
 * totals, per-category counts or a flat list to drive limits, badges and the final result. The map
 * and its lists are plain collections with no locking, so all access is expected on one thread.
 */
package de.belvezo.messenger.mediapicker;

import de.belvezo.messenger.mediapicker.model.Media;
import de.belvezo.messenger.mediapicker.model.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaSelectionStore {
  private static MediaSelectionStore instance;

  /**
   * Creates the shared instance on first call and returns that same object afterwards.
   */
  public static MediaSelectionStore getInstance() {
    if (instance == null) {
      instance = new MediaSelectionStore();
    }
    return instance;
  }

  private final Map<MediaType, List<Media>> selectedMediaMap = new HashMap<>();

  /**
   * Starts a new list the first time a type is seen; a media item added twice is stored twice.
   */
  public void putSelectedMedia(MediaType type, Media media) {
    if (!selectedMediaMap.containsKey(type)) {
      ArrayList<Media> list = new ArrayList<>();
      list.add(media);
      selectedMediaMap.put(type, list);
    } else {
      selectedMediaMap.get(type).add(media);
    }
  }

  /**
   * Removes one matching entry; an unknown type or an absent item leaves the store unchanged.
   */
  public void removeSelectedMedia(MediaType type, Media media) {
    if (selectedMediaMap.containsKey(type)) {
      selectedMediaMap.get(type).remove(media);
    }
  }

  /**
   * Returns a new list, so changing it does not change the store; order follows the map's key
   * order.
   */
  public ArrayList<Media> getAllSelectedMedias() {
    ArrayList<Media> selectedMedias = new ArrayList<>();
    for (MediaType key : selectedMediaMap.keySet()) {
      for (Media m : selectedMediaMap.get(key)) {
        selectedMedias.add(m);
      }
    }
    return selectedMedias;
  }

  public int getNumberOfSelectedMedias() {
    int count = 0;
    for (MediaType key : selectedMediaMap.keySet()) {
      count += selectedMediaMap.get(key).size();
    }
    return count;
  }

  /**
   * Matches on each item's own category and type, not on the map key; a null category never
   * matches.
   */
  public int getNumberOfSelectedMedias(String category, MediaType type) {
    int count = 0;
    for (MediaType key : selectedMediaMap.keySet()) {
      List<Media> list = selectedMediaMap.get(key);
      if (list != null) {
        for (Media m : list) {
          String c = m.getCategory();
          MediaType t = m.getMediaType();
          if (c != null && c.equals(category) && t == type) {
            count++;
          }
        }
      }
    }
    return count;
  }

  public boolean isSelected(MediaType type, Long mediaId) {
    if (selectedMediaMap.containsKey(type)) {
      List<Media> medias = selectedMediaMap.get(type);
      if (medias != null) {
        for (Media media : medias) {
          if (media.getId().equals(mediaId)) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * A limit of -1 means no limit. With a limit of 3, three selected items give true and two give
   * false.
   */
  public boolean hasMaxSelectionReached(int maximumSelectionSize) {
    return maximumSelectionSize != -1 && this.getNumberOfSelectedMedias() == maximumSelectionSize;
  }

  public void clear() {
    selectedMediaMap.clear();
  }
}
