/*
 * Adapts a list of products to RecyclerView rows. Each row inflates item_sales_bank_layout, wraps
 * its view in a ProductProgressViewHolder and fills it from the product at that position. The
 * adapter holds the caller's list by reference, so addProducts, clear and outside edits all change
 * what is shown, but none of them notifies the RecyclerView. Tapping a row opens that row's
 * product through ProductController.
 */
package com.zenvolix.financing.client.business.product;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.adapter.ProductProgressViewHolder;
import com.zenvolix.financing.client.controller.ProductController;

import java.util.LinkedList;

public class ProductAdapter
  extends RecyclerView.Adapter
{
  private boolean editable = false;
  private Activity mActivity;
  private Context mContext;
  /**
   * Public and shared by reference; getItemCount treats null as empty.
   */
  public LinkedList<ProductInterface> products;

  public ProductAdapter(Activity activity, LinkedList<ProductInterface> products, boolean editable)
  {
    this.mContext = activity;
    this.products = products;
    this.mActivity = activity;
    this.editable = editable;
  }

  /**
   * Appends in order. Nothing is added when the adapter's own list is null, and a null argument
   * makes LinkedList.addAll throw.
   */
  public void addProducts(LinkedList<ProductInterface> list)
  {
    if (this.products != null)
      this.products.addAll(list);
  }

  /**
   * Positions out of range are ignored. Every element must really be a FinancesProduct, or the
   * cast throws.
   */
  public void bindItem(ProductViewHolder holder, int position)
  {
    if ((position >= 0) && (position < this.products.size()))
    {
      final FinancesProduct product = (FinancesProduct)this.products.get(position);
      holder.productView.bind(product);
      // The listener is replaced on every bind, so a recycled row opens the product it now shows
      // rather than an earlier one.
      holder.productView.itemView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ProductController.openProduct(ProductAdapter.this.mContext, product);
        }
      });
    }
  }

  public void clear()
  {
    if (this.products != null)
      this.products.clear();
  }

  public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType)
  {
    // attachToRoot is false so that RecyclerView can attach the row itself. viewType is ignored,
    // so every row uses this one layout.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sales_bank_layout, parent, false);
    return new ProductViewHolder(view);
  }

  @Override
  public int getItemCount()
  {
    if (this.products == null)
      return 0;
    return this.products.size();
  }

  public LinkedList<ProductInterface> getProducts()
  {
    return this.products;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    // The cast holds because onCreateViewHolder only returns ProductViewHolder instances.
    bindItem((ProductViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createProductViewHolder(parent, viewType);
  }

  class ProductViewHolder extends RecyclerView.ViewHolder
  {
    /**
     * Field initializers run after super(view), so itemView is already set when this holder is
     * built.
     */
    ProductProgressViewHolder productView = new ProductProgressViewHolder(itemView);

    public ProductViewHolder(View view)
    {
      super(view);
    }
  }
}
