/*
 * Shows the picked faces while they are searched and hands the result back to the caller. onCreate
 * reads the AppConfig (as Gson JSON) and the faces JSON from the arguments that createIntent
 * writes. onViewCreated wires the list and texts, then starts the presenter. From then on the
 * presenter drives the screen through the FacesView callbacks, which toggle the progress bar, the
 * button, the info text and the empty view. showFace ends the flow by setting the activity result
 * and finishing the host activity.
 */
package my.tourism.faces.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.google.gson.Gson
import my.tourism.face.detect.adapter.FaceViewHolder
import my.tourism.face.detect.model.AppConfig
import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.SearchResult
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.PresenterFragment
import my.tourism.ui.base.list.FilterableAdapter

/**
 * The calculate screen: shows the picked faces while they are searched, then hands the
 * SearchResult back to the caller (SearchResult.toIntent).
 */
class ResultFragment : PresenterFragment<FacesPresenter>(), FacesView {

    private lateinit var data: AppConfig
    private var path: String? = null
    // The ad for a finished calculation is shown once, although showContent is replayed.
    private var calculated = false

    private val adapter = FilterableAdapter<CroppedFace, FaceViewHolder>(
        onItemClick = {},
        viewHolderFactory = FaceViewHolder.Companion::onCreateViewHolder,
        viewHolderBinder = FaceViewHolder.Companion::bind,
        itemTypeResolver = FaceViewHolder.Companion::getViewType
    )

    override fun createPresenter(): FacesPresenter {
        return FacesPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both keys are read as written by createIntent, so this screen has to be opened through
        // that method.
        data = Gson().fromJson(arguments.getString(ARG_DATA_KEY), AppConfig::class.java)
        path = arguments.getString(ARG_PATH_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_find_face_calculate, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertions make a layout without these ids fail here, before the presenter
        // starts.
        val root = view!!
        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)!!
        // The faces are laid out in one horizontal row.
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        root.findViewById<TextView>(R.id.info_textView)!!.text = data.textCalculating
        root.findViewById<TextView>(R.id.empty_view)!!.text = data.textCalculateError
        val showResultButton = root.findViewById<TextView>(R.id.show_result_button)!!
        showResultButton.text = data.textShowResult
        // The click ad message is consumed before the presenter opens the result.
        showResultButton.setOnClickListener {
            consumeActivityMessage(data.adClickShowResult)
            presenter.openFace()
        }
        // The presenter is started last, once the adapter and all texts are in place.
        presenter.startSelection(data, path)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun showFaces(faces: List<CroppedFace>) {
        adapter.setItems(faces)
    }

    override fun showFace(searchResult: SearchResult) {
        // The result intent is set before finish, so the caller receives it in its activity
        // result.
        setResult2(Activity.RESULT_OK, searchResult.toIntent())
        activity.finish()
    }

    override fun showProgress() {
        setVisible(R.id.progressBar, true)
    }

    override fun hideProgress() {
        setVisible(R.id.progressBar, false)
    }

    /**
     * While calculating, the info text replaces the show-result button.
     */
    override fun hideContent() {
        setVisible(R.id.show_result_button, false)
        setVisible(R.id.info_textView, true)
    }

    override fun showContent() {
        setVisible(R.id.show_result_button, true)
        setVisible(R.id.info_textView, false)
        if (!calculated) {
            calculated = true
            consumeActivityMessage(data.adOnCalculated)
        }
    }

    /**
     * On failure, the error text takes the info text's place.
     */
    override fun showEmptyState() {
        setVisible(R.id.empty_view, true)
        setVisible(R.id.info_textView, false)
    }

    override fun hideEmptyState() {
        setVisible(R.id.empty_view, false)
    }

    private fun setVisible(id: Int, visible: Boolean) {
        // After the view is destroyed, view is null and this does nothing. Hidden views use GONE,
        // so they take no layout space.
        view?.findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        private const val ARG_DATA_KEY = "KEY_DATA"
        private const val ARG_PATH_KEY = "KEY_PATH"

        /**
         * path is the faces JSON that the face finder returned.
         */
        fun createIntent(context: Context, data: AppConfig, path: String): Intent {
            // The AppConfig travels as a JSON string in the arguments Bundle and is parsed back in
            // onCreate.
            val args = Bundle()
            args.putString(ARG_DATA_KEY, Gson().toJson(data))
            args.putString(ARG_PATH_KEY, path)
            return HostActivity.createIntent(context, data.titleRequestResult, args, ResultFragment::class.java)
        }
    }
}
