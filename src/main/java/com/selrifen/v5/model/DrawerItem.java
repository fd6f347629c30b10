package com.selrifen.v5.model;

/**
 * Plain holder for one drawer entry; every field is a String, and the image is named by its
 * URL rather than by an int resource id.
 */
public class DrawerItem {
    String ItemName;
    String imageUrl;
    String link;
    String type;
    String category;
    String status;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Arguments are stored exactly as given, with no null checks; status has no getter or setter
     * and is only set here.
     */
    public DrawerItem(String itemName, String imageUrl, String link,String type, String category, String status) {
        ItemName = itemName;
        this.imageUrl = imageUrl;
        this.link = link;
        this.type = type;
        this.category = category;
        this.status = status;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
