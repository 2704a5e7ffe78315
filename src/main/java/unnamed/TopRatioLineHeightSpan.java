/*
 * A line-height span that stretches or shrinks the lines of a multi-line span to a fixed height.
 * On the first line, chooseHeight derives shared top and bottom metrics from that line's font
 * metrics and keeps them in fields. Later lines then reuse them, while the span's outer edges keep
 * the font's own ascent and descent.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class TopRatioLineHeightSpan implements LineHeightSpan {
    public int descentBase;
    public final float lineHeight;
    public final int textOffset;
    public final int topRatio;
    public int ascentBase;
    public int bottomOverride;
    public int topOverride;
    public int descentOverride;
    public int ascentOverride;

    @Override // android.text.style.LineHeightSpan
    public final void chooseHeight(CharSequence charSequence, int start, int end, int spanStartV, int lineHeightV, Paint.FontMetricsInt fontMetricsInt) {
        // The getClass calls only force a NullPointerException on null arguments.
        charSequence.getClass();
        fontMetricsInt.getClass();
        int descent = fontMetricsInt.descent;
        int ascent = fontMetricsInt.ascent;
        // A zero or negative font height leaves the metrics untouched.
        if (descent - ascent > 0) {
            int isFirstLine = start == 0 ? 1 : 0;
            int isLastLine = end == this.textOffset ? 1 : 0;
            // A span that fits on one line keeps its font metrics unchanged.
            if (isFirstLine != 0 && isLastLine != 0) {
                return;
            }
            // The overrides are computed on the first line and reused for the following ones.
            if (isFirstLine != 0) {
                int targetHeight = (int) ((float) Math.ceil(this.lineHeight));
                int extra = targetHeight - (descent - ascent);
                int ratio = this.topRatio;
                if (ratio == -1) {
                    // With -1 the split follows the font: ascent -40 and descent 10 give
                    // |−40|/50*100 = 80.
                    ratio = (int) ((Math.abs((float) fontMetricsInt.ascent) / (fontMetricsInt.descent - fontMetricsInt.ascent)) * 100.0f);
                }
                // Example: ascent -40, descent 10, lineHeight 70 gives extra 20, and topRatio 30
                // gives shift ceil(20*70/100) = 14. Bottom becomes 24 and top becomes -46, so 6
                // goes above and 14 below. With lineHeight 40, extra is -10, shift is ceil(-3) =
                // -3, bottom is 7 and top is -33.
                int shift = (int) ((float) (extra <= 0 ? Math.ceil((ratio * extra) / 100.0f) : Math.ceil((extra * (100 - ratio)) / 100.0f)));
                int originalDescent = fontMetricsInt.descent;
                int bottom = shift + originalDescent;
                this.bottomOverride = bottom;
                this.topOverride = bottom - targetHeight;
                this.ascentOverride = fontMetricsInt.ascent;
                this.descentOverride = originalDescent;
                this.ascentBase = 0;
                this.descentBase = 0;
            }
            // The first line keeps its real ascent and the last line its real descent, so only the
            // inner line edges are stretched.
            fontMetricsInt.ascent = isFirstLine != 0 ? this.ascentOverride : this.topOverride;
            fontMetricsInt.descent = isLastLine != 0 ? this.descentOverride : this.bottomOverride;
        }
    }

    public TopRatioLineHeightSpan(float lineHeight, int textOffset, int topRatio) {
        this.lineHeight = lineHeight;
        this.textOffset = textOffset;
        this.topRatio = topRatio;
        // The fields are set before the check, but an out-of-range ratio such as 101 or -2 throws,
        // so no instance is returned.
        if (!(topRatio >= 0 && topRatio < 101) && topRatio != -1) {
            throw new IllegalStateException("topRatio should be in [0..100] range or -1");
        }
    }
}
