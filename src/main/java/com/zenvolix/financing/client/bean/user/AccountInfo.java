/*
 * Holds one user's account details: id, name, balance, earnings, a web account, a Bank and the
 * list of bound cards. initByJson fills it from a server JSON object, handing the bank to
 * Bank.initByJson and the cards to BindBankCard.parseList. It is Parcelable, so writeToParcel and
 * the Parcel constructor must write and read the eight fields in exactly the same order. The bank
 * goes through Java serialization and the cards go through BindBankCard.CREATOR.
 */
package com.zenvolix.financing.client.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvolix.financing.bean.Bank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人账户详情Bean。
 */
public class AccountInfo implements Parcelable {
    private int accountId;
    private String accountName;
    private double balance, earnings;
    private String webAccount;
    private Bank bank;
    /**
     * Stays -1 only for instances not filled from JSON; initByJson replaces it with 0 when the key
     * is absent, since optInt defaults to 0.
     */
    private int bindedCardType = -1;
    /**
     * Non-null after construction or initByJson, unless setBindBankCards is given null, because
     * parseList returns an empty list for a missing array; the getter hands out this live list.
     */
    private List<BindBankCard> bindBankCards = new ArrayList<BindBankCard>();

    public AccountInfo() {

    }

    public String getWebAccount() {
        return webAccount;
    }

    public void setWebAccount(String webAccount) {
        this.webAccount = webAccount;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setEarnings(double earnings) {
        this.earnings = earnings;
    }

    public List<BindBankCard> getBindBankCards() {
        return bindBankCards;
    }

    public void setBindBankCards(List<BindBankCard> bindBankCards) {
        this.bindBankCards = bindBankCards;
    }

    public int getBindedCardType() {
        return bindedCardType;
    }

    public void setBindedCardType(int bindedCardType) {
        this.bindedCardType = bindedCardType;
    }

    /**
     * A null json leaves every field as it was. Missing keys fall back to the JSON library
     * defaults: 0 for the id and card type, an empty string for the text fields and NaN for
     * balance and earnings.
     */
    public void initByJson(JSONObject json) {
        if (json != null) {
            setAccountId(json.optInt("id"));
            setAccountName(json.optString("name"));
            setBalance(json.optDouble("balance"));
            setEarnings(json.optDouble("earnings"));
            setWebAccount(json.optString("webAccount"));
            // A new Bank is attached even when bankInfo is absent, so bank is non-null after any
            // non-null json.
            Bank bank = new Bank();
            bank.initByJson(json.optJSONObject("bankInfo"));
            setBank(bank);
            setBindBankCards(BindBankCard.parseList(json.optJSONArray("bindingBankCards")));
            setBindedCardType(json.optInt("bindedCardType"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: accountId, bindedCardType, accountName, balance,
        // earnings, webAccount, bank, cards. Reordering it without changing the Parcel constructor
        // assigns values to the wrong fields.
        dest.writeInt(accountId);
        dest.writeInt(bindedCardType);
        dest.writeString(accountName);
        dest.writeDouble(balance);
        dest.writeDouble(earnings);
        dest.writeString(webAccount);
        dest.writeSerializable(bank);
        dest.writeTypedList(bindBankCards);
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }

        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }
    };

    public AccountInfo(Parcel src) {
        accountId = src.readInt();
        bindedCardType = src.readInt();
        accountName = src.readString();
        balance = src.readDouble();
        earnings = src.readDouble();
        webAccount = src.readString();
        bank = (Bank) src.readSerializable();
        // readTypedList fills the list it is given, so an empty list is set here before reading.
        bindBankCards = new ArrayList<BindBankCard>();
        src.readTypedList(bindBankCards, BindBankCard.CREATOR);
    }
}
