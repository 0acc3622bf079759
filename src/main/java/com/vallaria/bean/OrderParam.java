package com.vallaria.bean;

/**
 * An order made from a PayParam by the channel; the host sets its order id.
 */
public class OrderParam {

    private final PayParam payParam;
    private final Object channelData;
    private String mcOrderId;

    public OrderParam(PayParam payParam, Object channelData) {
        this.payParam = payParam;
        this.channelData = channelData;
    }

    public PayParam getPayParam() {
        return payParam;
    }

    public String getMcOrderId() {
        return mcOrderId;
    }

    public void setMcOrderId(String mcOrderId) {
        this.mcOrderId = mcOrderId;
    }
}
