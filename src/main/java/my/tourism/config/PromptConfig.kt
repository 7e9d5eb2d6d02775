/*
 * Gson-mapped prompt settings: whether to save a password, a prompt flag with its button and
 * message texts, and password hints under manager.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

class PromptConfig {
    @SerializedName("save_password")
    var savePassword: Boolean? = null
        private set

    /**
     * The prompt fields are private with no accessor here, so only Gson reflection fills them.
     */
    @SerializedName("prompt")
    private var prompt: Boolean? = null

    @SerializedName("prompt_ok")
    private var promptOk: String? = null

    @SerializedName("prompt_cancel")
    private var promptCancel: String? = null

    @SerializedName("prompt_text")
    private var promptText: String? = null

    @SerializedName("manager")
    var manager: PasswordHints? = null
        private set

    companion object
}
