/*
 * Gson-mapped cropped face with a flag for whether it is selected.
 */
package my.tourism.face.detect.model

import com.google.gson.annotations.SerializedName

class SelectableFace(
    @SerializedName("result")
    var result: CroppedFace?,
    @SerializedName("selected")
    var isSelected: Boolean)
