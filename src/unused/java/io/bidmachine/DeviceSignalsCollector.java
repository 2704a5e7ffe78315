/*
 * Reads a series of device signals from the Context, the SdkContext and DeviceInfo. Each value
 * goes through the same chain: ConversionUtils converts it, the SignalProcessor processes it, c.G
 * wraps it, and a setter stores it on the caller's MaskedSignals builder. Null, empty or blank
 * readings are skipped, so their fields are left unset. The clock and boot-time fields are set on
 * every run. The builder is changed in place; the caller reads it after invoke.
 */
package io.bidmachine;

import android.content.Context;
import android.os.SystemClock;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d;

import io.bidmachine.internal.SignalProcessor;
import io.bidmachine.media3.common.audio.c;
import io.bidmachine.protobuf.sdk.MaskedSignals;
import io.bidmachine.util.conversion.ConversionUtils;
import io.bidmachine.utils.HeadsetUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import unnamed.ActionFunction;
import unnamed.BaseFunction;
import unnamed.IterableHelpers;
import unnamed.StringSearch;
import unnamed.bc4;

/**
 * Collects device signals, processes each value and stores it in the masked signals builder.
 */
public final class DeviceSignalsCollector extends BaseFunction implements ActionFunction {
    public final Context context;
    /**
     * Owned by the caller and filled in as a side effect; invoke keeps no other result.
     */
    public final MaskedSignals.Builder builder;
    public final SignalProcessor processor;
    public final SdkContext sdkContext;
    public final DeviceInfo deviceInfo;

    public DeviceSignalsCollector(
            Context context,
            MaskedSignals.Builder builder,
            SignalProcessor processor,
            SdkContext sdkContext,
            DeviceInfo deviceInfo
    ) {
        super(0);
        this.context = context;
        this.builder = builder;
        this.processor = processor;
        this.sdkContext = sdkContext;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public Object invoke() {
        Context appContext = this.context;
        HashSet inputLanguages = d.A(appContext);
        // An empty set is skipped rather than stored as an empty collection.
        if (!inputLanguages.isEmpty()) {
            this.builder.setInputlanguage(c.G(this.processor.process(ConversionUtils.fromCollection(inputLanguages))));
        }
        Double batteryLevel = d.x(appContext);
        if (batteryLevel != null) {
            // The double is narrowed to float before conversion, so digits beyond float precision
            // are dropped.
            this.builder.setBatterylevel(c.G(this.processor.process(ConversionUtils.fromFloat((float) batteryLevel.doubleValue()))));
        }
        String deviceName = d.z(appContext);
        if (deviceName != null) {
            // Names that are only whitespace are skipped, as well as null names.
            if (!StringSearch.isBlank(deviceName)) {
                this.builder.setDevicename(c.G(this.processor.process(ConversionUtils.fromString(deviceName))));
            }
            new ArrayList<>();
        }
        Double screenBrightness = d.B(appContext);
        if (screenBrightness != null) {
            this.builder.setScreenbright(c.G(this.processor.process(ConversionUtils.fromFloat((float) screenBrightness.doubleValue()))));
        }
        // These three fields have no null check: wall-clock milliseconds, milliseconds since boot
        // from SystemClock, and the boot time that SdkContext supplies.
        this.builder.setTime(c.G(this.processor.process(ConversionUtils.fromLong(System.currentTimeMillis()))));
        this.builder.setLastbootup(c.G(this.processor.process(ConversionUtils.fromLong(SystemClock.elapsedRealtime()))));
        this.builder.setLastbootupV2(c.G(this.processor.process(ConversionUtils.fromLong(this.sdkContext.getLastBootUpTime(appContext)))));
        Collection bootUpHistory = this.sdkContext.getLastBootUpHistory(appContext);
        // An empty boot history is left unset.
        if (!bootUpHistory.isEmpty()) {
            this.builder.setLastbootupHistory(c.G(this.processor.process(ConversionUtils.fromCollection(bootUpHistory))));
        }
        HashSet headsets = HeadsetUtils.getHeadsetNames(appContext);
        if (headsets != null && !headsets.isEmpty()) {
            // Only one name is kept. A HashSet has no defined iteration order, so with several
            // headsets the one picked can vary.
            String headsetName = (String) IterableHelpers.firstOrNull(headsets);
            if (headsetName != null) {
                this.builder.setHeadsetname(c.G(this.processor.process(ConversionUtils.fromString(headsetName))));
            }
        }
        // Disk values are in megabytes, while the memory values below are in bytes. Both are
        // passed on as longs without scaling.
        Number availableDiskSpace = this.deviceInfo.getAvailableDiskSpaceInMB();
        if (availableDiskSpace != null) {
            this.builder.setDiskspace(c.G(this.processor.process(ConversionUtils.fromLong(availableDiskSpace.longValue()))));
        }
        Number totalDiskSpace = this.deviceInfo.getTotalDiskSpaceInMB();
        if (totalDiskSpace != null) {
            this.builder.setTotaldisk(c.G(this.processor.process(ConversionUtils.fromLong(totalDiskSpace.longValue()))));
        }
        Number totalMem = this.deviceInfo.getRam().getTotalMemBytes();
        if (totalMem != null) {
            this.builder.setTotalmem(c.G(this.processor.process(ConversionUtils.fromLong(totalMem.longValue()))));
        }
        Number freeMem = this.deviceInfo.getRam().getFreeMemBytes();
        if (freeMem != null) {
            this.builder.setFreemem(c.G(this.processor.process(ConversionUtils.fromLong(freeMem.longValue()))));
        }
        String cName = this.deviceInfo.getCpu().getName();
        // Null and zero-length strings are skipped, the same as for the other CPU, GPU and SIM
        // string fields.
        if (cName != null && cName.length() > 0) {
            this.builder.setCpuname(c.G(this.processor.process(ConversionUtils.fromString(cName))));
        }
        String cVendor = this.deviceInfo.getCpu().getVendor();
        if (cVendor != null && cVendor.length() > 0) {
            this.builder.setCpuvendor(c.G(this.processor.process(ConversionUtils.fromString(cVendor))));
        }
        String gName = this.deviceInfo.getGpu().getName();
        if (gName != null && gName.length() > 0) {
            this.builder.setGpuname(c.G(this.processor.process(ConversionUtils.fromString(gName))));
        }
        String gVendor = this.deviceInfo.getGpu().getVendor();
        if (gVendor != null && gVendor.length() > 0) {
            this.builder.setGpuvendor(c.G(this.processor.process(ConversionUtils.fromString(gVendor))));
        }
        String simCarrier = this.deviceInfo.getSimCarrier();
        if (simCarrier != null && simCarrier.length() > 0) {
            this.builder.setSimCarrier(c.G(this.processor.process(ConversionUtils.fromString(simCarrier))));
        }
        Number volumeLevel = this.deviceInfo.getAudio().getVolumeLevel(appContext);
        if (volumeLevel != null) {
            // The volume Number is narrowed with floatValue before conversion.
            this.builder.setVolumeLevel(c.G(this.processor.process(ConversionUtils.fromFloat(volumeLevel.floatValue()))));
        }
        return bc4.a;
    }
}
