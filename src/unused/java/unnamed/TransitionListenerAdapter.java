/*
 * Makes every TransitionListener callback it overrides do nothing, so a subclass overrides only
 * the events it handles.
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class TransitionListenerAdapter implements TransitionListener {
    /**
     * Each of these four bodies is empty.
     */
    @Override
    public void onTransitionCancel(@NonNull Transition transition) {
    }

    @Override
    public void onTransitionPause(@NonNull Transition transition) {
    }

    @Override
    public void onTransitionResume(@NonNull Transition transition) {
    }

    @Override
    public void onTransitionStart(@NonNull Transition transition) {
    }

}
