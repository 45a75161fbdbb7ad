/*
 * Plain holder for one ad source: an app ID, a place ID, an int type code and a request count,
 * each with a getter and setter and no checks on the values.
 */
package com.seldeno.next.bean;

public class AdSourceBean {

    private String AppID;
    private String PlaceID;
    private int Type;
    private int RequestCount;

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String appID) {
        AppID = appID;
    }

    public String getPlaceID() {
        return PlaceID;
    }

    public void setPlaceID(String placeID) {
        PlaceID = placeID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getRequestCount() {
        return RequestCount;
    }

    public void setRequestCount(int requestCount) {
        RequestCount = requestCount;
    }
}
