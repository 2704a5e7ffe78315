/*
 * Implements many small callbacks in one class: each static instance fixes a kind from 0 to 27,
 * and invoke switches on that kind to handle its single argument. The kinds log an SDK event,
 * decode a command string, configure a JsonBuilder, mask a token match, or turn an SDK event into
 * a payload for the GartelorBridge deliver callback. The forwarding kinds share one flow. While
 * GartelorBridge.playerTeardownInProgress is set they do nothing. Otherwise they encode the
 * payload with BridgeJson.json, invoke the deliver callback with an event name, and log any encode
 * or delivery Throwable under Gartelor.Bridge instead of throwing it.
 */
package unnamed;

import co.gartelor.sdk.api.Gartelor;
import co.gartelor.sdk.api.GartelorBalanceChange;
import co.gartelor.sdk.api.GartelorCompletedTask;
import co.gartelor.sdk.api.GartelorError;
import co.gartelor.sdk.api.GartelorInGameReward;
import co.gartelor.sdk.api.GartelorInGameRewardGrant;
import co.gartelor.sdk.api.GartelorLoggerKt;
import co.gartelor.sdk.api.GartelorNotification;
import co.gartelor.sdk.api.GartelorProgress;
import co.gartelor.sdk.api.GartelorScreen;
import co.gartelor.sdk.api.GartelorStatus;
import co.gartelor.sdk.api.GartelorTask;
import co.gartelor.sdk.api.GartelorTaskCompletion;
import co.gartelor.sdk.bridge.GartelorBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.reflect.KClass;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;

public final class GartelorEventHandler extends BaseFunction implements EventSink {
    public static final GartelorEventHandler statusHandler;
    public static final GartelorEventHandler errorHandler;
    public static final GartelorEventHandler screenHandler;
    public static final GartelorEventHandler screenLogHandler;
    public static final GartelorEventHandler statusLogHandler;
    public static final GartelorEventHandler completionPollHandler;
    public static final GartelorEventHandler commandDecodeHandler;
    public static final GartelorEventHandler linkCompletedHandler;
    public static final GartelorEventHandler bridgeErrorHandler;
    public static final GartelorEventHandler notificationsHandler;
    public static final GartelorEventHandler builderConfigHandler;
    public static final GartelorEventHandler rewardGrantHandler;
    public static final GartelorEventHandler progressHandler;
    public static final GartelorEventHandler taskCommandDecodeHandler;
    public static final GartelorEventHandler taskCompletedHandler;
    public static final GartelorEventHandler balanceChangedHandler;
    public static final GartelorEventHandler builderCoercingHandler;
    public static final GartelorEventHandler quotedTokenMasker;
    public static final GartelorEventHandler tokenMasker;
    public static final GartelorEventHandler stringHandler;
    public static final GartelorEventHandler fileHandler;
    public static final GartelorEventHandler builderLenientHandler;
    public static final GartelorEventHandler balancePollHandler;
    public static final GartelorEventHandler firstEventSinkHandler;
    public static final GartelorEventHandler errorLogHandler;
    public static final GartelorEventHandler secondEventSinkHandler;
    public static final GartelorEventHandler linkLogHandler;
    public static final GartelorEventHandler classNameHandler;
    /**
     * Selects the branch that invoke takes; it is set once in the constructor and never
     * reassigned, so each instance behaves the same on every call.
     */
    public final int kind;

    static {
        // Kinds are assigned in field order, 0 for statusHandler through 27 for classNameHandler,
        // and every instance passes 1 to the BaseFunction constructor.
        statusHandler = new GartelorEventHandler(1, 0);
        errorHandler = new GartelorEventHandler(1, 1);
        screenHandler = new GartelorEventHandler(1, 2);
        screenLogHandler = new GartelorEventHandler(1, 3);
        statusLogHandler = new GartelorEventHandler(1, 4);
        completionPollHandler = new GartelorEventHandler(1, 5);
        commandDecodeHandler = new GartelorEventHandler(1, 6);
        linkCompletedHandler = new GartelorEventHandler(1, 7);
        bridgeErrorHandler = new GartelorEventHandler(1, 8);
        notificationsHandler = new GartelorEventHandler(1, 9);
        builderConfigHandler = new GartelorEventHandler(1, 10);
        rewardGrantHandler = new GartelorEventHandler(1, 11);
        progressHandler = new GartelorEventHandler(1, 12);
        taskCommandDecodeHandler = new GartelorEventHandler(1, 13);
        taskCompletedHandler = new GartelorEventHandler(1, 14);
        balanceChangedHandler = new GartelorEventHandler(1, 15);
        builderCoercingHandler = new GartelorEventHandler(1, 16);
        quotedTokenMasker = new GartelorEventHandler(1, 17);
        tokenMasker = new GartelorEventHandler(1, 18);
        stringHandler = new GartelorEventHandler(1, 19);
        fileHandler = new GartelorEventHandler(1, 20);
        builderLenientHandler = new GartelorEventHandler(1, 21);
        balancePollHandler = new GartelorEventHandler(1, 22);
        firstEventSinkHandler = new GartelorEventHandler(1, 23);
        errorLogHandler = new GartelorEventHandler(1, 24);
        secondEventSinkHandler = new GartelorEventHandler(1, 25);
        linkLogHandler = new GartelorEventHandler(1, 26);
        classNameHandler = new GartelorEventHandler(1, 27);
    }

    @Override
    public final Object invoke(Object obj) {
        // The getClass() call on the argument, used in nearly every branch, throws
        // NullPointerException for null input before any other work; kind 12 has no such check and
        // accepts null.
        switch (this.kind) {
            case 0:
                ((GartelorStatus) obj).getClass();
                // Status events are only null-checked here and produce no other effect; kind 4 is
                // the one that logs them.
                return bc4.a;
            case 1:
                GartelorError gartelorError = (GartelorError) obj;
                gartelorError.getClass();
                // Kinds 1 and 8 both hand the error unchanged to GartelorBridge.reportError, with
                // no teardown check in this branch.
                GartelorBridge.INSTANCE.reportError(gartelorError);
                return bc4.a;
            case 2:
                GartelorScreen gartelorScreen = (GartelorScreen) obj;
                gartelorScreen.getClass();
                GartelorBridge bridge = GartelorBridge.INSTANCE;
                // The screen's string value is the sole constructor argument of ScreenPayload, so
                // that value is what gets encoded.
                String value = gartelorScreen.getValue();
                ScreenPayload screenPayload = new ScreenPayload(value);
                // While player teardown is in progress the event is dropped: nothing is encoded,
                // delivered or logged, and bc4.a is still returned.
                if (!GartelorBridge.playerTeardownInProgress) {
                    Object success;
                    // Encoding failures are caught as any Throwable and wrapped in Failure, so a
                    // serializer error never escapes invoke; success then holds either the JSON
                    // String or that Failure.
                    try {
                        Json json = BridgeJson.json;
                        json.getSerializersModule();
                        success = json.encodeToString(ScreenPayloadSerializer.INSTANCE, screenPayload);
                    } catch (Throwable e) {
                        success = new Failure(e);
                    }
                    // A null from exceptionOf is treated as success, which is why the value can be
                    // cast to String in the branch below.
                    Throwable error = ResultHolder.exceptionOf(success);
                    if (error == null) {
                        String encoded = (String) success;
                        try {
                            // Delivery passes the event name and the JSON String to the bridge's
                            // deliver callback; a Throwable thrown there is wrapped the same way
                            // and logged rather than propagated.
                            bridge.getDeliverToUnity$bridge().invoke("OnScreenPresented", encoded);
                            success = bc4.a;
                        } catch (Throwable e2) {
                            success = new Failure(e2);
                        }
                        Throwable delivery = ResultHolder.exceptionOf(success);
                        if (delivery != null) {
                            BridgeLogger.logFailure("Failed to deliver OnScreenPresented to Unity: ", delivery, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                        }
                    } else {
                        // Encode and delivery failures log different messages, so the log shows
                        // which of the two steps failed.
                        BridgeLogger.logFailure("Failed to encode OnScreenPresented for Unity: ", error, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                    }
                }
                return bc4.a;
            case 3:
                GartelorScreen gartelorScreen2 = (GartelorScreen) obj;
                gartelorScreen2.getClass();
                // Logs the screen through its toString under the Gartelor.WebView tag; unlike kind
                // 2 it forwards nothing.
                GartelorLoggerKt.info(Gartelor.INSTANCE.getLogger(), "Gartelor.WebView", "Screen presented: " + gartelorScreen2);
                return bc4.a;
            case 4:
                GartelorStatus gartelorStatus = (GartelorStatus) obj;
                gartelorStatus.getClass();
                GartelorLoggerKt.info(Gartelor.INSTANCE.getLogger(), "Gartelor.Lifecycle", "Status changed: " + gartelorStatus);
                return bc4.a;
            case 5:
                GartelorTaskCompletion gartelorTaskCompletion = (GartelorTaskCompletion) obj;
                gartelorTaskCompletion.getClass();
                // Only the completion id is logged, at debug level; kind 14 is the one that
                // forwards the completion.
                GartelorLoggerKt.debug(Gartelor.INSTANCE.getLogger(), "Gartelor.Poll", "Task completed: " + gartelorTaskCompletion.getId());
                return bc4.a;
            case 6:
                String str = (String) obj;
                str.getClass();
                Json json2 = NetworkClient.json;
                json2.getSerializersModule();
                // Decoding uses NetworkClient.json rather than BridgeJson.json and is not wrapped
                // in a try, so malformed input throws to the caller instead of being logged.
                return (CommandPayload) json2.decodeFromString(CommandSerializer.INSTANCE, str);
            case 7:
                String str2 = (String) obj;
                str2.getClass();
                GartelorBridge bridge2 = GartelorBridge.INSTANCE;
                // The argument string is the sole constructor argument of LinkPayload; the steps
                // that follow match kind 2 except for the OnLinkCompleted event name.
                LinkPayload linkPayload = new LinkPayload(str2);
                if (!GartelorBridge.playerTeardownInProgress) {
                    Object success2;
                    try {
                        Json json3 = BridgeJson.json;
                        json3.getSerializersModule();
                        success2 = json3.encodeToString(LinkPayloadSerializer.INSTANCE, linkPayload);
                    } catch (Throwable e3) {
                        success2 = new Failure(e3);
                    }
                    Throwable error2 = ResultHolder.exceptionOf(success2);
                    if (error2 == null) {
                        String encoded2 = (String) success2;
                        try {
                            bridge2.getDeliverToUnity$bridge().invoke("OnLinkCompleted", encoded2);
                            success2 = bc4.a;
                        } catch (Throwable e4) {
                            success2 = new Failure(e4);
                        }
                        Throwable delivery2 = ResultHolder.exceptionOf(success2);
                        if (delivery2 != null) {
                            BridgeLogger.logFailure("Failed to deliver OnLinkCompleted to Unity: ", delivery2, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                        }
                    } else {
                        BridgeLogger.logFailure("Failed to encode OnLinkCompleted for Unity: ", error2, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                    }
                }
                return bc4.a;
            case 8:
                GartelorError gartelorError2 = (GartelorError) obj;
                gartelorError2.getClass();
                GartelorBridge.INSTANCE.reportError(gartelorError2);
                return bc4.a;
            case 9:
                List<GartelorNotification> notifications = (List) obj;
                notifications.getClass();
                // Each notification becomes one NotificationItem in list order, with its display
                // flattened to getValue(); an empty list still produces and sends a payload with
                // no items.
                ArrayList payloads = new ArrayList(c70.W(notifications, 10));
                for (GartelorNotification gartelorNotification : notifications) {
                    payloads.add(new NotificationItem(gartelorNotification.getId(), gartelorNotification.getTitle(), gartelorNotification.getBody(), gartelorNotification.getTimestamp(), gartelorNotification.getDisplay().getValue(), gartelorNotification.getIconUrl()));
                }
                GartelorBridge bridge3 = GartelorBridge.INSTANCE;
                NotificationsPayload notificationsPayload = new NotificationsPayload(payloads);
                // Same teardown gate and encode-then-deliver steps as kind 2, under the event name
                // OnNotifications.
                if (!GartelorBridge.playerTeardownInProgress) {
                    Object encodeResult;
                    try {
                        Json json4 = BridgeJson.json;
                        json4.getSerializersModule();
                        encodeResult = json4.encodeToString(NotificationsPayloadSerializer.INSTANCE, notificationsPayload);
                    } catch (Throwable e5) {
                        encodeResult = new Failure(e5);
                    }
                    Throwable throwable = ResultHolder.exceptionOf(encodeResult);
                    if (throwable == null) {
                        String payload = (String) encodeResult;
                        try {
                            bridge3.getDeliverToUnity$bridge().invoke("OnNotifications", payload);
                            encodeResult = bc4.a;
                        } catch (Throwable e6) {
                            encodeResult = new Failure(e6);
                        }
                        Throwable throwable2 = ResultHolder.exceptionOf(encodeResult);
                        if (throwable2 != null) {
                            BridgeLogger.logFailure("Failed to deliver OnNotifications to Unity: ", throwable2, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                        }
                    } else {
                        BridgeLogger.logFailure("Failed to encode OnNotifications for Unity: ", throwable, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                    }
                }
                return bc4.a;
            case 10:
                JsonBuilder $this$Json = (JsonBuilder) obj;
                $this$Json.getClass();
                // Unknown keys in decoded input are skipped instead of failing, and properties
                // equal to their defaults are still written when encoding.
                $this$Json.setIgnoreUnknownKeys(true);
                $this$Json.setEncodeDefaults(true);
                return bc4.a;
            case 11:
                GartelorInGameRewardGrant payload2 = (GartelorInGameRewardGrant) obj;
                payload2.getClass();
                GartelorBridge bridge4 = GartelorBridge.INSTANCE;
                String id = payload2.getId();
                String timestamp = payload2.getTimestamp();
                List<GartelorInGameReward> rewards = payload2.getRewards();
                // Rewards keep their order and carry only amount and code, while the grant's id
                // and timestamp go on the outer payload; a grant with no rewards sends an empty
                // list.
                ArrayList payloads2 = new ArrayList(c70.W(rewards, 10));
                for (GartelorInGameReward reward : rewards) {
                    payloads2.add(new RewardItem(reward.getAmount(), reward.getCode()));
                }
                RewardGrantPayload rewardGrantPayload = new RewardGrantPayload(id, timestamp, payloads2);
                // Same teardown gate and encode-then-deliver steps as kind 2, under the event name
                // OnInGameRewardGrantRequested.
                if (!GartelorBridge.playerTeardownInProgress) {
                    Object success3;
                    try {
                        Json json5 = BridgeJson.json;
                        json5.getSerializersModule();
                        success3 = json5.encodeToString(RewardGrantPayloadSerializer.INSTANCE, rewardGrantPayload);
                    } catch (Throwable e7) {
                        success3 = new Failure(e7);
                    }
                    Throwable error3 = ResultHolder.exceptionOf(success3);
                    if (error3 == null) {
                        String rewardsJson = (String) success3;
                        try {
                            bridge4.getDeliverToUnity$bridge().invoke("OnInGameRewardGrantRequested", rewardsJson);
                            success3 = bc4.a;
                        } catch (Throwable e8) {
                            success3 = new Failure(e8);
                        }
                        Throwable delivery3 = ResultHolder.exceptionOf(success3);
                        if (delivery3 != null) {
                            BridgeLogger.logFailure("Failed to deliver OnInGameRewardGrantRequested to Unity: ", delivery3, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                        }
                    } else {
                        BridgeLogger.logFailure("Failed to encode OnInGameRewardGrantRequested for Unity: ", error3, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                    }
                }
                return bc4.a;
            case 12:
                GartelorProgress progress = (GartelorProgress) obj;
                GartelorBridge bridge5 = GartelorBridge.INSTANCE;
                Json json6 = BridgeJson.json;
                // A null progress is accepted: available becomes false and snapshot stays null, so
                // ProgressUpdate(false, null) is still encoded and sent.
                boolean available = progress != null;
                ProgressSnapshot snapshot = null;
                if (progress != null) {
                    String progressId = progress.getId();
                    String progressTimestamp = progress.getTimestamp();
                    String username = progress.getUsername();
                    // Balance and earned go through BridgeJson.balanceValue, the same conversion
                    // used for completed-task rewards and balance changes.
                    AmountValue balance = BridgeJson.balanceValue(progress.getBalance());
                    AmountValue earned = BridgeJson.balanceValue(progress.getEarned());
                    List<GartelorTask> pending = progress.getPending();
                    // Pending, completed and expired lists are each mapped in order, so 2 pending,
                    // 1 completed and 0 expired tasks give snapshot lists of sizes 2, 1 and 0.
                    ArrayList pendingTasks = new ArrayList(c70.W(pending, 10));
                    for (GartelorTask task : pending) {
                        pendingTasks.add(BridgeJson.taskPayload(task));
                    }
                    List<GartelorCompletedTask> completed = progress.getCompleted();
                    ArrayList completedTasks = new ArrayList(c70.W(completed, 10));
                    for (GartelorCompletedTask completedItem : completed) {
                        // A null entry in the completed list throws NullPointerException here,
                        // which aborts the whole update before any teardown check or delivery.
                        completedItem.getClass();
                        // A completed entry carries its task payload plus its completion time and
                        // actual reward, whereas pending and expired entries carry only the task
                        // payload.
                        completedTasks.add(new CompletedTaskPayload(BridgeJson.taskPayload(completedItem.getTask()), completedItem.getCompletedAt(), BridgeJson.balanceValue(completedItem.getActualReward())));
                    }
                    List<GartelorTask> expired = progress.getExpired();
                    ArrayList expiredTasks = new ArrayList(c70.W(expired, 10));
                    for (GartelorTask task : expired) {
                        expiredTasks.add(BridgeJson.taskPayload(task));
                    }
                    snapshot = new ProgressSnapshot(progressId, progressTimestamp, username, balance, earned, pendingTasks, completedTasks, expiredTasks);
                }
                ProgressUpdate progressUpdate = new ProgressUpdate(available, snapshot);
                // Same teardown gate and encode-then-deliver steps as kind 2, under the event name
                // OnProgressUpdated.
                if (!GartelorBridge.playerTeardownInProgress) {
                    Object success4;
                    try {
                        Json json7 = BridgeJson.json;
                        json7.getSerializersModule();
                        success4 = json7.encodeToString(ProgressPayloadSerializer.INSTANCE, progressUpdate);
                    } catch (Throwable e9) {
                        success4 = new Failure(e9);
                    }
                    Throwable error4 = ResultHolder.exceptionOf(success4);
                    if (error4 == null) {
                        String updateJson = (String) success4;
                        try {
                            bridge5.getDeliverToUnity$bridge().invoke("OnProgressUpdated", updateJson);
                            success4 = bc4.a;
                        } catch (Throwable e10) {
                            success4 = new Failure(e10);
                        }
                        Throwable delivery4 = ResultHolder.exceptionOf(success4);
                        if (delivery4 != null) {
                            BridgeLogger.logFailure("Failed to deliver OnProgressUpdated to Unity: ", delivery4, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                        }
                    } else {
                        BridgeLogger.logFailure("Failed to encode OnProgressUpdated for Unity: ", error4, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                    }
                }
                return bc4.a;
            case 13:
                String str3 = (String) obj;
                str3.getClass();
                Json json8 = NetworkClient.json;
                json8.getSerializersModule();
                // Works like kind 6 but decodes a TaskCommand; errors from decodeFromString also
                // propagate to the caller.
                return (TaskCommand) json8.decodeFromString(TaskCommandSerializer.INSTANCE, str3);
            case 14:
                GartelorTaskCompletion gartelorTaskCompletion2 = (GartelorTaskCompletion) obj;
                gartelorTaskCompletion2.getClass();
                GartelorBridge bridge6 = GartelorBridge.INSTANCE;
                Json json9 = BridgeJson.json;
                String completionId = gartelorTaskCompletion2.getId();
                GartelorCompletedTask completedTask = gartelorTaskCompletion2.getTask();
                // A completion without its completed task fails here with NullPointerException,
                // before the teardown check is reached.
                completedTask.getClass();
                // Builds the completed-task payload the same way kind 12 does for each completed
                // entry, then pairs it with the completion id.
                CompletedTaskPayload completedPayload = new CompletedTaskPayload(BridgeJson.taskPayload(completedTask.getTask()), completedTask.getCompletedAt(), BridgeJson.balanceValue(completedTask.getActualReward()));
                TaskCompletedPayload payload3 = new TaskCompletedPayload(completionId, completedPayload);
                // Same teardown gate and encode-then-deliver steps as kind 2, under the event name
                // OnTaskCompleted.
                if (!GartelorBridge.playerTeardownInProgress) {
                    Object encodeResult2;
                    try {
                        Json json10 = BridgeJson.json;
                        json10.getSerializersModule();
                        encodeResult2 = json10.encodeToString(TaskCompletedSerializer.INSTANCE, payload3);
                    } catch (Throwable e11) {
                        encodeResult2 = new Failure(e11);
                    }
                    Throwable throwable3 = ResultHolder.exceptionOf(encodeResult2);
                    if (throwable3 == null) {
                        String payload4 = (String) encodeResult2;
                        try {
                            bridge6.getDeliverToUnity$bridge().invoke("OnTaskCompleted", payload4);
                            encodeResult2 = bc4.a;
                        } catch (Throwable e12) {
                            encodeResult2 = new Failure(e12);
                        }
                        Throwable throwable4 = ResultHolder.exceptionOf(encodeResult2);
                        if (throwable4 != null) {
                            BridgeLogger.logFailure("Failed to deliver OnTaskCompleted to Unity: ", throwable4, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                        }
                    } else {
                        BridgeLogger.logFailure("Failed to encode OnTaskCompleted for Unity: ", throwable3, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                    }
                }
                return bc4.a;
            case 15:
                GartelorBalanceChange gartelorBalanceChange = (GartelorBalanceChange) obj;
                gartelorBalanceChange.getClass();
                GartelorBridge bridge7 = GartelorBridge.INSTANCE;
                Json json11 = BridgeJson.json;
                // Both the balance and the change pass through balanceValue before being paired
                // with the event id.
                BalanceChangedPayload payload5 = new BalanceChangedPayload(gartelorBalanceChange.getId(), BridgeJson.balanceValue(gartelorBalanceChange.getBalance()), BridgeJson.balanceValue(gartelorBalanceChange.getChange()));
                // Same teardown gate and encode-then-deliver steps as kind 2, under the event name
                // OnBalanceChanged.
                if (!GartelorBridge.playerTeardownInProgress) {
                    Object success5;
                    try {
                        Json json12 = BridgeJson.json;
                        json12.getSerializersModule();
                        success5 = json12.encodeToString(BalanceChangedSerializer.INSTANCE, payload5);
                    } catch (Throwable e13) {
                        success5 = new Failure(e13);
                    }
                    Throwable error5 = ResultHolder.exceptionOf(success5);
                    if (error5 == null) {
                        String encoded3 = (String) success5;
                        try {
                            bridge7.getDeliverToUnity$bridge().invoke("OnBalanceChanged", encoded3);
                            success5 = bc4.a;
                        } catch (Throwable e14) {
                            success5 = new Failure(e14);
                        }
                        Throwable delivery5 = ResultHolder.exceptionOf(success5);
                        if (delivery5 != null) {
                            BridgeLogger.logFailure("Failed to deliver OnBalanceChanged to Unity: ", delivery5, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                        }
                    } else {
                        BridgeLogger.logFailure("Failed to encode OnBalanceChanged for Unity: ", error5, Gartelor.INSTANCE.getLogger(), "Gartelor.Bridge");
                    }
                }
                return bc4.a;
            case 16:
                JsonBuilder $this$Json2 = (JsonBuilder) obj;
                $this$Json2.getClass();
                $this$Json2.setIgnoreUnknownKeys(true);
                $this$Json2.setEncodeDefaults(true);
                // Adds coerceInputValues to the kind 10 settings, so a null for a non-nullable
                // property or an unknown enum value decodes to the property's default instead of
                // failing.
                $this$Json2.setCoerceInputValues(true);
                return bc4.a;
            case 17:
                // Replaces a matched JSON value with a mask, keeping its key
                Tokenized tokenized = (Tokenized) obj;
                tokenized.getClass();
                TokenList tokens = (TokenList) ((TokenHolder) tokenized).tokens();
                // For example, if element 1 is apiKey, the result is "apiKey":"***" and the
                // matched value is dropped.
                return "\"" + tokens.get(1) + "\":\"***\"";
            case 18:
                // Replaces a matched key=value pair's value with a mask
                Tokenized tokenized2 = (Tokenized) obj;
                tokenized2.getClass();
                TokenList tokens2 = (TokenList) ((TokenHolder) tokenized2).tokens();
                // For example, if element 1 is token, the result is token=***; unlike kind 17, no
                // quotes are added.
                return tokens2.get(1) + "=***";
            // Kinds 19, 23 and 25 only null-check their argument and return bc4.a.
            case 19:
                ((String) obj).getClass();
                return bc4.a;
            case 20:
                ((File) obj).getClass();
                // Unlike the other kinds that only null-check, this one returns null rather than
                // bc4.a.
                return null;
            case 21:
                JsonBuilder $this$Json3 = (JsonBuilder) obj;
                $this$Json3.getClass();
                $this$Json3.setIgnoreUnknownKeys(true);
                // Only ignoreUnknownKeys is set, so properties equal to their defaults are left
                // out when encoding, unlike with kinds 10 and 16.
                return bc4.a;
            case 22:
                GartelorBalanceChange gartelorBalanceChange2 = (GartelorBalanceChange) obj;
                gartelorBalanceChange2.getClass();
                // Logs only the balance change id at debug level under Gartelor.Poll; kind 15 is
                // the one that forwards the change.
                GartelorLoggerKt.debug(Gartelor.INSTANCE.getLogger(), "Gartelor.Poll", "Balance changed: " + gartelorBalanceChange2.getId());
                return bc4.a;
            case 23:
                ((EventSink) obj).getClass();
                return bc4.a;
            case 24:
                GartelorError gartelorError3 = (GartelorError) obj;
                gartelorError3.getClass();
                // Logs at error level under Gartelor.Lifecycle and does not report to the bridge,
                // unlike kinds 1 and 8.
                GartelorLoggerKt.error(Gartelor.INSTANCE.getLogger(), "Gartelor.Lifecycle", "Error: " + gartelorError3);
                return bc4.a;
            case 25:
                ((EventSink) obj).getClass();
                return bc4.a;
            case 26:
                String str4 = (String) obj;
                str4.getClass();
                // The string is logged as the link time; kind 7 is the one that forwards it.
                GartelorLoggerKt.info(Gartelor.INSTANCE.getLogger(), "Gartelor.Linking", "Link completed (linkedAt: " + str4 + ")");
                return bc4.a;
            case 27:
                KClass kClass = (KClass) obj;
                kClass.getClass();
                String simpleName = kClass.getSimpleName();
                // KClass.simpleName is null for anonymous classes, so an anonymous object yields
                // "?" while String::class yields "String".
                return simpleName == null ? "?" : simpleName;
            case 28:
                ((Disposable) obj).getClass();
                // Returns Boolean.FALSE for any non-null Disposable without using it further.
                return Boolean.FALSE;
            default:
                // Any kind outside 0 to 28 throws what ErrorsKt.invalidCase builds from the
                // argument.
                throw ErrorsKt.invalidCase(obj);
        }
    }

    /**
     * The first argument goes to BaseFunction; the second is the kind that picks the branch in
     * invoke.
     */
    public GartelorEventHandler(int i, int i2) {
        super(i);
        this.kind = i2;
    }
}
