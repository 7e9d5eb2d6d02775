/*
 * Gson model with one nested settings object per feature. Each stays null when its key is absent,
 * so a feature's settings must be null-checked before use.
 */
package my.tourism.config;

import com.google.gson.annotations.SerializedName;

import my.tourism.config2.RemoteConfig;
import my.tourism.data.support.FreshchatConfig;
import my.tourism.exchange.model.ExchangeStrings;
import my.tourism.notice.model.Announcement;

/**
 * The "data" block of the app config and of an action: settings of the features that need more
 * than a path.
 */
public class AppData {

    @SerializedName("inda")
    private ExchangeStrings inda;

    @SerializedName("chat")
    private FreshchatConfig chat;

    /**
     * Written with its full package name because this package has a class named AppConfig as well.
     */
    @SerializedName("find_face")
    private my.tourism.face.detect.model.AppConfig findFace;

    @SerializedName("miner")
    private RemoteConfig miner;

    @SerializedName("onboarding")
    private Announcement onboarding;

    @SerializedName("bottom_menu")
    private BottomBarConfig bottomMenu;

    public ExchangeStrings getInda() {
        return inda;
    }

    public FreshchatConfig getChat() {
        return chat;
    }

    public my.tourism.face.detect.model.AppConfig getFindFace() {
        return findFace;
    }

    public RemoteConfig getMiner() {
        return miner;
    }

    public Announcement getOnboarding() {
        return onboarding;
    }

    public BottomBarConfig getBottomMenu() {
        return bottomMenu;
    }
}
