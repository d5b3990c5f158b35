/*
 * Maps product types to products and chat types, and maps chat message codes back to product
 * types. createProduct and loadProducts dispatch on a ProductType, and chatTypeOf and
 * productTypeOf convert between product and chat kinds in opposite directions. Unhandled types
 * fall back to null or ChatMsgTypeNone.
 */
package com.zenvolix.financing.bean.product;

import com.zenvolix.financing.bean.chat.MessageType.ChatMessageType;
import com.zenvolix.financing.bean.chat.MessageType.ChatType;
import com.zenvolix.financing.bean.product.ProductInterface.ProductType;

import java.util.LinkedList;

public class ProductFactory {
	/**
	 * Only FinancesProductType builds an object; every other type returns null, so callers must
	 * check the result.
	 */
	public static ProductInterface createProduct(ProductType productType) {
    	ProductInterface productInterface = null;
    	switch (productType) {
			case FinancesProductType:
				productInterface = new FinancesProduct();
				break;
			default:
				break;
		}
    	
    	return productInterface;
    }
	
	public static LinkedList<ProductInterface> loadProducts(ProductType productType,String jsonString) {
	   LinkedList<ProductInterface> productList = null;
		switch (productType) {
			case FinancesProductType:
				productList = FinancesProduct.getProductList(jsonString);
				break;
			default:
				break;
		}
		return productList;
	}
	
	

	public static ChatType chatTypeOf(ProductInterface product) {
		if (product == null) {
			return ChatType.ChatMsgTypeNone;
		}

		ProductType productType = product.GetProductType();
		ChatType chatType = ChatType.ChatMsgTypeNone;
		switch (productType) {
		case FinancesProductType:
			chatType = ChatType.ChatMsgTypeProduct;
			break;
		case DepositProductType:
			chatType = ChatType.ChatMsgTypeDeposit;
			break;
		default:
			break;
		}

		return chatType;
	}

	public static ProductType productTypeOf(
			int chatMessageType) {
		ProductType productType = null;
		// The int is compared with enum ordinals, so stored codes map correctly only while
		// ChatMessageType keeps its constant order; for example,
		// MESSAGE_TYPE_RECV_DEPOSIT.ordinal() gives DepositProductType, and any unmatched code
		// gives null.
		if (chatMessageType == ChatMessageType.MESSAGE_TYPE_SENT_PRODUCT
				.ordinal()
				|| chatMessageType == ChatMessageType.MESSAGE_TYPE_RECV_PRODUCT
						.ordinal()) {
			productType = ProductType.FinancesProductType;

		} else if (chatMessageType == ChatMessageType.MESSAGE_TYPE_SENT_DEPOSIT
				.ordinal()
				|| chatMessageType == ChatMessageType.MESSAGE_TYPE_RECV_DEPOSIT
						.ordinal()) {
			productType = ProductType.DepositProductType;
		}

		return productType;
	}

}
