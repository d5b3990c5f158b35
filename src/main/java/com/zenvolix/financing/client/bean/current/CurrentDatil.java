/*
 * Represents one product record that is filled three ways: from server JSON, from a local database
 * row, and from a Parcel passed between Android components. fromJson sets every field, including
 * the nested bank and the protocol list. The database pair toContentValues/fromCursor carries only
 * id, name, annualized profit, fund number, fund income, info, info1, bank id and protocols. Hold,
 * earnings, sale balance, sign status and the Bank object therefore do not survive a database
 * round trip. Protocols travel as JSON text both in the database and in the parcel. writeToParcel
 * and the Parcel constructor must stay in the same field order.
 */
package com.zenvolix.financing.client.bean.current;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.product.Protocols;
import com.zenvolix.financing.client.controller.CurrentDetailNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentDatil implements Parcelable {
    int id;
    String name;
    double annualizedProfit;
    String fundNo;
    double fundIncome;
    int bankId;
    Bank bank;
    /**
     * One list instance is kept for the object's life; setProtocols refills it instead of
     * replacing it, so a list obtained from getProtocols() sees later updates.
     */
    public List<Protocols> protocols = new ArrayList<>();

    String info;
    String info1;
    double currentSaleBalance;

    double hold;
    double yesterdayEarnings;
    double totalEarnings;
    int signStatus;

    public List<Protocols> getProtocols() {
        return protocols;
    }

    /**
     * Clears and then copies the elements; the argument must not be null, since addAll would throw
     * NullPointerException after the list was already cleared.
     */
    public void setProtocols(List<Protocols> protocols) {
        this.protocols.clear();
        this.protocols.addAll(protocols);
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public double getCurrentSaleBalance() {
        return currentSaleBalance;
    }

    public void setCurrentSaleBalance(double currentSaleBalance) {
        this.currentSaleBalance = currentSaleBalance;
    }

    public double getHold() {
        return hold;
    }

    public void setHold(double hold) {
        this.hold = hold;
    }

    public double getYesterdayEarnings() {
        return yesterdayEarnings;
    }

    public void setYesterdayEarnings(double yesterdayEarnings) {
        this.yesterdayEarnings = yesterdayEarnings;
    }

    public double getTotalEarnings() {
        return totalEarnings;
    }

    public void setTotalEarnings(double totalEarnings) {
        this.totalEarnings = totalEarnings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public CurrentDatil() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFundNo() {
        return fundNo;
    }

    public void setFundNo(String fundNo) {
        this.fundNo = fundNo;
    }

    public double getAnnualizedProfit() {
        return annualizedProfit;
    }

    public void setAnnualizedProfit(double annualizedProfit) {
        this.annualizedProfit = annualizedProfit;
    }

    public double getFundIncome() {
        return fundIncome;
    }

    public void setFundIncome(double fundIncome) {
        this.fundIncome = fundIncome;
    }

    /**
     * Missing parts become empty strings, so bank name "A" with name "B" gives "A · B", and a null
     * bank with name "B" gives " · B".
     */
    public String getTitle() {
        return (bank != null ? bank.getBankName() : "") + " · " + (name != null ? name : "");
    }

    /**
     * Column names here must match those read back in fromCursor exactly, including
     * "annualized_prodfit"; a renamed key would make getColumnIndex return -1 on read.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("name", getName());
        values.put("annualized_prodfit", getAnnualizedProfit());
        values.put("fund_no", getFundNo());
        values.put("fund_income", getFundIncome());
        values.put("info", getInfo());
        values.put("info1", getInfo1());
        values.put("bank_id", getBankId());

        // ContentValues holds only simple values, so the protocol list is stored as one JSON text
        // column.
        JSONArray array = Protocols.getJsonArray(protocols);
        values.put("protocols", array.toString());
        return values;
    }

    /**
     * Reads the row the cursor currently points at, which must contain every listed column; a null
     * cursor leaves the object untouched.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor == null) return;
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        setName(cursor.getString(cursor.getColumnIndex("name")));
        setAnnualizedProfit(cursor.getDouble(cursor.getColumnIndex("annualized_prodfit")));
        setFundNo(cursor.getString(cursor.getColumnIndex("fund_no")));
        setFundIncome(cursor.getDouble(cursor.getColumnIndex("fund_income")));
        setInfo(cursor.getString(cursor.getColumnIndex("info")));
        setInfo1(cursor.getString(cursor.getColumnIndex("info1")));
        setBankId(cursor.getInt(cursor.getColumnIndex("bank_id")));

        // A bad or null protocols column is logged and leaves the protocol list as it was, while
        // the scalar fields above are already set.
        try {
            JSONArray array = new JSONArray(cursor.getString(cursor.getColumnIndex("protocols")));
            setProtocols(Protocols.getProtocolsListUtf(array));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * org.json opt methods give NaN for a missing double, 0 for a missing int and "" for a missing
     * string, so absent keys overwrite earlier values with those defaults.
     */
    public void fromJson(JSONObject json) {
        if (json == null) return;
        setHold(json.optDouble("hold"));
        setYesterdayEarnings(json.optDouble("yesterdayEarnings"));
        setTotalEarnings(json.optDouble("totalEarnings"));
        setSignStatus(json.optInt("signStatus"));

        setId(json.optInt("id"));
        setName(json.optString("name"));
        setFundNo(json.optString("fundNo"));
        setAnnualizedProfit(json.optDouble("annualizedProfit"));
        setFundIncome(json.optDouble("fundIncome"));
        setCurrentSaleBalance(json.optDouble("currentSaleBalance"));
        setInfo(json.optString("info"));
        setInfo1(json.optString("info1"));

        // Without "bankInfo" both bank and bankId keep their previous values, which is null and 0
        // on a new instance.
        JSONObject bankJson = json.optJSONObject("bankInfo");
        if (bankJson != null) {
            Bank bk = new Bank();
            bk.initByJson(bankJson);
            setBank(bk);
            setBankId(bk.getBankId());
        }
        setProtocols(Protocols.getProtocolsListUtf(json.optJSONArray("protocols")));
    }

    /**
     * Returns an empty list for null or empty input. A non-object entry gives null from
     * optJSONObject, so fromJson leaves all defaults, and that record still goes through the
     * isSpecialType filter; only records it accepts are kept.
     */
    public static List<CurrentDatil> parseList(JSONArray array) {
        List<CurrentDatil> list = new ArrayList<>();
        if (array == null || array.length() <= 0) return list;
        CurrentDatil datil;
        for (int i = 0; i < array.length(); i++) {
            datil = new CurrentDatil();
            datil.fromJson(array.optJSONObject(i));

            if (CurrentDetailNavigator.isSpecialType(datil)) {
                list.add(datil);
            }
        }

        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every write here is matched by a read in the Parcel constructor in the same order; inserting
     * a field in only one place shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getName());
        dest.writeDouble(getAnnualizedProfit());
        dest.writeString(getFundNo());
        dest.writeDouble(getFundIncome());
        dest.writeString(getInfo());
        dest.writeString(getInfo1());
        dest.writeDouble(getHold());
        dest.writeDouble(getYesterdayEarnings());
        dest.writeDouble(getTotalEarnings());
        dest.writeDouble(getCurrentSaleBalance());
        dest.writeInt(getSignStatus());

        dest.writeInt(getBankId());
        // The bank is written as a Serializable and may be null.
        dest.writeSerializable(getBank());
        String protocolsJson = Protocols.getJsonArray(getProtocols()).toString();
        dest.writeString(protocolsJson);
    }

    public static final Creator<CurrentDatil> CREATOR = new Creator<CurrentDatil>() {
        @Override
        public CurrentDatil createFromParcel(Parcel in) {
            return new CurrentDatil(in);
        }

        @Override
        public CurrentDatil[] newArray(int size) {
            return new CurrentDatil[size];
        }
    };

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    public CurrentDatil(Parcel in) {
        setId(in.readInt());
        setName(in.readString());
        setAnnualizedProfit(in.readDouble());
        setFundNo(in.readString());
        setFundIncome(in.readDouble());
        setInfo(in.readString());
        setInfo1(in.readString());
        setHold(in.readDouble());
        setYesterdayEarnings(in.readDouble());
        setTotalEarnings(in.readDouble());
        setCurrentSaleBalance(in.readDouble());
        setSignStatus(in.readInt());

        setBankId(in.readInt());
        setBank((Bank)in.readSerializable());
        String proJson = in.readString();
        // A protocol string that fails to parse is logged and leaves the protocol list empty,
        // while the other fields stay filled.
        try {
            setProtocols(Protocols.getProtocolsListUtf(new JSONArray(proJson)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
