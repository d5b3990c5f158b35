/*
 * Holds one bound bank card: an id, two card-number strings read from separate JSON keys, the
 * reserved phone and a Bank. parseList turns a JSON array into a list of these for AccountInfo.
 * The Parcelable methods let that list travel inside AccountInfo's parcel through CREATOR.
 */
package com.zenvolix.financing.client.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolix.financing.bean.Bank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已绑定的银行卡Bean。
 */
public class BindBankCard implements Parcelable {
    /**
     * Has only a setter, yet it is still written to and read from the parcel.
     */
    private int cardId;
    private String cardNo;
    private String phone; // 银行预留手机号
    private String cardNumber; // 银行卡号
    private Bank bank;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    /**
     * A null json leaves the card untouched. Absent keys give 0 for the id and empty strings for
     * the text fields, and a Bank is always attached.
     */
    public void initByJson(JSONObject json) {
        if (json != null) {
            setCardId(json.optInt("id"));
            setCardNo(json.optString("cardNo"));
            setPhone(json.optString("phone"));
            setCardNumber(json.optString("cardNumber"));
            Bank bank = new Bank();
            bank.initByJson(json.optJSONObject("bankInfo"));
            setBank(bank);
        }
    }

    /**
     * Always returns a list, which is empty for a null array. Every index adds a card: an element
     * that is not an object reaches initByJson as null, so [{...}, 5] gives two cards, the second
     * left with default values.
     */
    public static List<BindBankCard> parseList(JSONArray arr) {
        List<BindBankCard> list = new ArrayList<BindBankCard>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                BindBankCard bankcard = new BindBankCard();
                bankcard.initByJson(arr.optJSONObject(i));
                list.add(bankcard);
            }
        }
        return list;
    }

    public BindBankCard() {

    }

    /**
     * Reads in the same order that writeToParcel writes: id, cardNo, phone, cardNumber, bank.
     */
    public BindBankCard(Parcel src) {
        cardId = src.readInt();
        cardNo = src.readString();
        phone = src.readString();
        cardNumber = src.readString();
        bank = (Bank) src.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardId);
        dest.writeString(cardNo);
        dest.writeString(phone);
        dest.writeString(cardNumber);
        dest.writeSerializable(bank);
    }

    public static final Parcelable.Creator<BindBankCard> CREATOR = new Creator<BindBankCard>() {

        @Override
        public BindBankCard[] newArray(int size) {
            return new BindBankCard[size];
        }

        @Override
        public BindBankCard createFromParcel(Parcel source) {
            return new BindBankCard(source);
        }
    };
}
