/*
 * Function whose index selects one of 29 numbered branches or a default. Each branch applies a
 * static yads function to the argument, casting or unboxing it first in some branches. Indexes
 * below 0 or above 28 all reach the default, rm1.d.
 */
package unnamed;

import kotlinx.serialization.json.JsonBuilder;

public final class FunctionAdapter implements EventSink {
    public final int index;

    public FunctionAdapter(int i) {
        this.index = i;
    }

    @Override // unnamed.EventSink
    public final Object invoke(Object obj) {
        CharSequence a;
        switch (this.index) {
            case 0:
                return yads.po1.a(obj);
            case 1:
                return yads.po1.b(obj);
            case 2:
                return yads.po1.c(obj);
            case 3:
                // Cases 3, 16, 17, 18 and 25 cast the argument to String, and a wrong type throws
                // ClassCastException.
                return yads.pw1.a((String) obj);
            case 4:
                return yads.py0.a(obj);
            case 5:
                // A non-null argument goes to FailureThrower.throwFailure, and null is returned if
                // that call returns. A null argument yields q5.a(null).
                if (obj != null) {
                    FailureThrower.throwFailure();
                    a = null;
                } else {
                    a = yads.q5.a((yads.hm4) null);
                }
                return a;
            case 6:
                return yads.q50.a((yads.g50) obj);
            case 7:
                return yads.q83.a((JsonBuilder) obj);
            case 8:
                return yads.qa1.a(obj);
            case 9:
                return yads.qa1.e(obj);
            case 10:
                return yads.qa1.g(obj);
            case 11:
                return yads.qa1.b(obj);
            case 12:
                return yads.qa1.c(obj);
            case 13:
                return yads.qa1.d(obj);
            case 14:
                return yads.qa1.f(obj);
            case 15:
                // Unboxing throws NullPointerException on null.
                return yads.qk.a(((Float) obj).floatValue());
            case 16:
                return yads.qt1.a((String) obj);
            case 17:
                return yads.qv0.a((String) obj);
            case 18:
                return yads.r01.a((String) obj);
            case 19:
                return yads.r31.a(obj);
            case 20:
                return yads.rb4.c(obj);
            case 21:
                return yads.rb4.b(obj);
            case 22:
                return yads.rb4.a(obj);
            case 23:
                // Cases 23 and 24 pick the Number overloads of rb4, while cases 21 and 22 pass the
                // raw Object.
                return yads.rb4.a((Number) obj);
            case 24:
                return yads.rb4.b((Number) obj);
            case 25:
                return yads.rc1.a((String) obj);
            case 26:
                return yads.rm1.a(obj);
            case 27:
                return yads.rm1.b(obj);
            case 28:
                return yads.rm1.c(obj);
            default:
                return yads.rm1.d(obj);
        }
    }
}
