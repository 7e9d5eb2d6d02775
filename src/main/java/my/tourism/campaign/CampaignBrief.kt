/*
 * Builds a campaign brief from a JSON object of string pairs. The "acn" entry gives the name, and
 * entries "acn0" to "acn20" give 21 positional params, with missing ones as empty strings. A null
 * input, a parse failure or a missing name yields null.
 */
package my.tourism.campaign

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.HashMap

class CampaignBrief {
    @SerializedName("name")
    var name: String = ""
    @SerializedName("params")
    var params = ArrayList<String>(21)
        private set

    companion object {
        const val ACQ_CAMPAIGN_NAME = "acn"

        fun parseBrief(options: String?): CampaignBrief? {
            if (options != null) {
                val type = object : TypeToken<HashMap<String, String>>() {}.type
                try {
                    val gson = Gson()
                    val map: HashMap<String, String>? = gson.fromJson(options, type)
                    if (map == null) return null
                    val result = CampaignBrief()
                    // Without the name key the whole brief is rejected, even if numbered params
                    // are present.
                    val name = map[CampaignBrief.Companion.ACQ_CAMPAIGN_NAME] ?: return null
                    result.name = name
                    result.params.fill("")
                    // Adds exactly 21 entries for indices 0 to 20; for example
                    // {"acn":"x","acn3":"y"} gives params[3] = "y" and "" everywhere else.
                    for (i in 0..20) {
                        val idx = i.toString()
                        result.params.add(map[CampaignBrief.Companion.ACQ_CAMPAIGN_NAME + idx] ?: "")
                    }
                    return result
                } catch (e: Exception) {
                    // malformed options yield no brief
                }
            }
            return null
        }
    }
}
