/*
 * Packages one deferred action and its two arguments as a Runnable, so a caller can hand it to an
 * executor or handler and have run() perform it later. The integer kind fixed at construction
 * picks the action. Most kinds forward both stored arguments to a static method of another class.
 * Kinds 0 and 11 compute a value and complete a result holder with it, kind 5 folds a playback
 * update into a player, and kind 15 finishes a job. Instances share no state, and each run() call
 * repeats the same action.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.login.widget.LoginButton;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.exoplayer2.ExoPlayerImplInternal$PlaybackInfoUpdate;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.unity.ads.Interstitial;
import com.ironsource.G5;
import com.ironsource.G9;
import com.ironsource.I9;
import com.ironsource.Jg;
import com.ironsource.K2;
import com.ironsource.K9;
import com.ironsource.Ka;
import com.ironsource.U9;
import com.ironsource.environment.thread.IronSourceThreadManager;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.internal.services.InlineStoreActivity;
import com.unity3d.ironsourceads.interstitial.InterstitialAd;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.vungle.ads.internal.persistence.FilePreferences;

import io.appmetrica.analytics.impl.Ag;
import io.appmetrica.analytics.impl.M9;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.android.HandlerContext;

public final class DispatchRunnable implements Runnable {
    /**
     * Selector for run(): values 0 through 28 have their own case, and every other value,
     * including negatives, reaches the default case, which casts the arguments to
     * MaxFullscreenAdImpl and Long.
     */
    public final int kind;
    /**
     * Its expected type depends on kind, and a mismatch shows up as a ClassCastException only when
     * run() executes, not at construction.
     */
    public final Object first;
    /**
     * For kinds 8, 12, 16, 19, 20, 21, 26 and 27 the instance whose static helper is called, or
     * the second named type, is stored here, while the error, value or callback sits in first.
     */
    public final Object second;

    public DispatchRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The kind selects which deferred action runs with the two stored arguments.
        switch (this.kind) {
            case 0:
                // Kind 0 runs the callable on whichever thread executes this runnable; its return
                // value, or any Exception it throws, completes the holder's result, so a waiting
                // reader gets exactly one outcome for that Exception path.
                Callable callable = (Callable) this.first;
                SettableResult result = (ListenableResult) ((ResultHolder) this.second).result;
                try {
                    result.set(callable.call());
                    return;
                } catch (Exception e) {
                    result.setException(e);
                    return;
                }
            case 1:
                DownloadHelper.c((DownloadHelper) this.first, (IOException) this.second);
                return;
            case 2:
                DownloadHelper.f((DownloadHelper) this.first, (DownloadHelper.Callback) this.second);
                return;
            case 3:
                // Kind 3 reads the download list from the tracker's b field at run time, so the
                // service is told about the state at execution, not at construction.
                com.google.android.exoplayer2.offline.d tracker = (com.google.android.exoplayer2.offline.d) this.first;
                ((DownloadService) this.second).notifyDownloads(tracker.b.getCurrentDownloads());
                return;
            case 4:
                // Kind 4 uses only the entry's key as the observer; the entry's value is ignored.
                Map.Entry entry = (Map.Entry) this.first;
                ObservedEvent event = (ObservedEvent) this.second;
                ((EventObserver) entry.getKey()).handle(event);
                return;
            case 5: {
                com.google.android.exoplayer2.d player = (com.google.android.exoplayer2.d) this.first;
                ExoPlayerImplInternal$PlaybackInfoUpdate update = (ExoPlayerImplInternal$PlaybackInfoUpdate) this.second;
                // The update's acknowledged operation count is subtracted from player.G. The
                // discontinuity reason and the play-when-ready reason are recorded on every
                // update, so neither is lost between batches. The timeline and discontinuity
                // handling further below runs only once G reaches zero.
                int pendingAcks = player.G -= update.operationAcks;
                boolean positionDiscontinuity = update.positionDiscontinuity;
                boolean reportDiscontinuity = true;
                if (positionDiscontinuity) {
                    player.H = update.discontinuityReason;
                    player.I = true;
                }
                if (update.hasPlayWhenReadyChangeReason) {
                    player.J = update.playWhenReadyChangeReason;
                }
                if (pendingAcks == 0) {
                    Timeline timeline = update.playbackInfo.timeline;
                    // When the previous timeline in u0 had content but the new one is empty, v0 is
                    // reset to -1 and w0 to 0.
                    if (!player.u0.timeline.isEmpty() && timeline.isEmpty()) {
                        player.v0 = -1;
                        player.w0 = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        // A non-empty timeline is cast to TimelineGroup. Its child timelines must
                        // match player.n in count, or checkState throws. Each entry of n then
                        // receives the child at the same index.
                        List timelines = Arrays.asList(((TimelineGroup) timeline).timelines);
                        Assertions.checkState(timelines.size() == player.n.size());
                        for (int index = 0; index < timelines.size(); index++) {
                            ((MediaSourceEntry) player.n.get(index)).timeline = (Timeline) timelines.get(index);
                        }
                    }
                    // reportDiscontinuity starts true and stays so unless one of the branches
                    // below clears it.
                    boolean pendingDiscontinuity = player.I;
                    // -9223372036854775807L marks an unset time
                    long discontinuityPositionUs = -9223372036854775807L;
                    if (pendingDiscontinuity) {
                        // A pending discontinuity is dropped when the update keeps the same period
                        // and its requested position equals the position already held in u0.
                        if (update.playbackInfo.periodId.equals(player.u0.periodId) && update.playbackInfo.requestedPositionUs == player.u0.positionUs) {
                            reportDiscontinuity = false;
                        }
                        if (reportDiscontinuity) {
                            // For a content period the requested position is shifted into window
                            // time: a period starting 1,000,000 µs into its window with a
                            // requested position of 500,000 µs yields 1,500,000 µs. Ad periods and
                            // empty timelines report the requested position unchanged.
                            if (!timeline.isEmpty() && !update.playbackInfo.periodId.isAd()) {
                                PlaybackSnapshot playbackInfo = update.playbackInfo;
                                MediaPeriodId periodId = playbackInfo.periodId;
                                long requestedPositionUs = playbackInfo.requestedPositionUs;
                                Object periodUid = periodId.periodUid;
                                Timeline.Period period = player.m;
                                timeline.getPeriodByUid(periodUid, period);
                                discontinuityPositionUs = period.getPositionInWindowUs() + requestedPositionUs;
                            } else {
                                discontinuityPositionUs = update.playbackInfo.requestedPositionUs;
                            }
                        }
                    } else {
                        // Without a pending discontinuity no position is reported, even if this
                        // batch changed the timeline.
                        discontinuityPositionUs = -9223372036854775807L;
                        reportDiscontinuity = false;
                    }
                    // The flag is cleared before x is called, so the next batch starts without a
                    // stale discontinuity, while H and J keep their last values.
                    player.I = false;
                    player.x(update.playbackInfo, 1, player.J, false, reportDiscontinuity, player.H, discontinuityPositionUs, -1, false);
                }
                return;
            }
            case 6:
                FilePreferences.a((File) this.first, (HashMap) this.second);
                return;
            case 7:
                G9.i((G9) this.first, (IronSourceError) this.second);
                return;
            case 8:
                HandlerContext.f((CancellableContinuation) this.first, (HandlerContext) this.second);
                return;
            case 9:
                I9.c((I9) this.first, (IronSourceError) this.second);
                return;
            case 10:
                I9.b((I9) this.first, (U9) this.second);
                return;
            case 11:
                // Kind 11 mirrors kind 0 but completes a Play services TaskCompletionSource,
                // setting either the computed result or the thrown exception.
                ResultComputer computer = (ResultComputer) this.first;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.second;
                try {
                    taskCompletionSource.setResult(computer.compute());
                    return;
                } catch (Exception e2) {
                    taskCompletionSource.setException(e2);
                    return;
                }
            case 12:
                InlineStoreActivity.b((Map) this.first, (G5) this.second);
                return;
            case 13:
                Interstitial.b((Interstitial) this.first, (LoadAdError) this.second);
                return;
            case 14:
                IronSourceThreadManager.o((Runnable) this.first, (CountDownLatch) this.second);
                return;
            case 15:
                // Kind 15 reports the job as finished with needsReschedule false, so the system
                // does not reschedule that job for this run.
                JobService service = (JobInfoSchedulerService) this.first;
                JobParameters parameters = (JobParameters) this.second;
                int unusedValue = JobInfoSchedulerService.c;
                service.jobFinished(parameters, false);
                return;
            case 16:
                K2.T((Throwable) this.first, (K2) this.second);
                return;
            case 17:
                K2.S((K2) this.first, (Map) this.second);
                return;
            case 18:
                K2.R((K2) this.first, (Jg) this.second);
                return;
            case 19:
                K9.b((InterstitialAd) this.first, (K9) this.second);
                return;
            case 20:
                K9.c((IronSourceError) this.first, (K9) this.second);
                return;
            case 21:
                Ka.q((LevelPlayAdError) this.first, (Ka) this.second);
                return;
            case 22:
                Ka.o((Ka) this.first, (LevelPlayBannerAdViewListener) this.second);
                return;
            case 23:
                Ka.m((Ka) this.first, (LevelPlayImpressionDataListener) this.second);
                return;
            case 24:
                LevelPlayNativeAd.e((LevelPlayNativeAd) this.first, (IronSourceError) this.second);
                return;
            case 25:
                LoginButton.b((LoginButton) this.first, (FetchedAppSettings) this.second);
                return;
            case 26:
                LoginButton.c((String) this.first, (LoginButton) this.second);
                return;
            case 27:
                M9.a((io.appmetrica.analytics.impl.sg_2) this.first, (Ag) this.second);
                return;
            case 28:
                M9.a((M9) this.first, (io.appmetrica.analytics.impl.sg_2) this.second);
                return;
            default:
                // Any kind not matched above ends here, so both arguments must really be a
                // MaxFullscreenAdImpl and a Long.
                MaxFullscreenAdImpl.p((MaxFullscreenAdImpl) this.first, (Long) this.second);
                return;
        }
    }
}
