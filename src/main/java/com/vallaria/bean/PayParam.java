package com.vallaria.bean;

/**
 * A payment as the game asks for it. The price is in fen.
 */
public class PayParam {

    private int price;
    private int count;
    private String extend;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
