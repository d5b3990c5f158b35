package com.zenvolix.financing.client.fetcher;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.controller.ProductController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductViewRefresher {
    class ViewBinding {

        public Integer productId;
        public Integer status;

        public ViewBinding(Integer productId, Integer status) {
            this.productId = productId;
            this.status = status;
        }
    }

    public interface ViewRefreshListener {
        void onViewUpdated(View view, int status, Integer productId);
        void onViewFailed(View view, int status, Integer productId);
    }

    private ProductController productController;
    Set<Integer> pendingIds = new HashSet<Integer>();
    Set<Integer> pendingDetailIds = new HashSet<Integer>();
    Map<View, ViewBinding> viewBindings = new HashMap<View, ViewBinding>();
    Map<View, ViewBinding> detailViewBindings = new HashMap<View, ViewBinding>();
    private ViewRefreshListener listener;

    public ProductViewRefresher(Context context, ViewRefreshListener listener){
        productController = new ProductController(context);
        this.listener = listener;
    }

    private synchronized void notifyViewsUpdated(Integer productId){
        Log.d("ProductController", "refreshAllViewByProductId productId:" + productId);
        List<View> removedKeys = new ArrayList<View>();
        for(Map.Entry<View, ViewBinding> entry : viewBindings.entrySet()) {
            ViewBinding viewBinding = entry.getValue();
            View view = entry.getKey();
            if(viewBinding.productId.equals(productId)) {
                listener.onViewUpdated(view, viewBinding.status, productId);
                removedKeys.add(view);
            }
        }
        for(int i = 0; i < removedKeys.size(); i++) {
            View removedKey = removedKeys.get(i);
            viewBindings.remove(removedKey);
        }
    }

    private synchronized void notifyViewsFailed(Integer productId){
        List<View> removedKeys = new ArrayList<View>();
        for(Map.Entry<View, ViewBinding> entry : viewBindings.entrySet()) {
            ViewBinding viewBinding = entry.getValue();
            View view = entry.getKey();
            if(viewBinding.productId.equals(productId)) {
                listener.onViewFailed(view, viewBinding.status, productId);
                removedKeys.add(view);
            }
        }
        for(int i = 0; i < removedKeys.size(); i++) {
            View removedKey = removedKeys.get(i);
            viewBindings.remove(removedKey);
        }
    }

    private synchronized void notifyDetailViews(Integer productId, boolean success){
        List<View> removedKeys = new ArrayList<View>();
        for(Map.Entry<View, ViewBinding> entry : detailViewBindings.entrySet()) {
            ViewBinding viewBinding = entry.getValue();
            View view = entry.getKey();
            if(viewBinding.productId.equals(productId)) {
                if(success) {
                    listener.onViewUpdated(view, viewBinding.status, productId);
                } else {
                    listener.onViewFailed(view, viewBinding.status, productId);
                }
                removedKeys.add(view);
            }
        }
        for(int i = 0; i < removedKeys.size(); i++) {
            detailViewBindings.remove(removedKeys.get(i));
        }
    }

    public synchronized void loadProductForView(final Integer productId, View view, int status){
        detailViewBindings.remove(view);
        ViewBinding viewBinding = new ViewBinding(productId, status);
        viewBindings.put(view, viewBinding);
        if(pendingIds.contains(productId)) {
            viewBindings.put(view, viewBinding);
            return ;
        }
        viewBindings.put(view, viewBinding);
        pendingIds.add(productId);
        productController.getProductById(productId.intValue(), new ProductController.ProductCallback() {
            @Override
            public void onSuccess(ProductInterface ret) {
                if(listener != null) {
                    notifyViewsUpdated(productId);
                }
                pendingIds.remove(productId);
            }

            @Override
            public void onFailure() {
                pendingIds.remove(productId);
                notifyViewsFailed(productId);
            }
        });
    }

    public synchronized void loadCurrentDetailForView(final Integer productId, View view, int status){
        viewBindings.remove(view);
        ViewBinding viewBinding = new ViewBinding(productId, status);
        detailViewBindings.put(view, viewBinding);
        if(pendingDetailIds.contains(productId)) {
            detailViewBindings.put(view, viewBinding);
            return ;
        }
        detailViewBindings.put(view, viewBinding);
        pendingDetailIds.add(productId);
        productController.getCurrentDetail(String.valueOf(productId), new ProductController.CurrentDetailCallback() {
            @Override
            public void onSuccess(CurrentDatil ret) {
                if(listener != null) {
                    notifyDetailViews(productId, true);
                }
                pendingDetailIds.remove(productId);
            }

            @Override
            public void onFailure() {
                pendingDetailIds.remove(productId);
                notifyDetailViews(productId, false);
            }
        });
    }

}
