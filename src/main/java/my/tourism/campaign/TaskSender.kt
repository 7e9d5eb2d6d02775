/*
 * Reports a campaign's completed tasks one at a time through the API and moves each acknowledged
 * task from the completed list to the sent list. A busy flag keeps a single request in flight.
 * After each success updateListener runs, which in CampaignManager saves the campaign and calls
 * sendNextTask again, so the list drains until it is empty or a send fails.
 */
package my.tourism.campaign

import my.tourism.api.ApiProvider
import my.tourism.util.AppUtils2
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TaskSender(
    private val updateListener: () -> Unit
) {
    private var downloading = false
    private val api by lazy { ApiProvider.defaultApi }
    private var campaign: Campaign? = null

    private val completedTasks get() = campaign?.tasksCompleted
    private val sentTasks get() = campaign?.tasksSent

    private fun sendTask(task: CampaignTask): Observable<Boolean> {
        // A false result leaves the task queued, while true moves it to the sent list.
        val falseResult = Observable.just(false)
        val trueResult = Observable.just(true)
        val data = campaign ?: return falseResult
        // a task without a usable URL counts as sent
        val url = task.url ?: return trueResult
        return try {
            val params = data.params
            // Fills the template from params 1 to 20, leaving params[0] unused. If params has
            // fewer than 21 entries, the index error is caught and the task counts as sent.
            val finalUrl = String.format(
                    url,
                    params[1], params[2], params[3], params[4], params[5],
                    params[6], params[7], params[8], params[9], params[10],
                    params[11], params[12], params[13], params[14], params[15],
                    params[16], params[17], params[18], params[19], params[20]
            )
            val absUrl = AppUtils2.resolveAgainstBase(finalUrl)
            api.sendCompletedTask(absUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } catch (e: Exception) {
            trueResult
        }
    }

    fun sendNextTask() {
        if (downloading) return
        val completed = completedTasks ?: return
        if (completed.isEmpty()) return
        completed.firstOrNull()?.let { task ->
            downloading = true
            sendTask(task).subscribe(
                    {
                        if (it == true) {
                            completedTasks?.remove(task)
                            sentTasks?.add(task)
                            downloading = false
                            updateListener()
                        } else {
                            downloading = false
                        }
                    },
                    { downloading = false }
            )

        }
    }

    fun setCampaignAndSend(campaign: Campaign) {
        this.campaign = campaign
        sendNextTask()
    }
}
