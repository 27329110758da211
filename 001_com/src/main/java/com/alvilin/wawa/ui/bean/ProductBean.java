package com.alvilin.wawa.ui.bean;

/** A coin pack on sale: its coins, the grabs they buy and its price in fen. */
public class ProductBean {
    private String coins;
    private int grabCount;
    private String price;

    public String getCoins() {
        return coins;
    }

    public int getGrabCount() {
        return grabCount;
    }

    public String getPrice() {
        return price;
    }
}
