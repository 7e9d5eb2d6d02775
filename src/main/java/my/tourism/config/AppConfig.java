/*
 * Gson model of the app config, read only through getters. Only host, uid and refCode have
 * setters, so they are the values local code can fill in or override after parsing. The three
 * action lists start empty, so a config without them still gives lists to iterate.
 * formatAdListPath is the only method with logic: it asks AppPrefs for a per-user variant number
 * and fills it into the ad-list path.
 */
package my.tourism.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import my.tourism.app.prefs.AppPrefs;

/**
 * The app config served by the app server (ConfigLoader): the menus and screens, the mail and
 * server paths, the forced-update gate and the feature data. host is set locally to the server
 * that delivered it.
 */
public class AppConfig {

    @SerializedName("host")
    private String host;

    @SerializedName("uid")
    private String uid;

    @SerializedName("ref_code")
    private String refCode;

    /**
     * Boxed, so an absent user_days stays null and can be told apart from 0.
     */
    @SerializedName("user_days")
    private Long userDays;

    /**
     * Primitive, so a config without app_version reads as 0; the same holds for the booleans
     * below, which read as false.
     */
    @SerializedName("app_version")
    private int appVersion;

    @SerializedName("update_url")
    private String updateUrl;

    @SerializedName("always_load_on_start")
    private boolean alwaysLoadOnStart;

    @SerializedName("ad_list_path")
    private String adListPath;

    /**
     * Null means no variants; it is passed to getOrRandomizeVariant as it is.
     */
    @SerializedName("ad_list_variant_count")
    private Long adListVariantCount;

    @SerializedName("send_user_url")
    private String sendUserUrl;

    @SerializedName("message_path")
    private String messagePath;

    @SerializedName("show_pin_first_time")
    private boolean showPinFirstTime;

    @SerializedName("hide_menu_if_single")
    private boolean hideMenuIfSingle;

    @SerializedName("hide_toolbar")
    private boolean hideToolbar;

    @SerializedName("screen_type")
    private int screenType;

    @SerializedName("nav_menu")
    private List<Action> navMenu = new ArrayList<>();

    @SerializedName("buttons")
    private List<Action> buttons = new ArrayList<>();

    @SerializedName("pager")
    private List<Action> pager = new ArrayList<>();

    @SerializedName("share_button")
    private Action shareButton;

    @SerializedName("mail_feedback")
    private String mailFeedback;

    @SerializedName("mail_app_rating")
    private String mailAppRating;

    @SerializedName("pass_settings")
    private PromptConfig passSettings;

    @SerializedName("data")
    private AppData data;

    public String getHost() {
        return host;
    }

    /**
     * host may arrive in the JSON too, so calling setHost after parsing replaces whatever the
     * server sent.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public Long getUserDays() {
        return userDays;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isAlwaysLoadOnStart() {
        return alwaysLoadOnStart;
    }

    /**
     * Path of the ad list; like Action.formatPath, a variant number chosen once per user is filled
     * into it when ad_list_variant_count is set.
     */
    public String formatAdListPath(AppPrefs prefs) {
        // No path in the config means no ad list, and AppPrefs is not consulted at all.
        if (adListPath == null) return null;
        Long variant = prefs.getOrRandomizeVariant(adListVariantCount);
        // The path is a format pattern: "ads/%d.json" with variant 3 gives "ads/3.json". A path
        // without a placeholder comes back unchanged, because String.format ignores surplus
        // arguments; a null variant skips formatting entirely.
        return variant != null ? String.format(adListPath, variant) : adListPath;
    }

    public String getSendUserUrl() {
        return sendUserUrl;
    }

    public String getMessagePath() {
        return messagePath;
    }

    public boolean getShowPinFirstTime() {
        return showPinFirstTime;
    }

    public boolean isHideMenuIfSingle() {
        return hideMenuIfSingle;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public int getScreenType() {
        return screenType;
    }

    public List<Action> getNavMenu() {
        return navMenu;
    }

    public List<Action> getButtons() {
        return buttons;
    }

    public List<Action> getPager() {
        return pager;
    }

    public Action getShareButton() {
        return shareButton;
    }

    public String getMailFeedback() {
        return mailFeedback;
    }

    public String getMailAppRating() {
        return mailAppRating;
    }

    public PromptConfig getPassSettings() {
        return passSettings;
    }

    public AppData getData() {
        return data;
    }
}
