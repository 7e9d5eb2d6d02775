/*
 * Holds password-manager texts and flags parsed from config with Gson. resolve takes the app-level
 * and the action-level manager hints, and mergeHints fills each text field so the action's value
 * wins, then the app's, then an empty string.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

/**
 * Параметры password-manager и всплывающих подсказок.
 *
 * @property hintSavePasswords, showSaveCheckBox, hintAsAction — отображение чекбокса сохранения пароля и поведение.
 * @property hintUser, hintPass — подсказки для полей логина и пароля.
 * @property hintCopy, userCopiedMessage, passCopiedMessage — хинты и сообщения для действий «скопировать».
 * @property hintManager, menuPass, menuUser, menuManager — подсказки/надписи для «менеджера паролей».
 */
open class PasswordHints {
    @SerializedName("hint_save_passwords")
    val hintSavePasswords: String? = null

    @SerializedName("show_save_checkbox")
    val showSaveCheckBox: Boolean = false

    @SerializedName("hint_as_action")
    val hintAsAction: String? = null

    @SerializedName("hint_user")
    var hintUser: String? = null

    @SerializedName("hint_pass")
    var hintPass: String? = null

    @SerializedName("hint_copy")
    var hintCopy: String? = null

    @SerializedName("hint_manager")
    var hintManager: String? = null

    @SerializedName("pass_copied_message")
    var passCopiedMessage: String? = null

    @SerializedName("user_copied_message")
    var userCopiedMessage: String? = null

    @SerializedName("menu_pass")
    var menuPass: String? = null

    @SerializedName("menu_user")
    var menuUser: String? = null

    @SerializedName("menu_manager")
    var menuManager: String? = null

    companion object {
        /**
         * Either argument, or its passSettings or manager, may be absent; the safe calls then pass
         * null, and the other side is used.
         */
        fun resolve(appConfig: AppConfig?, item: Action?): PasswordHints? {
            return mergeHints(appConfig?.passSettings?.manager, item?.passSettings?.manager)
        }

        fun mergeHints(fallbackHints: PasswordHints?, preferredHints: PasswordHints?): PasswordHints? {
            // Значения из preferredHints имеют приоритет, недостающие берутся из fallbackHints
            val src = if (preferredHints != null) preferredHints else fallbackHints
            val EMPTY_TEXT = ""
            // Example: preferred menuPass null and fallback menuPass "Copy" gives "Copy"; when
            // both are null the field is set to the empty text, so after this block every merged
            // field is non-null.
            src?.menuManager = preferredHints?.menuManager ?: fallbackHints?.menuManager ?: EMPTY_TEXT
            src?.menuPass = preferredHints?.menuPass ?: fallbackHints?.menuPass ?: EMPTY_TEXT
            src?.menuUser = preferredHints?.menuUser ?: fallbackHints?.menuUser ?: EMPTY_TEXT

            src?.hintManager = preferredHints?.hintManager ?: fallbackHints?.hintManager ?: EMPTY_TEXT
            src?.hintCopy = preferredHints?.hintCopy ?: fallbackHints?.hintCopy ?: EMPTY_TEXT
            src?.hintPass = preferredHints?.hintPass ?: fallbackHints?.hintPass ?: EMPTY_TEXT
            src?.hintUser = preferredHints?.hintUser ?: fallbackHints?.hintUser ?: EMPTY_TEXT

            src?.userCopiedMessage = preferredHints?.userCopiedMessage ?: fallbackHints?.userCopiedMessage ?: EMPTY_TEXT
            src?.passCopiedMessage = preferredHints?.passCopiedMessage ?: fallbackHints?.passCopiedMessage ?: EMPTY_TEXT
            // hintSavePasswords, showSaveCheckBox and hintAsAction are not merged and come from
            // src alone; null is returned only when both inputs are null.
            return src
        }
    }
}
