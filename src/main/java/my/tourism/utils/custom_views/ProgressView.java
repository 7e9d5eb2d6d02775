package my.tourism.utils.custom_views;

/**
 * Implemented by views whose displayed progress can be set from outside.
 */
public interface ProgressView {
    /**
     * Sets the progress value shown by the widget
     */
    void setProgress(float progress);

    /**
     * Returns the progress value currently shown
     */
    float getProgress();
}
