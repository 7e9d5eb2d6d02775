package my.tourism.ui.find_face.face_finder

// Boolean callback that does nothing.
internal object IgnoreBoolean : (Boolean) -> Unit {
    /**
     * Discards the value; for places that require a Boolean callback.
     */
    override fun invoke(aBoolean: Boolean) {
    }
}
