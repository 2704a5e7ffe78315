/*
 * Computes half the diagonal of a packed width and height, optionally adding a fixed 10 dp shadow
 * radius converted to pixels through the given density.
 */
package unnamed;

public abstract class ShadowSizeUtil {
    public static final float shadowRadiusDp = 10.0f;

    public static final float shadowSize(PixelDensity density, boolean includeRadius, long size) {
        // Repacks width and height as a float pair so PackedOffset can read them as x and y.
        size = FloatPairs.pack(PackedSize.width(size), PackedSize.height(size));
        float x2 = PackedOffset.x(size) * PackedOffset.x(size);
        float y2 = PackedOffset.y(size) * PackedOffset.y(size);

        // Half the diagonal of the size.
        float radius = (float) Math.sqrt(y2 + x2) / 2.0f;
        // A 6 by 8 size gives a radius of 5, before the shadow radius is added.
        return includeRadius ? density.toPx_0680j_4(ShadowSizeUtil.shadowRadiusDp) + radius : radius;
    }
}
