/*
 * Builds the order-status GET request from the boot configuration and a confirm-order payload, and
 * supplies shared helpers for headers, retry policy and the boot config URL. buildOrderRequest
 * turns the payload's non-null primitive fields into URL path segments in declaration order, turns
 * metadata into query parameters, and hands the request to NetworkFlows with an order handler. The
 * helpers read ConfigManager state, and several use !!, so the boot response and config must be
 * loaded first.
 */
package com.solvivo.paymentlinks.repository

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.callbacks.DefaultHttpExecutor
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.network.HttpRequest
import com.solvivo.paymentlinks.network.HttpResult
import com.solvivo.paymentlinks.network.NetworkFlows
import com.solvivo.paymentlinks.network.data.PathSegment
import com.solvivo.paymentlinks.network.RetryPolicy
import com.solvivo.paymentlinks.network.data.dto.request.ConfirmOrderRequestDTO
import com.solvivo.paymentlinks.network.data.dto.request.MetaDataDTO
import com.solvivo.paymentlinks.network.data.dto.response.ConnectionDTO
import com.solvivo.paymentlinks.network.data.dto.response.OrderValidationDTO
import com.solvivo.paymentlinks.polling.NotChargePendingPredicate
import com.solvivo.paymentlinks.polling.PaymentPendingPredicate
import com.solvivo.paymentlinks.polling.UseCaseData
import java.net.URLEncoder
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object PaymentLinksRepoImpl : PaymentLinksRepo {

    /**
     * Omits null properties when encoding, keeps default values, and ignores unknown keys when
     * decoding.
     */
    val json: Json by lazy {
        Json {
            explicitNulls = false
            ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }

    val executor: DefaultHttpExecutor by lazy {
        // The cast throws ClassCastException on first access if the factory returns any other
        // executor type.
        ClientFactory.INSTANCE.invoke() as DefaultHttpExecutor
    }

    override fun buildOrderRequest(
        useCaseData: UseCaseData,
        paymentPendingPredicate: PaymentPendingPredicate,
        notChargePendingPredicate: NotChargePendingPredicate,
    ): Flow<*>? {

        val getOrderPathRaw = ConfigManager.bootResponse!!.paths.getOrderPath

        // START by building base url + static path
        val basePath = "${ConfigManager.bootResponse?.paths?.baseUrl}$getOrderPathRaw"

        // FILL the path with the provided data
        val serializer = ConfirmOrderRequestDTO.serializer()
        Logger.log(tag = "Json.encodeToPathSegments", message = "Encoding: ${useCaseData.payload}")
        val payloadElement = json.encodeToJsonElement(serializer, useCaseData.payload as ConfirmOrderRequestDTO)
        require(payloadElement is JsonObject)
        val descriptor = serializer.descriptor
        val encodedData = buildList<String> {
            for (index in 0 until descriptor.elementsCount) {
                val serialName = descriptor.getElementName(index)
                val elementAnnotations = descriptor.getElementAnnotations(index)
                val annotationsText = elementAnnotations.joinToString()
                // Without a PathSegment annotation, or with includeSerialName false, only the
                // value becomes a segment.
                val includeName = elementAnnotations.filterIsInstance<PathSegment>().firstOrNull()?.includeSerialName ?: false
                // Because explicitNulls is false, null properties are absent from the object, so a
                // missing key is treated as JsonNull and skipped.
                val element = payloadElement[serialName] ?: JsonNull
                // Null fields are left out of the path
                if (element !is JsonNull) {
                    val primitive = element as? JsonPrimitive
                        ?: error("Path fields must be primitives for now ($serialName)")
                    val encodedValue = primitive.content
                    Logger.log(
                        tag = "Json.encodeToPathSegments",
                        message = "Serialized data - [serialName:$serialName, includeName:$includeName, element:$element, elementAnnotations:$annotationsText, encodedValue:$encodedValue"
                    )
                    if (includeName) {
                        // URLEncoder form-encodes spaces as plus signs and literal pluses as %2B,
                        // so replacing + only affects spaces; e.g. name orderId with value A B
                        // yields segments orderId then A%20B.
                        add(URLEncoder.encode(serialName, Charsets.UTF_8.name()).replace("+", "%20"))
                        add(URLEncoder.encode(encodedValue, Charsets.UTF_8.name()).replace("+", "%20"))
                    } else {
                        add(URLEncoder.encode(encodedValue, Charsets.UTF_8.name()).replace("+", "%20"))
                    }
                }
            }
        }.toTypedArray()

        // Complete the basic path and apply data
        Logger.log(
            tag = "PaymentLinksRepoImpl.buildPathUrl",
            message = "Building path - [base:$basePath, segments:${encodedData.joinToString()}"
        )
        val trimmedBase = basePath.trimEnd('/')
        // Example: a base ending in /orders/ with segments abc and 12 gives .../orders/abc/12;
        // with no segments the trimmed base is used without a trailing slash.
        val basicPath = if (encodedData.isNotEmpty()) "$trimmedBase/${encodedData.joinToString("/")}" else trimmedBase

        // APPLY ADDITIONAL QUERY DATA, DAMMIT!
        val metaDataElement = json.encodeToJsonElement(MetaDataDTO.serializer().nullable, useCaseData.metaData)
        // A null metaData encodes to JsonNull, so metaData must be non-null or this throws
        // IllegalArgumentException.
        require(metaDataElement is JsonObject) {
            "encodeToQueryMap expects an object root, was: ${metaDataElement::class.simpleName}"
        }
        // Strings map without quotes, nested arrays and objects map to their JSON text, and JSON
        // null maps to a null value.
        val additionalQuery = metaDataElement.entries.associate { (key, value) ->
            key to when (value) {
                JsonNull -> null
                is JsonPrimitive -> value.content
                is JsonArray, is JsonObject -> json.encodeToString(JsonElement.serializer(), value)
            }
        }

        // Copying the query into a LinkedHashMap keeps the metadata's key order in the request.
        val req = HttpRequest(
            "GET",
            basicPath,
            defaultHeaders(),
            null, LinkedHashMap(additionalQuery), 8
        )
        return NetworkFlows.execute(
            req,
            OrderRequestHandler(useCaseData, paymentPendingPredicate, notChargePendingPredicate) as Function2<*, *, *>
        )
    }

    fun currentConnection(): ConnectionDTO? {
        return ConfigManager.bootResponse?.settings?.network?.connection
    }

    fun getOrderValidation(): OrderValidationDTO {
        return ConfigManager.bootResponse!!.settings.network.orderValidation
    }

    @JvmStatic
    fun defaultHeaders(): Map<String, String> {
        return buildMap {
            put("Content-Type", "application/json")
            // Throws NullPointerException when config or its checkoutPublicKey is null.
            put("X-Checkout-Token", ConfigManager.config?.checkoutPublicKey!!)
        }
    }

    /**
     * Retry, rate and timeout are widened to Long, and the network timeout falls back to 0 when no
     * connection settings exist.
     */
    fun toRequestPolicy(dto: OrderValidationDTO): RetryPolicy = RetryPolicy(
        dto.retry,
        dto.rate.toLong(),
        dto.timeout.toLong(),
        (currentConnection()?.networkTimeout ?: 0).toLong(), null, null, 384
    )

    fun getConfigUrl(withPublicKey: Boolean): String {
        // Turns 2.0.0 into the path form 2-0-0.
        val apiVersion = "2.0.0".replace('.', '-')
        // An explicit bootBaseUrl wins; otherwise the environment picks the host, and any other
        // value, including a null config, falls back to production.
        val configUrl = ConfigManager.bootBaseUrl ?: when (ConfigManager.config?.environment) {
            "staging" -> "https://sdk-configurations.staging.example"
            "sandbox" -> "https://sdk-configurations.sandbox.example"
            else -> "https://sdk-configurations.prod.example"
        }
        val configUrlPart = configUrl.trimEnd('/')
        val configPath = "checkout/android/$apiVersion/config"
        val finalUrl = when (withPublicKey) {
            // Example: a base ending in a slash is trimmed, giving
            // base/checkout/android/2-0-0/config/<key>/boot.json; the !! requires config to be set
            // in this branch.
            true -> "$configUrlPart/$configPath/${ConfigManager.config!!.checkoutPublicKey}/boot.json"
            else -> "$configUrlPart/$configPath/boot.json"
        }
        return finalUrl
    }

}
