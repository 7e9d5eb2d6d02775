/*
 * Sizes a camera preview surface from the camera's supported preview sizes: each measure picks the
 * supported size closest to the offered area, enlarges it if needed so it covers that area, swaps
 * its axes when its orientation differs from the view's, and hands the unscaled size to the face
 * finder. setCamera reloads the size list and requests layout, so the choice is redone for each
 * camera; with no sizes the view takes the offered width and height.
 */
package my.tourism.ui.find_face.face_finder

import android.content.Context
import android.graphics.Point
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceView
import my.tourism.ui.find_face.face_finder.k.FaceFinder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CameraPreview : SurfaceView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun setCamera(camera: Camera?) {
        this.camera = camera
        supportedSizes = camera?.parameters?.supportedPreviewSizes
        requestLayout()
        invalidate()
    }

    fun getCamera(): Camera? {
        return camera
    }

    fun getSupportedPreviewSizes(): List<Camera.Size>? {
        return supportedSizes
    }

    fun setSupportedPreviewSizes(value: List<Camera.Size>?) {
        supportedSizes = value
    }

    fun getPreviewSize(): Point? {
        return previewSize
    }

    fun setPreviewSize(value: Point?) {
        previewSize = value
    }

    fun getFaceDetector(): FaceFinder? {
        return faceDetector
    }

    fun setFaceDetector(value: FaceFinder?) {
        faceDetector = value
    }

    private fun initView() {
    }

    private fun computeScaledSize(size: Point?, width: Int, height: Int): Point? {
        if (size == null) return null
        // Scales up only: e.g. 640x480 in a 1080x1920 area gives ratios 0.444 and 0.333, the
        // smaller wins, and the result is 1920x1440; a size already larger gives ratio 1 and stays
        // unchanged.
        val ratio = min(min(min(size.y, size.x).toDouble() / min(width, height),
                max(size.y, size.x).toDouble() / max(width, height)), 1.0)
        return Point((size.x / ratio).toInt(), (size.y / ratio).toInt())
    }

    // Prefers sizes that fit the target; among those, the closest one wins.
    private fun chooseBetterSize(current: Camera.Size?, candidate: Camera.Size?, width: Int, height: Int): Camera.Size? {
        if (current == null) return candidate
        if (candidate == null) return current
        val currentScore = sizeScore(current.width, width, current.height, height)
        val candidateScore = sizeScore(candidate.width, width, candidate.height, height)
        // A non-fitting current loses to any fitting candidate or a closer non-fitting one; a
        // fitting current loses only to a closer fitting one, and ties keep the earlier list
        // entry.
        if (currentScore < 0) {
            if (candidateScore > currentScore) return candidate
        } else {
            if (candidateScore >= 0) {
                if (candidateScore < currentScore) return candidate
            }
        }
        return current
    }

    // Distance to the target size, negative when the size is smaller than the target.
    private fun sizeScore(sizeWidth: Int, targetWidth: Int, sizeHeight: Int, targetHeight: Int): Int {
        val sizeMin = min(sizeWidth, sizeHeight)
        val targetMin = min(targetWidth, targetHeight)
        val sizeMax = max(sizeWidth, sizeHeight)
        val targetMax = max(targetWidth, targetHeight)
        val minDiff = sizeMin - targetMin
        val maxDiff = sizeMax - targetMax
        val fits = minDiff >= 0 && maxDiff >= 0
        // Example: 1280x720 against 1080x1920 gives diffs -360 and -640, so the score is -1000; a
        // size bigger on one side only is still negative.
        return (abs(minDiff) + abs(maxDiff)) * if (fits) 1 else -1
    }

    private fun chooseOptimalSize(sizes: List<Camera.Size>?, width: Int, height: Int): Point? {
        if (sizes == null) return null
        val result = sizes.fold(null as Camera.Size?, { prev, candidate -> chooseBetterSize(prev, candidate, width, height) })
        return result?.let { Point(it.width, it.height) }
    }

    private var supportedSizes: List<Camera.Size>? = null
    private var previewSize: Point? = null
    private var camera: Camera? = null
    private var faceDetector: FaceFinder? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val h = resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        previewSize = chooseOptimalSize(supportedSizes, w, h)
        val scaledSize = computeScaledSize(previewSize, w, h)
        scaledSize?.apply {
            // E.g. a scaled 1920x1440 in a 1080x1920 area does not match, so the view measures
            // 1440x1920.
            val orientationMatch = (x > y) == (w > h)
            if (orientationMatch) setMeasuredDimension(x, y)
            else setMeasuredDimension(y, x)
        } ?: setMeasuredDimension(w, h)
        // Runs after the dimension is set, so a missing size or detector just ends measuring;
        // exceptions from the face finder are swallowed.
        try {
            val ps = previewSize ?: return
            val fd = faceDetector ?: return
            fd.setPreviewSize(ps.x, ps.y)
        } catch (e: Exception) {
        }
    }
}
