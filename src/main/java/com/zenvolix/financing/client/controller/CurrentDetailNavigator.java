/*
 * Two static helpers for demand-deposit products: one tests whether a product's bank id is one of
 * the special ones, and the other opens CurrentDatilActivity for a product.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.content.Intent;

import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.activity.CurrentDatilActivity;
import com.zenvolix.financing.client.bean.current.CurrentDatil;

/**
 * <p>
 * 包名: com.zenvolix.financing.client.controller
 * </p>
 * 类说明:活期详情跳转管理
 */
public class CurrentDetailNavigator {

    /**
     * 特殊的活期产品为这两种
     */
    public static boolean isSpecialType(CurrentDatil currentDatil){
        // A null product is not special; only bank id 7 or 14 returns true.
        if(currentDatil != null){
            if (currentDatil.getBankId() == 7 || currentDatil.getBankId() == 14){
                return true;
            }
        }
        return false;
    }

    /**
     * 跳转到活期详情界面
     */
    public static void startDetailActivity(CurrentDatil currentDatil, Manager manager, Context context) {
        Intent intent = new Intent(context, CurrentDatilActivity.class);
        // Each extra is added only when its source is non-null, so the activity must handle a
        // missing user or id.
        if(manager != null){
            intent.putExtra("user", manager);
        }
        if(currentDatil != null) {
            intent.putExtra("id", currentDatil.getId());
        }
        context.startActivity(intent);
    }

}
