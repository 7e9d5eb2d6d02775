/*
 * Gson model of one onboarding page: title, text, two images, an optional check box with its
 * flags, and the checked state. The checked state is the only field with a setter, so it is the
 * one value that can change after parsing.
 */
package my.tourism.notice.model;

import com.google.gson.annotations.SerializedName;

/**
 * One onboarding page. A page with a check box can be left only when the box is checked, unless
 * it is skippable; a GDPR box sets the ad consent flag.
 */
public class Slide {

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("image")
    private String image;

    @SerializedName("second_image")
    private String secondImage;

    @SerializedName("check_box")
    private String checkBox;

    /**
     * Like the other boolean flags, this reads false when its key is missing from the JSON.
     */
    @SerializedName("check_box_url")
    private boolean checkBoxUrl;

    @SerializedName("check_box_is_gdpr")
    private boolean checkBoxIsGDPR;

    @SerializedName("check_box_skippable")
    private boolean checkBoxSkippable;

    /**
     * Parsed like the other fields, so a page can arrive already checked; a missing key means
     * unchecked.
     */
    @SerializedName("checked")
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getSecondImage() {
        return secondImage;
    }

    public String getCheckBox() {
        return checkBox;
    }

    public boolean getCheckBoxUrl() {
        return checkBoxUrl;
    }

    public boolean getCheckBoxIsGDPR() {
        return checkBoxIsGDPR;
    }

    public boolean getCheckBoxSkippable() {
        return checkBoxSkippable;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * The only mutator; a change here lives in this object only.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
