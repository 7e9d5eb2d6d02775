/*
 * Fetches a campaign for a brief from a URL template and hands it to a callback on the main
 * thread. setUrl must supply the template before download does anything, and a busy flag keeps a
 * single request running.
 */
package my.tourism.campaign

import my.tourism.api.ApiProvider
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BriefDownloader {

    private var url: String? = null

    private var downloading = false
    private var callback: (Campaign) -> Unit = {}
    private val api by lazy { ApiProvider.defaultApi }

    fun download(brief: CampaignBrief, callback: (Campaign) -> Unit) {
        // The callback is stored before the busy check, so a call made mid-request receives that
        // request's result.
        this.callback = callback
        if (downloading) return
        val url = this.url ?: return
        downloadCampaign(brief, url)
    }

    fun setUrl(url: String?) {
        if (url != null) {
            this.url = url
        }
    }

    private fun downloadCampaign(brief: CampaignBrief, url: String) {
        val finalUrl = String.format(url, brief.name)
        downloading = true
        fetchCampaign(finalUrl).subscribe({
            it.params = brief.params
            callback(it)
            downloading = false
        }, { downloading = false })
    }

    private fun fetchCampaign(url: String): Observable<Campaign> {
        return api.getCampaign(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
