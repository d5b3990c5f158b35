/*
 * Holds one investment order with its amounts, earnings, status codes, pay and transfer details,
 * key dates and the linked product, customer and manager, and moves it between JSON and Android
 * Parcels. initFromJson fills every field from a server object, using fixed fallbacks for missing
 * or unparsable values, and fromJsonArray applies it across an array. writeToParcel and the Parcel
 * constructor must stay in lockstep. They write and read the same fields in the same order, with
 * dates as epoch milliseconds and the three linked objects as Serializable.
 */
package com.zenvolix.financing.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class Investment implements Parcelable {

    /**
     * initFromJson stores -1 here when the JSON lacks a usable "id"; the no-arg constructor leaves
     * 0.
     */
    private int investmentId;
    private Manager manager;
    private int status;
    private double purchasedAmount;
    private String purchasedTime;
    // 每日收益
    private double earning;
    private FinancesProduct product;
    private User customer;

    private String orderId;
    private String payUrl;
    private String cardId;
    private int couponCount;
    private int countdownTime;
    private String payTime;
    private int cancelType;
    // 累计收益
    private double realEarning;
    private double realEarning2;
    private double todayEarning;
    private double additionalEarning;
    private int cashCoupon;// 可转让现金券
    private int sellStatus;// 转让状态

    private String propertyId;       //标的id
    private int statusType;
    /**
     * After initFromJson, each DateTime field below holds epoch 0 rather than null when its JSON
     * value is absent or fails to parse. writeToParcel relies on this, because it calls getMillis
     * on each of them.
     */
    private DateTime buyDate;       //封闭开始日期
    private DateTime estabDate;     //起息日期
    private DateTime expireDate;    //到期日期
    private int dhbChangeExpireMode;
    private int cancelFlag;
    private double couponEarning;           //优惠券增加的收益或者单独增加的收益
    private DateTime cancelTime;
    private String buySource;               //客户端下单来源
    private DateTime sellBeginTime;         //可出售开始时间
    private DateTime sellEndTime;           //可出售结束时间

    public DateTime getSellBeginTime() {       return sellBeginTime;    }
    public void setSellBeginTime(DateTime sellBeginTime) {        this.sellBeginTime = sellBeginTime;    }
    public DateTime getSellEndTime() {        return sellEndTime;    }
    public void setSellEndTime(DateTime sellEndTime) {        this.sellEndTime = sellEndTime;    }
    public void setBuySource(String buySource) {        this.buySource = buySource;    }
    public DateTime getCancelTime() {        return cancelTime;    }
    public void setCancelTime(DateTime cancelTime) {        this.cancelTime = cancelTime;    }
    public double getCouponEarning() {        return couponEarning;    }
    public void setCouponEarning(double couponEarning) {        this.couponEarning = couponEarning;    }
    public int getCancelFlag() {        return cancelFlag;    }
    public void setCancelFlag(int cancelFlag) {        this.cancelFlag = cancelFlag;    }
    public void setSellStatus(int sellStatus) {        this.sellStatus = sellStatus;    }
    public String getPropertyId() {        return propertyId;    }
    public void setPropertyId(String propertyId) {        this.propertyId = propertyId;    }
    public int getStatusType() {        return statusType;    }
    public void setStatusType(int statusType) {        this.statusType = statusType;    }
    public DateTime getBuyDate() {        return buyDate;    }
    public void setBuyDate(DateTime buyDate) {        this.buyDate = buyDate;    }
    public DateTime getEstabDate() {        return estabDate;    }
    public void setEstabDate(DateTime estabDate) {        this.estabDate = estabDate;    }
    public DateTime getExpireDate() {        return expireDate;    }
    public void setExpireDate(DateTime expireDate) {        this.expireDate = expireDate;    }
    public int getDhbChangeExpireMode() {        return dhbChangeExpireMode;    }
    public void setDhbChangeExpireMode(int dhbChangeExpireMode) {        this.dhbChangeExpireMode = dhbChangeExpireMode;    }
    public int getCashCoupon() {        return cashCoupon;    }
    public void setCashCoupon(int cashCoupon) {        this.cashCoupon = cashCoupon;    }

    public double getRealEarning() {        return realEarning;    }
    public void setRealEarning(double realEarning) {        this.realEarning = realEarning;    }

    public double getRealEarning2() {        return realEarning2;    }
    public void setRealEarning2(double realEarning2) {        this.realEarning2 = realEarning2;    }

    public double getTodayEarning() {        return todayEarning;    }
    public void setTodayEarning(double todayEarning) {        this.todayEarning = todayEarning;    }

    public double getAdditionalEarning() {        return additionalEarning;    }
    public void setAdditionalEarning(double additionalEarning) {        this.additionalEarning = additionalEarning;    }
    public void setCancelType(int cancelType) {       this.cancelType = cancelType;    }

    public String getPayTime() {
        return payTime;
    }
    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getCountdownTime() {        return countdownTime;    }
    public void setCountdownTime(int countdownTime) {        this.countdownTime = countdownTime;    }

    public int getCouponCount() {
        return couponCount;
    }
    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getOrderId() {        return orderId;    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setEarning(double earning) {        this.earning = earning;    }

    public int getInvestmentId() {
        return investmentId;
    }
    public void setInvestmentId(int investmentId) {
        this.investmentId = investmentId;
    }

    public Manager getManager() {
        return manager;
    }
    public void setManager(Manager manager) {
        this.manager = manager;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public double getPurchasedAmount() {
        return purchasedAmount;
    }
    public void setPurchasedAmount(double purchasedAmount) {
        this.purchasedAmount = purchasedAmount;
    }

    public String getPurchasedTime() {
        return purchasedTime;
    }
    public void setPurchasedTime(String purchasedTime) {
        this.purchasedTime = purchasedTime;
    }

    public FinancesProduct getProduct() {
        return product;
    }
    public void setProduct(FinancesProduct product) {
        this.product = product;
    }

    /**
     * Patterns for the date-only fields (buyDate, estabDate, expireDate) and the date-time fields
     * (cancelTime, sellBeginTime, sellEndTime). Both are public and non-final, so reassigning one
     * changes how every later initFromJson call parses.
     */
    public static String DATE_PATTERN = "yyyy-MM-dd";
    public static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Leaves every DateTime field null, so an instance built this way needs initFromJson, or all
     * six date setters, before it can be written to a Parcel.
     */
    public Investment() {
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. A
     * Parcel carries no field names, so moving, adding or dropping a read here without the same
     * change there shifts every later value into the wrong field.
     */
    protected Investment(Parcel in) {
        this.investmentId = in.readInt();
        this.status = in.readInt();
        this.earning = in.readDouble();
        this.purchasedAmount = in.readDouble();
        this.purchasedTime = in.readString();
        this.product = (FinancesProduct) in.readSerializable();
        this.customer = (User) in.readSerializable();
        this.manager = (Manager) in.readSerializable();

        this.payUrl = in.readString();
        this.orderId = in.readString();
        this.cardId = in.readString();
        this.couponCount = in.readInt();
        this.countdownTime = in.readInt();
        this.payTime = in.readString();
        this.cancelType = in.readInt();
        this.realEarning = in.readDouble();
        this.realEarning2 = in.readDouble();
        this.todayEarning = in.readDouble();
        this.additionalEarning = in.readDouble();
        this.cashCoupon = in.readInt();
        this.sellStatus  = in.readInt();

        this.propertyId = in.readString();
        this.statusType = in.readInt();
        // Dates come back from epoch milliseconds, so a date that was epoch 0 when written returns
        // as epoch 0 rather than null.
        this.buyDate = new DateTime(in.readLong());
        this.estabDate = new DateTime(in.readLong());
        this.expireDate = new DateTime(in.readLong());
        this.dhbChangeExpireMode = in.readInt();
        this.cancelFlag = in.readInt();
        this.couponEarning = in.readDouble();
        this.cancelTime = new DateTime(in.readLong());
        this.buySource  = in.readString();
        this.sellBeginTime = new DateTime(in.readLong());
        this.sellEndTime = new DateTime(in.readLong());
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor mirrors. Product, customer and
     * manager go through Java serialization, so their classes must be Serializable. The six
     * DateTime fields are flattened with getMillis, which requires each one to be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(investmentId);
        dest.writeInt(status);
        dest.writeDouble(earning);
        dest.writeDouble(purchasedAmount);
        dest.writeString(purchasedTime);
        dest.writeSerializable(product);
        dest.writeSerializable(customer);
        dest.writeSerializable(manager);

        dest.writeString(payUrl);
        dest.writeString(orderId);
        dest.writeString(cardId);
        dest.writeInt(couponCount);
        dest.writeInt(countdownTime);
        dest.writeString(payTime);
        dest.writeInt(cancelType);
        dest.writeDouble(realEarning);
        dest.writeDouble(realEarning2);
        dest.writeDouble(todayEarning);
        dest.writeDouble(additionalEarning);
        dest.writeInt(cashCoupon);
        dest.writeInt(sellStatus);

        dest.writeString(propertyId);
        dest.writeInt(statusType);
        dest.writeLong(buyDate.getMillis());
        dest.writeLong(estabDate.getMillis());
        dest.writeLong(expireDate.getMillis());
        dest.writeInt(dhbChangeExpireMode);
        dest.writeInt(cancelFlag);
        dest.writeDouble(couponEarning);
        dest.writeLong(cancelTime.getMillis());
        dest.writeString(buySource);
        dest.writeLong(sellBeginTime.getMillis());
        dest.writeLong(sellEndTime.getMillis());
    }

    /**
     * Lets Android recreate Investment objects and arrays when they are read back from a Parcel;
     * createFromParcel just delegates to the Parcel constructor.
     */
    public static final Creator<Investment> CREATOR = new Creator<Investment>() {
        @Override
        public Investment createFromParcel(Parcel in) {
            return new Investment(in);
        }

        @Override
        public Investment[] newArray(int size) {
            return new Investment[size];
        }
    };

    /**
     * Does nothing for a null object, leaving all fields as they were. Otherwise each key is read
     * with an opt getter: numbers fall back to the defaults shown (0, except -1 for the id) and
     * text falls back to an empty string, so a missing "payUrl" gives "" rather than null. The
     * order and card ids are read from the keys "orderID" and "cardID" with that capitalisation.
     */
    public void initFromJson(JSONObject json) {
        if (json != null) {
            setInvestmentId(json.optInt("id", -1));
            setStatus(json.optInt("status", 0));
            setEarning(json.optDouble("earning", 0));
            setPurchasedAmount(json.optDouble("purchasedAmount", 0));
            setPurchasedTime(json.optString("purchasedTime"));
            setPayUrl(json.optString("payUrl"));
            setOrderId(json.optString("orderID"));
            setCardId(json.optString("cardID"));
            setCouponCount(json.optInt("couponCount", 0));
            // There is no explicit fallback here, but optInt still yields 0 when the key is absent
            // or not numeric.
            setCountdownTime(json.optInt("countdownTime"));
            setPayTime(json.optString("payTime"));
            setCancelType(json.optInt("cancelType", 0));

            setRealEarning(json.optDouble("realEarning", 0));
            setRealEarning2(json.optDouble("realEarning2", 0));
            setTodayEarning(json.optDouble("todayEarning", 0));
            setAdditionalEarning(json.optDouble("additionalEarning", 0));
            setCashCoupon(json.optInt("cashCoupon", 0));
            setSellStatus(json.optInt("sellStatus", 0));

            setPropertyId(json.optString("propertyId"));
            setStatusType(json.optInt("statusType", 0));

            // Each date starts at epoch 0 and is replaced only if its string parses fully against
            // DATE_PATTERN. A missing key gives an empty string, the parse throws, the exception
            // is swallowed and epoch 0 stays. A value with a time part also fails this date-only
            // pattern and falls back the same way. A parsed date lands at midnight in Joda's
            // default time zone.
            DateTime buyDate  = new DateTime(0);
            try { buyDate = DateTimeFormat.forPattern(DATE_PATTERN).parseDateTime(json.optString("buyDate")); } catch (Exception e) { }
            setBuyDate(buyDate);

            DateTime estabDate  = new DateTime(0);
            try { estabDate = DateTimeFormat.forPattern(DATE_PATTERN).parseDateTime(json.optString("estabDate")); } catch (Exception e) { }
            setEstabDate(estabDate);

            DateTime expireDate  = new DateTime(0);
            try { expireDate = DateTimeFormat.forPattern(DATE_PATTERN).parseDateTime(json.optString("expireDate")); } catch (Exception e) { }
            setExpireDate(expireDate);

            setDhbChangeExpireMode(json.optInt("dhbChangeExpireMode", 0));
            setCancelFlag(json.optInt("cancelFlag", 0));
            setCouponEarning(json.optDouble("couponEarning", 0));
            // A missing "buySource" falls back to a fixed default label rather than an empty
            // string.
            setBuySource(json.optString("buySource", "示例平台"));

            DateTime cancelTime  = new DateTime(0);
            // Uses the same fallback as the dates above, but the value must match
            // DATE_TIME_PATTERN in full. A date-only string that DATE_PATTERN would accept
            // therefore fails here and leaves epoch 0.
            try { cancelTime = DateTimeFormat.forPattern(DATE_TIME_PATTERN).parseDateTime(json.optString("cancelTime")); } catch (Exception e) { }
            setCancelTime(cancelTime);

            DateTime sellBeginTime  = new DateTime(0);
            try { sellBeginTime = DateTimeFormat.forPattern(DATE_TIME_PATTERN).parseDateTime(json.optString("sellBeginTime")); } catch (Exception e) { }
            setSellBeginTime(sellBeginTime);

            DateTime sellEndTime  = new DateTime(0);
            try { sellEndTime = DateTimeFormat.forPattern(DATE_TIME_PATTERN).parseDateTime(json.optString("sellEndTime")); } catch (Exception e) { }
            setSellEndTime(sellEndTime);

            // Product, customer and manager are always replaced with new objects, each given the
            // nested object under "product", "customer" or "managerInfo". optJSONObject passes
            // null when that key is missing or not an object, so those classes' own init methods
            // decide what a null produces.
            FinancesProduct product = new FinancesProduct();
            product.InitValueByJson(json.optJSONObject("product"));
            setProduct(product);

            User user = new User();
            user.InitValueByJson(json.optJSONObject("customer"));
            setCustomer(user);

            Manager manager = new Manager();
            manager.InitValueByJson(json.optJSONObject("managerInfo"));
            setManager(manager);
        }
    }

    /**
     * Returns an empty list, never null, for a null or empty array; otherwise it returns one
     * Investment per slot, in array order. A slot that is not a JSON object reaches initFromJson
     * as null, so that entry keeps its constructor defaults, including null dates.
     */
    public static List<Investment> fromJsonArray(JSONArray jsonArray){
        List<Investment> investments = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++) {
                Investment investment = new Investment();
                investment.initFromJson(jsonArray.optJSONObject(i));
                investments.add(investment);
            }
        }
        return investments;
    }

    /**
     * initFromJson calls this on every non-null object, passing a User built from the "customer"
     * object.
     */
    public void setCustomer(com.zenvolix.financing.bean.user.User customer) {
        this.customer = customer;
    }
}
