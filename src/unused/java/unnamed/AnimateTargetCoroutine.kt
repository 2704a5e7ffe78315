/*
 * Picks an animation for an elevation change and runs it. The interaction is inferred by comparing
 * the current target elevation with the pressed, hovered and focused values in config.
 */
package unnamed

/**
 * Animates [animatable] to [targetValue]. The spec comes from the interaction in [spec] if there is one,
 * else from the interaction that matches the current target value.
 */
class AnimateTargetCoroutine(
    private val animatable: AnimatedDp, private val config: ElevationConfig,
    private val targetValue: Float, private val spec: InteractionEvent?,
) {
    suspend fun run() {
        // The current target, not the running value, is what gets compared.
        val currentTarget = (animatable.targetState.value as DpValue).value
        val specToUse = when {
            DpValue.isSameValue(currentTarget, config.pressedElevation) -> PressEvent(PointerPosition.zero)
            DpValue.isSameValue(currentTarget, config.hoveredElevation) -> HoverEvent()
            DpValue.isSameValue(currentTarget, config.focusedElevation) -> FocusEvent()
            else -> null
        }
        // A given spec always wins and yields exitSpec. Otherwise the inferred interaction picks
        // an enter spec: a target at pressedElevation with no spec gives enterSpec.
        val anim = when {
            spec != null -> when (spec) {
                is PressEvent, is HoverEvent, is FocusEvent -> ElevationSpecs.exitSpec
                else -> null
            }
            specToUse != null -> when (specToUse) {
                is PressEvent -> ElevationSpecs.enterSpec
                is HoverEvent -> ElevationSpecs.hoverEnterSpec
                is FocusEvent -> ElevationSpecs.enterSpec
                else -> null
            }
            else -> null
        }
        // When no interaction matches either way, the value jumps to targetValue without any
        // animation.
        if (anim != null) animatable.animateTo(
            DpValue(targetValue),
            anim,
        ) else animatable.snapTo(DpValue(targetValue))
    }
}
