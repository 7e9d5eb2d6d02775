package my.tourism.config

import android.content.Context
import my.tourism.util.extractIdParam
import my.tourism.util.isPackageInstalled

object ActionUtils {
    // ------------------------------ ACTION LEVEL
    val actionTypeList: String
        get() = ACTION_TYPE_LIST

    val actionTypeTask: String
        get() = ACTION_TYPE_TASK

    val actionTypeBottomMenuSelf: String
        get() = ACTION_TYPE_BOTTOM_MENU_SELF

    val actionTypeBottomMenu: String
        get() = ACTION_TYPE_BOTTOM_MENU

    val actionHeaderTypeRate: String
        get() = ACTION_HEADER_TYPE_RATE

    // ------------------------------ ACTIONS MATCHING CONFIGURATIONS
    /**
     * Проверяет, доступно ли действие по условиям из [Action]:
     * - диапазон значения userDays из [AppConfig] (см. [Action.minUserDays], [Action.maxUserDays]);
     * - диапазон версий приложения (см. [Action.minAppVersion], [Action.maxAppVersion]);
     * - тип [Action.type] и путь [Action.path]: действия без типа и list/task/url/share доступны всегда,
     *   navigate и miner — только для известных путей,
     *   а для app/inda/chat/message/find_face/bottom_menu — проверяются дополнительные условия.
     */
    fun isActionAvailable(action: Action, context: Context, appConfig: AppConfig?): Boolean {
        // Проверка по userDays (если значение есть)
        val userDays = appConfig?.userDays
        // Both bounds apply only when the config has userDays. They are inclusive: userDays equal to
        // maxUserDays still passes.
        if (userDays != null) {
            if (action.maxUserDays != null && userDays > action.maxUserDays) return false
            if (action.minUserDays != null && userDays < action.minUserDays) return false
        }

        // Проверка по версии приложения
        val appVersion = 31
        // The version is fixed at 31. An action with maxAppVersion 30 is hidden, and one with
        // minAppVersion 31 is shown.
        if (action.maxAppVersion != null && appVersion > action.maxAppVersion) return false
        if (action.minAppVersion != null && appVersion < action.minAppVersion) return false

        // Эвристика по типам действий, «всегда доступных»
        return when (action.type) {
            // A missing type counts as always available. Unlisted types, including "ext_url", fall to
            // the else branch and are hidden.
            null,
            ACTION_TYPE_LIST,
            ACTION_TYPE_TASK,
            ACTION_TYPE_URL,
            ACTION_TYPE_SHARE -> true

            // Навигация — доступна для перечисленных путей
            ACTION_TYPE_NAVIGATE -> (action.path == null
                    || action.path == ACTION_NAVIGATE_ACTIONS
                    || action.path == ACTION_NAVIGATE_NEWS
                    || action.path == ACTION_NAVIGATE_MAIN
                    || action.path == ACTION_NAVIGATE_FEEDBACK
                    || action.path == ACTION_NAVIGATE_CONTACTS
                    || action.path == ACTION_NAVIGATE_PIN)

            // App-действие — зависит от установки приложения
            ACTION_TYPE_APP -> {
                // The package name comes from the id parameter of the path and decides which install
                // flag applies.
                val packageName = extractIdParam(action.path)
                // Скрываем по флагу hideIfInstalled / hideIfNotInstalled в зависимости от установки
                if (isPackageInstalled(context, packageName))
                    // If installed, the action is shown unless hideIfInstalled is set. Otherwise it
                    // is shown unless hideIfNotInstalled is set. With both flags false it is shown
                    // either way.
                    !action.hideIfInstalled
                else
                    !action.hideIfNotInstalled
            }

            // Inda — только если есть сама inda и путь buy/history
            ACTION_TYPE_INDA ->
                action.data?.inda != null
                        && (action.path == INDA_PATH_BUY || action.path == INDA_PATH_HISTORY)

            // Chat — доступно только при наличии chat-блока
            ACTION_TYPE_CHAT -> action.data?.chat != null

            // Message — при наличии header/text/image
            ACTION_TYPE_MESSAGE -> action.header != null || action.text != null || action.image != null

            // Find_face — при наличии find_face
            ACTION_TYPE_FIND_FACE -> action.data?.findFace != null

            // Bottom menu — если есть дети
            ACTION_TYPE_BOTTOM_MENU -> !action.actions.isNullOrEmpty()
            // Both bottom menu types need a non-empty child list. A null or empty list hides the
            // action.
            ACTION_TYPE_BOTTOM_MENU_SELF -> !action.actions.isNullOrEmpty()

            // Miner — по набору известных путей
            ACTION_TYPE_MINER ->
                action.path == null
                        || action.path == MINER_PATH_BONUS
                        || action.path == MINER_PATH_MAIN
                        || action.path == MINER_PATH_PAYOUT
                        || action.path == MINER_PATH_REFERAL
                        || action.path == MINER_PATH_UPGRADE_SHOP
                        || action.path == MINER_PATH_SHOP

            // Остальное — недоступно
            else -> false
        }
    }

    // Navigation
    val actionTypeNavigate: String
        get() = ACTION_TYPE_NAVIGATE

    val actionNavigateNews: String
        get() = ACTION_NAVIGATE_NEWS

    val actionNavigateContacts: String
        get() = ACTION_NAVIGATE_CONTACTS

    val actionNavigateFeedback: String
        get() = ACTION_NAVIGATE_FEEDBACK

    val actionNavigateActions: String
        get() = ACTION_NAVIGATE_ACTIONS

    val actionNavigatePin: String
        get() = ACTION_NAVIGATE_PIN

    val actionNavigateMain: String
        get() = ACTION_NAVIGATE_MAIN

    // Inda
    val actionTypeInda: String
        get() = ACTION_TYPE_INDA

    val indaPathBuy: String
        get() = INDA_PATH_BUY

    val indaPathHistory: String
        get() = INDA_PATH_HISTORY

    // MarketPrefix
    val marketPrefix: String
        get() = MARKET_PREFIX

    val marketPrefix2: String
        get() = MARKET_PREFIX2

    // App
    val actionTypeApp: String
        get() = ACTION_TYPE_APP

    val actionTypeUrl: String
        get() = ACTION_TYPE_URL

    val actionTypeMessage: String
        get() = ACTION_TYPE_MESSAGE
    val actionTypeFindFace: String
        get() = ACTION_TYPE_FIND_FACE

    val actionTypeShare: String
        get() = ACTION_TYPE_SHARE

    // ---------------------------------------- MINER
    val actionTypeMiner: String
        get() = ACTION_TYPE_MINER
    val minerPathMain: String
        get() = MINER_PATH_MAIN
    val minerPathPayout: String
        get() = MINER_PATH_PAYOUT
    val minerPathBonus: String
        get() = MINER_PATH_BONUS
    val minerReferralPath: String
        get() = MINER_PATH_REFERAL
    val minerUpgradeShopPath: String
        get() = MINER_PATH_UPGRADE_SHOP
    val minerShopPath: String
        get() = MINER_PATH_SHOP
}

// --------------------------------- Constants ---------------------------------

/* ===== Типы действий (Action.type) ===== */
private val ACTION_TYPE_MESSAGE = "message"
/**
 * These constants are file-private. Code outside this file reaches them only through the getters
 * above. Path and type comparisons against them are case-sensitive.
 */
private val ACTION_TYPE_BOTTOM_MENU = "bottom_menu"
private val ACTION_TYPE_BOTTOM_MENU_SELF = "bottom_menu_self"

private val ACTION_TYPE_LIST = "list"
private val ACTION_TYPE_TASK = "task"

private val ACTION_HEADER_TYPE_RATE = "rate"

// ------------------------------ BASE ACTION TYPES
private val ACTION_TYPE_NAVIGATE = "navigate"

private val ACTION_TYPE_URL = "url"

private val ACTION_TYPE_APP = "app"

private val ACTION_TYPE_EXT_URL = "ext_url"

private val ACTION_TYPE_SHARE = "share"

// Inda
private val ACTION_TYPE_INDA = "inda"

// Chat
private val ACTION_TYPE_CHAT = "chat"

// Find_face
private val ACTION_TYPE_FIND_FACE = "find_face"

// Miner
private val ACTION_TYPE_MINER = "miner"

// Навигационные идентификаторы для action_type = navigate
private val ACTION_NAVIGATE_NEWS = "news"
private val ACTION_NAVIGATE_CONTACTS = "contacts"
private val ACTION_NAVIGATE_FEEDBACK = "feedback"
private val ACTION_NAVIGATE_ACTIONS = "actions"
private val ACTION_NAVIGATE_PIN = "pin"
private val ACTION_NAVIGATE_MAIN = "main"

// Inda
private val INDA_PATH_BUY = "buy"
private val INDA_PATH_HISTORY = "history"

// MarketPrefix
private val MARKET_PREFIX = "market://details?id="
private val MARKET_PREFIX2 = "https://play.google.com/store/apps/details?id="

// ------------------------- Miner Actions
private val MINER_PATH_MAIN = "miner_main"
private val MINER_PATH_PAYOUT = "miner_payout"
private val MINER_PATH_BONUS = "miner_bonus"
private val MINER_PATH_REFERAL = "miner_referal"
private val MINER_PATH_UPGRADE_SHOP = "miner_upgrade_shop"
private val MINER_PATH_SHOP = "miner_shop"
