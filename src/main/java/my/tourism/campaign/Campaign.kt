/*
 * Gson model of a downloaded campaign: its name, three task lists, and a parameter list that
 * BriefDownloader overwrites with the brief's params.
 */
package my.tourism.campaign

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class Campaign {

    @SerializedName("name")
    var name: String? = null
        private set
    @SerializedName("tasks")
    val tasks: ArrayList<CampaignTask> = arrayListOf()
    @SerializedName("tasks_completed")
    val tasksCompleted: ArrayList<CampaignTask> = arrayListOf()
    @SerializedName("tasks_sent")
    val tasksSent: ArrayList<CampaignTask> = arrayListOf()
    @SerializedName("params")
    var params: ArrayList<String> = ArrayList(21)
}
