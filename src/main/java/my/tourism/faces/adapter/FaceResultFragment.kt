/*
 * Shows the result screen of a face search. The launching Intent's arguments carry the AppConfig
 * as Gson JSON and the SearchResult through its own JSON methods, and onCreateView turns them back
 * into a FaceResultModel. onViewCreated then sets up a horizontal list and the two buttons, and
 * starts loading faces, which fills the list and binds the text and image views. The share button
 * writes a screenshot to a PNG and opens a send chooser. The sharePending flag lets onResume
 * consume the after-share message once the user comes back. The repeat button sets RESULT_OK and
 * closes the host activity.
 */
package my.tourism.faces.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import cloud.money.server.mining.R.layout
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import cloud.money.server.mining.R
import my.tourism.face.detect.model.AppConfig
import my.tourism.face.detect.adapter.FaceViewHolder
import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.SearchResult
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.list.FilterableAdapter
import my.tourism.util.captureViewBitmap
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError
import unnamed.EventReporter

class FaceResultFragment : BaseFragment() {
    private lateinit var model: FaceResultModel

    /**
     * Holds the CroppedFace items delivered by loadResults. Clicking an item does nothing, and
     * creating, binding and typing holders is handed to the FaceViewHolder companion.
     */
    private val adapter = FilterableAdapter<CroppedFace, FaceViewHolder>(
        onItemClick = {},
        viewHolderFactory = FaceViewHolder.Companion::onCreateViewHolder,
        viewHolderBinder = FaceViewHolder.Companion::bind,
        itemTypeResolver = FaceViewHolder.Companion::getViewType
    )
    /**
     * Set to true only after the share chooser starts. onResume clears it, so adAfterShare is
     * consumed at most once per share.
     */
    private var sharePending = false


    companion object {
        private const val ARG_DATA_KEY = "KEY_DATA"
        private const val ARG_RESULT_KEY = "KEY_RESULT"

        /**
         * The config and the result are stored in different formats. onCreateView must read them
         * back with the matching parsers (Gson.fromJson and SearchResult.fromJson) under the same
         * keys.
         */
        fun createArguments(appConfig: AppConfig, searchResult: SearchResult): Bundle {
            val args = Bundle()
            args.putString(ARG_DATA_KEY, Gson().toJson(appConfig))
            args.putString(ARG_RESULT_KEY, searchResult.toJson())
            return args
        }

        /**
         * The host activity shows this fragment class, using the config's titleResult as its
         * title.
         */
        fun newIntent(context: Context, appConfig: AppConfig, searchResult: SearchResult): Intent {
            return HostActivity.createIntent(
                context,
                appConfig.titleResult,
                createArguments(appConfig, searchResult),
                fragmentClass = FaceResultFragment::class.java
            )
        }
    }

    /**
     * The result code is set before finish() so the caller receives RESULT_OK. The view changes
     * run first, while the view still exists.
     */
    private fun resetState() {
        consumeActivityMessage(model.config.adRepeat)
        setResultCode(Activity.RESULT_OK)
        view!!.findViewById<FloatingActionButton>(R.id.share_button)!!.visibility = View.GONE
        view!!.findViewById<FloatingActionButton>(R.id.repeat_button)!!.visibility = View.GONE
        view!!.findViewById<TextView>(R.id.info_textView)!!.visibility =
            View.VISIBLE
        activity?.finish()
    }

    private fun buildGlideOptions(context: Context, url: String?): RequestOptions {
        return RequestOptions().withCacheAndError(context, url).dontTransform()
    }

    /**
     * Only the first cropped face is shown in photo_imageView, and an empty list leaves that view
     * unchanged. Every other field comes from the model rather than the list. The app name,
     * description and icon are bound to two separate sets of views.
     */
    private fun bindResults(list: List<CroppedFace>) {
        if (list.isNotEmpty()) {
            view!!.findViewById<ImageView>(R.id.photo_imageView)!!
                .setImageBitmap(list[0].image)
        }

        val sizeView = view!!.findViewById<TextView>(R.id.size_textView)!!
        bindText(sizeView, model.detail?.formatSize())

        val descriptionView = view!!.findViewById<TextView>(R.id.description_textView)!!
        bindText(descriptionView, model.detail?.description)

        val imageView = view!!.findViewById<ImageView>(R.id.imageView)!!
        loadImage(imageView, model.detail?.imageUrl)

        val appNameView = view!!.findViewById<TextView>(R.id.app_name_textView)!!
        bindText(appNameView, model.config.appName)

        val appDescrView = view!!.findViewById<TextView>(R.id.app_descr_textView)!!
        bindText(appDescrView, model.config.appDescription)

        val appIconView = view!!.findViewById<ImageView>(R.id.app_icon)!!
        loadImage(appIconView, model.config.appIcon)

        val appNameView1 = view!!.findViewById<TextView>(R.id.app_name_textView1)!!
        bindText(appNameView1, model.config.appName)

        val appDescrView1 = view!!.findViewById<TextView>(R.id.app_descr_textView1)!!
        bindText(appDescrView1, model.config.appDescription)

        val appIconView1 = view!!.findViewById<ImageView>(R.id.app_icon1)!!
        loadImage(appIconView1, model.config.appIcon)
    }

    /**
     * For a null or empty URL the view is hidden and its drawable cleared, so no earlier image
     * stays on screen. Otherwise the URL goes through AppUtils2.resolveAgainstBase and then
     * parseFixedUri before Glide loads it as a bitmap.
     */
    private fun loadImage(view: ImageView, url: String?) {
        val context = view.context
        if (!TextUtils.isEmpty(url)) {
            view.visibility = View.VISIBLE
            Glide.with(context)
                .asBitmap()
                .load(AppUtils2.parseFixedUri(AppUtils2.resolveAgainstBase(url)))
                .apply(buildGlideOptions(view.context, url))
                .into(view)
        } else {
            view.visibility = View.GONE
            view.setImageDrawable(null)
        }
    }


    /**
     * A null or empty value hides the view, so a missing field takes up no layout space.
     */
    private fun bindText(view: TextView, value: String?) {
        view.text = value
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun share() {
        shareImage()
    }

    /**
     * The body runs only when the storagePermission callback reports granted. textSharePermission
     * is the text passed along with that request.
     */
    private fun shareImage() {
        storagePermission({ granted ->
            if (granted) {

                // Default VM policy so the file:// URI below can be handed to other apps
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
                val share = Intent(Intent.ACTION_SEND)
                val root = view!!.findViewById<LinearLayout>(R.id.root_view)!!
                val bitmap = root.captureViewBitmap()
                val picturesDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                // The file name is fixed per package, so each share overwrites the last one. For
                // example, package a.b gives <Pictures>/a.b.share.png.
                val path = picturesDir + "/" + activity.packageName + ".share.png"
                val imageFile = File(path)
                try {
                    val outputStream: OutputStream = FileOutputStream(imageFile)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.flush()
                    outputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val uri = Uri.parse("file://" + imageFile.path)
                share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                share.putExtra(Intent.EXTRA_STREAM, uri)
                // EXTRA_TEXT is added only when a share message is configured. A null message
                // sends the image alone.
                if (model.config.textShareMessage != null) {
                    share.putExtra(Intent.EXTRA_TEXT, model.config.textShareMessage)
                }
                share.type = "image/png"
                startActivity(Intent.createChooser(share, model.config.textShareChooserTitle))
                consumeActivityMessage(model.config.adClickShare)
                // A missing detail or sizeText logs the literal text "null", so the event name
                // becomes SHARE_null.
                val sizeText = model.detail?.sizeText ?: "null"
                EventReporter.logEvent("SHARE_$sizeText")
                EventReporter.logEventWithPairs("SHARE", "Result" to sizeText)
                // Set after startActivity, so the onResume that follows the user's return from the
                // chooser consumes adAfterShare.
                sharePending = true
            }
        }, model.config.textSharePermission)
    }

    /**
     * Results reach the adapter and views on the main thread, because the model observes there.
     * Any error closes the activity instead of showing a partial screen.
     */
    private fun loadResults() {
        model
            .loadFaces()
            .subscribe({ result ->
                adapter.setItems(result)
                bindResults(result)
            }, {
                activity?.finish()
            })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val data = Gson().fromJson(arguments?.getString(ARG_DATA_KEY), AppConfig::class.java)
        // detail may be null. onViewCreated checks for this before any loading starts.
        val detail = SearchResult.fromJson(arguments?.getString(ARG_RESULT_KEY))
        model = FaceResultModel(
            config = data,
            detail = detail
        )
        // The model is built here, before the view is returned, because onViewCreated and every
        // later callback read it.
        return inflater.inflate(layout.fragment_find_face_result, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (sharePending) {
            sharePending = false
            consumeActivityMessage(model.config.adAfterShare)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing search result closes the screen right away. Without this return, loadResults
        // and the button setup would run with nothing to show.
        if (model.detail == null) {
            activity?.finish()
            return
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
            .layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView)!!
            .adapter = adapter
        loadResults()
        view!!.findViewById<FloatingActionButton>(R.id.share_button)!!
            .setOnClickListener {
                share()
            }
        view!!.findViewById<FloatingActionButton>(R.id.repeat_button)!!
            .setOnClickListener {
                resetState()
            }
        // Shows the config's loading text. resetState later makes this view visible again while it
        // hides both buttons.
        view!!.findViewById<TextView>(R.id.info_textView)!!.text =
            model.config.textLoading
    }

}
