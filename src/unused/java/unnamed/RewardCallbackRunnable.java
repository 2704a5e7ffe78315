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
        AppLovinAdRewardListener appLovinAdRewardListener;
        AppLovinAd appLovinAd;
        switch (type) {
            case 0:
                appLovinAdRewardListener = this.listener;
                appLovinAd = this.ad;
                Map arg = this.map;
                com.applovin.impl.x2.k(appLovinAdRewardListener, appLovinAd, arg);
                return;
            case 1:
                appLovinAdRewardListener = this.listener;
                appLovinAd = this.ad;
                arg = this.map;
                com.applovin.impl.x2.h(appLovinAdRewardListener, appLovinAd, arg);
                return;
            default:
                appLovinAdRewardListener = this.listener;
                appLovinAd = this.ad;
                arg = this.map;
                com.applovin.impl.x2.g(appLovinAdRewardListener, appLovinAd, arg);
        }
    }
}
