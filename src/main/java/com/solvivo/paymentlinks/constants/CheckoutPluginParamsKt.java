package com.solvivo.paymentlinks.constants;

/**
 * Key names for the browser mode, purchase ID and URL entries passed as checkout plugin
 * parameters.
 */
public final class CheckoutPluginParamsKt {
   public static final String CHECKOUT_PLUGIN_PARAM_KEY_BROWSER_MODE = "plugin_param_browser_mode";
   public static final String CHECKOUT_PLUGIN_PARAM_KEY_PURCHASE_ID = "plugin_param_purchase_id";
   public static final String CHECKOUT_PLUGIN_PARAM_KEY_URL = "plugin_param_url";
}
