/*
 * Pairs a version name with a package name as an immutable value.
 */
package com.solvivo.paymentlinks.models

data class VersionInfoModel(
    val versionName: String,
    val packageName: String,
)
