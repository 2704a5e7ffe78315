/*
 * Scrolls queued items into view: for each queue entry whose node passes isTree, it builds the
 * node's bounds in root coordinates and asks the item's surface view, preferring the override
 * surface, to show that rectangle, not immediately.
 */
package unnamed

import android.graphics.Rect

/**
 * Asks the host view of every registered item to bring the bounds of the item's attached
 * node on screen.
 */
class ViewportScroller {

    /**
     * Holds 16 slots at size 0; scrollToVisible reads only the first size entries.
     */
    val queue: ArrayDeque2 = ArrayDeque2().also { it.items = arrayOfNulls<ViewportItem>(16); it.size = 0 }

    suspend fun scrollToVisible() {
        val count = this.queue.size
        if (count <= 0) {
            return
        }

        var accumulatorRect: LayoutRect? = null

        for (i in 0 until count) {
            val item = this.queue.items[i] as ViewportItem
            var targetNode: VisibleNode? = item.node
            var overlaySurface = item.overrideSurface
            if (overlaySurface == null) {
                overlaySurface = item.surface
            }
            // Non-tree nodes are skipped like missing ones.
            if (targetNode == null || !(targetNode as VisibleNodeImpl).isTree()) {
                targetNode = null
            }

            if (targetNode != null) {
                var accRect = accumulatorRect
                if (accRect == null) {
                    // The node's own bounds, starting at its origin.
                    accRect = RectUtils.fromOffsetAndSize(
                        Dispatcher.ZERO,
                        MathUtils.toSize((targetNode as VisibleNodeImpl).size)
                    )
                }
                val nodeBounds = BoundsCalc.positionInRoot(targetNode)
                // Origin-based bounds shifted by the root position, e.g. a 100x40 node at (10, 20)
                // gives left 10, top 20, right 110, bottom 60.
                val rootRect = accRect.translate(nodeBounds)

                val coreView = overlaySurface!!.view
                coreView.requestRectangleOnScreen(
                    Rect(rootRect.left.toInt(), rootRect.top.toInt(), rootRect.right.toInt(), rootRect.bottom.toInt()),
                    false
                )
            }
        }
    }
}
