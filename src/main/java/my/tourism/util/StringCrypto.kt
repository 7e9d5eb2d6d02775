/*
 * Routes the four codec entry points to text functions of the same package, passing the value and
 * the edgeCase flag through unchanged and returning whatever those functions return.
 */
package my.tourism.util

/**
 * The text codec of TextCodecKt.kt for stored values: encrypt/decrypt, and the variant that also
 * moves two characters (Alt).
 */
object StringCrypto {
    fun encrypt(value: String?, edgeCase: Boolean): String? = unrotate(value, edgeCase)

    fun decrypt(value: String?, edgeCase: Boolean): String? = normalizeText(value, edgeCase)

    fun encryptAlt(value: String?, edgeCase: Boolean): String? = rotateFirstTwoToEnd(value, edgeCase)

    fun decryptAlt(value: String?, edgeCase: Boolean): String? = rotateLastTwoToFront(value, edgeCase)
}
