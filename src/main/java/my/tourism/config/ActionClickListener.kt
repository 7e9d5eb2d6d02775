package my.tourism.config

// Обработчик нажатия на действие
interface ActionClickListener {

    /**
     * savedPass defaults to null, so callers may omit it.
     */
    fun onActionClick(action: Action, isSaveCheckBoxChecked: Boolean, savedPass: Int?=null)
}
