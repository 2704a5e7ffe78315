/*
 * Holds the screen's pixel size, density in dpi and orientation text.
 */
package com.solvivo.paymentlinks.models

data class ScreenInfoModel(
    val screenWidthPixels: Int,
    val screenHeightPixels: Int,
    val screenDensityDpi: Int,
    val orientation: String,
)
