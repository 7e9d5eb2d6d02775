/*
 * Holds one SelectableFace per slot, tracks the selected slot and stores each incoming crop in it.
 * The presenter reads the live list, checks completeness and asks for the filled crops as one
 * string.
 */
package my.tourism.ui.find_face.face_finder

import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.SelectableFace
import my.tourism.ui.find_face.face_finder.k.FaceResultStore
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

class FaceSelector {

    private val faces = ArrayList<SelectableFace>()

    /**
     * Crops of filled slots in order; slots [c1, empty, c3] give [c1, c3].
     */
    private val detections: List<CroppedFace>
        get() {
            val result = ArrayList<CroppedFace>()

            val list = ArrayList<SelectableFace>()
            for (face in faces) {
                if (face.result != null) {
                    list.add(face)
                }
            }

            for (face in list) {
                result.add(face.result!!)
            }

            return result
        }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getItems(): List<SelectableFace> {
        return faces
    }

    /**
     * Observable.just gets the string already built, so serializeResults runs on the calling
     * thread, and delivery happens on the main thread.
     */
    fun getDetectionsObservable(): Observable<String> {
        return Observable.just(FaceResultStore.serializeResults(detections))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * An empty slot list counts as complete.
     */
    fun isAllChecked(): Boolean {
        for (face in faces) {
            val result = face.result
            if (result == null || result.hasImage().not()) {
                return false
            }
        }
        return true
    }

    /**
     * Selects only slots equal to the argument and returns true if it was not selected before; a
     * second tap on the same slot returns false.
     */
    fun toggleSelection(selectableFace: SelectableFace): Boolean {
        var toggleResult = selectableFace.isSelected

        for (face in faces) {
            face.isSelected = face == selectableFace
        }

        return !toggleResult
    }

    /**
     * Slot 1 starts selected; i below 1 leaves the list empty.
     */
    fun reset(i: Int) {
        faces.clear()

        for (j in 1..i) {
            faces.add(SelectableFace(null, j == 1))
        }
    }

    fun assignDetection(croppedFace: CroppedFace?) {
        for (face in faces) {
            if (face.isSelected) {
                face.result = croppedFace
            }
        }
    }
}
