/*
 * Immutable pair of an arbitrary payload and its metadata, passed as the single argument to every
 * use-case flow function. Equality and hashing cover both fields and accept nulls.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.network.data.dto.request.MetaDataDTO;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class UseCaseData {
    public final Object payload;
    public final MetaDataDTO metaData;

    public UseCaseData(Object payload, MetaDataDTO metaData) {
        this.payload = payload;
        this.metaData = metaData;
    }

    @Override
    public final String toString() {
        return "UseCaseData(payload=" + payload + ", metaData=" + metaData + ")";
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the payload hash plus the metadata hash, and a null field counts as
        // 0. For example, both fields null give 0.
        return (Objects.hashCode(this.payload) * 31)
                + Objects.hashCode(this.metaData);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UseCaseData)) {
            return false;
        }
        UseCaseData holder = (UseCaseData) other;
        return Intrinsics.areEqual(this.payload, holder.payload)
                && Intrinsics.areEqual(this.metaData, holder.metaData);
    }
}
