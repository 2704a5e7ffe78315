/*
 * Carries a reward listener, an ad and a map, and on run passes all three to one of three static
 * calls chosen by type.
 */
package unnamed;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;

public final class RewardCallbackRunnable implements Runnable {
    public final int type;
    public final AppLovinAdRewardListener listener;
    public final AppLovinAd ad;
    public final Map map;

    public RewardCallbackRunnable(AppLovinAdRewardListener appLovinAdRewardListener, AppLovinAd appLovinAd, Map map, int i) {
        this.type = i;
        this.listener = appLovinAdRewardListener;
        this.ad = appLovinAd;
        this.map = map;
    }

    @Override
    public final void run() {
        // 0 and 1 have their own calls; any other value, e.g. 2 or -1, takes the default call.
        switch (type) {
            case 0:
                com.applovin.impl.x2.k(this.listener, this.ad, this.map);
                return;
            case 1:
                com.applovin.impl.x2.h(this.listener, this.ad, this.map);
                return;
            default:
                com.applovin.impl.x2.g(this.listener, this.ad, this.map);
        }
    }
}
