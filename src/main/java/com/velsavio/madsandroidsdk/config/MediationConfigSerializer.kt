/*
 * Reads and writes a MediationConfigEntry as a structure with two required elements,
 * ad_units_per_format and mediation, and hands each element to its own serializer. Decoding
 * supports both sequential and keyed formats. It records which elements arrived in a bit mask and
 * rejects input that lacks either one. Encoding writes both elements in index order.
 */
package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object MediationConfigSerializer : GeneratedSerializer<MediationConfigEntry> {
    /**
     * Element indices 0 and 1 here must match childSerializers, the when branches and the mask
     * bits used in deserialize.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.velsavio.madsandroidsdk.config.MediationConfig") {
            element("ad_units_per_format", AdFormatConfigsSerializer.descriptor, isOptional = false)
            element("mediation", MediationKeysSerializer.descriptor, isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            AdFormatConfigsSerializer,
            MediationKeysSerializer
        )
    }

    override fun deserialize(decoder: Decoder): MediationConfigEntry {
        var adUnitsPerFormat: AdFormatConfigs? = null
        var mediationKeys: MediationKeys? = null
        // Bit mask of the elements that were read
        var seen = 0

        decoder.decodeStructure(descriptor) {
            // When the format decodes sequentially, both elements arrive in index order, so both
            // bits are set at once.
            if (decodeSequentially()) {
                adUnitsPerFormat = decodeSerializableElement(
                    descriptor, 0, AdFormatConfigsSerializer, null
                )
                mediationKeys = decodeSerializableElement(
                    descriptor, 1, MediationKeysSerializer, null
                )
                seen = 3
            } else {
                // In the keyed path elements may arrive in any order. A repeated key is decoded
                // again with the earlier value passed as the previous one, and an index outside
                // 0..1 throws.
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        0 -> {
                            adUnitsPerFormat = decodeSerializableElement(
                                descriptor, 0, AdFormatConfigsSerializer, adUnitsPerFormat
                            )
                            seen = seen or 1
                        }
                        1 -> {
                            mediationKeys = decodeSerializableElement(
                                descriptor, 1, MediationKeysSerializer, mediationKeys
                            )
                            seen = seen or 2
                        }
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }
            }
        }
        // Bit 1 marks index 0 and bit 2 marks index 1. For example, input with only mediation
        // leaves seen = 2, and 2 and 3 = 2, so the missing-field exception names
        // ad_units_per_format.
        if ((seen and 3) != 3) {
            throwMissingFieldException(seen, 3, descriptor)
        }
        return MediationConfigEntry(adUnitsPerFormat!!, mediationKeys!!)
    }

    override fun serialize(encoder: Encoder, value: MediationConfigEntry) {
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, AdFormatConfigsSerializer, value.adUnitsPerFormat)
            encodeSerializableElement(descriptor, 1, MediationKeysSerializer, value.mediation)
        }
    }
}
