/*
 * Loads investments, cash fund details and products from the server through the shared
 * FinancingHttpClient, and hands the results to the caller through small callback interfaces. Each
 * fetch builds a parameter map and sends it, then parses the JSON reply into a bean and calls
 * onSuccess. A missing field, an unsuccessful reply, an API error or a network error instead leads
 * to onFailure. Fetched cash fund details, and products with a non-negative id, are saved through
 * the shared Controller before the callback runs. The static methods need only a Context and
 * choose the target activity from the product category or the URL suffix.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.PufaWebViewActivity;
import com.zenvolix.financing.client.activity.ShowGuanFaProductActivity;
import com.zenvolix.financing.client.activity.ShowPufaTianTianProductActivity;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.business.product.ProductSpecificationActivity;
import com.zenvolix.financing.client.business.product.ShowDhbProductActivity;
import com.zenvolix.financing.client.business.product.ShowProductActivity;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>The product controller</p>
 */
public class ProductController {
    @SuppressWarnings("unused")
    private final String TAG = ProductController.class.getSimpleName();
    
    /**
     * Cast from the context's application context, so the constructor's context must belong to a
     * FinancingApplication; product parsing reads its city id.
     */
    private FinancingApplication app;
    
    /**
     * Both singletons are fetched once when the controller is built and are shared by every
     * request it sends.
     */
    private FinancingHttpClient httpClient = FinancingHttpClient.getInstance();
    private Controller controller = Controller.getInstance();
    
    /**
     * Product Controller
     * @param ctx The Android context 
     */
    public ProductController(Context ctx) {
        app = (FinancingApplication) ctx.getApplicationContext();
    }

    /**
     * Get investment by order no
     * @param orderNo The order no of the investment
     * @param callback Investment callback
     */
    public void getInvestmentByOrderNo(String orderNo, final InvestmentCallback callback) {
        // The order number is sent under "orderNo" with the request tag "get_investment", the same
        // tag getInvestmentById uses.
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        httpClient.getInvestment(params, "get_investment", new ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject responseObj) {
                // Success here only requires an "investment" object in the reply; unlike the
                // product and cash fund fetches, the generic success flag is not checked.
                JSONObject investmentJson = responseObj.optJSONObject("investment");
                if (investmentJson != null) {
                    Investment investment = new Investment();
                    investment.initFromJson(investmentJson);
                    // Every path checks the callback first, so passing null is allowed and the
                    // result is then dropped.
                    if (callback != null) {
                        callback.onSuccess(investment);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
            
            // An API-level error reaches the caller as a plain failure, and an empty argument
            // array goes back to the HTTP layer.
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo apiErrInfo) {
                if (callback != null) {
                    callback.onFailure();
                }
                return new String[0];
            }
            
            // Network failures produce the same onFailure as a missing field, so callers cannot
            // tell the cases apart.
            @Override
            public void onError(String tag, VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Get investment by investment id
     * @param investmentId The investment id
     * @param callback Investment callback
     */
    public void getInvestmentById(int investmentId, final InvestmentCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The int id is converted to text for the map; apart from this key, the request and the
        // reply handling match getInvestmentByOrderNo.
        params.put("investmentId", String.valueOf(investmentId));
        httpClient.getInvestment(params, "get_investment", new ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject responseObj) {
                JSONObject investmentJson = responseObj.optJSONObject("investment");
                if (investmentJson != null) {
                    Investment investment = new Investment();
                    investment.initFromJson(investmentJson);
                    if (callback != null) {
                        callback.onSuccess(investment);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
            
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo apiErrInfo) {
                if (callback != null) {
                    callback.onFailure();
                }
                return new String[0];
            }
            
            @Override
            public void onError(String tag, VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
    
    /**
     * Get current detail by cash fund id
     * @param cashFundId The cash fund id
     * @param callback Current detail callback
     */
    public void getCurrentDetail(String cashFundId, final CurrentDetailCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cashFundId", cashFundId);
        // Sends the cash fund id under "cashFundId" with the tag "get_current_datil".
        httpClient.getCashFundInfo(params, "get_current_datil", new ApiCallback() {
            
            @Override
            public void onSuccess(String tag, JSONObject responseObj) {
                // Requires both the success flag and a data section, and then a non-null data
                // object, which gives three separate routes to onFailure.
                if (JsonResponses.isSuccess(responseObj) && JsonResponses.hasData(responseObj)) {
                    JSONObject currentObj = JsonResponses.getData(responseObj);
                    if (currentObj != null) {
                        CurrentDatil current = new CurrentDatil();
                        current.fromJson(currentObj);
                        // The detail is saved through Controller before the callback fires, so the
                        // save is done by the time the caller sees the result.
                        controller.saveCurrent(current);
                        
                        if (callback != null) {
                            callback.onSuccess(current);
                        }
                    }  else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
            
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo apiErrInfo) {
                if (callback != null) {
                    callback.onFailure();
                }
                return new String[0];
            }
            
            @Override
            public void onError(String tag, VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
    
    /**
     * Get product by id
     * @param productId The product id
     * @param callback Product callback
     */
    public void getProductById(int productId, final ProductCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The id becomes text by string concatenation, for example 42 becomes "42", and is sent as
        // "id".
        params.put("id", productId+"");
        httpClient.getProductDetail(params, new ApiCallback() {

            @Override
            public void onSuccess(String tag, JSONObject responseObj) {
                if (JsonResponses.isSuccess(responseObj) && JsonResponses.hasData(responseObj)) {
                    JSONObject productObj = JsonResponses.getData(responseObj);
                    FinancesProduct product = new FinancesProduct();
                    if(productObj != null){
                        // The data object must hold a "product" key, and its value is parsed with
                        // the application's current city id.
                        if(productObj.has("product")){
                            JSONObject productJson = productObj.optJSONObject("product");
                            product.InitValueByJson(productJson, app.getCityId());
                            // Only products whose parsed id is 0 or more are cached, but the
                            // caller receives the product either way; a product parsed with id -1
                            // is returned but not saved.
                            if(product.getProductId()>=0){
                                controller.saveProduct(product);
                            }
                            
                            if (callback != null) {
                                callback.onSuccess(product);
                            }
                        }else{
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }else{
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo apiErrInfo) {
                if (callback != null) {
                    callback.onFailure();
                }
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
    
    /**
     * Get product by the id
     * @param productId The product id
     * @param callback Product callback
     */
    public void getProductById(String productId, final ProductCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Same flow as the int overload, except that the id string goes into the map unchanged.
        params.put("id", productId);
        httpClient.getProductDetail(params, new ApiCallback() {

            @Override
            public void onSuccess(String tag, JSONObject responseObj) {
                if (JsonResponses.isSuccess(responseObj) && JsonResponses.hasData(responseObj)) {
                    JSONObject productObj = JsonResponses.getData(responseObj);
                    FinancesProduct product = new FinancesProduct();
                    if(productObj != null){
                        if(productObj.has("product")){
                            JSONObject productJson = productObj.optJSONObject("product");
                            product.InitValueByJson(productJson,app.getCityId());
                            if(product.getProductId() >= 0){
                                controller.saveProduct(product);
                            }
                            
                            if (callback != null) {
                                callback.onSuccess(product);
                            }   
                        }else{
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }else{
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo apiErrInfo) {
                if (callback != null) {
                    callback.onFailure();
                }
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
    
    /**
     * Open product detail page
     * @param ctx The Android context
     * @param product The product
     */
    public static void openProduct(Context ctx, FinancesProduct product) {
        // Opens the product page with no manager attached.
        openProductPage(ctx, product, null);
    }

    /**
     * Open product detail page
     * @param ctx The Android context
     * @param product The product
     * @param manager The manager 
     */
    public static void openProductPage(Context ctx, FinancesProduct product, Manager manager) {
        // The intent starts without a target class; the category checks below either set one or
        // clear the intent when the category is not recognized.
        Intent intent = new Intent();
        // The manager extra is added only when one is given, so pages opened through openProduct
        // receive no "manager" extra.
        if(manager!=null){
            intent.putExtra("manager", manager);
        }
        // Categories map to screens as follows: 2 to the Dhb page, 3 to the Pufa TianTian page, 0
        // or 1 to the general product page, and 4 or 5 to the GuanFa page. For example, category 5
        // opens ShowGuanFaProductActivity.
        if (product.getCategory() == 2) {
            intent.setClass(ctx, ShowDhbProductActivity.class);
        } else if (product.getCategory() == 3) {
            intent.setClass(ctx, ShowPufaTianTianProductActivity.class);
        } else if (product.getCategory() == 1
                || product.getCategory() == 0) {
            intent.setClass(ctx, ShowProductActivity.class);
        } else if (product.getCategory() == 4
                || product.getCategory() == 5) {
            intent.setClass(ctx, ShowGuanFaProductActivity.class);
        } else {
            // Any other category, such as 6 or -1, launches nothing.
            intent = null;
        }

        if (intent != null) {
            intent.putExtra("product", product);
            ctx.startActivity(intent);
        } else {
            // The toast tells the user that this version does not support the product and asks
            // them to update to the latest version.
            ToastUtil.showToast(ctx, "当前版本不支持该产品,请更新到最新版本", Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Open product page  by url
     * @param ctx The Android context
     * @param name The name of the product page
     * @param url The url of the product page
     */
    public static void openProductUrl(Context ctx, String name, String url) {
        // A null URL is ignored without any feedback.
        if (url != null) {
            // The suffix check is case-sensitive. "a.pdf" opens the specification page with the
            // given name, while "a.PDF", or a URL with a query after ".pdf", goes to the web view,
            // which is not given the name.
            if (url.endsWith(".pdf")) {
                openSpecificationPage(ctx, name, url);
            } else {
                Intent intent = new Intent(ctx, PufaWebViewActivity.class);
                intent.putExtra("url", url);
                ctx.startActivity(intent);
            }
        }
    }
    
    /**
     * Open specification page by url
     * @param ctx The Android context
     * @param name The name of the specification
     * @param url The url of the specification
     */
    public static void openSpecificationPage(Context ctx, String name, String url) {
        Intent intent = new Intent(ctx, ProductSpecificationActivity.class);
        // The receiving activity must look these key strings up exactly as spelled here, including
        // "sepecifiction_url".
        intent.putExtra("sepecifiction_url", url);
        intent.putExtra("title_name", name);
        ctx.startActivity(intent);
    }
    
    /**
     * Callback for get one product
     */
    public interface ProductCallback {
        /**
         * The fetch methods pass a FinancesProduct here, whether or not it was cached.
         */
        void onSuccess(ProductInterface product);
        void onFailure();
    }
    
    /**
     * Callback for get one investment
     */
    public interface InvestmentCallback {
        /**
         * Called with an Investment built from the reply's "investment" object.
         */
        void onSuccess(Investment investment);
        void onFailure();
    }
    
    /**
     * Callback for get one current detail
     */
    public interface CurrentDetailCallback {
        /**
         * Called after the detail has been saved through Controller.
         */
        void onSuccess(CurrentDatil current);
        void onFailure();
    }
}
