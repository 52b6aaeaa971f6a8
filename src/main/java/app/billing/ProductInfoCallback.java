/*
 * Delivers a list of ProductInfo objects to its caller.
 */
package app.billing;

import com.common.ad.ProductInfo;

import java.util.List;

/**
 * 商品信息回调接口
 **/
public interface ProductInfoCallback {
    void onProductInfo(List<ProductInfo> productInfoList);
}
