/*
 * Sets the contract product beans share: each reports a ProductType tag plus its database table
 * and main-ID column, loads itself from a Cursor row or a JSON string, and exports its fields as
 * ContentValues for saving, with serialVersionUID fixed at 1L.
 */
package com.zenvolix.financing.bean.product;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public abstract class ProductInterface implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public abstract ProductType GetProductType();

    public enum ProductType {
        FinancesProductType,
        DepositProductType,
        InsuranceProductType,
        FinancesTopProductType,
        DepositTopProductType,
        FinancesProductTypeSingleBank,
        DepositProductTypeSingleBank,
        HotProductType,
        NewProductType
    }

    public abstract String GetDBTableName();

    public abstract String GetDBMainIDName();

    public abstract Integer GetDBMainID();

    /**
     * Shared, non-final patterns; reassigning either changes it for every user.
     */
    public static String productTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static String productDateFormat = "yyyy-MM-dd";

    public abstract void InitValueByDB(Cursor cursor);

    public abstract void InitValueByJson(String jsonString);

    public abstract ContentValues saveContentValues();

}
