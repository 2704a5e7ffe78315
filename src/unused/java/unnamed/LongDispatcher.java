/*
 * Forwards a long plus two dependencies fixed at construction to a static no1 method.
 */
package unnamed;

import yads.no1;
import yads.to1;

// Dispatches a Long value to no1.a or no1.b depending on kind
public final class LongDispatcher implements EventSink {
    public final int kind;
    public final to1 toDep;
    public final no1 noDep;

    public LongDispatcher(to1 to1Instance, no1 no1Instance, int kind) {
        this.kind = kind;
        this.toDep = to1Instance;
        this.noDep = no1Instance;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        // A non-Long argument throws ClassCastException; null throws NullPointerException on
        // unboxing.
        long longValue = ((Long) obj).longValue();
        switch (i) {
            // Only kind 0 selects no1.a; every other kind falls to no1.b.
            case 0:
                return no1.a(toDep, noDep, longValue);
            default:
                return no1.b(toDep, noDep, longValue);
        }
    }
}
