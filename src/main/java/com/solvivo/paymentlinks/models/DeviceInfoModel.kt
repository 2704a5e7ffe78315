/*
 * Describes the device and platform and nests the screen details; only deviceId can be reassigned.
 */
package com.solvivo.paymentlinks.models

data class DeviceInfoModel(
    var deviceId: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val platform: String,
    val platformVersion: String,
    val screenInfoModel: ScreenInfoModel,
)
