/*
 * A plain data holder; a new instance has null strings and a cost of 0.0.
 */
package com.selmelia.mpromo.lib;

/**
 * A product's store details as MPromo keeps them for purchase logging: id, currency code and
 * cost in units of that currency.
 */
public class ProductDetails {

    public String id;
    public String currencyCode;
    public double cost;
}
