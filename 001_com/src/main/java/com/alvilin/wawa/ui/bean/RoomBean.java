package com.alvilin.wawa.ui.bean;

import java.io.Serializable;
import java.util.List;

/** A claw-machine room of the list, as the server sends it; handed to RoomActivity as an extra. */
public class RoomBean implements Serializable {
    public String roomId;
    private String idRoom;
    private String name;
    private String price;
    private String dollPrice;
    private String imageUrl;
    private String status;
    private String userName;
    private String userAvatar;
    private List<String> grubImages;

    public String getRoomId() {
        return roomId;
    }

    public String getIdRoom() {
        return idRoom;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDollPrice() {
        return dollPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setGrubImages(List<String> grubImages) {
        this.grubImages = grubImages;
    }
}
