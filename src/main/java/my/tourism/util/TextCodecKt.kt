/*
 * Encodes and decodes strings through layered AppUtils2 base64 calls, pairing each encoder with a
 * decoder: unrotate with normalizeText, rotateFirstTwoToEnd with rotateLastTwoToFront, and toJson
 * with parseMap for maps of LoginCredentials. The rotating pair moves two characters between the
 * ends of the encoded text, after encoding or before decoding.
 */
@file:JvmName("TextCodecKt")

package my.tourism.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import my.tourism.config.LoginCredentials

/**
 * Trims the input, then applies base64DecodeString three times and trims again after the second
 * pass; null input gives null.
 */
fun normalizeText(base: String?, edgeCase: Boolean = false): String? {
    if (base == null) return null
    return base.trim().let {
        AppUtils2.base64DecodeString(AppUtils2.base64DecodeString(it, edgeCase), edgeCase)?.trim()
    }.let {
        AppUtils2.base64DecodeString(it, edgeCase)
    }
}

fun rotateLastTwoToFront(base: String?, edgeCase: Boolean = false): String? {
    if (base == null) return null
    // Strings shorter than 3 characters are decoded without any rotation.
    if (base.length < 3) return normalizeText(base, edgeCase)
    // Moves the last two characters to the front, so "cdefab" becomes "abcdef", which undoes the
    // move made by rotateFirstTwoToEnd before decoding.
    return normalizeText(base.let { it.substring(base.length - 2) + it.substring(0, base.length - 2) })
}

/**
 * A parse failure or a null result gives an empty HashMap instead of an exception.
 */
fun parseMap(base: String?): Map<String, LoginCredentials> {
    val normalized = normalizeText(base)
    return try {
        Gson().fromJson<Map<String, LoginCredentials>>(
            normalized,
            object : TypeToken<Map<String, LoginCredentials>>() {}.type
        ) ?: HashMap()
    } catch (e: Exception) {
        HashMap()
    }
}

/**
 * Applies base64OfString three times, trimming after the first and third passes.
 */
fun unrotate(base: String?, edgeCase: Boolean = false): String? =
    base
            ?.let { AppUtils2.base64OfString(it, edgeCase).trim() }
            ?.let { AppUtils2.base64OfString(AppUtils2.base64OfString(it, edgeCase), edgeCase).trim() }

fun rotateFirstTwoToEnd(base: String?, edgeCase: Boolean = false): String? {
    val resolvedBase = unrotate(base, edgeCase) ?: return null
    if (resolvedBase.length < 3) return resolvedBase
    return resolvedBase.substring(2)+"${resolvedBase.substring(0, 2)}"
}

fun toJson(map: Map<String, LoginCredentials>): String =
        Gson().toJson(map).let(::unrotate) ?: ""
