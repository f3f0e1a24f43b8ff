package com.beldezo.ios.main.util.billing;

import java.util.List;

/** The products the store holds as bought by this user. */
public class Inventory {
    private final List<String> purchases;

    Inventory(List<String> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String productId) {
        return purchases.contains(productId);
    }
}
