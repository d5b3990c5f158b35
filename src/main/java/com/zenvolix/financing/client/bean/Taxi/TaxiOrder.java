/*
 * Combines an order's basic data, driver data and fees into one serializable object built from
 * JSON. InitByJson passes the basicOrderVO and driverInfoVo objects to new BasicOrderVO and
 * DriverInfoVo instances and reads the totals and fee lines from orderFeeVo. getDetailFeeVos then
 * finds a fee line by its charge code, and getTaxiOrderList applies InitByJson to each element of
 * an array.
 */
package com.zenvolix.financing.client.bean.Taxi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxiOrder implements Serializable{

    private BasicOrderVO basicOrderVO;

    private DriverInfoVo driverInfoVo;

    /**
     * Never reassigned. setDetailFeeVoses clears and refills it, so a reference taken through
     * getDetailFeeVoses sees later updates.
     */
    private List<DetailFeeVos> detailFeeVoses = new ArrayList<>();

    private double totalFee;            //付费
    private double originTotalFee;      //原价
    private double payFee;              //实际付款

    public double getPayFee(){
        return payFee;
    }

    public void setPayFee(double payFee){
        this.payFee = payFee;
    }

    public TaxiOrder() {

    }

    public BasicOrderVO getBasicOrderVO(){
        return basicOrderVO;
    }

    public void setBasicOrderVO(BasicOrderVO basicOrderVO){
        this.basicOrderVO = basicOrderVO;
    }

    public DriverInfoVo getDriverInfoVo(){
        return driverInfoVo;
    }

    public void setDriverInfoVo(DriverInfoVo driverInfoVo){
        this.driverInfoVo = driverInfoVo;
    }

    public List<DetailFeeVos> getDetailFeeVoses() {
        return detailFeeVoses;
    }

    /**
     * The argument must not be null, as addAll would throw.
     */
    public void setDetailFeeVoses(List<DetailFeeVos> detailFeeVoses) {
        this.detailFeeVoses.clear();
        this.detailFeeVoses.addAll(detailFeeVoses);
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public double getOriginTotalFee() {
        return originTotalFee;
    }

    public void setOriginTotalFee(double originTotalFee) {
        this.originTotalFee = originTotalFee;
    }

    /**
     * Scans in list order and returns the first entry whose charge code equals the argument, or
     * null if none does. The argument must not be null, because equals is called on it.
     */
    public DetailFeeVos getDetailFeeVos(String chargeCode) {
        DetailFeeVos bean = null;
        for(int i = 0; i < detailFeeVoses.size(); i++){
            if(chargeCode.equals(detailFeeVoses.get(i).getChargeCode())){
                bean = detailFeeVoses.get(i);
                break;
            }
        }
        return bean;
    }

    public void InitByJson(JSONObject object) {
        if(object != null){

            // Each sub-object is replaced only when its key is present, so a later parse without
            // the key keeps the earlier one. A present key whose value is not an object still
            // yields a BasicOrderVO, left at its defaults.
            if(object.has("basicOrderVO")){
                basicOrderVO = new BasicOrderVO();
                basicOrderVO.InitByJson(object.optJSONObject("basicOrderVO"));
            }

            if(object.has("driverInfoVo")){
                driverInfoVo = new DriverInfoVo();
                driverInfoVo.InitByJson(object.optJSONObject("driverInfoVo"));
            }

            if(object.has("orderFeeVo")){
                JSONObject item = object.optJSONObject("orderFeeVo");
                if(item != null){
                    // optDouble without a default yields NaN when a fee key is missing or not
                    // numeric.
                    this.setTotalFee(item.optDouble("totalFee"));
                    this.setOriginTotalFee(item.optDouble("originTotalFee"));
                    setPayFee(item.optDouble("payFee"));

                    JSONArray feeArray = item.optJSONArray("detailFeeVos");
                    if(feeArray != null && feeArray.length() > 0){
                        List<DetailFeeVos> list = new ArrayList<>();
                        for(int i = 0; i < feeArray.length(); i++){
                            DetailFeeVos detail = new DetailFeeVos();
                            detail.InitByJson(feeArray.optJSONObject(i));
                            list.add(detail);
                        }
                        this.setDetailFeeVoses(list);
                    }
                }
            }
        }
    }

    /**
     * Returns one order per array position, or an empty list for a null or empty array.
     */
    public static List<TaxiOrder> getTaxiOrderList(JSONArray array){
        List<TaxiOrder> list = new ArrayList<>();
        if(array != null && array.length() > 0){
            for(int i = 0; i < array.length(); i++){
                TaxiOrder bean = new TaxiOrder();
                bean.InitByJson(array.optJSONObject(i));
                list.add(bean);
            }
        }
        return list;
    }
}
