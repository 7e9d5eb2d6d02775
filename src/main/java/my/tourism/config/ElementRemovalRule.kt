package my.tourism.config

import com.google.gson.annotations.SerializedName

/**
 * Правило удаления элементов страницы. Поддерживаются:
 * - удаление по [ids] (идентификаторы HTML-элементов);
 * - удаление по [classNames] (имена классов, без точки).
 *
 * Генерирует JS-скрипты удаления элементов для WebView.
 */
class ElementRemovalRule {
    @SerializedName("ids")
    private var ids: ArrayList<String> = ArrayList()

    @SerializedName("class_names")
    private var classNames: ArrayList<String> = ArrayList()

    /** Строит JS-скрипт удаления элемента по id. */
    private fun buildIdRemovalScript(id: String): String {
        // The "javascript:" prefix lets the WebView load the string as a URL.
        return "javascript:var elem = document.getElementById(\"$id\");elem.parentNode.removeChild(elem);"
    }

    /** Строит JS-скрипт удаления первого элемента с указанным classname. */
    private fun buildClassRemovalScript(className: String): String {
        // Only the first element with this class is removed.
        return "javascript:var elem = document.getElementsByClassName('$className')[0];elem.parentNode.removeChild(elem);"
    }

    /**
     * Объединяет текущее правило с другим (в дополнение): добавляет ids/classNames.
     */
    fun merge(other: ElementRemovalRule) {
        // Lists are appended without removing duplicates, so a repeated id yields a repeated
        // script.
        ids.addAll(other.ids)
        classNames.addAll(other.classNames)
    }

    /** Возвращает список JS-скриптов удаления элементов (по id и по classnames). */
    fun buildScripts(): List<String> {
        // Id scripts always come before class scripts.
        val scripts = mutableListOf<String>()
        for(id in ids) {
            scripts.add(buildIdRemovalScript(id))
        }

        for(cls in classNames) {
            scripts.add(buildClassRemovalScript(cls))
        }

        return scripts
    }
}
