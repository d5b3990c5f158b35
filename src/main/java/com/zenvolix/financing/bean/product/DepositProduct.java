/*
 * Holds one deposit product and moves it between three forms: server JSON, a database row whose
 * columns are the KEY_ constants, and the object itself. JSON enters through
 * InitValueByJson(JSONObject), and the list parser, the chat parser and the string overload all
 * delegate to it. Rows are written by saveContentValues and read back by InitValueByDB with the
 * same constants, so a column name changed in one must change in the other. The nested bank object
 * parsed from JSON decides whether depositId and the icon URL are filled, and bankId decides
 * whether getProductList keeps the product.
 */
package com.zenvolix.financing.bean.product;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvolix.financing.bean.Bank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositProduct extends ProductInterface {
    /**
     * Table name returned by GetDBTableName; the KEY_ constants below double as its column names
     * in both saveContentValues and InitValueByDB.
     */
    public static final String DB_TABLE_NAME = "deposit";
    public static final String KEY_DEPOSIT_ID = "deposit_id";
    public static final String KEY_BANK_ID = "bank_id";
    public static final String KEY_DEPOSIT_NAME = "deposit_name";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_DEPOSIT_DURATION = "deposit_duration";
    public static final String KEY_DEPOSIT_DURATION_DAYS = "deposit_duration_days";
    public static final String KEY_DEPOSIT_RULE = "deposit_rule";
    public static final String KEY_INTEREST_RATE = "interest_rate";
    public static final String KEY_BASE_INTEREST_RATE = "base_interest_rate";
    public static final String KEY_TIMES_OF_BASE_RATE = "times_of_base_rate";
    public static final String KEY_HIGHEST_INTEREST_RATE = "highest_interest_rate";
    public static final String KEY_LOWEST_INTEREST_RATE = "lowest_interest_rate";
    public static final String KEY_NOTE = "note";
    /**
     * Column for the remake field, which InitValueByJson fills from the JSON key "remark" rather
     * than "remake".
     */
    public static final String KEY_REMAKE = "remake";
    /**
     * Only InitValueByJson sets viewCount; neither saveContentValues nor InitValueByDB uses this
     * key, so a product loaded from the table keeps the default 0.
     */
    public static final String KEY_VIEW_COUNT = "viewCount";
    /**
     * 银行icon
     */
    public static final String KEY_ICON_URL = "icon_url";
    /**
     * 风险信息
     */
    public static final String KEY_RISK_INFO = "riskInfo";
    /**
     * Kept fixed so the stream written by deepClone reads back under the same class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stays null on a fresh object unless JSON parsing sees a non-empty bank, or a row sets it in
     * InitValueByDB; GetDBMainID returns it as the row key.
     */
    private Integer depositId;
    /**
     * Stays null when the JSON has no "bank" object, which is the state getProductList filters
     * out.
     */
    private Integer bankId;
    private String depositName;
    private String currency;
    /**
     * Both duration fields keep the raw text of the JSON keys "duration" and "durationDays"
     * without any parsing.
     */
    private String depositDuration;
    private String depositDurationDays;
    private String depositRule;
    /**
     * Rates are kept as the strings the server sends, not as numbers.
     */
    private String interestRate;
    private String baseInterestRate;
    private String timesOfBaseRate;
    private String highestInterestRate;
    private String lowestInterestRate;
    private String note;
    private String remake;
    private int viewCount;
    /**
     * 银行icon
     */
    private String iconUrl;
    /**
     * 风险信息
     */
    private String mRriskInfo;
    /**
     * Created up front so InitValueByJson can call initByJson on it; every JSON parse reuses this
     * one instance, and deepClone copies it along with the other fields.
     */
    private Bank mBank = new Bank();

    private void setRiskInfo(String riskInfo) {
        mRriskInfo = riskInfo;
    }

    /**
     * Private; read only by saveContentValues.
     */
    private String getRiskInfo() {
        return mRriskInfo;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRemake() {
        return remake;
    }

    public void setRemake(String remake) {
        this.remake = remake;
    }

    public Integer getDepositId() {
        return depositId;
    }

    public void setDepositId(Integer depositId) {
        this.depositId = depositId;
    }

    public Integer getBankId() {
        return bankId;
    }

    public void setBankId(Integer bankId) {
        this.bankId = bankId;
    }

    public String getDepositName() {
        return depositName;
    }

    public void setDepositName(String depositName) {
        this.depositName = depositName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDepositDuration() {
        return depositDuration;
    }

    public void setDepositDuration(String depositDuration) {
        this.depositDuration = depositDuration;
    }

    public String getDepositDurationDays() {
        return depositDurationDays;
    }

    public void setDepositDurationDays(String depositDurationDays) {
        this.depositDurationDays = depositDurationDays;
    }

    public String getDepositRule() {
        return depositRule;
    }

    public void setDepositRule(String depositRule) {
        this.depositRule = depositRule;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getBaseInterestRate() {
        return baseInterestRate;
    }

    public void setBaseInterestRate(String baseInterestRate) {
        this.baseInterestRate = baseInterestRate;
    }

    public String getTimesOfBaseRate() {
        return timesOfBaseRate;
    }

    public void setTimesOfBaseRate(String timesOfBaseRate) {
        this.timesOfBaseRate = timesOfBaseRate;
    }

    public String getHighestInterestRate() {
        return highestInterestRate;
    }

    public void setHighestInterestRate(String highestInterestRate) {
        this.highestInterestRate = highestInterestRate;
    }

    public String getLowestInterestRate() {
        return lowestInterestRate;
    }

    public void setLowestInterestRate(String lowestInterestRate) {
        this.lowestInterestRate = lowestInterestRate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }


    /**
     * Copies the whole object graph, mBank included, by writing it to an in-memory Java
     * serialization stream and reading it back, so the copy's bank is a separate instance. Every
     * reachable field object must be serializable; otherwise writeObject throws
     * NotSerializableException, which is an IOException, and the method returns null, so callers
     * must check for null.
     */
    public DepositProduct deepClone() {
        try {
            // 将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // 从流里读回来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (DepositProduct) oi.readObject();
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds one row for the deposit table; a null Integer or String field is stored as SQL NULL.
     * viewCount and mBank are not part of the row.
     */
    @Override
    public ContentValues saveContentValues() {
        ContentValues values = new ContentValues();
        values.put(KEY_DEPOSIT_ID, getDepositId());
        values.put(KEY_BANK_ID, getBankId());
        values.put(KEY_DEPOSIT_NAME, getDepositName());
        values.put(KEY_CURRENCY, getCurrency());
        values.put(KEY_DEPOSIT_DURATION, getDepositDuration());
        values.put(KEY_DEPOSIT_DURATION_DAYS, getDepositDurationDays());
        values.put(KEY_DEPOSIT_RULE, getDepositRule());
        values.put(KEY_INTEREST_RATE, getInterestRate());
        values.put(KEY_BASE_INTEREST_RATE, getBaseInterestRate());
        values.put(KEY_TIMES_OF_BASE_RATE, getTimesOfBaseRate());
        values.put(KEY_HIGHEST_INTEREST_RATE, getHighestInterestRate());
        values.put(KEY_LOWEST_INTEREST_RATE, getLowestInterestRate());
        values.put(KEY_NOTE, getNote());
        values.put(KEY_REMAKE, getRemake());
        values.put(KEY_ICON_URL, getIconUrl());
        values.put(KEY_RISK_INFO, getRiskInfo());
        return values;
    }

    /**
     * The "bank" object is parsed first because its result gates two fields: with a non-empty bank
     * both iconUrl and depositId are set, otherwise both keep their previous values.
     */
    public void InitValueByJson(JSONObject jsonObject) {
        mBank.initByJson(jsonObject.optJSONObject("bank"));
        if (!mBank.isEmpty()) {
            this.setIconUrl(mBank.getBankIconUrl());
            // A missing "depositId" key gives -1, not null.
            this.setDepositId(jsonObject.optInt("depositId", -1));
        }
        // getJSONObject throws when "bank" is missing or not an object; the catch leaves bankId
        // unchanged, which is null for a new object. A bank without "id" gives -1, which still
        // counts as set.
        try {
            if (jsonObject.getJSONObject("bank") != null && !jsonObject.getJSONObject("bank").equals("null")) {
                this.setBankId(jsonObject.getJSONObject("bank").optInt("id", -1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString gives an empty string for a missing key, so these text fields are not null
        // after this method; viewCount defaults to 0.
        this.setDepositName(jsonObject.optString("name"));
        this.setCurrency(jsonObject.optString("currency"));
        this.setDepositDuration(jsonObject.optString("duration"));
        this.setDepositDurationDays(jsonObject.optString("durationDays"));
        this.setDepositRule(jsonObject.optString("rule"));
        this.setInterestRate(jsonObject.optString("interestRate"));
        this.setBaseInterestRate(jsonObject.optString("baseInterestRate"));
        this.setTimesOfBaseRate(jsonObject.optString("timesOfBaseRate"));
        this.setHighestInterestRate(jsonObject.optString("highestInterestRate"));
        this.setLowestInterestRate(jsonObject.optString("lowestInterestRate"));
        this.setNote(jsonObject.optString("note"));
        this.setRemake(jsonObject.optString("remark"));
        this.setViewCount(jsonObject.optInt("viewCount", 0));
        setRiskInfo(jsonObject.optString("riskInfo"));
    }

    @Override
    public void InitValueByDB(Cursor cursor) {
        setDepositId(cursor.getInt(cursor.getColumnIndex(KEY_DEPOSIT_ID)));
        setBankId(cursor.getInt(cursor.getColumnIndex(KEY_BANK_ID)));
        setDepositName(cursor.getString(cursor.getColumnIndex(KEY_DEPOSIT_NAME)));
        setCurrency(cursor.getString(cursor.getColumnIndex(KEY_CURRENCY)));
        setDepositDuration(cursor.getString(cursor.getColumnIndex(KEY_DEPOSIT_DURATION)));
        setDepositDurationDays(cursor.getString(cursor.getColumnIndex(KEY_DEPOSIT_DURATION_DAYS)));
        setDepositRule(cursor.getString(cursor.getColumnIndex(KEY_DEPOSIT_RULE)));
        setInterestRate(cursor.getString(cursor.getColumnIndex(KEY_INTEREST_RATE)));
        setBaseInterestRate(cursor.getString(cursor.getColumnIndex(KEY_BASE_INTEREST_RATE)));
        setTimesOfBaseRate(cursor.getString(cursor.getColumnIndex(KEY_TIMES_OF_BASE_RATE)));
        setHighestInterestRate(cursor.getString(cursor.getColumnIndex(KEY_HIGHEST_INTEREST_RATE)));
        setLowestInterestRate(cursor.getString(cursor.getColumnIndex(KEY_LOWEST_INTEREST_RATE)));
        setNote(cursor.getString(cursor.getColumnIndex(KEY_NOTE)));
        setRemake(cursor.getString(cursor.getColumnIndex(KEY_REMAKE)));
        setIconUrl(cursor.getString(cursor.getColumnIndex(KEY_ICON_URL)));
        setRiskInfo(cursor.getString(cursor.getColumnIndex(KEY_RISK_INFO)));
    }

    /**
     * Parses a response shaped as {"deposits":[...]}. A JSONException, such as a missing
     * "deposits" array or a non-object element, ends the loop and returns what was collected so
     * far, possibly an empty list; the result is never null.
     */
    public static LinkedList<ProductInterface> getProductList(String json) {
        LinkedList<ProductInterface> products = new LinkedList<ProductInterface>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray depositArr = jsonObject.getJSONArray("deposits");
            for (int i = 0; i < depositArr.length(); ++i) {
                JSONObject depositJsonObject = depositArr.getJSONObject(i);
                DepositProduct product = new DepositProduct();
                product.InitValueByJson(depositJsonObject);
                // bankId is null only when the "bank" lookup threw in InitValueByJson. Example:
                // with three entries where the second has no "bank", the list holds the first and
                // third.
                if (null != product.getBankId()) {
                    products.add(product);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * 将JSON转化为Deposit
     */
    public void InitValueByJsonChat(JSONObject jsonObject) {
        // The value under "deposit" is read as text and parsed again as an object; a missing key
        // or text that is not a JSON object is caught, and no field changes.
        try {
            String depositJson = jsonObject.getString("deposit");
            InitValueByJson(new JSONObject(depositJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "deposit_info" to be text holding a JSON array, and loads only its first element,
     * ignoring the rest. A missing key, unparsable text or an empty array is caught and leaves the
     * fields untouched.
     */
    @Override
    public void InitValueByJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray depositInfo = new JSONArray(jsonObject.getString("deposit_info"));
            InitValueByJson((JSONObject) depositInfo.get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ProductType GetProductType() {
        return ProductType.DepositProductType;
    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    /**
     * Can be null for a product parsed from JSON whose bank was empty, because depositId is only
     * set in that case.
     */
    @Override
    public Integer GetDBMainID() {
        return getDepositId();
    }

    @Override
    public String GetDBMainIDName() {
        return KEY_DEPOSIT_ID;
    }


}
