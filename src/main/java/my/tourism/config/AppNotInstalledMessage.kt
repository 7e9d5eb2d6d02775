package my.tourism.config

import com.google.gson.annotations.SerializedName

// Текст сообщения об отсутствии установленного приложения.
class AppNotInstalledMessage {

    /**
     * This stays null when "app_not_installed" is absent from the JSON.
     */
    @SerializedName("app_not_installed")
    val appNotInstalled: String? = null
}
