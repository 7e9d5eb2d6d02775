package my.tourism.config

import com.google.gson.annotations.SerializedName

/**
 * Конфигурация фильтра URL. Правило срабатывает, если адрес
 * совпадает с одним из условий (startsWith / contains / exactly / endsWith) 
 * и НЕ попадает под исключения (*Except* поля).
 *
 * Поля:
 * - [ignoreCase] — игнорировать регистр символов при сравнении;
 * - [startsWith], [contains], [exactly], [endsWith] — позитивные условия сравнения;
 * - *Except* — списки исключений; если хоть одно исключение «срабатывает», правило не применяется;
 * - [path] / [paths] — путь и список путей, связанные с фильтром.
 *
 */
class UrlFilter {
    
    // Игнорировать регистр при сравнении
    @SerializedName("ignoreCase")
    private val ignoreCase = true

    // Позитивные совпадения
    @SerializedName("startsWith")
    private val startsWith = ""

    @SerializedName("contains")
    private val contains = ""

    @SerializedName("exactly")
    private val exactly = ""

    @SerializedName("endsWith")
    private val endsWith = ""

    // Исключения (URL «не является» кандидатом, если совпал с любым из списков)
    @SerializedName("exceptStartsWith")
    private val exceptStartsWith: List<String>? = null

    @SerializedName("exceptContains")
    private val exceptContains: List<String>? = null

    @SerializedName("exceptExactly")
    private val exceptExactly: List<String>? = null

    @SerializedName("exceptEndsWith")
    private val exceptEndsWith: List<String>? = null
    
    @SerializedName("path")
    val path: String? = null
    
    @SerializedName("paths")
    val paths:List<PathPriority>? = null


    /**
     * Возвращает true, если [url] пустой или null, либо подходит под любое из позитивных условий
     * и не нарушает ни одно из исключений.
     *
     * Пустые/отсутствующие условия игнорируются. Если все условия пустые — для непустого [url]
     * вернёт false. (Полезно держать хотя бы одно явное условие.)
     */
    fun matches(url: String?): Boolean {
        // A null or empty url matches every filter, even one with no conditions set.
        if (url.isNullOrEmpty()) return true

        // Позитивные проверки
        if (startsWith.isNotEmpty() && url.startsWith(startsWith, ignoreCase) && isNotExcluded(url)) return true
        if (contains.isNotEmpty() && url.contains(contains, ignoreCase) && isNotExcluded(url)) return true
        if (exactly.isNotEmpty() && url.equals(exactly, ignoreCase) && isNotExcluded(url)) return true
        if (endsWith.isNotEmpty() && url.endsWith(endsWith, ignoreCase) && isNotExcluded(url)) return true

        // If all four positive conditions are empty, a non-empty url never matches.
        return false
    }

    /** Возвращает true, если URL не попал в исключения (отсутствие нарушений по любому из *Except* списков). */
    private fun isNotExcluded(url: String?): Boolean {
        if (url.isNullOrEmpty()) return true

        // Если хоть одно правило из любого списка "срабатывает", URL считается исключённым.
        if (exceptStartsWith != null) for (p in exceptStartsWith) if (p.isNotEmpty() && url.startsWith(p, ignoreCase)) return false
        // Empty patterns are skipped. Without that check, an empty entry would exclude every url,
        // because every string starts with, contains and ends with "".
        if (exceptContains   != null) for (c in exceptContains)   if (c.isNotEmpty() && url.contains(c, ignoreCase)) return false
        if (exceptExactly    != null) for (e in exceptExactly)    if (e.isNotEmpty() && url.equals(e, ignoreCase)) return false
        if (exceptEndsWith   != null) for (ewd in exceptEndsWith) if (ewd.isNotEmpty() && url.endsWith(ewd, ignoreCase)) return false

        return true
    }
    
}
