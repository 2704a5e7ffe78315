package com.solvivo.paymentlinks.network.data

import kotlinx.serialization.SerialInfo

/**
 * Marks a request field that PaymentLinksRepoImpl puts into the URL path, after its serial name
 * when includeSerialName is set.
 */
@SerialInfo
@Target(AnnotationTarget.PROPERTY)
annotation class PathSegment(val includeSerialName: Boolean)
