/*
 * Moves cropped face results between screens as a JSON string in an Intent extra. serializeResults
 * writes each image as a JPEG to app-private storage under a name taken from its list position,
 * then Gson-encodes Labels that hold the file name and confidence. loadResults parses that JSON,
 * reads the files back by the same positions and shrinks the bitmaps. Because the names come from
 * indices, a later save overwrites earlier files at the same positions.
 */
package my.tourism.ui.find_face.face_finder.k

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import my.tourism.app.TourismApplication
import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.Label
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.max

object FaceResultStore {
    private const val RESULTS_EXTRA_KEY = "KEY_FACES_RESULT"

    /**
     * The subclass keeps the List<Label> generic type at runtime, so Gson can build Label
     * elements.
     */
    class ResultListToken:TypeToken<List<Label>>()

    private val appContext: Context
        get() = TourismApplication.getAppContext()

    private fun cacheFileName(index: Int): String {
        return "detectResult" + index
    }

    private fun restoreResult(result: Label, index: Int): CroppedFace {
        // The stored name only decides whether to load; the file that is read is rebuilt from the
        // index, so results must be restored in the order they were saved.
        val file = result.image?.let { cacheFileName(index) }

        val bitmap: Bitmap? = if(file!=null) {
            val input = appContext.openFileInput(file)
            val bmp = BitmapFactory.decodeStream(input)

            input.close()

            bmp
        } else {
            null
        }

        return CroppedFace(bitmap, result.confidence)
    }

    private fun restoreResults(result: List<Label>): List<CroppedFace> {
        return result.mapIndexed({index, result -> restoreResult(result, index)})
    }

    private fun downscaleAll(results: List<CroppedFace>, maxSize: Int): List<CroppedFace> {
        // Replaces images inside the given objects and returns the same list.
        results.forEach {result ->
            downscaleBitmap(result, maxSize)
        }

        return results
    }

    private fun downscaleBitmap(result: CroppedFace, maxSize: Int) {
        // A negative maxSize turns downscaling off.
        if (maxSize<0) return

        result.image?.let {
            // Divides the longest edge by the limit: 1600x1200 with maxSize 800 gives scale 2 and
            // an 800x600 result. A scale below 1 keeps the image, and that return leaves
            // downscaleBitmap.
            val scale = max(it.width, it.height).toFloat() / maxSize
            if (scale<1) return

            result.image = Bitmap.createScaledBitmap(it, (it.width/scale).toInt(), (it.height/scale).toInt(), true)
        }
    }

    private fun saveResult(result: CroppedFace, index: Int): Label {
        val outputFile = result.image?.let { cacheFileName(index) }
        // Stays null unless the image was actually written
        var savedFile: String? = null

        if (outputFile!=null) {
            val file = File(outputFile)
            if (file.exists()) {
                file.delete()
            }

            try {
                val stream = ByteArrayOutputStream()

                // Encoded as a quality-100 JPEG in memory first, then written to the private file
                // in one write.
                result.image?.compress(Bitmap.CompressFormat.JPEG, 100, stream)

                appContext.openFileOutput(outputFile, Context.MODE_PRIVATE).use { it.write(stream.toByteArray()) }
                savedFile = outputFile
            } catch (ex:Exception) {
                ex.printStackTrace()
            }
        }

        return Label(savedFile, result.confidence)
    }

    private fun saveResults(results: List<CroppedFace>): List<Label> {
        return results.mapIndexed({index, result -> saveResult(result, index)})
    }

    fun parseResults(faces: String?): List<Label> {
        // A missing extra gives an empty list without calling Gson.
        return if (faces == null) {
            emptyList()
        } else {
            Gson().fromJson(faces, ResultListToken().getType()) as List<Label>
        }
    }

    fun loadResults(faces: String?, targetSize: Int): List<CroppedFace> {
        return downscaleAll(restoreResults(parseResults(faces)), targetSize)
    }

    fun serializeResults(results: List<CroppedFace>): String {
        return Gson().toJson(saveResults(results))
    }

    fun createResultIntent(results: String): Intent {
        val res = Intent()
        res.putExtra(RESULTS_EXTRA_KEY, results)
        return res
    }

    fun getResultsExtra(dataIntent: Intent?) =
            dataIntent?.getStringExtra(RESULTS_EXTRA_KEY)
}
