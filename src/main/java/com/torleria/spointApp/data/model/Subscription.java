/*
 * Holds one Play subscription purchase as a plain bean. User.subscriptionList stores a list of
 * them inside the user document, and Firestore rebuilds each list element through the no-argument
 * constructor and the setters, so fields missing from a stored element keep their defaults: null
 * strings, zero numbers and false.
 */
package com.torleria.spointApp.data.model;

/**
 * A Google Play subscription purchase, kept in the user's subscription list.
 */
public class Subscription {

    /**
     * The stored property name comes from the accessors getSKU and setSKU, not from this field, so
     * renaming the accessors changes what is read and written.
     */
    private String sku;
    private String packageName;
    private String purchaseToken;
    private String orderId;
    private String signature;
    private String developerPayload;
    private int deviceType;
    /**
     * The int codes are stored exactly as given; nothing in this class checks or converts them.
     */
    private int purchaseState;
    /**
     * Times are plain long values; an unset time reads back as 0.
     */
    private long purchaseTime;
    private long purchaseExpireTime;
    private boolean autoRenewing;
    private int cancelReason;
    /**
     * Zero until set, which is also what a stored element without this field gives.
     */
    private long userCancellationTimeMillis;

    /**
     * Needed so Firestore can create each list element before calling its setters.
     */
    public Subscription() {
    }

    public String getSKU() {
        return sku;
    }

    public void setSKU(String sku) {
        this.sku = sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getPurchaseExpireTime() {
        return purchaseExpireTime;
    }

    public void setPurchaseExpireTime(long purchaseExpireTime) {
        this.purchaseExpireTime = purchaseExpireTime;
    }

    public boolean getAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public int getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(int cancelReason) {
        this.cancelReason = cancelReason;
    }

    public long getUserCancellationTimeMillis() {
        return userCancellationTimeMillis;
    }

    public void setUserCancellationTimeMillis(long userCancellationTimeMillis) {
        this.userCancellationTimeMillis = userCancellationTimeMillis;
    }
}
