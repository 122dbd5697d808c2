package com.beltevia;

/**
 * One finished or cancelled trip from android/history, shown by HistoryAdapter. mapImage is an
 * image URL, or "cancel" for a cancelled order.
 */
public class HistoryItem {

    private String code, datetime, status, fee, driverName, pickup, destination, driverImage, mapImage;

    public HistoryItem(String code, String datetime, String status, String fee, String driverName,
                       String pickup, String destination, String driverImage, String mapImage) {
        this.code = code;
        this.datetime = datetime;
        this.status = status;
        this.fee = fee;
        this.driverName = driverName;
        this.pickup = pickup;
        this.destination = destination;
        this.driverImage = driverImage;
        this.mapImage = mapImage;
    }

    public String getCode() {
        return code;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getStatus() {
        return status;
    }

    public String getFee() {
        return fee;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getPickup() {
        return pickup;
    }

    public String getDestination() {
        return destination;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public String getMapImage() {
        return mapImage;
    }
}
