/*
 * Builds a new renderer-based object on each supply call, picking the result type and how the
 * source is read by kind.
 */
package unnamed;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.k;

public final class RenderFactory implements InstanceSupplier {
    public final int kind;
    public final Object source;

    /**
     * Source must match kind: a k for kinds 0 to 3, a RenderModule otherwise, else supply throws
     * ClassCastException.
     */
    public RenderFactory(Object factory, int kind) {
        this.kind = kind;
        source = factory;
    }

    @Override
    public final Object supply() {
        switch (kind) {
            // Kinds 0 to 3 cast field a of the k source to k and wrap it with a fixed int.
            case 0: {
                k renderer = (k) ((k) this.source).a;
                return new RendererBinding(renderer, 25);
            }
            case 1: {
                k renderer = (k) ((k) this.source).a;
                return new RendererHandle(renderer, 25);
            }
            case 2: {
                k renderer = (k) ((k) this.source).a;
                return new RendererAdapter(renderer, 21);
            }
            case 3: {
                k renderer = (k) ((k) this.source).a;
                return new RendererCallback(renderer, 29);
            }
            // Any other kind returns a RenderPair of the module's renderer and its next module.
            default: {
                RenderModule module = (RenderModule) this.source;
                k renderer = (k) module.renderer;
                RenderModule next = (RenderModule) module.next;
                RenderPair pair = new RenderPair(0);
                pair.renderer = renderer;
                pair.module = next;
                return pair;
            }
        }
    }
}
