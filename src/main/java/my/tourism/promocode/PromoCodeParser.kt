/*
 * Accepts only positive multiples of 321 and returns the quotient, e.g. " 963" gives 3; other text
 * gives null.
 */
package my.tourism.promocode

class PromoCodeParser {
    companion object {
        fun parse(text: String): Long? {
            return try {
                val id = text.trim().toLong()
                if (id > 0 && id % 321 == 0L) id / 321 else null
            } catch (e: Exception) {
                null
            }
        }
    }
}
