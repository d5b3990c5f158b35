/*
 * Models one taxi order as a serializable bean and fills it from a server JSON object in
 * InitByJson. Times arrive as text in the timeFormat pattern and are parsed into Joda DateTime
 * values. A time that is missing or does not match falls back to the epoch instant. Each location
 * is stored as two doubles, latitude in the field ending in A and longitude in the one ending in
 * N, and is returned as a LatLng built on every get. Numbers and strings use the org.json opt
 * defaults, so a missing key gives 0, false or an empty string instead of an error.
 */
package com.zenvolix.financing.client.bean.Taxi;

import com.amap.api.maps2d.model.LatLng;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class BasicOrderVO implements Serializable{

    /**
     * Read again at every time parse in InitByJson, so assigning a different pattern changes how
     * all later parses, on any instance, read their times.
     */
    public static String timeFormat = "yyyy-MM-dd HH:mm:ss";

    //-------------------------------------------------------------------------------
    // 订单基础信息
    private String orderId;              //订单id
    /**
     * Plain integer code with no range check. InitByJson stores 0 when the key is absent.
     */
    private int type;                    //订单类型
    private int status;                  //订单状态
    /**
     * After InitByJson runs on a non-null object, every DateTime field holds either a parsed value
     * or the epoch instant, never null. Before that call they are null.
     */
    private DateTime beginChargeTime;    //开始收费时间
    private String cityCode;             //订单所属城市编码
    private DateTime departureTime;      //预约出发时间
    private String startAddress;         //出发地址
    private String realStartAddress;     //实际出发地点
    private String startName;            //乘车人起始点名称
    private String endAddress;           //目的地
    private String realEndAddress;       //实际终点地址
    private String endName;              //乘车人目的地名称
    /**
     * Set to 0 by InitByJson when the key is absent or not numeric.
     */
    private double estimatePrice;        //预计费用
    private DateTime finishTime;         //实际到达目的地时间
    private DateTime payTime;            //付款时间
    private DateTime canceledTime;       //取消订单时间
    /**
     * Latitude of the planned start point; its longitude is in formLocationN. Both stay 0.0 until
     * setFromLocation receives a non-null point.
     */
    private double formLocationA;        //起始点经纬度
    private double formLocationN;
    /**
     * Latitude and longitude of the actual start point, kept apart and rebuilt as a LatLng by
     * getRealStartLocation.
     */
    private double realStartLocationA;   //实际起始点经纬度
    private double realStartLocationN;

    // 路网距离
    private double normalDistance;

    // 路网时间
    private double normalTime;

    // 叫车点
    private double orderLocationA;
    /**
     * Longitude partner of orderLocationA, written only together with it by setOrderLocation.
     */
    private double orderLocationN;

    // 叫车时间
    private DateTime orderTime;

    // 乘客
    private String passengerName;
    /**
     * Stored exactly as received; InitByJson writes an empty string when the key is absent.
     */
    private String passengerPhone;

    // 用车的车型等级
    private int requireLevel;

    // 是否已开发票
    private boolean invoiced;

    // 发票状态
    private int invoiceStatus;

    // 应答时间
    private DateTime striveTime;

    // 终点经纬度
    private double toLocationA;
    /**
     * Longitude partner of toLocationA; both are written together by setToLocation.
     */
    private double toLocationN;

    // 实际终点经纬度
    private double realEndLocationA;
    /**
     * Longitude partner of realEndLocationA; both stay 0.0 until a non-null point is set.
     */
    private double realEndLocationN;


    public BasicOrderVO() {

    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DateTime getBeginChargeTime() {
        return beginChargeTime;
    }

    public void setBeginChargeTime(DateTime beginChargeTime) {
        this.beginChargeTime = beginChargeTime;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public DateTime getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(DateTime departureTime) {
        this.departureTime = departureTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getRealStartAddress() {
        return realStartAddress;
    }

    public void setRealStartAddress(String realStartAddress) {
        this.realStartAddress = realStartAddress;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getRealEndAddress() {
        return realEndAddress;
    }

    public void setRealEndAddress(String realEndAddress) {
        this.realEndAddress = realEndAddress;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public double getEstimatePrice() {
        return estimatePrice;
    }

    public void setEstimatePrice(double estimatePrice) {
        this.estimatePrice = estimatePrice;
    }

    public DateTime getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(DateTime finishTime) {
        this.finishTime = finishTime;
    }

    public DateTime getPayTime() {
        return payTime;
    }

    public void setPayTime(DateTime payTime) {
        this.payTime = payTime;
    }

    public DateTime getCanceledTime() {
        return canceledTime;
    }

    public void setCanceledTime(DateTime canceledTime) {
        this.canceledTime = canceledTime;
    }

    /**
     * Builds a new LatLng on each call, so a start point that was never set comes back as (0.0,
     * 0.0), not null.
     */
    public LatLng getFromLocation() {
        return new LatLng(formLocationA, formLocationN);
    }

    /**
     * A null point is ignored and the previous coordinates are kept, so this setter cannot clear a
     * location once it is set.
     */
    public void setFromLocation(LatLng point){
        if(point != null){
            formLocationA = point.latitude;
            formLocationN = point.longitude;
        }
    }

    /**
     * Same rule as getFromLocation: a fresh object every call, (0.0, 0.0) when unset.
     */
    public LatLng getRealStartLocation(){
        return new LatLng(realStartLocationA, realStartLocationN);
    }

    public void setRealStartLocation(LatLng realStartLocation) {
        if(realStartLocation != null){
            realStartLocationA = realStartLocation.latitude;
            realStartLocationN = realStartLocation.longitude;
        }
    }

    public double getNormalDistance() {
        return normalDistance;
    }

    public void setNormalDistance(double normalDistance) {
        this.normalDistance = normalDistance;
    }

    public double getNormalTime() {
        return normalTime;
    }

    public void setNormalTime(double normalTime) {
        this.normalTime = normalTime;
    }

    /**
     * Returns the call point, (0.0, 0.0) when it was never set.
     */
    public LatLng getOrderLocation() {
        return new LatLng(orderLocationA, orderLocationN);
    }

    /**
     * Null is ignored, like the other location setters.
     */
    public void setOrderLocation(LatLng orderLocation) {
        if(orderLocation != null){
            orderLocationA = orderLocation.latitude;
            orderLocationN = orderLocation.longitude;
        }
    }

    public DateTime getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(DateTime orderTime) {
        this.orderTime = orderTime;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }

    public void setPassengerPhone(String passengerPhone) {
        this.passengerPhone = passengerPhone;
    }

    public int getRequireLevel() {
        return requireLevel;
    }

    public void setRequireLevel(int requireLevel) {
        this.requireLevel = requireLevel;
    }

    public boolean isInvoiced() {
        return invoiced;
    }

    public void setInvoiced(boolean invoiced) {
        this.invoiced = invoiced;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public DateTime getStriveTime() {
        return striveTime;
    }

    public void setStriveTime(DateTime striveTime) {
        this.striveTime = striveTime;
    }

    /**
     * Returns the destination, built fresh from the two stored doubles.
     */
    public LatLng getToLocation() {
        return new LatLng(toLocationA, toLocationN);
    }

    public void setToLocation(LatLng toLocation) {
        if(toLocation != null){
            this.toLocationA = toLocation.latitude;
            this.toLocationN = toLocation.longitude;
        }
    }

    /**
     * Returns the actual end point, (0.0, 0.0) when unset.
     */
    public LatLng getRealEndLocation() {
        return new LatLng(realEndLocationA, realEndLocationN);
    }

    public void setRealEndLocation(LatLng realEndLocation) {
        if(realEndLocation != null){
            this.realEndLocationA = realEndLocation.latitude;
            this.realEndLocationN = realEndLocation.longitude;
        }
    }

    /**
     * A null object changes nothing. Otherwise, fields whose keys are absent are still overwritten
     * with defaults. The exception is the five locations, which are written only when their key
     * holds a JSON object, so a location from an earlier parse survives a later parse that omits
     * it.
     */
    public void InitByJson(JSONObject object) {
        if (object != null) {
            this.setOrderId(object.optString("orderId"));
            this.setType(object.optInt("type"));
            this.setStatus(object.optInt("status"));
            // Starts from the epoch instant. A missing key, which optString turns into an empty
            // string, or any text not in the yyyy-MM-dd HH:mm:ss shape makes the parse throw, the
            // exception is swallowed, and this fallback stays. A value using slashes instead of
            // dashes, for example, leaves the field at the epoch.
            DateTime time = new DateTime(0);
            try {
                // A new formatter is built from timeFormat for each field. Because the pattern
                // carries no zone, the result is placed in the default time zone.
                time = org.joda.time.format.DateTimeFormat.forPattern(timeFormat).parseDateTime(object.optString("beginChargeTime"));
            } catch (Exception ignored) {

            }
            this.setBeginChargeTime(time);
            this.setCityCode(object.optString("cityCode"));
            // Same epoch fallback, here for the booked departure time.
            DateTime departureTime = new DateTime(0);
            try {
                departureTime = org.joda.time.format.DateTimeFormat.forPattern(timeFormat).parseDateTime(object.optString("departureTime"));
            } catch (Exception ignored) {

            }
            this.setDepartureTime(departureTime);
            this.setStartAddress(object.optString("startAddress"));
            this.setRealStartAddress(object.optString("realStartAddress"));
            this.setStartName(object.optString("startName"));
            this.setEndAddress(object.optString("endAddress"));
            this.setRealEndAddress(object.optString("realEndAddress"));
            this.setEndName(object.optString("endName"));
            // A missing or non-numeric price becomes 0.
            this.setEstimatePrice(object.optDouble("estimatePrice", 0));
            // Finish, pay and cancel times follow the same parse-or-epoch rule, so an order that
            // was never paid reads as paid at the epoch rather than null.
            DateTime finishTime = new DateTime(0);
            try {
                finishTime = org.joda.time.format.DateTimeFormat.forPattern(timeFormat).parseDateTime(object.optString("finishTime"));
            } catch (Exception ignored) {

            }
            this.setFinishTime(finishTime);
            DateTime payTime = new DateTime(0);
            try {
                payTime = org.joda.time.format.DateTimeFormat.forPattern(timeFormat).parseDateTime(object.optString("payTime"));
            } catch (Exception ignored) {

            }
            this.setPayTime(payTime);

            DateTime canceledTime = new DateTime(0);
            try {
                canceledTime = org.joda.time.format.DateTimeFormat.forPattern(timeFormat).parseDateTime(object.optString("canceledTime"));
            } catch (Exception ignored) {

            }
            this.setCanceledTime(canceledTime);

            // has skips an absent key, and the null check skips a key whose value is not an
            // object. Inside, a missing lat or lng becomes 0.0, so an object with only lat gives a
            // point on longitude zero.
            if(object.has("fromLocation")){
                JSONObject item = object.optJSONObject("fromLocation");
                if(item != null){
                    this.setFromLocation(new LatLng(item.optDouble("lat", 0.0), item.optDouble("lng", 0.0)));
                }
            }

            // Same handling for the actual start point.
            if(object.has("realStartLocation")){
                JSONObject item = object.optJSONObject("realStartLocation");
                if(item != null){
                    this.setRealStartLocation(new LatLng(item.optDouble("lat", 0.0), item.optDouble("lng", 0.0)));
                }
            }

            // Road-network distance and time default to 0.0 when absent.
            this.setNormalDistance(object.optDouble("normalDistance", 0.0));
            this.setNormalTime(object.optDouble("normalTime", 0.0));

            // The call point is read the same way as the start points.
            if(object.has("orderLocation")){
                JSONObject item = object.optJSONObject("orderLocation");
                if(item != null){
                    this.setOrderLocation(new LatLng(item.optDouble("lat", 0.0), item.optDouble("lng", 0.0)));
                }
            }

            // Same epoch fallback as the other times.
            DateTime orderTime = new DateTime(0);
            try {
                orderTime = org.joda.time.format.DateTimeFormat.forPattern(timeFormat).parseDateTime(object.optString("orderTime"));
            } catch (Exception ignored) {

            }
            this.setOrderTime(orderTime);
            this.setPassengerName(object.optString("passengerName"));
            this.setPassengerPhone(object.optString("passengerPhone"));
            // optInt gives 0 and optBoolean gives false when the key is absent or cannot be
            // converted.
            this.setRequireLevel(object.optInt("requireLevel"));
            this.setInvoiced(object.optBoolean("invoiced"));
            this.setInvoiceStatus(object.optInt("invoiceStatus"));
            // Same epoch fallback for the answer time.
            DateTime striveTime = new DateTime(0);
            try {
                striveTime = org.joda.time.format.DateTimeFormat.forPattern(timeFormat).parseDateTime(object.optString("striveTime"));
            } catch (Exception ignored) {

            }
            this.setStriveTime(striveTime);
            // The end points are handled last, in the same way as the start points.
            if(object.has("toLocation")){
                JSONObject item = object.optJSONObject("toLocation");
                if(item != null){
                    this.setToLocation(new LatLng(item.optDouble("lat", 0.0), item.optDouble("lng", 0.0)));
                }
            }
            if(object.has("realEndLocation")){
                JSONObject item = object.optJSONObject("realEndLocation");
                if(item != null){
                    this.setRealEndLocation(new LatLng(item.optDouble("lat", 0.0), item.optDouble("lng", 0.0)));
                }
            }
        }

    }
}
