package unnamed;

public abstract class ShadowSizeUtil {
    public static final float shadowRadiusDp = 10.0f;

    public static final float shadowSize(PixelDensity shadowSize, boolean includeRadius, long fromPx) {
        fromPx = FloatPairs.pack(PackedSize.width(fromPx), PackedSize.height(fromPx));
        float x2 = PackedOffset.x(fromPx) * PackedOffset.x(fromPx);
        float y2 = PackedOffset.y(fromPx) * PackedOffset.y(fromPx);

        // Half the diagonal of the size.
        float radius = (float) Math.sqrt(y2 + x2) / 2.0f;
        return includeRadius ? shadowSize.toPx_0680j_4(ShadowSizeUtil.shadowRadiusDp) + radius : radius;
    }
}
