/*
 * Routes back presses to a stack of BackCallback objects held in list b. Method a adds a callback
 * unless its lifecycle is destroyed, c gives a press to the last-added enabled callback or runs
 * fallback Runnable a when none is enabled, and b sends a cancellation the same way. Method e
 * rescans for any enabled callback and, on API 33 and up, calls d to register or unregister the
 * platform callback d with dispatcher e. When field c is set, it is used instead of the search and
 * is cleared afterwards.
 */
package androidx.activity;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Iterator;
import java.util.ListIterator;

import unnamed.Api33BackCallbacks;
import unnamed.Api34BackCallbacks;
import unnamed.BackActionHandler;
import unnamed.BackCallback;
import unnamed.BackEventHandler;
import unnamed.ComponentLifecycle;
import unnamed.LifecycleHolder;
import unnamed.LifecycleState;
import unnamed.ListDeque;
import unnamed.MethodReference;

public final class a {
  public final Runnable a;
  /**
   * Built only on API 33 and up, from four handlers on 34+ and one on 33; below 33 it stays null
   * and method d does nothing.
   */
  public OnBackInvokedCallback d;
  /**
   * Until this dispatcher is set, method d has no effect, whatever the enabled state.
   */
  public OnBackInvokedDispatcher e;
  /**
   * Tracks whether callback d is currently registered with e, so registration and unregistration
   * each happen once per change.
   */
  public boolean f;
  public final ListDeque b;
  public BackCallback c;
  /**
   * The result of the last scan by e, compared against the new result to detect a change.
   */
  public boolean g;

  public a(Runnable fallbackOnBackPressed) {
    this.a = fallbackOnBackPressed;
    b = new ListDeque();
    if (Build.VERSION.SDK_INT >= 33) {
      d = Build.VERSION.SDK_INT >= 34 ?
        Api34BackCallbacks.INSTANCE.createCallback(
          new BackEventHandler(this,0),
          new BackEventHandler(this,1),
          new BackActionHandler(this,0),
          new BackActionHandler(this,1)
        ) :
        Api33BackCallbacks.INSTANCE.createCallback(new BackActionHandler(this,2));
    }
  }

  public final void a(LifecycleHolder owner, BackCallback onBackPressedCallback) {
    // access-flags: 0x11
    // signature: (Lunnamed/LifecycleHolder;Lunnamed/BackCallback;)V
    ComponentLifecycle lifecycle = owner.getLifecycle();
    // A callback offered to a destroyed lifecycle is ignored: no cancellable is attached and the
    // enabled state is not rescanned.
    if (lifecycle.getCurrentState() == LifecycleState.DESTROYED) {
      return;
    }
    OnBackPressedDispatcher$LifecycleOnBackPressedCancellable cancellable = new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback);
    onBackPressedCallback.cancellables.add(cancellable);
    // Rescans right after adding, so a newly added enabled callback can turn platform registration
    // on.
    e();
    onBackPressedCallback.enabledChangedCallback = new MethodReference(0,this, a.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 3);
  }

  public final void b() {
    BackCallback pending = c;
    if (pending == null) {

      ListDeque onBackPressedCallbacks = this.b;
      // Walks from the tail so that the most recently added enabled callback wins; for example, [A
      // on, B off, C on] picks C, and [A on, B off] picks A.
      ListIterator listIterator = onBackPressedCallbacks.listIterator(onBackPressedCallbacks.size());
      do {
        Object obj;
        if (listIterator.hasPrevious()) {
          obj = listIterator.previous();
          if (!((BackCallback) obj).enabled) continue;
        } else obj = null;
        pending = (BackCallback)obj;
        break;
      } while (true);
    }
    // Cleared before the handler is called, so each cancel uses a pending callback at most once.
    c = null;
    if (pending != null) {
      // If no callback is enabled, a cancel is dropped; unlike a press, it has no fallback.
      pending.handleBackCancelled();
    }
  }

  public final void c() {
    // signature: ()V
    BackCallback pending = c;
    if (pending == null) {
      final ListDeque onBackPressedCallbacks = this.b;
      // Uses the same tail-first search as method b to find the last-added enabled callback.
      ListIterator listIterator = onBackPressedCallbacks.listIterator(onBackPressedCallbacks.elementCount());
      do {
        Object obj;
        if (listIterator.hasPrevious()) {
          obj = listIterator.previous();
          if (!((BackCallback) obj).enabled) continue;
        } else obj = null;
        pending = (BackCallback)obj;
        break;
      } while (true);
    }
    c = null;
    if (pending != null) {
      pending.handleBackPressed();
      return;
    }
    // Runs only when no pending or enabled callback exists.
    a.run();
  }

  public final void d(boolean enabled) {
    if (e != null) {

      final OnBackInvokedCallback onBackInvokedCallback = this.d;
      if (onBackInvokedCallback != null) {
        Api33BackCallbacks compat = Api33BackCallbacks.INSTANCE;
        // Registers only on a change from off to on, at priority 0, and f prevents a second
        // registration.
        if (enabled && !f) {
          compat.registerCallback(e, 0, onBackInvokedCallback);
          f = true;
        } else {
          // Covers enabled while already registered, and disabled while not registered, as changes
          // that need no action.
          if (enabled || !f) {
            return;
          }
          compat.unregisterCallback(e, onBackInvokedCallback);
          f = false;
        }
      }
    }
  }

  public final void e() {
    Object object;
    boolean hasEnabled = false;
    final boolean hadEnabledCallbacks = this.g;
    final ListDeque onBackPressedCallbacks = this.b;
    // An empty list skips the scan, leaving hasEnabled false.
    if (onBackPressedCallbacks == null || !onBackPressedCallbacks.isEmpty()) {
      final Iterator iterator = onBackPressedCallbacks.iterator();
      do {
        if (iterator.hasNext()) {
          object = iterator.next();
          if (!((BackCallback) object).enabled) continue;
          hasEnabled = true;
          break;
        }
        break;
      } while (true);
    }
    this.g = hasEnabled;
    // Calls d only when the any-enabled result changes and the platform is API 33 or higher, so
    // repeated rescans with no change make no platform calls.
    if (hasEnabled != hadEnabledCallbacks && Build.VERSION.SDK_INT >= 33) {
      d(hasEnabled);
    }
  }
}
