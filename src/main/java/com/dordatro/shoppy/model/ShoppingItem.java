/*
 * Represents one shopping-list entry with a row id, group code, image id, title and a selected
 * value that defaults to "0". Only the five-argument constructor, used for rows read from the
 * database, sets selected. The other two leave it at "0", and the group-only one also leaves the
 * id at 0. Equality and hashing use only imageId and title. toString builds the group;key;selected
 * form, where the key is the title for own items and the imageId otherwise.
 */
package com.dordatro.shoppy.model;

import java.io.Serializable;

public class ShoppingItem implements Serializable {

    private long itemId;
    private String groupId;
    private String imageId;
    private String title;
    private String selected = "0";

    public ShoppingItem(final long id,
                        final String groupId,
                        final String imageId,
                        final String title,
                        final String selected) {
        itemId = id;
        this.groupId = groupId;
        this.imageId = imageId;
        this.title = title;
        this.selected = selected;
    }

    public ShoppingItem(final long id,
                        final String groupId,
                        final String imageId,
                        final String title) {
        itemId = id;
        this.groupId = groupId;
        this.imageId = imageId;
        this.title = title;
    }

    public ShoppingItem(final String groupId,
                        final String imageId,
                        final String title) {
        this.groupId = groupId;
        this.imageId = imageId;
        this.title = title;
    }

    public long getItemId() {
        return itemId;
    }

    public void setSelected(final String selected) {
        this.selected = selected;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public String getSelected() {
        return selected;
    }

    public boolean equals(final Object obj) {
        if (!(obj instanceof ShoppingItem)) {
            return false;
        } else if (this == obj) {
            return true;
        } else {
            final ShoppingItem item = (ShoppingItem) obj;
            return imageId.equals(item.imageId) && title.equals(item.title);
        }
    }

    public String markSelected() {
        selected = "1";
        return selected;
    }

    @Override
    public int hashCode() {
        int idHash = 17;
        // imageId must parse as an integer, or NumberFormatException is thrown. For imageId "5"
        // and title t, the hash is 31 * 22 + t.hashCode(), that is 682 + t.hashCode().
        idHash = idHash + Integer.parseInt(imageId);
        idHash = 31 * idHash + title.hashCode();
        return idHash;
    }

    public String toString() {
        String cartGroupItem;

        if (groupId.equals(ItemCategory.OWN_ITEM.toString())) {
            // An own item titled Bread that is selected gives "OI;Bread;1", while a bread-group
            // item with image 12 gives "BP;12;0".
            cartGroupItem = groupId + ";" + title + ";" + selected;
        } else {
            cartGroupItem = groupId + ";" + imageId + ";" + selected;
        }

        return cartGroupItem;
    }
}
