/*
 * Plain holder of one denomination row, set and read only through its getters and setters, which
 * check nothing.
 */
package com.welmevan.ubsService.dataAccess.entity;

/**
 * One face value of a product, as stored in the denominations tables.
 */
public class Denomination {

    private int id;
    /**
     * productId is the id of the product this face value belongs to.
     */
    private int productId;
    /**
     * value is the face value and sellingPrice the amount charged for it, both doubles.
     */
    private double value;
    private double sellingPrice;
    /**
     * logo is kept as a String, not as an image.
     */
    private String logo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
