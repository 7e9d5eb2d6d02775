/*
 * Runs a camera screen that draws detected face rectangles over a preview and fills a horizontal
 * strip of face slots from tapped faces, then returns the serialized faces to the calling
 * activity. Arguments built by newBundle carry the slot count and an optional JSON config.
 * onCreateView passes the count to the presenter, and onViewCreated parses the config and connects
 * CameraPreview2's callbacks to the camera view, the rectangles view and the presenter. The
 * presenter answers through the FaceFinderView methods here, and onResume and onPause depend on
 * onViewCreated having created detectionHelper.
 */
package my.tourism.ui.find_face.face_finder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_find_face.*
import my.tourism.face.detect.model.AppConfig
import my.tourism.face.detect.model.FaceDetection
import my.tourism.face.detect.model.SelectableFace
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.PresenterFragment
import my.tourism.ui.base.list.FilterableAdapter
import my.tourism.ui.find_face.face_finder.k.FaceResultStore
import my.tourism.util.setVisibilitySafe
import unnamed.EventReporter

class FaceFinderFragment : PresenterFragment<FaceFinderPresenter>(), FaceFinderView {

    /**
     * Strip adapter: a tapped slot goes to presenter.onFaceClicked, which either moves the
     * selection or resets the rectangles.
     */
    private val adapter = FilterableAdapter<SelectableFace, FaceViewHolder>(
            onItemClick = { presenter.onFaceClicked(it) },
            viewHolderFactory = FaceViewHolder.Companion::createViewHolder,
            viewHolderBinder = FaceViewHolder.Companion::bindViewHolder,
            itemTypeResolver = FaceViewHolder.Companion::getViewType
    )

    private lateinit var detectionHelper: CameraPreview2

    /**
     * Null when the arguments hold no parsable config; the hint text then stays hidden and
     * adClickOnFace is passed on as null.
     */
    private var config: AppConfig? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // The count reaches the presenter before the view exists; a missing bundle or key gives 0
        // and so an empty strip.
        presenter.setFaceCount(readFaceCount(arguments))

        return inflater.inflate(R.layout.fragment_find_face, container, false)
    }

    override fun onPause() {
        super.onPause()

        detectionHelper.stop()
    }

    override fun createPresenter(): FaceFinderPresenter {
        return FaceFinderPresenter()
    }

    override fun onResume() {
        super.onResume()

        detectionHelper.restartPreview()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter

        config = readConfig(arguments)

        // Created here because it needs the inflated camera view.
        detectionHelper = CameraPreview2(camera)

        val rectanglesView = rectangles_view
        rectanglesView.onDetectChanged = this::onDetectChanged

        // Detections go to the rectangles view for drawing, camera events go to the camera view,
        // and a chosen crop is stored in the presenter's selected slot.
        detectionHelper.onFacesDetected = rectanglesView::setFaces
        detectionHelper.onCameraOpened = { camera.setCamera(it) }
        detectionHelper.onFinderReady = { camera.setFaceDetector(it) }
        detectionHelper.onFaceSelected = { presenter.addDetection(it) }
        // Every tap selects the rectangle and refocuses; a tap on a face submits once every slot
        // has a face.
        rectanglesView.onFaceSelected = fun(rectangle: FaceDetection?, create: Boolean) {
            detectionHelper.selectFace(rectangle)
            detectionHelper.autoFocus()

            if (create && rectangle != null && presenter.isAllChecked()) {
                presenter.submitPhoto()
            }
        }

        val switchCameraButton = switch_camera_button
        switchCameraButton.visibility = if (detectionHelper.hasCamera().not()) View.GONE else View.VISIBLE
        switchCameraButton.setOnClickListener { detectionHelper.reset() }

        next_button.setOnClickListener { presenter.submitPhoto() }
    }

    override fun showFaces(faces: List<SelectableFace>) {
        adapter.setItems(faces)
    }

    override fun resetRectangles() {
        rectangles_view.selectFirstFace()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun returnResult(resultData: String) {
        // The camera facing is read after finish(), which still works because finish only
        // schedules the activity to close.
        consumeActivityMessage(config?.adClickOnFace)

        setResult2(Activity.RESULT_OK, FaceResultStore.createResultIntent(resultData))
        activity.finish()

        EventReporter.logEvent(if (detectionHelper.isFrontCamera()) "PHOTO_FRONT" else "PHOTO_BACK")
    }

    override fun hideNextButton() {
        next_button.hide()
    }

    override fun showNextButton() {
        next_button.show()
    }

    /**
     * With detected false, the finder images show and the green one fades in, and the hint asks to
     * detect a face; with true, they hide, the animation stops and the hint asks for a tap.
     */
    private fun onDetectChanged(detected: Boolean) {
        // The hint text needs the parsed config, so it shows only when config is non-null.
        info_textView.setVisibilitySafe(config != null)

        find_image.setVisibilitySafe(!detected)
        if (!detected) {
            animateView(find_image_green, R.anim.alpha_0_100)
        } else {
            find_image_green.clearAnimation()
        }
        find_image_green.setVisibilitySafe(!detected)
        info_textView.text = if (detected) config?.hintTapFace else config?.hintDetectFace
    }

    companion object {

        private const val FACE_COUNT_KEY = "KEY_FACE_COUNT"
        private const val TITLE_KEY = "KEY_TITLE"
        private const val DATA_KEY = "KEY_DATA"

        private fun readFaceCount(bundle: Bundle?): Int {
            return bundle?.getInt(FACE_COUNT_KEY, 0) ?: 0
        }

        /**
         * A null bundle (through !!), an absent key or malformed JSON all give null instead of
         * throwing.
         */
        private fun readConfig(bundle: Bundle?): AppConfig? {
            return try {
                Gson().fromJson(bundle!!.getString(DATA_KEY), AppConfig::class.java)
            } catch (e: Exception) {
                null
            }
        }

        fun newBundle(title: String?, faceCount: Int, data: AppConfig?): Bundle {
            val result = Bundle()

            // The data key is left out for null data, so readConfig later returns null.
            if (data != null) {
                result.putString(DATA_KEY, Gson().toJson(data))
            }

            result.putInt(FACE_COUNT_KEY, faceCount)
            result.putString(TITLE_KEY, title)
            return result
        }

        /**
         * Wraps the arguments in a HostActivity intent that shows this fragment; the caller gets
         * the result set in returnResult.
         */
        fun newIntent(context: Context, title: String?, faceCount: Int, data: AppConfig?): Intent {
            val arguments = newBundle(title, faceCount, data)
            return HostActivity.createIntent(context, title, arguments, FaceFinderFragment::class.java)
        }
    }
}
