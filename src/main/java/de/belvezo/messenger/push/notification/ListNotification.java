/*
 * A Notification that also carries a list of text lines. getItems returns the live list, which
 * callers fill directly.
 */
package de.belvezo.messenger.push.notification;

import java.util.ArrayList;
import java.util.List;

public class ListNotification extends Notification {
    private List<String> items;

    public ListNotification(){
        items = new ArrayList<>();
    }

    public List<String> getItems() {
        return items;
    }
}
