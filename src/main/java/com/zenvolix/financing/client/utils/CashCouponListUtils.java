/*
 * Splits coupon lists into two groups, either by status or by whether an amount reaches each
 * coupon's redeem base. It also orders coupons and picks the best one. getMaximumCashCoupons
 * chains these steps: it keeps the coupons whose redeem base the amount reaches, copies them, then
 * sorts the copy by price. Each partition skips null entries and returns both groups under fixed
 * map keys.
 */
package com.zenvolix.financing.client.utils;

import com.zenvolix.financing.client.bean.CashCoupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashCouponListUtils {

    /**
     * Status 0 goes under "avaiable" and any other status under "no_avaiable". A null or empty
     * input yields both keys with empty lists.
     */
    public static Map<String, List<CashCoupon>> getCashCouponAvaiable(List<CashCoupon> list){
        Map<String, List<CashCoupon>> cashCouponsMap = new HashMap<String, List<CashCoupon>>();
        List<CashCoupon> avaiableCashCouponList = new ArrayList<CashCoupon>();
        List<CashCoupon> unavaiableCashCouponList = new ArrayList<CashCoupon>();
        if(list != null && list.size() > 0){
            for(int i = 0; i < list.size(); i++){
                CashCoupon cashCoupon = list.get(i);
                if(cashCoupon != null){
                    if(cashCoupon.getStatus() == 0){
                        avaiableCashCouponList.add(cashCoupon);
                    }else{
                        unavaiableCashCouponList.add(cashCoupon);
                    }
                }
            }
        }

        cashCouponsMap.put("avaiable", avaiableCashCouponList);
        cashCouponsMap.put("no_avaiable", unavaiableCashCouponList);
        return cashCouponsMap;
    }

    public static CashCoupon getMaximumCashCoupons(List<CashCoupon> list, double amount){

        List<CashCoupon> cashCoupons = new ArrayList<CashCoupon>();
        // The "reedBase" list is copied first, so the sort in getMaximumCashCoupon reorders the
        // copy and not a list held elsewhere. It returns null when no coupon qualifies.
        Map<String, List<CashCoupon>> map = CashCouponListUtils.getAvaiablePrice(list, amount);

        cashCoupons.addAll(map.get("reedBase"));
        return CashCouponListUtils.getMaximumCashCoupon(cashCoupons);
    }

    public static Map<String, List<CashCoupon>> getAvaiablePrice(List<CashCoupon> list, double amount){
        Map<String, List<CashCoupon>> cashCouponsMap = new HashMap<String, List<CashCoupon>>();
        List<CashCoupon> reedBaseList = new ArrayList<CashCoupon>();
        List<CashCoupon> no_reedBaseList = new ArrayList<CashCoupon>();
        if(list != null && list.size() > 0){
            for(int i = 0; i < list.size(); i++){
                CashCoupon cashCoupon = list.get(i);
                if(cashCoupon != null){
                    // A coupon qualifies when the amount is equal to or greater than its redeem
                    // base. For amount 100, bases of 100 and 50 qualify and 150 does not.
                    if(amount >= cashCoupon.getmRedeemBase()){
                        reedBaseList.add(cashCoupon);
                    }else{
                        no_reedBaseList.add(cashCoupon);
                    }
                }
            }
        }
        cashCouponsMap.put("reedBase", reedBaseList);
        cashCouponsMap.put("no_reedBase", no_reedBaseList);
        return cashCouponsMap;
    }

    /**
     * Sorts the given list in place and returns the same list. The order is ascending redeem base,
     * then descending price, then ascending valid time.
     */
    public static List<CashCoupon> getCashCouponListSorting(List<CashCoupon> list){

        Collections.sort(list, new Comparator(){
            @Override
            public int compare(Object o1, Object o2) {

                return compareByRedeemBaseThenPrice((CashCoupon) o1, (CashCoupon) o2);
            }

            public int compareByRedeemBaseThenPrice(CashCoupon o1, CashCoupon o2) {
                int result = o1.getmRedeemBase() - o2.getmRedeemBase();
                if (result == 0) {
                    /* Tie breaker */
                    result = o1.getPrice() - o2.getPrice();
                    if (result == 0) {
                        /* Tie breaker */
                        long l_result = o1.getValid().getMillis() - o2.getValid().getMillis();
                        if (l_result == 0) {
                            result = 0;
                        }
                        else {
                            result = l_result > 0 ? 1 : -1;
                        }
                    }
                    else {
                        // The sign is flipped so higher prices come first. For equal bases, price
                        // 10 against price 20 gives -10, flipped to 10, so the price-20 coupon
                        // sorts ahead.
                        result = -result;
                    }
                }
                return result;
            }
        });

        return list;

    }

    /**
     * Sorts the caller's list in place by descending price, then earlier valid time first. It
     * returns the head, or null for an empty list.
     */
    public static CashCoupon getMaximumCashCoupon(List<CashCoupon> list){

        Collections.sort(list, new Comparator(){
            @Override
            public int compare(Object o1, Object o2) {

                return compareByPriceThenValid((CashCoupon) o1, (CashCoupon) o2);
            }

            public int compareByPriceThenValid(CashCoupon o1, CashCoupon o2) {
                int i_result = o1.getPrice() - o2.getPrice();
                int result = 0;
                if (i_result == 0) {
                    /* Tie breaker */
                    long l_result = o1.getValid().getMillis() - o2.getValid().getMillis();
                    if (l_result == 0) {
                        result = 0;
                    }
                    else {
                        // The long difference is reduced to -1 or 1 instead of being cast to int,
                        // so large gaps in millis keep their sign.
                        result = l_result > 0 ? 1 : -1;
                    }
                }
                else {
                    result = -i_result;
                }
                return result;
            }
        });

        return list.size() > 0 ? list.get(0) : null;
    }
}
