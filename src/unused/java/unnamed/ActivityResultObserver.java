/*
 * Lifecycle observer that connects one result key of a ResultRegistry to a callback and contract.
 * On ON_START it registers the pair and first hands over any result already parsed for the key. It
 * then parses and delivers any raw ActivityResult still held in the registry's bundle. ON_STOP
 * only removes the callback, and ON_DESTROY unregisters the key from the registry.
 */
package unnamed;

import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActivityResultObserver implements LifecycleStateObserver {
    public final ResultRegistry owner;
    public final String key;
    public final ResultCallback callback;
    public final ResultContract contract;

    public ActivityResultObserver(ResultRegistry owner, String key, ResultCallback callback, ResultContract contract) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override // unnamed.LifecycleStateObserver
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        ResultRegistry registry = this.owner;
        Bundle bundle = registry.pendingResultBundle;
        Map map = registry.keyToCallback;
        LinkedHashMap linkedHashMap = registry.parsedPendingResults;
        String str = this.key;
        str.getClass();
        ResultCallback resultCallback = this.callback;
        resultCallback.getClass();
        ResultContract resultContract = this.contract;
        resultContract.getClass();
        if (LifecycleEvent.ON_START == event) {
            // Registering before the pending checks means results arriving later while started
            // find this callback in the map.
            map.put(str, new CallbackWithContract(resultContract, resultCallback));
            // The entry is removed before the callback runs, so the same parsed result is not
            // delivered again on a later start.
            if (linkedHashMap.containsKey(str)) {
                Object obj = linkedHashMap.get(str);
                linkedHashMap.remove(str);
                resultCallback.onActivityResult(obj);
            }
            // This check runs even after a parsed result was delivered, so one start can invoke
            // the callback twice.
            ActivityResult activityResult = (ActivityResult) BundleReader.getParcelable(bundle, str, ActivityResult.class);
            if (activityResult != null) {
                bundle.remove(str);
                resultCallback.onActivityResult(resultContract.parseResult(activityResult.c, activityResult.d));
                return;
            }
            return;
        }
        if (LifecycleEvent.ON_STOP == event) {
            map.remove(str);
        } else if (LifecycleEvent.ON_DESTROY == event) {
            registry.unregister(str);
        }
    }
}
