/*
 * A Segmentation is built in one of two ways. Builder collects typed values as JSON primitives and
 * hands a copy to the internal constructor. The public no-argument constructor leaves segments
 * null. In both cases the user fields are mutable and start out null, to be filled later.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * The user's segments sent with the LiveOps config request, and the user data the SDK adds at
 * initialization.
 */
class Segmentation internal constructor(val segments: Map<String, JsonElement>?) {
    /**
     * segments stays null here, which differs from the empty map that a Builder with no setters
     * produces.
     */
    constructor() : this(null)

    /**
     * The four fields are public vars set after construction; null means the value is not known.
     */
    var userId: String? = null
    var userConsent: DataProtectionPolicy? = null
    var childrenPrivacyProtection: Boolean? = null
    var advertisingId: String? = null

    // Builder helper class for Segmentation. A segment set twice keeps the last value.
    class Builder {
        private val segments = mutableMapOf<String, JsonElement>()
        fun build(): Segmentation {
            // toMap copies the map, so setters called on the Builder after build() do not change a
            // Segmentation that is already built.
            return Segmentation(segments.toMap())
        }

        fun setString(name: String, value: String): Builder {
            // JsonPrimitive keeps the value's type, so setString("level", "3") encodes "3" while
            // setInt("level", 3) encodes 3.
            segments[name] = JsonPrimitive(value)
            return this
        }

        fun setBool(name: String, value: Boolean): Builder {
            segments[name] = JsonPrimitive(value)
            return this
        }

        fun setDouble(name: String, value: Double): Builder {
            segments[name] = JsonPrimitive(value)
            return this
        }

        fun setInt(name: String, value: Int): Builder {
            segments[name] = JsonPrimitive(value)
            return this
        }
    }
}
