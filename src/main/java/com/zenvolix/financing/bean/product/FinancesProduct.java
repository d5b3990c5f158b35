/*
 * Holds one financial product listing and moves it between three forms: JSON from the server, a
 * ContentValues row for the local product table, and a Cursor row read back from that table.
 * InitValueByJson fills the fields through their setters, saveContentValues writes the same fields
 * under the KEY_ column names, and InitValueByDB reads them back. Any new field has to be handled
 * in all three, with matching keys and matching date patterns. The static list builders walk a
 * products array and build one object per element; all but the recommendation variant keep only
 * products that ProductCalculator.isSupportedProduct accepts.
 */
package com.zenvolix.financing.bean.product;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.zenvolix.financing.bean.Bank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the ProductInterface hooks (saveContentValues, InitValueByDB, InitValueByJson(String),
 * GetProductType and the GetDB methods), so generic storage code can persist this type in the
 * product table keyed by product_id.
 */
public class FinancesProduct extends ProductInterface {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Integers are null on a fresh object. InitValueByJson gives all seven -1 when the JSON
     * key is missing. InitValueByDB sets them through cursor.getInt, so after a database load they
     * are never null.
     */
    private Integer bankId, cityId, productId, type, purchaseType, investGap, startgetmoneytype;
    //预期收益率
    public Integer productExpectedRate;
    /**
     * riskType and riskDetail hold integers rendered as text, for example "0" when the key is
     * missing. startMoney holds the purchase minimum with a zero fraction dropped, as
     * InitValueByJson shows.
     */
    private String classify, description, openrule, riskType, riskDetail, productType, productCode, productName, increaseAmount, exclusiveType, startMoney, moneyType, bankName, iconUrl;
    /**
     * Filled from the JSON key specificationUrl and stored under KEY_PRODUCT_SEPECIFICATION_URL;
     * the spelling of the field and column must stay as is to match existing rows.
     */
    public String sepecificationUrl;
    private String mEditName;
    //特殊专区
    private String mSubjectName;
    private String mSubjectId;
    private String campaign;

    /**
     * startDate and endDate are the purchase window, exposed as getPurchaseStartDate and
     * getPurchaseEndDate. startGetMoneyDate and endGetMoneyDate are the earning window, exposed as
     * getEarningStartDate and getEarningEndDate.
     */
    private DateTime startDate, endDate, startGetMoneyDate, endGetMoneyDate;
    private int soldOutStatus, viewCount;
    /**
     * mFinanceSale is an int flag, so the database column keeps the raw number; getFinanceSale
     * treats any nonzero value as true.
     */
    private int mRiskFlag, mCategory, mAmountTarget, mAmountBal, mBuyLimitDay, mFinanceSale;
    /**
     * Written by setRiskinfo and read by getRiskInfo; filled from the JSON key riskInfo.
     */
    private String mRriskInfo;
    private String mBuyTime, mCampaignTag, mExtraYield, mCollectStatus, mRepayLastDate, mBorrowerName, mProjectSource, mProjectUsage;

    private String mRiskTypeName, mRiskLevelName;
    private String mProdType, mFinanceNo, mFinanceNoCheckUrl;
    /**
     * mRedeemBase, mRedeemMoney and mProfitPer are parsed with optDouble without a default, so a
     * missing JSON key leaves NaN. mSevenDayRate defaults to 0.
     */
    private double mRedeemBase, mRedeemMoney, mProfitPer, mSevenDayRate;
    /**
     * mBuyDate, mEstabDate and mExpireDate use productDateFormat. The other four use
     * productTimeFormat, both when parsing and when storing.
     */
    private DateTime mBuyDate, mEstabDate, mExpireDate, mOpenTime, mCloseTime, mSellEndTime, mSellBeginTime;
    /**
     * setProtocolsList refills this same list instead of replacing it, so a caller holding the
     * reference sees the new entries.
     */
    public List<Protocols> mProtocolsList = new ArrayList<>();

    /**
     * Created eagerly so InitValueByJson can call initByJson on it directly. iconUrl and bankName
     * are copied out of it after each JSON load.
     */
    private Bank mBank = new Bank();

    /**
     * Returned by GetDBTableName. The KEY_ constants below are its column names, used both when
     * writing in saveContentValues and when reading in InitValueByDB.
     */
    public static final String DB_TABLE_NAME = "product";

    /**
     * Primary key column, returned by GetDBMainIDName; GetDBMainID supplies the matching productId
     * value.
     */
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_BANK_ID = "bank_id";
    public static final String KEY_BANK_NAME = "bank_name";
    public static final String KEY_PRODUCT_NAME = "product_name";
    public static final String KEY_PRODUCT_CODE = "product_code";
    public static final String KEY_RISK_TYPE = "risk_type";
    public static final String KEY_EXCLUSIVE_TYPE = "exclusive_type";
    public static final String KEY_START_MONEY = "start_money";
    public static final String KEY_INCREASE_AMOUNT = "increase_amount";
    /**
     * Column start_date stores the purchase start. The JSON key startDate feeds the earning start
     * instead, which is stored under start_get_money.
     */
    public static final String KEY_START_DATE = "start_date";
    public static final String KEY_END_DATE = "end_date";
    /**
     * Earning window columns, filled from the JSON keys startDate and endDate through the earning
     * setters.
     */
    public static final String KEY_START_GET_MONEY = "start_get_money";
    public static final String KEY_END_GET_MONEY = "end_get_money";
    public static final String KEY_PRODUCT_TYPE = "product_type";
    /**
     * Column for productExpectedRate, which InitValueByJson reads from estimatedYearRate with a
     * default of -1.
     */
    public static final String KEY_PRODUCT_INTEREST_RATE = "expect_rate";
    public static final String KEY_RISK_DETAIL = "risk_detail";
    public static final String KEY_MONEY_TYPE = "money_type";
    public static final String KEY_INVEST_GAP = "invest_gap";
    public static final String KEY_CITY_ID = "cityId";
    public static final String KEY_PURCHASE_TYPE = "purchaseType";
    public static final String KEY_TYPE = "type";
    public static final String KEY_OPEN_RULE = "open_rule";
    public static final String KEY_START_GET_MONEY_TYPE = "start_get_money_type";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PRODUCT_SEPECIFICATION_URL = "sepecification_url";
    public static final String KEY_CAMPAIGN = "campaign";
    public static final String KEY_CLASSIFY = "classify";
    public static final String KEY_SOLD_OUT_STATUS = "sold_out_status";
    public static final String KEY_VIEW_COUNT = "viewCount";
    //历史投资
    public static final String KEY_BUY_TIME = "buyTime";
    //一件赎回产品
    public static final String KEY_REDEEM_MONEY = "redeemMoney";
    //一件赎回追加收益
    public static final String KEY_EXTRA_YIELD = "extraYield";
    //一键赎回现金红包
    public static final String KEY_CAMPAIGN_TAG = "campaignTag";
    //风险提示
    public static final String KEY_RISK_INFO = "riskInfo";
    //赎回本金
    public static final String KEY_REDEEM_BASE = "redeemBase";
    //收藏
    public static final String KEY_EDIT_NAME = "editName";
    //特殊专区
    public static final String KEY_SUBJECT_NAME = "subjectName";
    public static final String KEY_SUBJECT_ID = "subjectId";
    //金额
    public static final String KEY_AMOUNT_TARGET = "amountTarget";
    public static final String KEY_AMOUNT_BAL = "amountBal";
    public static final String KEY_COLLECT_STATUS = "collectStatus";
    public static final String KEY_REPAY_LAST_DATE = "repayLastDate";
    public static final String KEY_BORROWER_NAME = "borrowerName";
    public static final String KEY_PROJECT_SOURCE = "projectSource";
    public static final String KEY_PROJECT_USAGE = "projectUsage";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_FINANCE_SALE = "financeSale";
    public static final String KEY_SELL_BEGIN_TIME = "sellBeginTime";
    public static final String KEY_SELL_END_TIME = "sellEndTime";
    public static final String KEY_PROD_TYPE = "prodType";
    public static final String KEY_BUY_DATE = "buyDate";
    public static final String KEY_ESTAB_DATE = "estabDate";
    public static final String KEY_EXPIRE_DATE = "expireDate";
    public static final String KEY_BUY_LIMIT_ADY = "buyLimitDay";
    /**
     * The same string serves as the JSON key and the column name; it holds mProfitPer.
     */
    public static final String KEY_PROFIT_PER = "profitPer10000";
    public static final String KEY_SEVEN_DAY_RATE = "sevenDayRate";
    /**
     * Column holding the protocol list as JSON text, written through Protocols.getJsonArray and
     * parsed back with new JSONArray in InitValueByDB.
     */
    public static final String KEY_XIYI_PROTOCOLS = "protocols";
    public static final String KEY_OPEN_TIME = "openTime";
    public static final String KEY_CLOSE_TIME = "closeTime";
    public static final String KEY_RISK_FLAG = "riskFlag";
    public static final String KEY_RISK_TYPE_NAME = "riskTypeName";
    public static final String KEY_RISK_LEVEL_NAME = "riskLevelName";
    public static final String KEY_FINANCE_NO = "financeNo";
    public static final String KEY_FINANCE_NO_CHECK_URL = "financeNoCheckUrl";

    /**
     * Holds the bank icon URL that InitValueByJson copies from mBank.
     */
    public static final String KEY_ICON_URL = "icon_url";

    public List<Protocols> getProtocolsList() {
        return mProtocolsList;
    }

    /**
     * Clears and then copies the entries into the existing list, so the list object kept in
     * mProtocolsList stays the same after every load.
     */
    public void setProtocolsList(List<Protocols> protocolsList) {
        mProtocolsList.clear();
        mProtocolsList.addAll(protocolsList);
    }

    public String getRiskTypeName() {
        return mRiskTypeName;
    }

    public void setRiskTypeName(String riskTypeName) {
        this.mRiskTypeName = riskTypeName;
    }

    public String getRiskLevelName() {
        return mRiskLevelName;
    }

    public void setRiskLevelName(String riskLevelName) {
        this.mRiskLevelName = riskLevelName;
    }

    /**
     * Any nonzero stored value reads as true; for example, a database value of 2 returns true.
     */
    public boolean getFinanceSale() {
        return mFinanceSale != 0;
    }

    /**
     * Maps true to 1 and false to 0. InitValueByJson uses this overload, and InitValueByDB uses
     * the int overload.
     */
    public void setFinanceSale(boolean financeSale) {
        if (financeSale)
            mFinanceSale = 1;
        else
            mFinanceSale = 0;
    }
    public double getSevenDayRate() {
        return mSevenDayRate;
    }

    public void setSevenDayRate(double sevenDayRate) {
        this.mSevenDayRate = sevenDayRate;
    }

    /**
     * Stores the int unchanged, so a database value other than 0 or 1 is kept and written back as
     * is by saveContentValues.
     */
    public void setFinanceSale(int financeSale) {
        this.mFinanceSale = financeSale;
    }


    public DateTime getSellBeginTime() {
        return mSellBeginTime;
    }

    public void setSellBeginTime(DateTime sellBeginTime) {
        this.mSellBeginTime = sellBeginTime;
    }

    public DateTime getSellEndTime() {
        return mSellEndTime;
    }

    public void setSellEndTime(DateTime sellEndTime) {
        this.mSellEndTime = sellEndTime;
    }

    public String getProdType() {
        return mProdType;
    }

    public void setProdType(String prodType) {
        this.mProdType = prodType;
    }

    public DateTime getBuyDate() {
        return mBuyDate;
    }

    public void setBuyDate(DateTime buyDate) {
        this.mBuyDate = buyDate;
    }

    public DateTime getEstabDate() {
        return mEstabDate;
    }

    public void setEstabDate(DateTime estabDate) {
        this.mEstabDate = estabDate;
    }

    public DateTime getExpireDate() {
        return mExpireDate;
    }

    public void setExpireDate(DateTime expireDate) {
        this.mExpireDate = expireDate;
    }

    public int getBuyLimitDay() {
        return mBuyLimitDay;
    }

    public void setBuyLimitDay(int buyLimitDay) {
        this.mBuyLimitDay = buyLimitDay;
    }

    public double getProfitPer() {
        return mProfitPer;
    }

    /**
     * Holds the JSON value profitPer10000, stored under KEY_PROFIT_PER.
     */
    public void setProfitPer(double profitPer10000) {
        this.mProfitPer = profitPer10000;
    }

    public DateTime getOpenTime() {
        return mOpenTime;
    }

    public void setOpenTime(DateTime openTime) {
        this.mOpenTime = openTime;
    }

    public DateTime getCloseTime() {
        return mCloseTime;
    }

    public void setCloseTime(DateTime closeTime) {
        this.mCloseTime = closeTime;
    }

    public int getRiskFlag() {
        return mRiskFlag;
    }

    public void setRiskFlag(int riskFlag) {
        this.mRiskFlag = riskFlag;
    }

    public String getProjectUsage() {
        return mProjectUsage;
    }

    public void setProjectUsage(String projectUsage) {
        this.mProjectUsage = projectUsage;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getProjectSource() {
        return mProjectSource;
    }

    public void setProjectSource(String projectSource) {
        this.mProjectSource = projectSource;
    }

    public String getBorrowerName() {
        return mBorrowerName;
    }

    public void setBorrowerName(String borrowerName) {
        this.mBorrowerName = borrowerName;
    }

    public String getRepayLastDate() {
        return mRepayLastDate;
    }

    public void setRepayLastDate(String repayLastDate) {
        this.mRepayLastDate = repayLastDate;
    }

    public String getCollectStatus() {
        return mCollectStatus;
    }

    public void setCollectStatus(String collectStatus) {
        this.mCollectStatus = collectStatus;
    }

    public int getAmountBal() {
        return mAmountBal;
    }

    public void setAmountBal(int amountBal) {
        this.mAmountBal = amountBal;
    }

    public int getAmountTarget() {
        return mAmountTarget;
    }

    public void setAmountTarget(int amountTarget) {
        this.mAmountTarget = amountTarget;
    }

    public String getmEditName() {
        return mEditName;
    }

    public void setmEditName(String mEditName) {
        this.mEditName = mEditName;
    }

    public String getmSubjectName() {
        return mSubjectName;
    }

    public void setmSubjectName(String mSubjectName) {
        this.mSubjectName = mSubjectName;
    }

    public String getmSubjectId() {
        return mSubjectId;
    }

    public void setmSubjectId(String mSubjectId) {
        this.mSubjectId = mSubjectId;
    }

    public void setRedeemBase(double redeemBase) {
        this.mRedeemBase = redeemBase;
    }

    public double getRedeemBase() {
        return mRedeemBase;
    }

    public void setRiskinfo(String riskinfo) {
        this.mRriskInfo = riskinfo;
    }

    public String getRiskInfo() {
        return mRriskInfo;
    }

    public double getRedeemMoney() {
        return mRedeemMoney;
    }

    public void setRedeemMoney(double redeemMoney) {
        this.mRedeemMoney = redeemMoney;
    }

    public String getCampaignTag() {
        return mCampaignTag;
    }

    public void setCampaignTag(String campaignTag) {
        this.mCampaignTag = campaignTag;
    }

    public String getExtraYield() {
        return mExtraYield;
    }

    public void setExtraYield(String extraYield) {
        this.mExtraYield = extraYield;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getBuyTime() {
        return mBuyTime;
    }

    public void setBuyTime(String buyTime) {
        this.mBuyTime = buyTime;
    }

    public Integer getProductExpectedRate() {
        return productExpectedRate;
    }

    public void setProductExpectedRate(Integer productExpectedRate) {
        this.productExpectedRate = productExpectedRate;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Integer getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(Integer purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setSoldOutStatus(int soldOutStatus) {
        this.soldOutStatus = soldOutStatus;
    }

    public int getSoldOutStatus() {
        return soldOutStatus;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }


    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public Integer getBankId() {
        return bankId;
    }

    public void setBankId(Integer bankId) {
        this.bankId = bankId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getRiskType() {
        return riskType;
    }

    public void setRiskType(String riskType) {
        this.riskType = riskType;
    }

    public String getExclusiveType() {
        return exclusiveType;
    }

    public void setExclusiveType(String exclusiveType) {
        this.exclusiveType = exclusiveType;
    }

    public String getStartMoney() {
        return startMoney;
    }

    public void setStartMoney(String startMoney) {
        this.startMoney = startMoney;
    }

    public String getIncreaseAmount() {
        return increaseAmount;
    }

    public void setIncreaseAmount(String increaseAmount) {
        this.increaseAmount = increaseAmount;
    }

    /**
     * The getter name and the field name differ: purchase start reads and writes startDate.
     */
    public DateTime getPurchaseStartDate() {
        return startDate;
    }

    public void setPurchaseStartDate(DateTime purchaseStartDate) {
        this.startDate = purchaseStartDate;
    }

    public DateTime getPurchaseEndDate() {
        return endDate;
    }

    public void setPurchaseEndDate(DateTime purchaseEndDate) {
        this.endDate = purchaseEndDate;
    }

    /**
     * Earning start reads and writes startGetMoneyDate, filled from the JSON key startDate.
     */
    public DateTime getEarningStartDate() {
        return startGetMoneyDate;
    }

    public void setEarningStartDate(DateTime earningStartDate) {
        this.startGetMoneyDate = earningStartDate;
    }

    public DateTime getEarningEndDate() {
        return endGetMoneyDate;
    }

    public void setEarningEndDate(DateTime earningEndDate) {
        this.endGetMoneyDate = earningEndDate;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getRiskDetail() {
        return riskDetail;
    }

    public void setRiskDetail(String riskDetail) {
        this.riskDetail = riskDetail;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public Integer getInvestGap() {
        return investGap;
    }

    public void setInvestGap(Integer investGap) {
        this.investGap = investGap;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getOpenrule() {
        return openrule;
    }

    public void setOpenrule(String openrule) {
        this.openrule = openrule;
    }

    public Integer getStartgetmoneytype() {
        return startgetmoneytype;
    }

    public void setStartgetmoneytype(Integer startgetmoneytype) {
        this.startgetmoneytype = startgetmoneytype;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSepecificationUrl() {
        return sepecificationUrl;
    }

    public void setSepecificationUrl(String sepecificationUrl) {
        this.sepecificationUrl = sepecificationUrl;
    }

    public String getFinanceNo() {
        return mFinanceNo;
    }

    public void setFinanceNo(String financeNo) {
        this.mFinanceNo = financeNo;
    }

    public String getFinanceNoCheckUrl() {
        return mFinanceNoCheckUrl;
    }

    public void setFinanceNoCheckUrl(String checkUrl) {
        this.mFinanceNoCheckUrl = checkUrl;
    }

    /**
     * Writes this object to an in-memory byte array with Java serialization and reads it back.
     * This copies the whole reachable object graph, including mBank and the protocol entries, so
     * changes to the copy do not reach this instance.
     */
    public FinancesProduct deepClone() {
        // Stays null if either step fails. Any non-serializable value reachable from the fields
        // makes writeObject throw NotSerializableException, which is an IOException, so callers
        // must check for null.
        FinancesProduct financesProduct = null;
        try {
            // 将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(
                    bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            // The stream holds only the object written above, so it reads back as a
            // FinancesProduct.
            financesProduct = (FinancesProduct) oi.readObject();
        } catch (IOException | ClassNotFoundException e) {
        }
        return financesProduct;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public ContentValues saveContentValues() {
        ContentValues cv = new ContentValues();
        // Boxed Integer fields go in as they are, so a null Integer is stored as a null column
        // value.
        cv.put(KEY_PRODUCT_ID, getProductId());
        cv.put(KEY_BANK_ID, getBankId());
        cv.put(KEY_BANK_NAME, getBankName());
        cv.put(KEY_PRODUCT_NAME, getProductName());
        cv.put(KEY_PRODUCT_CODE, getProductCode());
        cv.put(KEY_RISK_TYPE, getRiskType());
        cv.put(KEY_EXCLUSIVE_TYPE, getExclusiveType());
        cv.put(KEY_START_MONEY, getStartMoney());
        cv.put(KEY_INCREASE_AMOUNT, getIncreaseAmount());
        cv.put(KEY_ICON_URL, getIconUrl());
        cv.put(KEY_EDIT_NAME, getmEditName());
        // Purchase start goes to start_date, formatted with productTimeFormat, which is the
        // pattern InitValueByDB parses it with.
        if (getPurchaseStartDate() != null) {
            cv.put(KEY_START_DATE, getPurchaseStartDate().toString(productTimeFormat));
        } else {
            cv.put(KEY_START_DATE, "");
        }
        if (getPurchaseEndDate() != null) {
            cv.put(KEY_END_DATE, getPurchaseEndDate().toString(productTimeFormat));
        } else {
            cv.put(KEY_END_DATE, "");
        }
        // Earning start and end go to the start_get_money and end_get_money columns.
        if (getEarningStartDate() != null) {
            cv.put(KEY_START_GET_MONEY, getEarningStartDate().toString(productTimeFormat));
        } else {
            cv.put(KEY_START_GET_MONEY, "");
        }
        if (getEarningEndDate() != null) {
            cv.put(KEY_END_GET_MONEY, getEarningEndDate().toString(productTimeFormat));
        } else {
            cv.put(KEY_END_GET_MONEY, "");
        }
        cv.put(KEY_PRODUCT_TYPE, getProductType());
        // Stores productExpectedRate, which is -1 when the JSON lacked estimatedYearRate.
        cv.put(KEY_PRODUCT_INTEREST_RATE, getProductExpectedRate());
        cv.put(KEY_RISK_DETAIL, getRiskDetail());
        cv.put(KEY_MONEY_TYPE, getMoneyType());
        cv.put(KEY_INVEST_GAP, getInvestGap());
        cv.put(KEY_CITY_ID, getCityId());
        cv.put(KEY_PURCHASE_TYPE, getPurchaseType());
        cv.put(KEY_TYPE, getType());
        cv.put(KEY_OPEN_RULE, getOpenrule());
        cv.put(KEY_START_GET_MONEY_TYPE, getStartgetmoneytype());
        cv.put(KEY_DESCRIPTION, getDescription());
        cv.put(KEY_PRODUCT_SEPECIFICATION_URL, getSepecificationUrl());
        cv.put(KEY_CAMPAIGN, getCampaign());
        cv.put(KEY_CLASSIFY, getClassify());
        cv.put(KEY_SOLD_OUT_STATUS, getSoldOutStatus());
        cv.put(KEY_BUY_TIME, getBuyTime());
        // Redeem amounts may be NaN when the JSON lacked them, and are written as they are.
        cv.put(KEY_REDEEM_MONEY, getRedeemMoney());
        cv.put(KEY_EXTRA_YIELD, getExtraYield());
        cv.put(KEY_CAMPAIGN_TAG, getCampaignTag());
        cv.put(KEY_RISK_INFO, getRiskInfo());
        cv.put(KEY_REDEEM_BASE, getRedeemBase());
        cv.put(KEY_SUBJECT_ID, getmSubjectId());
        cv.put(KEY_SUBJECT_NAME, getmSubjectName());
        cv.put(KEY_AMOUNT_TARGET, getAmountTarget());
        cv.put(KEY_AMOUNT_BAL, getAmountBal());
        cv.put(KEY_COLLECT_STATUS, getCollectStatus());
        cv.put(KEY_REPAY_LAST_DATE, getRepayLastDate());
        cv.put(KEY_BORROWER_NAME, getBorrowerName());
        cv.put(KEY_PROJECT_SOURCE, getProjectSource());
        cv.put(KEY_PROJECT_USAGE, getProjectUsage());
        cv.put(KEY_CATEGORY, getCategory());
        // Writes the raw int field rather than the boolean getter, so a number read by
        // setFinanceSale(int) is kept exactly.
        cv.put(KEY_FINANCE_SALE,mFinanceSale);
        // Sell window, open time and close time use productTimeFormat, like the purchase and
        // earning dates.
        if (getSellBeginTime() != null) {
            cv.put(KEY_SELL_BEGIN_TIME, getSellBeginTime().toString(productTimeFormat));
        } else {
            cv.put(KEY_SELL_BEGIN_TIME, "");
        }
        if (getSellEndTime() != null) {
            cv.put(KEY_SELL_END_TIME, getSellEndTime().toString(productTimeFormat));
        } else {
            cv.put(KEY_SELL_END_TIME, "");
        }
        cv.put(KEY_PROD_TYPE, getProdType());
        // These three dates use productDateFormat, matching how they were parsed from JSON.
        if (getBuyDate()!= null) {
            cv.put(KEY_BUY_DATE, getBuyDate().toString(productDateFormat));
        } else {
            cv.put(KEY_BUY_DATE, "");
        }
        if (getEstabDate() != null) {
            cv.put(KEY_ESTAB_DATE, getEstabDate().toString(productDateFormat));
        } else {
            cv.put(KEY_ESTAB_DATE, "");
        }
        if (getExpireDate() != null) {
            cv.put(KEY_EXPIRE_DATE, getExpireDate().toString(productDateFormat));
        } else {
            cv.put(KEY_EXPIRE_DATE, "");
        }
        cv.put(KEY_BUY_LIMIT_ADY, getBuyLimitDay());
        cv.put(KEY_PROFIT_PER, getProfitPer());
        cv.put(KEY_SEVEN_DAY_RATE, getSevenDayRate());
        if (getOpenTime() != null) {
            cv.put(KEY_OPEN_TIME, getOpenTime().toString(productTimeFormat));
        } else {
            cv.put(KEY_OPEN_TIME, "");
        }
        if (getCloseTime() != null) {
            cv.put(KEY_CLOSE_TIME, getCloseTime().toString(productTimeFormat));
        } else {
            cv.put(KEY_CLOSE_TIME, "");
        }
        cv.put(KEY_RISK_FLAG,getRiskFlag());
        // Protocols.getJsonArray turns the list into a JSONArray; its text form is what
        // InitValueByDB parses back.
        cv.put(KEY_XIYI_PROTOCOLS, Protocols.getJsonArray(mProtocolsList).toString());
        cv.put(KEY_RISK_TYPE_NAME, getRiskTypeName());
        cv.put(KEY_RISK_LEVEL_NAME, getRiskLevelName());
        cv.put(KEY_FINANCE_NO,getFinanceNo());
        cv.put(KEY_FINANCE_NO_CHECK_URL,getFinanceNoCheckUrl());
        return cv;
    }

    /**
     * Parses a top-level object and takes its products array. Malformed text or a missing key
     * throws JSONException, which is caught, so the result can be empty or hold the products
     * parsed before the failure.
     */
    public static LinkedList<ProductInterface> getProductList(String jsonString) {
        LinkedList<ProductInterface> products = new LinkedList<>();
        // Logs the whole response at debug level before parsing.
        Log.d("FinancesProduct", jsonString);
        try {
            final JSONObject allObj = new JSONObject(jsonString);
            JSONArray objarray = allObj.getJSONArray("products");
            for (int i = 0; i < objarray.length(); i++) {
                JSONObject obj = objarray.getJSONObject(i);
                FinancesProduct fp = new FinancesProduct();
                fp.InitValueByJson(obj);
                // Unsupported products are dropped, so the list can be shorter than the array; for
                // example, 5 elements with 2 rejected give 3.
                if (ProductCalculator.isSupportedProduct(fp)) {
                    products.add(fp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Same loop as the string version but starting from an array; a null array gives an empty
     * list.
     */
    public static LinkedList<ProductInterface> getProductList(JSONArray jsonArray) {
        LinkedList<ProductInterface> products = new LinkedList<>();
        if (jsonArray == null) {
            return products;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FinancesProduct fp = new FinancesProduct();
                fp.InitValueByJson(obj);
                if (ProductCalculator.isSupportedProduct(fp)) {
                    products.add(fp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Same null check and support filter as the ProductInterface version, but the list is typed as
     * FinancesProduct.
     */
    public static LinkedList<FinancesProduct> getProductLists(JSONArray jsonArray) {
        LinkedList<FinancesProduct> products = new LinkedList<>();
        if (jsonArray == null) {
            return products;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FinancesProduct fp = new FinancesProduct();
                fp.InitValueByJson(obj);
                if (ProductCalculator.isSupportedProduct(fp)) {
                    products.add(fp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Unlike the other list builders, this one keeps every element and does not call the
     * ProductCalculator filter.
     */
    public static LinkedList<FinancesProduct> getRecommentProductLists(JSONArray jsonArray) {
        LinkedList<FinancesProduct> products = new LinkedList<>();
        if (jsonArray == null) {
            return products;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FinancesProduct fp = new FinancesProduct();
                fp.InitValueByJson(obj);
                // An element that cannot be read as an object ends the loop through the catch,
                // keeping the entries added so far.
                products.add(fp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Reads the products array from an object that is already parsed. A missing key is caught, and
     * the list returned is empty.
     */
    public static LinkedList<FinancesProduct> getProductLists(JSONObject allObj) {
        LinkedList<FinancesProduct> products = new LinkedList<>();
        try {
            JSONArray objarray = allObj.getJSONArray("products");
            for (int i = 0; i < objarray.length(); i++) {
                JSONObject obj = objarray.getJSONObject(i);
                FinancesProduct fp = new FinancesProduct();
                fp.InitValueByJson(obj);
                if (ProductCalculator.isSupportedProduct(fp)) {
                    products.add(fp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Same body as getProductLists(JSONObject), but it returns ProductInterface elements.
     */
    public static LinkedList<ProductInterface> getProductListByFavorites(JSONObject allObj) {
        LinkedList<ProductInterface> products = new LinkedList<>();
        try {
            JSONArray objarray = allObj.getJSONArray("products");
            //动态遍历数据，如果收藏中有不支持的产品，不显示就ok。
            for (int i = 0; i < objarray.length(); i++) {
                JSONObject obj = objarray.getJSONObject(i);
                FinancesProduct fp = new FinancesProduct();
                fp.InitValueByJson(obj);
                if (ProductCalculator.isSupportedProduct(fp)) {
                    products.add(fp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    //预约购买接口需要的json值
    public void initValueUsedByAppointment(JSONObject obj) {
        // Fills only name and id, leaving every other field untouched. A missing id becomes -1 and
        // a missing name an empty string.
        if (obj == null)
            return;
        setProductName(obj.optString("name"));
        setProductId(obj.optInt("id", -1));
    }

    /**
     * Copies one product object field by field. Missing string keys become empty strings through
     * optString, and missing ints take the defaults shown, -1 for most ids and types and 0
     * otherwise.
     */
    public void InitValueByJson(JSONObject obj) {
        // A null object leaves every field as it was.
        if (obj == null) {
            return;
        }
        // The bank data comes from the nested bank object. The icon URL and bank name are read
        // from mBank right after, so initByJson must run first.
        mBank.initByJson(obj.optJSONObject("bank"));
        setIconUrl(mBank.getBankIconUrl());
        setBankName(mBank.getBankName());
        setProductName(obj.optString("name"));
        //风险类型
        setRiskType(obj.optInt("riskType") + "");
        // A missing riskType or riskLevel gives the text "0", because optInt defaults to 0.
        setRiskDetail(obj.optInt("riskLevel") + "");
        //起购金额
        float startfloat = Float.valueOf(obj.optString("minimumPurchase"));
        // Drops a zero fraction. "1000.00" parses to 1000.0, casts to 1000, compares equal and
        // stores "1000". "1000.5" casts to 1000, compares unequal and keeps the original text
        // "1000.5".
        int startInt = (int) startfloat;
        if (Float.compare(startfloat, startInt) == 0)
            setStartMoney(String.valueOf(startInt));
        else {
            setStartMoney(obj.optString("minimumPurchase"));
        }
        //递增金额
        setIncreaseAmount(obj.optString("increaseAmount"));
        //预期收益率
        setProductExpectedRate(obj.optInt("estimatedYearRate", -1));
        // Each date starts at the epoch and is replaced only if parsing succeeds. A missing key
        // gives an empty string, which fails to parse, so after this method these dates are never
        // null but may be the epoch.
        DateTime startTime = new DateTime(0L);//起息起始时间
        try {
            // The JSON key startDate fills the earning start here, not the purchase start.
            startTime = DateTimeFormat.forPattern(productTimeFormat).parseDateTime(obj.optString("startDate"));
        } catch (Exception e) {
        }
        setEarningStartDate(startTime);

        DateTime endTime = new DateTime(0L);//起息结束时间
        try {
            endTime = DateTimeFormat.forPattern(productTimeFormat).parseDateTime(obj.optString("endDate"));
        } catch (Exception e) {
        }
        setEarningEndDate(endTime);

        // The purchase window comes from the purchaseStartDate and purchaseEndDate keys.
        DateTime dtPurchaseStartDate = new DateTime(0L);//认购起始日期
        try {
            dtPurchaseStartDate = DateTimeFormat.forPattern(productTimeFormat).parseDateTime(obj.optString("purchaseStartDate"));
        } catch (Exception e) {
        }
        setPurchaseStartDate(dtPurchaseStartDate);

        DateTime dtPurchaseEndDate = new DateTime(0L);//认购结束时间
        try {
            dtPurchaseEndDate = DateTimeFormat.forPattern(productTimeFormat).parseDateTime(obj.optString("purchaseEndDate"));
        } catch (Exception e) {
        }
        setPurchaseEndDate(dtPurchaseEndDate);

        setProductType(obj.optString("investmentType"));
        setExclusiveType(obj.optString("intendedCustomerType"));
        //各种ID
        setBankId(obj.optInt("bankId", -1));
        // The two-argument InitValueByJson overwrites this value afterwards.
        setCityId(obj.optInt("cityId", -1));
        setInvestGap(obj.optInt("duration", -1));
        setMoneyType(obj.optString("currency"));
        setProductCode(obj.optString("code"));
        // The id defaults to -1, which GetDBMainID then returns for such an object.
        setProductId(obj.optInt("id", -1));
        setType(obj.optInt("type", -1));

        //产品描述
        setDescription(obj.optString("description"));
        setOpenrule(obj.optString("openRule"));

        //规格书
        setSepecificationUrl(obj.optString("specificationUrl"));
        //起息起息日
        setStartgetmoneytype(obj.optInt("startEarningType", -1));

        setCampaign(obj.optString("campaign"));
        setClassify(obj.optString("classify"));
        //认购类型
        setPurchaseType(obj.optInt("purchaseType", -1));
        //产品销售状态
        setSoldOutStatus(obj.optInt("soldOutStatus", -1));
        //查看数
        setViewCount(obj.optInt("viewCount", 0));
        //历史投资
        setBuyTime(obj.optString("buyTime"));
        //一件赎回
        setRedeemMoney(obj.optDouble("redeemMoney"));
        // The column named for extra yield holds the JSON redeemRate, and campaign tag holds
        // redeemInfo.
        setExtraYield(obj.optString("redeemRate"));
        setCampaignTag(obj.optString("redeemInfo"));
        //风险提示
        setRiskinfo(obj.optString("riskInfo"));
        //赎回金额
        setRedeemBase(obj.optDouble("redeemBase"));
        //收藏
        setmEditName(obj.optString("editName"));
        //特殊专区
        JSONObject subjectJsonObject = obj.optJSONObject("specialSubject");
        // Subject fields are set only when specialSubject exists; otherwise they keep their
        // previous values. A subject without an id yields the text "0".
        if (null != subjectJsonObject) {
            setmSubjectId("" + subjectJsonObject.optInt("id"));
            setmSubjectName(subjectJsonObject.optString("name"));
        }
        //金额
        setAmountTarget(obj.optInt("amountTarget"));
        setAmountBal(obj.optInt("amountBal"));
        setCollectStatus(obj.optString("collectStatus"));
        setRepayLastDate(obj.optString("repayLastDate"));
        setBorrowerName(obj.optString("borrowerName"));
        setProjectSource(obj.optString("projectSource"));
        setProjectUsage(obj.optString("projectUsage"));
        setCategory(obj.optInt("category"));
        // optBoolean gives false for a missing or non-boolean value, so the stored flag becomes 0.
        setFinanceSale(obj.optBoolean("financeSale"));
        // The sell window uses productTimeFormat and falls back to the epoch, like the dates
        // above.
        DateTime dtSellBeginTime = new DateTime(0L);//起售时间
        try {
            dtSellBeginTime = DateTimeFormat.forPattern(productTimeFormat).parseDateTime(obj.optString("sellBeginTime"));
        } catch (Exception e) {
        }
        setSellBeginTime(dtSellBeginTime);

        DateTime dtSellEndTime = new DateTime(0L);//停售时间
        try {
            dtSellEndTime = DateTimeFormat.forPattern(productTimeFormat).parseDateTime(obj.optString("sellEndTime"));
        } catch (Exception e) {
        }
        setSellEndTime(dtSellEndTime);

        setProdType(obj.optString("prodType"));
        // buyDate, estabDate and expireDate use productDateFormat, unlike the other dates.
        // saveContentValues and InitValueByDB must use the same pattern for each field, or the
        // stored text will not round-trip.
        DateTime dtBuyDate = new DateTime(0L);
        try {
            dtBuyDate = DateTimeFormat.forPattern(productDateFormat).parseDateTime(obj.optString("buyDate"));
        } catch (Exception e) {
        }
        setBuyDate(dtBuyDate);

        DateTime dtEstabDate = new DateTime(0L);
        try {
            dtEstabDate = DateTimeFormat.forPattern(productDateFormat).parseDateTime(obj.optString("estabDate"));
        } catch (Exception e) {
        }
        setEstabDate(dtEstabDate);

        DateTime dtExpireDate = new DateTime(0L);
        try {
            dtExpireDate = DateTimeFormat.forPattern(productDateFormat).parseDateTime(obj.optString("expireDate"));
        } catch (Exception e) {
        }
        setExpireDate(dtExpireDate);

        setBuyLimitDay(obj.optInt("buyLimitDay"));
        // No default is given, so a missing profitPer10000 becomes NaN, while sevenDayRate just
        // below falls back to 0.
        setProfitPer(obj.optDouble("profitPer10000"));
        setSevenDayRate(obj.optDouble("sevenDayRate", 0));
        // Open and close times use productTimeFormat, unlike the three dates parsed just above.
        DateTime dtOpenDate = new DateTime(0L);
        try {
            dtOpenDate = DateTimeFormat.forPattern(productTimeFormat).parseDateTime(obj.optString("openTime"));
        } catch (Exception e) {
        }
        setOpenTime(dtOpenDate);
        DateTime dtCloseDate = new DateTime(0L);
        try {
            dtCloseDate = DateTimeFormat.forPattern(productTimeFormat).parseDateTime(obj.optString("closeTime"));
        } catch (Exception e) {
        }
        setCloseTime(dtCloseDate);

        setRiskFlag(obj.optInt("riskFlag"));
        // Protocols.getProtocolsListUtf converts the protocols array, whose result
        // setProtocolsList copies into the existing list.
        setProtocolsList(Protocols.getProtocolsListUtf(obj.optJSONArray("protocols")));
        setRiskTypeName(obj.optString("riskTypeName"));
        setRiskLevelName(obj.optString("riskLevelName"));
        setFinanceNo(obj.optString("financeNo"));
        setFinanceNoCheckUrl(obj.optString("financeNoCheckUrl"));
    }

    /**
     * Runs the full parse, then overrides cityId with the caller's value, replacing the JSON value
     * or its -1 default.
     */
    public void InitValueByJson(JSONObject obj, Integer cityId) {
        InitValueByJson(obj);
        setCityId(cityId);
    }

    /**
     * Restores a product from the cursor's current row and reverses saveContentValues. The cursor
     * must already be on a row.
     */
    @Override
    public void InitValueByDB(Cursor cursor) {
        // Columns are found by name, so the column order in the table does not matter.
        setRedeemBase(cursor.getDouble(cursor.getColumnIndex(KEY_REDEEM_BASE)));
        setRiskinfo(cursor.getString(cursor.getColumnIndex(KEY_RISK_INFO)));
        setIconUrl(cursor.getString(cursor
                .getColumnIndex(KEY_ICON_URL)));
        this.setProductId(cursor.getInt(cursor
                .getColumnIndex(KEY_PRODUCT_ID)));
        this.setBankId(cursor.getInt(cursor.getColumnIndex(KEY_BANK_ID)));
        this.setBankName(cursor.getString(cursor
                .getColumnIndex(KEY_BANK_NAME)));
        this.setProductName(cursor.getString(cursor
                .getColumnIndex(KEY_PRODUCT_NAME)));
        this.setProductCode(cursor.getString(cursor
                .getColumnIndex(KEY_PRODUCT_CODE)));
        this.setRiskType(cursor.getString(cursor.getColumnIndex(KEY_RISK_TYPE)));
        this.setExclusiveType(cursor.getString(cursor
                .getColumnIndex(KEY_EXCLUSIVE_TYPE)));
        this.setStartMoney(cursor.getString(cursor
                .getColumnIndex(KEY_START_MONEY)));
        this.setIncreaseAmount(cursor.getString(cursor
                .getColumnIndex(KEY_INCREASE_AMOUNT)));
        // Dates are parsed with productTimeFormat, the pattern saveContentValues used to format
        // them.
        this.setPurchaseStartDate(DateTimeFormat.forPattern(productTimeFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_START_DATE))));
        this.setPurchaseEndDate(DateTimeFormat.forPattern(productTimeFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_END_DATE))));
        this.setEarningStartDate(DateTimeFormat.forPattern(productTimeFormat).parseDateTime(
                cursor.getString(cursor
                        .getColumnIndex(KEY_START_GET_MONEY))));
        this.setEarningEndDate(DateTimeFormat.forPattern(productTimeFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_END_GET_MONEY))));
        this.setProductType(cursor.getString(cursor
                .getColumnIndex(KEY_PRODUCT_TYPE)));
        // Boxed Integer fields come back through getInt and autoboxing, so they are non-null after
        // this call.
        this.setProductExpectedRate(cursor.getInt(cursor.getColumnIndex(KEY_PRODUCT_INTEREST_RATE)));
        this.setRiskDetail(cursor.getString(cursor
                .getColumnIndex(KEY_RISK_DETAIL)));
        this.setMoneyType(cursor.getString(cursor
                .getColumnIndex(KEY_MONEY_TYPE)));
        this.setInvestGap(cursor.getInt(cursor.getColumnIndex(KEY_INVEST_GAP)));
        this.setCityId(cursor.getInt(cursor.getColumnIndex(KEY_CITY_ID)));
        this.setPurchaseType(cursor
                .getInt(cursor.getColumnIndex(KEY_PURCHASE_TYPE)));
        this.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
        this.setOpenrule(cursor.getString(cursor
                .getColumnIndex(KEY_OPEN_RULE)));
        this.setStartgetmoneytype(cursor.getInt(cursor
                .getColumnIndex(KEY_START_GET_MONEY_TYPE)));
        this.setDescription(cursor.getString(cursor
                .getColumnIndex(KEY_DESCRIPTION)));
        this.setSepecificationUrl(cursor.getString(cursor
                .getColumnIndex(KEY_PRODUCT_SEPECIFICATION_URL)));
        this.setCampaign(cursor.getString(cursor
                .getColumnIndex(KEY_CAMPAIGN)));
        this.setClassify(cursor.getString(cursor
                .getColumnIndex(KEY_CLASSIFY)));
        this.setSoldOutStatus(cursor
                .getInt(cursor.getColumnIndex(KEY_SOLD_OUT_STATUS)));

        this.setBuyTime(cursor.getString(cursor.getColumnIndex(KEY_BUY_TIME)));
        this.setRedeemMoney(cursor.getDouble(cursor.getColumnIndex(KEY_REDEEM_MONEY)));
        this.setExtraYield(cursor.getString(cursor.getColumnIndex(KEY_EXTRA_YIELD)));
        this.setCampaignTag(cursor.getString(cursor.getColumnIndex(KEY_CAMPAIGN_TAG)));
        // The subject id comes back as the text it was stored as.
        this.setmSubjectId(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT_ID)));
        this.setmSubjectName(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT_NAME)));
        this.setmEditName(cursor.getString(cursor.getColumnIndex(KEY_EDIT_NAME)));
        this.setAmountTarget(cursor.getInt(cursor.getColumnIndex(KEY_AMOUNT_TARGET)));
        this.setAmountBal(cursor.getInt(cursor.getColumnIndex(KEY_AMOUNT_BAL)));

        this.setCollectStatus(cursor.getString(cursor.getColumnIndex(KEY_COLLECT_STATUS)));
        this.setRepayLastDate(cursor.getString(cursor.getColumnIndex(KEY_REPAY_LAST_DATE)));
        this.setBorrowerName(cursor.getString(cursor.getColumnIndex(KEY_BORROWER_NAME)));
        this.setProjectSource(cursor.getString(cursor.getColumnIndex(KEY_PROJECT_SOURCE)));
        this.setProjectUsage(cursor.getString(cursor.getColumnIndex(KEY_PROJECT_USAGE)));
        this.setCategory(cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY)));
        // Uses the int overload so the raw column value is kept rather than folded to 0 or 1.
        this.setFinanceSale(cursor.getInt(cursor.getColumnIndex(KEY_FINANCE_SALE)));
        this.setSellBeginTime(DateTimeFormat.forPattern(productTimeFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_SELL_BEGIN_TIME))));
        this.setSellEndTime(DateTimeFormat.forPattern(productTimeFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_SELL_END_TIME))));
        this.setProdType(cursor.getString(cursor.getColumnIndex(KEY_PROD_TYPE)));
        // These three dates use productDateFormat, matching how saveContentValues formatted them.
        this.setBuyDate(DateTimeFormat.forPattern(productDateFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_BUY_DATE))));
        this.setEstabDate(DateTimeFormat.forPattern(productDateFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_ESTAB_DATE))));
        this.setExpireDate(DateTimeFormat.forPattern(productDateFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_EXPIRE_DATE))));
        this.setBuyLimitDay(cursor.getInt(cursor.getColumnIndex(KEY_BUY_LIMIT_ADY)));
        this.setProfitPer(cursor.getDouble(cursor.getColumnIndex(KEY_PROFIT_PER)));
        this.setSevenDayRate(cursor.getDouble(cursor.getColumnIndex(KEY_SEVEN_DAY_RATE)));
        this.setOpenTime(DateTimeFormat.forPattern(productTimeFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_OPEN_TIME))));
        this.setCloseTime(DateTimeFormat.forPattern(productTimeFormat).parseDateTime(
                cursor.getString(cursor.getColumnIndex(KEY_CLOSE_TIME))));
        this.setRiskFlag(cursor.getInt(cursor.getColumnIndex(KEY_RISK_FLAG)));
        // A bad or missing protocols value is caught and printed, leaving mProtocolsList as it
        // was, and the remaining fields still load.
        try {
            this.setProtocolsList(Protocols.getProtocolsListUtf(new JSONArray(cursor.getString(cursor.getColumnIndex(KEY_XIYI_PROTOCOLS)))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setRiskTypeName(cursor.getString(cursor.getColumnIndex(KEY_RISK_TYPE_NAME)));
        this.setRiskLevelName(cursor.getString(cursor.getColumnIndex(KEY_RISK_LEVEL_NAME)));
        this.setFinanceNo(cursor.getString(cursor.getColumnIndex(KEY_FINANCE_NO)));
        this.setFinanceNoCheckUrl(cursor.getString(cursor.getColumnIndex(KEY_FINANCE_NO_CHECK_URL)));
    }

    /**
     * Loads only the first entry of the products array. The products value is read as a string and
     * parsed again into an array. An empty array or a missing key throws JSONException, which is
     * caught, leaving the object unchanged.
     */
    @Override
    public void InitValueByJson(String jsonString) {
        try {
            final JSONObject allObj = new JSONObject(jsonString);
            JSONArray objarray = new JSONArray(allObj.getString("products"));
            JSONObject obj = (JSONObject) objarray.get(0);
            InitValueByJson(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ProductType GetProductType() {
        return ProductType.FinancesProductType;
    }

    /**
     * Returns productId, the value for the product_id key column named by GetDBMainIDName.
     */
    @Override
    public Integer GetDBMainID() {
        return getProductId();
    }

    @Override
    public String GetDBMainIDName() {
        return KEY_PRODUCT_ID;
    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    /**
     * Returns the live Bank held by this object, not a copy.
     */
    public Bank getBank() {
        return mBank;
    }

    /**
     * Falls back to productCode only when productName is null; after a JSON load the name is never
     * null, because optString gives an empty string. For example, bank "A", name null and code
     * "C1" give "A · C1".
     */
    public String getDisplayName() {
        return bankName + " · " + (productName != null ? productName : productCode);
    }

    /**
     * Picks the rate label from mCategory. Categories 2 and 4 show the seven-day annualised yield
     * label, 5 shows the performance benchmark label, and every other value, including the default
     * 0, shows the expected annualised yield label.
     */
    public String getInterestRateName() {
        String name;
        switch (mCategory) {
            case 2:
            case 4:
                name = "近七日年化收益率";
                break;
            case 5:
                name = "业绩比较基准";
                break;
            default:
                name = "预期年化收益率";
                break;
        }
        return name;
    }

}
