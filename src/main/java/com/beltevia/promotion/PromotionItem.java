package com.beltevia.promotion;

/**
 * One promotion from android/all_promo. code is the server "kode", sent later to ask for the
 * details.
 */
public class PromotionItem {

    private String name, imageUrl, code;

    public PromotionItem(String name, String imageUrl, String code) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCode() {
        return code;
    }
}
