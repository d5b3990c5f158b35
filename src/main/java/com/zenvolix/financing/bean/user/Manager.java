/*
 * Holds a financial manager's profile on top of User and moves it between three forms: JSON from
 * the server, a database cursor row, and ContentValues for writing that row. InitValueByJson reads
 * the nested managerInfo object, InitValueByDB reads the columns named by the KEY_ constants, and
 * saveManagerContentValues writes those same columns, so a column added to one must be added to
 * the other. Branch details live in a BankSub object kept as a single serialized string column.
 * Both readers call the User version first and then fill the manager fields.
 */
package com.zenvolix.financing.bean.user;

import com.zenvolix.financing.client.controller.Controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.bean.BankSub;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 理财经理
 */
public class Manager extends User implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Column names below are shared by saveManagerContentValues and InitValueByDB; renaming one
     * changes the stored key for both.
     */
    public static final String MANAGER_DB_TABLE_NAME = "manager";
    public static final String KEY_MANAGER_USER_ID = "user_id";
    public static final String KEY_MANAGER_TYPE = "manager_type";
    public static final String KEY_MANAGER_TITLE = "manager_title";
    public static final String KEY_MANAGER_CALLEDNAME = "manager_called_name";
    public static final String KEY_MANAGER_AT_BANKID = "bank_id";
    public static final String KEY_MANAGER_AT_BANKDETAILID = "bank_detail_id"; //分行id
    /**
     * Column holding mBankSerialize as the string Controller.serialize produces; InitValueByDB
     * turns it back with Controller.deserialize.
     */
    public static final String KEY_MANAGER_BRANCHSERIALIZE = "manager_branch_serialize";
    public static final String KEY_MANAGER_SERVICE_LEVEL = "service_level";
    public static final String KEY_MANAGER_PROFESSIONAL_LIFE = "profession_life_year";  //工作时间
    public static final String KEY_MANAGER_CERTIFICATE = "vocational_qualifications";   //证书
    public static final String KEY_MANAGER_PHONE_NUMBER = "manager_phone_number";
    public static final String KEY_MANAGER_CODE = "manager_code"; //经理编号
    public static final String KEY_MANAGER_STATUS = "manager_status";

    /**
     * Read and written only through the overridden getUserId and setUserId below, so
     * saveManagerContentValues stores this value.
     */
    protected int userId;
    protected String managerType;
    protected String bankId;
    protected String serviceLevel;
    protected String branchId; //分行id
    protected String managerCalledName;
    /**
     * Branch details; persisted as one serialized string rather than as separate columns, and
     * rebuilt from the bankBranch JSON object.
     */
    protected BankSub mBankSerialize;
    protected String managerPhoneNumber;
    protected String managerCode;
    protected String managerTitle;//职务
    /**
     * Stored as an integer column; JSON input without a status key leaves it at 0.
     */
    protected int managerStatus; //理财经理的状态

    /**
     * 城市id
     * 该项不保存数据库
     */
    public int managerCityId;
    /**
     * 工作开始时间
     */
    protected String managerWorkStartTime;
    /**
     * 证书
     */
    protected String certificate;

    public String getManagerTitle() {
        return managerTitle;
    }

    public void setManagerTitle(String managerTitle) {
        this.managerTitle = managerTitle;
    }

    public String getManagerCalledName() {
        return managerCalledName;
    }

    public void setManagerCalledName(String managerCalledName) {
        this.managerCalledName = managerCalledName;
    }

    public int getManagerCityId() {
        return managerCityId;
    }

    public void setManagerCityId(int managerCityId) {
        this.managerCityId = managerCityId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getManagerWorkStartTime() {
        return managerWorkStartTime;
    }

    public void setManagerWorkStartTime(String managerWorkStartTime) {
        this.managerWorkStartTime = managerWorkStartTime;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public int getManagerStatus() {
        return managerStatus;
    }

    public void setManagerStatus(int managerStatus) {
        this.managerStatus = managerStatus;
    }

    public BankSub getmBankSerialize() {
        return mBankSerialize;
    }

    public void setmBankSerialize(BankSub mBankSerialize) {
        this.mBankSerialize = mBankSerialize;
    }

    /**
     * 存储理财经理信息到contentValues
     */
    public ContentValues saveManagerContentValues() {

        // Every manager column except the serialized branch is put unconditionally, so null fields
        // are put as null values.
        ContentValues values = new ContentValues();
        values.put(KEY_MANAGER_USER_ID, getUserId());
        values.put(KEY_MANAGER_TYPE, getManagerType());
        values.put(KEY_MANAGER_CALLEDNAME, getManagerCalledName());
        values.put(KEY_MANAGER_AT_BANKID, getBankId());
        values.put(KEY_MANAGER_AT_BANKDETAILID, getBranchId());
        values.put(KEY_MANAGER_SERVICE_LEVEL, getServiceLevel());
        values.put(KEY_MANAGER_PROFESSIONAL_LIFE, getManagerWorkStartTime());
        values.put(KEY_MANAGER_CERTIFICATE, getCertificate());
        values.put(KEY_MANAGER_PHONE_NUMBER, getManagerPhoneNumber());
        values.put(KEY_MANAGER_CODE, getManagerCode());
        values.put(KEY_MANAGER_TITLE, getManagerTitle());
        values.put(KEY_MANAGER_STATUS, getManagerStatus());
        try {
            // If serialization throws IOException the branch column is left out of the returned
            // values, so an update keeps the old column value while an insert leaves it unset.
            values.put(KEY_MANAGER_BRANCHSERIALIZE, Controller.serialize(getmBankSerialize()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public void InitValueByDB(Cursor cursor) {
        // User columns are read first, then the manager columns from the same current row, so the
        // cursor must already be positioned on a row.
        super.InitValueByDB(cursor);

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // query must select every KEY_ column used here.
        setManagerType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_TYPE)));
        /** 职务 */
        setManagerTitle(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_TITLE)));
        setManagerStatus(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MANAGER_STATUS)));
        /** 所属银行 */
        setBankId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_AT_BANKID)));
        setManagerCalledName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_CALLEDNAME)));

        /** 所属分行 */
        setBranchId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_AT_BANKDETAILID)));

        setServiceLevel(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_SERVICE_LEVEL)));

        /** 工作时间 */
        setManagerWorkStartTime(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_PROFESSIONAL_LIFE)));
        /** 证书 */
        setCertificate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_CERTIFICATE)));

        /** 电话 */
        setManagerPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_PHONE_NUMBER)));
        /** 经理编号 */
        setManagerCode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_CODE)));

        try {
            // A deserialization failure is only logged, leaving mBankSerialize with whatever value
            // it held before this call.
            setmBankSerialize((BankSub) Controller.deserialize(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGER_BRANCHSERIALIZE))));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void InitValueByJson(JSONObject json) {
        // User fields are filled first from the top-level object; the manager fields come from the
        // nested managerInfo object.
        super.InitValueByJson(json);
        if (json != null) {
            // optJSONObject returns null when managerInfo is absent or not an object, in which
            // case no manager field is changed.
            JSONObject managerInfo = json.optJSONObject("managerInfo");
            if (managerInfo != null && !managerInfo.equals("null")) {
                /** 地址 */
                setAddress(managerInfo.optString("address"));
                /** 用户昵称 */
                setUserNikename(managerInfo.optString("name"));
                /** 姓名 */
                setManagerCalledName(managerInfo.optString("calledName"));
                /** 经理类型 */
                setManagerType(managerInfo.optString("type"));
                /** 城市id */
                setManagerCityId(managerInfo.optInt("cityId"));
                /** 职务 */
                setManagerTitle(managerInfo.optString("title"));
                /** 经理姓名 */
                setManagerCalledName(managerInfo.optString("calledName"));
                /** 经理编号 */
                setManagerCode(managerInfo.optString("workNumber"));
                /** 经理电话 */
                setManagerPhoneNumber(managerInfo.optString("workPhone"));
                /** 服务级别 */
                setServiceLevel(managerInfo.optString("serviceLevel"));
                /** 证书 */
                setCertificate(managerInfo.optString("certificate"));
                /** 工作时间 */
                setManagerWorkStartTime(managerInfo.optString("workStartTime"));
                /** 分行id */
                setBranchId(managerInfo.optString("branchId"));

                // Like the calls above, these opt getters do not throw: a missing key gives 0 for
                // optInt and an empty string for optString, so absent fields overwrite earlier
                // values rather than being skipped.
                setManagerStatus(managerInfo.optInt("status"));
                /** 银行id */
                setBankId(managerInfo.optString("bankId"));
                /** 性别 */
                setGender(managerInfo.optString("gender"));

                // A new BankSub replaces the current one on every parse, even when bankBranch is
                // absent and optJSONObject passes null to InitByJson.
                BankSub bankSub = new BankSub();
                bankSub.InitByJson(managerInfo.optJSONObject("bankBranch"));
                setmBankSerialize(bankSub);
            }
        }
    }


    /**
     * Overridden so that the User-level id accessors use this class's userId field.
     */
    @Override
    public int getUserId() {
        return userId;
    }

    @Override
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getManagerType() {
        return managerType;
    }

    public void setManagerType(String managerType) {
        this.managerType = managerType;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getManagerPhoneNumber() {
        return managerPhoneNumber;
    }

    public void setManagerPhoneNumber(String managerPhoneNumber) {
        this.managerPhoneNumber = managerPhoneNumber;
    }

    public String getManagerCode() {
        return managerCode;
    }

    public void setManagerCode(String managerCode) {
        this.managerCode = managerCode;
    }
}
