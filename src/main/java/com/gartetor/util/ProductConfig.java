/*
 * Global mutable product id and client type, read and written through static fields.
 */
package com.gartetor.util;

/**
 * Product identity that each app sets in its Application.
 */
public class ProductConfig {

    public static int productId;
    public static String clientType;
}
