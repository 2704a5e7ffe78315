/*
 * Callbacks a host app implements to learn how checkout initialization and each purchase end;
 * cancel and failure also receive the SdkError and the order response.
 */
package com.solvivo.paymentlinks.interfaces;

import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.models.OrderResponseModel;

public interface ICheckoutPurchase {
    void onInitializeFailed(SdkError sdkError);

    void onInitialized();

    void onPurchaseCanceled(SdkError sdkError, OrderResponseModel orderResponse);

    void onPurchaseFailed(SdkError sdkError, OrderResponseModel orderResponse);

    void onPurchaseSuccess(OrderResponseModel orderResponse);
}
