/*
 * Mode-switched delegate for several yads interfaces. Each method dispatches on mode to a static
 * yads call or constructor, and some methods ignore mode. The static helpers throw fixed
 * exceptions, and sneakyThrow lets a checked exception escape without a throws clause.
 */
package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

public final class SwitchableDelegate implements yads.s62, yads.er5, yads.nb3, yads.mx, yads.vl2, yads.m10 {
    /**
     * Read by the renderer factory, both a(List) and a_5. Unlisted values fall to each switch's
     * default.
     */
    public final int mode;

    @Override // yads.nb3
    public final yads.g26 a(ViewGroup viewGroup, yads.ul2 nativeAssetsFactory, yads.tl2 bannerLayoutRenderer) {
        // Mode 21 builds a j02, and every other mode builds a tf3 with the same three arguments.
        switch (this.mode) {
            case 21:
                return new yads.j02(viewGroup, nativeAssetsFactory, bannerLayoutRenderer);
            default:
                return new yads.tf3(viewGroup, nativeAssetsFactory, bannerLayoutRenderer);
        }
    }

    @Override // yads.mx
    public final yads.nx a(Bundle bundle) {
        return yads.qi3.a(bundle);
    }

    @Override // yads.m10
    public final boolean a(List list) {
        // Modes 7, 17 and 19 have their own checks. Any other mode uses ql1.b.
        switch (this.mode) {
            case 7:
                return yads.po1.a(list);
            case 17:
                return yads.qa1.a(list);
            case 19:
                return yads.ql1.a(list);
            default:
                return yads.ql1.b(list);
        }
    }

    public SwitchableDelegate(int i) {
        this.mode = i;
    }

    public static void throwIndexOutOfBounds() {
        throw new IndexOutOfBoundsException();
    }

    /**
     * Example: 5 and 3 give "Length too large: 5, 3".
     */
    public static void throwLengthTooLarge(int left, int right) {
        StringBuilder sb = new StringBuilder();
        sb.append("Length too large: ");
        sb.append(left);
        sb.append(", ");
        sb.append(right);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwPlayerException(String str) {
        try {
            // The exception is thrown and caught here so it can pass through sneakyThrow.
            throw new com.fyber.inneractive.sdk.player.exoplayer2.r(str);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwRuntimeError() {
        throw new StatusException(5, (byte) 0);
    }

    public static void throwIllegalState(String str) {
        throw new IllegalStateException(str);
    }

    @Override // yads.er5
    public final boolean a_5(Object obj) {
        // Most modes unbox a Long, so null throws NullPointerException. Modes 4 and 10 unbox a
        // Double, and modes 8 and 27 pass the Long object itself. Unlisted modes such as 7 use
        // rm1.b.
        switch (this.mode) {
            case 2:
                return yads.ph1.a(((Long) obj).longValue());
            case 3:
                return yads.ph1.b(((Long) obj).longValue());
            case 4:
                return yads.po1.a(((Double) obj).doubleValue());
            case 5:
                return yads.po1.a(((Long) obj).longValue());
            case 6:
                return yads.po1.b(((Long) obj).longValue());
            case 8:
                return yads.pp1.a((Long) obj);
            case 10:
                return yads.qa1.a(((Double) obj).doubleValue());
            case 11:
                return yads.qa1.a(((Long) obj).longValue());
            case 12:
                return yads.qa1.b(((Long) obj).longValue());
            case 13:
                return yads.qa1.c(((Long) obj).longValue());
            case 14:
                return yads.qa1.d(((Long) obj).longValue());
            case 15:
                return yads.qa1.e(((Long) obj).longValue());
            case 16:
                return yads.qa1.f(((Long) obj).longValue());
            case 26:
                return yads.r31.a(((Long) obj).longValue());
            case 27:
                return yads.r31.b((Long) obj);
            default:
                return yads.rm1.b(((Long) obj).longValue());
        }
    }

    @Override // yads.s62
    public final yads.n62[] b() {
        return yads.pf3.a();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does no check and the original throwable is thrown. The
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
