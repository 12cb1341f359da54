package com.taltavik.newgameproject.shop;

import java.util.ArrayList;

/**
 * Builds the list of shop items (one per product) once the product information is loaded.
 */
public class ItemBuilder {
    public static ArrayList<InformationCenter.ProductInfo> items = new ArrayList<>();

    /**
     * Empties the list before the managers start.
     */
    public static void prepare() {
        items.clear();
    }

    public static void init() {
        items.clear();
        InformationCenter.loadProducts();
        items.addAll(InformationCenter.products.values());
    }
}
