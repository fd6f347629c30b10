package com.selrifen.v5;

import com.selrifen.v5.model.GMOPaymentResult;

/**
 * The SDK's entry point for the game: one instance, holding the callback through which the SDK
 * screens tell the game that they closed and that a payment succeeded.
 */
public class SelriFen {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one sdkCallback.
     */
    private static final SelriFen INSTANCE = new SelriFen();

    /** Set by the game; null while the game listens to nothing. */
    public SDKCallback sdkCallback;

    private SelriFen() {
    }

    public static SelriFen getInstance() {
        return INSTANCE;
    }

    public interface SDKCallback {
        void onCloseLoginView();

        void onClosePaymentView();

        void onPaymentSuccess(GMOPaymentResult paymentResult, String productId);
    }
}
