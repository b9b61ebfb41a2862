/*
 * Returns the serializer that LiveOpsConfig's companion object generates.
 */
package com.velsavio.madsandroidsdk.config;

import kotlinx.serialization.KSerializer;

public final class ConfigSerializerHolder {
    public final KSerializer getSerializer() {
        return LiveOpsConfig.Companion.serializer();
    }
}
