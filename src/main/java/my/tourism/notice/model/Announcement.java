/*
 * Gson model of the onboarding block. Fields map by their serialized names, and the class only
 * exposes getters.
 */
package my.tourism.notice.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The onboarding of the config (AppData.onboarding): its slides, and the version that decides
 * whether the splash shows it again.
 */
public class Announcement {

    /**
     * Boxed, so a config without a version reads as null rather than 0.
     */
    @SerializedName("version")
    private Integer version;

    @SerializedName("show_on_update")
    private boolean showOnUpdate;

    @SerializedName("text_loading")
    private String textLoading;

    /**
     * Starts as an empty list, which stays when the JSON has no pages key, since the class has a
     * no-argument constructor.
     */
    @SerializedName("pages")
    private ArrayList<Slide> pages = new ArrayList<>();

    public Integer getVersion() {
        return version;
    }

    public boolean getShowOnUpdate() {
        return showOnUpdate;
    }

    public String getTextLoading() {
        return textLoading;
    }

    public ArrayList<Slide> getPages() {
        return pages;
    }
}
