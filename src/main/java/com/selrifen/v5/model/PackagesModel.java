package com.selrifen.v5.model;

/**
 * One top-up package of the payment config: packageId is the Play sku, value and currency the
 * price shown before buying.
 */
public class PackagesModel {
    private String packageId;
    /**
     * The amounts stay as the strings the config sent, and nothing here parses them. icon is ""
     * when the config has none.
     */
    private String amount;
    private String value;
    private String currency;
    private String icon;

    public PackagesModel(String packageId, String amount, String value, String currency, String icon) {
        this.packageId = packageId;
        this.amount = amount;
        this.value = value;
        this.currency = currency;
        this.icon = icon;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getAmount() {
        return amount;
    }

    public String getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIcon() {
        return icon;
    }
}
