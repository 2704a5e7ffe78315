/*
 * Two-argument function bound to an Integer: invoke returns whether that Integer equals the first
 * argument and ignores the second, so 5 against Long 5 gives false.
 */
package com.solvivo.paymentlinks.callbacks;

import unnamed.fj1;
import unnamed.o7;

public final class IntEqualsReference extends o7 implements fj1 {
   public IntEqualsReference(Integer value) {
      super(2, value, int.class, "equals", "equals(Ljava/lang/Object;)Z", 4);
   }

   @Override
   public final Object invoke(Object other, Object completion) {
      return Integer.valueOf(((Number)super.receiver).intValue()).equals(other);
   }
}
