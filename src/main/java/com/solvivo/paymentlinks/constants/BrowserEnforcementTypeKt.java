package com.solvivo.paymentlinks.constants;

/**
 * String values naming an external or internal browser enforcement type.
 */
public final class BrowserEnforcementTypeKt {
   public static final String ENFORCEMENT_EXTERNAL = "external";
   public static final String ENFORCEMENT_INTERNAL = "internal";
}
