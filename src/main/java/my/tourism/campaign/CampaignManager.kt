/*
 * Coordinates a campaign through injected save and load functions. start uses a campaign already
 * held in memory or a saved one, and otherwise downloads one from the stored brief. A downloaded
 * campaign is saved before it is handed to the sender and the watcher, whose callbacks both save
 * the campaign and send the next completed task.
 */
package my.tourism.campaign

class CampaignManager(
        private val saveCampaign: (Campaign) -> Unit,
        private val loadCampaign: () -> Campaign?,
        private val loadBrief: () -> CampaignBrief?
) {
    private var campaign: Campaign? = null
    private var brief: CampaignBrief? = null

    private val downloader = BriefDownloader()
    private val dataSetter = CampaignWatcher { saveAndSend() }
    private val dataSender = TaskSender { saveAndSend() }

    private fun downloadBrief() {
        brief?.let {
            downloader.download(it, {
                saveCampaign(it)
                campaign = it
                applyCampaign(it)
            })
        }
    }

    private fun saveAndSend() {
        campaign?.let {
            saveCampaign(it)
            dataSender.sendNextTask()
        }
    }

    private fun ensureBrief(): Boolean {
        if (brief == null) {
            brief = loadBrief()
        }
        return brief != null
    }

    private fun applyCampaign(it: Campaign) {
        dataSender.setCampaignAndSend(it)
        dataSetter.setCampaign(it)
    }

    fun start(url: String?) {
        // Runs before the early return, so every start call retries sending; until a campaign is
        // set on the sender it does nothing.
        dataSender.sendNextTask()
        if (campaign != null) return
        downloader.setUrl(url)
        campaign = loadCampaign()
        if (campaign == null) {
            if (!ensureBrief()) return
            downloadBrief()
        } else {
            applyCampaign(campaign!!)
        }
    }
}
