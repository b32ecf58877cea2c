/*
 * Immutable price returned by the billing provider, holding a currency code, a numeric price and a
 * formatted label, with value equality over all three fields. Only the code and the number have
 * getters, and BillingHelper.formatPrice rebuilds a label from them.
 */
package com.server.auditor.ssh.client.billing;

public final class PriceInfo {
    private final String currencyCode;
    private final double price;
    private final String formattedPrice;

    public PriceInfo(String currencyCode, double price, String formattedPrice) {
        this.currencyCode = currencyCode;
        this.price = price;
        this.formattedPrice = formattedPrice;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final double getPrice() {
        return this.price;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PriceInfo) {
                PriceInfo otherPrice = (PriceInfo) other;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
                // matches the doubleToLongBits hash below.
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.currencyCode, otherPrice.currencyCode) && Double.compare(this.price, otherPrice.price) == 0 && kotlin.jvm.internal.Intrinsics.areEqual(this.formattedPrice, otherPrice.formattedPrice)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.currencyCode;
        int formattedPriceHash = 0;
        int currencyCodeHash;
        if (value != null) {
            currencyCodeHash = value.hashCode();
        } else {
            currencyCodeHash = 0;
        }

        long priceBits = Double.doubleToLongBits(this.price);
        // Folds the 64-bit pattern into 32 bits the same way Double.hashCode does.
        int priceHash = (int) (priceBits ^ priceBits >>> 32);
        value = this.formattedPrice;
        if (value != null) {
            formattedPriceHash = value.hashCode();
        }

        // A null code or label contributes 0; with all three parts hashing to 0, the result is 0.
        return (priceHash + currencyCodeHash * 31) * 31 + formattedPriceHash;
    }

    @Override
    public String toString() {
        // The text says BillingPrice, not PriceInfo.
        return "BillingPrice(currencyCode=" + this.currencyCode + ", price=" + this.price + ", formattedPrice=" + this.formattedPrice + ")";
    }
}
