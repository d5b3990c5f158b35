/*
 * Builds the cache name for a product list from its product type, sort order, appearance scene,
 * city and an optional bank id, and sets overwrite mode for the cache.
 */
package com.zenvolix.financing.cache;

import android.content.Context;

import com.zenvolix.financing.bean.product.ProductInterface.ProductType;

public class ProductCache extends BaseCache {

    ProductType productType;

    ProductApperanceScene scene;

    protected int bankId;

    protected int cityId;

    protected int order;

    public ProductCache(Context context, ProductType _type, int _order,
            ProductApperanceScene _scene, int _cityId) {
        super(context);
        productType = _type;
        order = _order;
        scene = _scene;
        // A bankId of 0 means no bank filter, and buildCacheKey then leaves the bankId segment out
        // of the key.
        bankId = 0;
        cityId = _cityId;
        mode = Mode.OVERWRITE;
    }

    @Override
    public String getCacheName() {
        return buildCacheKey(productType, order, scene);
    }

    private String buildCacheKey(ProductType _type, int _order, ProductApperanceScene _scene) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("cache_").
               append("productType-").append(_type.name()).
               append("_order-").append(_order).
               append("_scene-").append(_scene.name());
        // For example, order 2, scene ProductApperanceMainRecommend, bankId 0 and cityId 10 give
        // cache_productType-<type name>_order-2_scene-ProductApperanceMainRecommend_cityId-10.
        if (bankId != 0) {
            buffer.append("_bankId-").append(bankId);
        }
        buffer.append("_cityId-").append(cityId);
        return buffer.toString();
    }

    public enum ProductApperanceScene {
        //浏览页面
        ProductApperanceMainBrwoser,

        //推荐页面
        ProductApperanceMainRecommend;
    }

}
