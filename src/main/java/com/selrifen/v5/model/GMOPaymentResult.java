/*
 * Carries a confirmed purchase to the game as plain getters and setters with no checks or
 * defaults, so every field stays null or 0 until the code building the result sets it, and the
 * game reads back exactly what was set.
 */
package com.selrifen.v5.model;

/**
 * A confirmed Google Play purchase, handed to the game through onPaymentSuccess.
 */
public class GMOPaymentResult {
    private String packageName;
    private String productId;
    private int purchaseTime;
    private int purchaseState;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(int purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
