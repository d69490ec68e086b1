/*
 * Converts java.net.URI values to and from a plain string for kotlinx.serialization, so a URI is
 * stored as its textual form.
 */
package de.belvezo.messenger.backup.serializer

import java.net.URI

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object URISerializer : KSerializer<URI> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("URI", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: URI) = encoder.encodeString(value.toString())
    /**
     * The URI constructor throws URISyntaxException when the stored string is not a valid URI.
     */
    override fun deserialize(decoder: Decoder): URI = URI(decoder.decodeString())
}
