/*
 * Keeps the app's persistent state in one SharedPreferences file, plus a few in-memory caches. The
 * constructor opens the file, sets up the two PrefsCache stores and the campaign manager, loads
 * the Preferences singleton and then publishes itself as the static instance, so the static
 * helpers work only once an AppPrefs exists. loadStoredValues then fills currentConfig from the
 * saved store, and applyCurrentConfig replaces it and sets up the miner storage. Single values are
 * written per key with apply(), which writes to disk asynchronously. Sets and maps are kept as
 * string sets or Gson JSON, and each is copied before it is changed.
 */
package my.tourism.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import cloud.money.server.mining.R;
import kotlin.Unit;
import my.tourism.campaign.Campaign;
import my.tourism.campaign.CampaignBrief;
import my.tourism.campaign.CampaignManager;
import my.tourism.config.AppConfig;
import my.tourism.config.PushMessage;
import my.tourism.config.UserCampaign;
import my.tourism.config2.RemoteConfig;
import my.tourism.data.helper.UserHelper;
import my.tourism.miner.MinerStorage;
import my.tourism.util.NtpClient;
import rx.Observable;

/**
 * The app's preferences, in SharedPreferences "app_prefs": the current config (kept in
 * savedConfigStore; defaultConfigStore holds the bundled defaults), PIN, builds, install referrer,
 * push messages to send, bottom-menu and offer states, and the user (appUser) and miner storage
 * (repository) objects. The static members serve callers that have no instance at hand.
 */
public class AppPrefs {

    /** The user's figures as pushed by MinerStorage. */
    public static final Preferences store = Preferences.INSTANCE;

    /**
     * Set by the most recent constructor call. The static helpers dereference it, so an AppPrefs
     * must be constructed before any of them is called.
     */
    private static AppPrefs instance;

    /**
     * These key names are the format of the stored data; renaming one loses whatever was saved
     * under the old name.
     */
    private static final String PREFS_NAME = "app_prefs";
    private static final String PIN_KEY = "pin";
    private static final String PIN_INIT_SHOW_KEY = "pin_init_show";
    private static final String LAST_BUILD_KEY = "last_build";
    private static final String PREVIEWS_BUILD_KEY = "previews_build";
    private static final String INSTALLATION_BUILD_KEY = "installation_build";
    private static final String ONBOARDING_ID_KEY = "onboarding_id";
    private static final String ALWAYS_UPDATE_KEY = "always_update_on_start";
    private static final String LAST_UPDATE_KEY = "last_update_time";
    private static final String REFERER_KEY = "referer";
    private static final String REFERER_REQUESTED_KEY = "referer_requested";
    private static final String REFERER_ID_SENT_KEY = "referer_id_sent";
    private static final String MESSAGES_KEY = "messages_to_send";
    private static final String REFERALS_KEY = "referals";
    private static final String APP_USER_KEY = "app_user";
    private static final String EMULATOR_KEY = "emulator";
    /**
     * Prefix of the per-category keys; for example, category "games" is stored under
     * "bottom_id:games".
     */
    private static final String BOTTOM_ID_PREFIX = "bottom_id:";
    private static final String USED_URL_IDS_KEY = "used_url_ids";
    private static final String USED_URLS_KEY = "used_urls";
    /**
     * Prefix of the variant keys, one key per variant count, such as "variant:3".
     */
    private static final String VARIANT_PREFIX = "variant:";
    private static final String OFFERS_KEY = "offers";
    private static final String OFFER_DATES_KEY = "offer_dates";
    private static final String ID_REF_COUNT_KEY = "id_ref_count";
    private static final String PASTE_AS_ACTION_KEY = "passes_paste_as_action";
    private static final String CAMPAIGN_KEY = "campaign";

    private final Context context;
    private final SharedPreferences prefs;
    private final PrefsCache savedConfigStore;
    private final PrefsCache defaultConfigStore;
    /**
     * Shared with the MinerStorage that getRepository creates, so both see the same session
     * figures.
     */
    private final UserHelper sessionStats = new UserHelper();
    private final CampaignManager campaignManager;

    /**
     * Memory only: null until loadStoredValues reads it from savedConfigStore or
     * applyCurrentConfig sets it.
     */
    private AppConfig currentConfig;
    /**
     * Created lazily by getRepository. leftDays reads the field directly, so it sees null until
     * getRepository has run once.
     */
    private MinerStorage repository;
    private UserCampaign appUser;
    /**
     * Difference between NTP time and the device clock in milliseconds, kept only in memory. It is
     * null until getServerTime emits, and null again after clearPendingState.
     */
    private Long serverTimeOffset;

    public AppPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Campaign tasks; the brief is the stored install-referrer data.
        campaignManager = new CampaignManager(
                campaign -> { prefs.edit().putString(CAMPAIGN_KEY, new Gson().toJson(campaign)).apply(); return Unit.INSTANCE; },
                () -> new Gson().fromJson(prefs.getString(CAMPAIGN_KEY, null), Campaign.class),
                () -> CampaignBrief.Companion.parseBrief(getReferer()));
        // One store for fetched configs and lists and one for the defaults; ActionListPresenter
        // reads the saved store first and the default store second.
        savedConfigStore = new PrefsCache(context, "saved_config", false);
        defaultConfigStore = new PrefsCache(context, "default_config", true);
        // Loads the shared user-figure store before anything reads store.
        Preferences.INSTANCE.load(context);
        // Published last, so the static helpers only see an instance whose fields are all set.
        instance = this;
    }

    public void loadStoredValues() {
        // Must run after construction; until then getCurrentConfig and leftDays see no config.
        currentConfig = savedConfigStore.getConfig();
    }

    // ----- Static access

    public static Preferences userDataStore() {
        return store;
    }

    public static Preferences savedConfigStore() {
        return store;
    }

    /**
     * Days until the payout at the current hashrate; null without a miner config, a miner storage or
     * a hashrate.
     */
    public static Long leftDays() {
        // Reads the fields directly, so it needs a loaded config and a repository already made by
        // getRepository. A hashrate of 0 or less returns null before calcDaysToPayout is reached.
        AppConfig config = instance.currentConfig;
        MinerStorage storage = instance.repository;
        if (config == null || config.getData() == null || storage == null) return null;
        RemoteConfig miner = config.getData().getMiner();
        if (miner == null || storage.getTotalHashrate() <= 0) return null;
        return miner.calcDaysToPayout(storage);
    }

    public static Long daysElapsed() {
        // Counted by TimerPrefs using the stored context.
        return TimerPrefs.daysSinceFirstStart(instance.context);
    }

    public static String campaign() {
        // Goes through getAppUser, so the first call creates and saves the user.
        return instance.getAppUser().getCampaign();
    }

    public static String marketName() {
        return instance.getMarketNameValue();
    }

    // ----- Config

    public AppConfig getCurrentConfig() {
        return currentConfig;
    }

    public void applyCurrentConfig(AppConfig config) {
        // Kept in memory and persisted in one step, so a later loadStoredValues restores the same
        // config.
        currentConfig = config;
        savedConfigStore.saveConfig(config);
        // Every miner screen then meets a set-up miner, whichever opens first.
        if (config != null && config.getData() != null && config.getData().getMiner() != null) {
            getRepository().initFromConfig(config.getData().getMiner());
        }
    }

    public PrefsCache getSavedConfigStore() {
        return savedConfigStore;
    }

    public PrefsCache getDefaultConfigStore() {
        return defaultConfigStore;
    }

    public boolean getAlwaysUpdateOnStart() {
        return prefs.getBoolean(ALWAYS_UPDATE_KEY, false);
    }

    public void setAlwaysUpdateOnStart(boolean value) {
        prefs.edit().putBoolean(ALWAYS_UPDATE_KEY, value).apply();
    }

    public long getLastUpdateTime() {
        return prefs.getLong(LAST_UPDATE_KEY, 0L);
    }

    public void setLastUpdateTime(long time) {
        prefs.edit().putLong(LAST_UPDATE_KEY, time).apply();
    }

    /**
     * A variant number from 1 to variantCount, chosen at random on first use and kept after that;
     * null without a positive count.
     */
    public Long getOrRandomizeVariant(Long variantCount) {
        // A null or non-positive count stores nothing.
        if (variantCount == null || variantCount <= 0) return null;
        // The count is part of the key, so a new count starts a new choice; the variant kept for 3
        // is separate from the one kept for 5.
        String key = VARIANT_PREFIX + variantCount;
        if (!prefs.contains(key)) {
            // nextDouble lies in [0, 1). With a count of 3 the product lies in [0, 3), truncation
            // gives 0 to 2, and adding 1 gives 1 to 3.
            long variant = 1 + (long) (new Random().nextDouble() * variantCount);
            prefs.edit().putLong(key, variant).apply();
        }
        // apply() updates the in-memory map at once, so a value just written is read back here;
        // the default of 1 is used only when the key is absent.
        return prefs.getLong(key, 1L);
    }

    // ----- User, miner and helper state

    public MinerStorage getRepository() {
        // Built once with sessionStats; every later caller gets that same instance.
        if (repository == null) {
            repository = new MinerStorage(context, sessionStats);
        }
        return repository;
    }

    public UserHelper getSessionStats() {
        return sessionStats;
    }

    /** The user sent to the server; created with a new id and registration time on first use. */
    public UserCampaign getAppUser() {
        if (appUser == null) {
            // Gson returns null when no user is stored, which leads to creating a new one.
            appUser = new Gson().fromJson(prefs.getString(APP_USER_KEY, null), UserCampaign.class);
            if (appUser == null) {
                appUser = new UserCampaign();
                appUser.setId(UUID.randomUUID().toString());
                appUser.setRegTime(System.currentTimeMillis());
                // Saved at once so the id and registration time stay the same across restarts.
                saveAppUser();
            }
        }
        return appUser;
    }

    private void saveAppUser() {
        prefs.edit().putString(APP_USER_KEY, new Gson().toJson(appUser)).apply();
    }

    /** Stores the campaign the install referrer names for this user. */
    public void updateAppUserName(String name) {
        // Calls getAppUser first, so a name set before any other use still lands on a saved user
        // with an id.
        getAppUser().setCampaign(name);
        saveAppUser();
    }

    /** Sends the user to the server when its data changed since the last send, and starts the campaign tasks. */
    public void refreshCampaign() {
        UserCampaign.Companion.sendUserData();
        // The URL comes from resources. CampaignManager keeps its campaign under the campaign key
        // through the lambdas set in the constructor.
        campaignManager.start(context.getString(R.string.campaign_url));
    }

    public String getMarketNameValue() {
        return context.getString(R.string.market);
    }

    public int getLastBuild() {
        return prefs.getInt(LAST_BUILD_KEY, 0);
    }

    public void setLastBuild(int build) {
        prefs.edit().putInt(LAST_BUILD_KEY, build).apply();
    }

    public int getPreviewsBuild() {
        return prefs.getInt(PREVIEWS_BUILD_KEY, 0);
    }

    public void setPreviewsBuild(int build) {
        prefs.edit().putInt(PREVIEWS_BUILD_KEY, build).apply();
    }

    public void setInstallationBuild(int build) {
        prefs.edit().putInt(INSTALLATION_BUILD_KEY, build).apply();
    }

    public boolean isEmulator() {
        return prefs.getBoolean(EMULATOR_KEY, false);
    }

    public void setEmulator(boolean emulator) {
        prefs.edit().putBoolean(EMULATOR_KEY, emulator).apply();
    }

    /** Whether the password screen's paste items show as actions (set on the password screen). */
    public boolean getPassesPasteAsAction() {
        return prefs.getBoolean(PASTE_AS_ACTION_KEY, false);
    }

    public void setPassesPasteAsAction(boolean asAction) {
        prefs.edit().putBoolean(PASTE_AS_ACTION_KEY, asAction).apply();
    }

    // ----- PIN and onboarding

    public boolean hasPin() {
        // TextUtils.isEmpty counts both a missing PIN (null) and an empty string as no PIN.
        return !TextUtils.isEmpty(getPin());
    }

    public String getPin() {
        return prefs.getString(PIN_KEY, null);
    }

    public void setPin(String pin) {
        prefs.edit().putString(PIN_KEY, pin).apply();
    }

    public boolean isPinInitShow() {
        return prefs.getBoolean(PIN_INIT_SHOW_KEY, false);
    }

    public void setPinInitShow(boolean shown) {
        prefs.edit().putBoolean(PIN_INIT_SHOW_KEY, shown).apply();
    }

    public Integer getOnboardingId() {
        // The contains check tells an unset id (null) apart from a stored 0.
        return prefs.contains(ONBOARDING_ID_KEY) ? prefs.getInt(ONBOARDING_ID_KEY, 0) : null;
    }

    public void setOnboardingId(Integer id) {
        // Null removes the key, so getOnboardingId returns null again.
        if (id == null) prefs.edit().remove(ONBOARDING_ID_KEY).apply();
        else prefs.edit().putInt(ONBOARDING_ID_KEY, id).apply();
    }

    // ----- Install referrer and push messages

    public String getReferer() {
        return prefs.getString(REFERER_KEY, null);
    }

    public void setReferer(String referer) {
        prefs.edit().putString(REFERER_KEY, referer).apply();
    }

    public boolean isRefererRequested() {
        return prefs.getBoolean(REFERER_REQUESTED_KEY, false);
    }

    public void setRefererRequested(boolean requested) {
        prefs.edit().putBoolean(REFERER_REQUESTED_KEY, requested).apply();
    }

    /** The code of the user who referred this one, once it is set. */
    public String getRefererId() {
        return getRepository().getRefCode();
    }

    public boolean isRefererIdSent() {
        return prefs.getBoolean(REFERER_ID_SENT_KEY, false);
    }

    public void setRefererIdSent(boolean sent) {
        prefs.edit().putBoolean(REFERER_ID_SENT_KEY, sent).apply();
    }

    public HashSet<PushMessage> getMessagesToSend() {
        // Gson yields null when nothing is stored, and an empty set is returned instead. Either
        // way the result is a fresh object the caller may change before passing it to
        // setMessagesToSend.
        HashSet<PushMessage> messages = new Gson().fromJson(prefs.getString(MESSAGES_KEY, null),
                new TypeToken<HashSet<PushMessage>>() {}.getType());
        return messages != null ? messages : new HashSet<>();
    }

    public void setMessagesToSend(HashSet<PushMessage> messages) {
        prefs.edit().putString(MESSAGES_KEY, new Gson().toJson(messages)).apply();
    }

    /** Records a user who installed through this user's referral. */
    public void addReferal(String from) {
        // The set from getStringSet is copied, changed and written back. Adding a name that is
        // already present leaves the count unchanged.
        Set<String> referals = new HashSet<>(prefs.getStringSet(REFERALS_KEY, new HashSet<>()));
        referals.add(from);
        prefs.edit().putStringSet(REFERALS_KEY, referals).apply();
    }

    public int getInvitedCount() {
        // Counts distinct names only, because they are kept in a set.
        return prefs.getStringSet(REFERALS_KEY, new HashSet<>()).size();
    }

    // ----- Menus, actions and chosen URLs

    public String getBottomId(String categoryId) {
        // Null when the category has no chosen item; isNewBottomId tests the same key.
        return prefs.getString(BOTTOM_ID_PREFIX + categoryId, null);
    }

    public void putBottomId(String categoryId, String itemId) {
        prefs.edit().putString(BOTTOM_ID_PREFIX + categoryId, itemId).apply();
    }

    /** True while no item of the category has been chosen yet. */
    public boolean isNewBottomId(String categoryId) {
        return !prefs.contains(BOTTOM_ID_PREFIX + categoryId);
    }

    public void addUsedUrlId(String id) {
        // ActionListPresenter.saveAction records ids here, and isNewAction checks them through
        // isUsedUrlId.
        addToSet(USED_URL_IDS_KEY, id);
    }

    public boolean isUsedUrlId(String id) {
        return prefs.getStringSet(USED_URL_IDS_KEY, new HashSet<>()).contains(id);
    }

    /** The memory of chosen URLs lives in these prefs and can always be used. */
    public boolean isAvailable() {
        return true;
    }

    public boolean containsUrl(String url) {
        return prefs.getStringSet(USED_URLS_KEY, new HashSet<>()).contains(url);
    }

    public void addUrl(String url) {
        addToSet(USED_URLS_KEY, url);
    }

    private void addToSet(String key, String value) {
        // The set returned by getStringSet is copied first and the copy is written back, so the
        // stored set is never edited in place.
        Set<String> values = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
        values.add(value);
        prefs.edit().putStringSet(key, values).apply();
    }

    // ----- Bonus offers

    /** Install state per offer id. */
    public HashMap<String, Integer> getOffers() {
        // A missing entry parses to null and becomes an empty map; getOfferDates does the same.
        HashMap<String, Integer> offers = new Gson().fromJson(prefs.getString(OFFERS_KEY, null),
                new TypeToken<HashMap<String, Integer>>() {}.getType());
        return offers != null ? offers : new HashMap<>();
    }

    public void saveOffers(Map<String, Integer> offers) {
        prefs.edit().putString(OFFERS_KEY, new Gson().toJson(offers)).apply();
    }

    /** Install time per offer id. */
    public HashMap<String, Long> getOfferDates() {
        HashMap<String, Long> dates = new Gson().fromJson(prefs.getString(OFFER_DATES_KEY, null),
                new TypeToken<HashMap<String, Long>>() {}.getType());
        return dates != null ? dates : new HashMap<>();
    }

    public void saveOfferDates(Map<String, Long> dates) {
        prefs.edit().putString(OFFER_DATES_KEY, new Gson().toJson(dates)).apply();
    }

    /** Referral count from the server, stored by setIdRefCount (invite offers count against it). */
    public long getIdRefCount() {
        return prefs.getLong(ID_REF_COUNT_KEY, 0L);
    }

    public void setIdRefCount(long count) {
        prefs.edit().putLong(ID_REF_COUNT_KEY, count).apply();
    }

    // ----- Server time

    /** Current time from the NTP servers; remembers how far it is from the device clock. */
    public Observable<Long> getServerTime() {
        // Each emitted time resets the offset. For example, an NTP time 1500 ms ahead of the
        // device clock stores 1500.
        return NtpClient.NtpHelper.fetchTimes(null)
                .doOnNext(time -> serverTimeOffset = time - System.currentTimeMillis());
    }

    /** The server time, from the remembered offset when there is one, else fetched. */
    public Observable<Long> observeTimeAndDay() {
        Long offset = serverTimeOffset;
        // With an offset of 1500 and device time T, emits T + 1500 at once and makes no network
        // call; without an offset it fetches through getServerTime.
        return offset != null ? Observable.just(System.currentTimeMillis() + offset) : getServerTime();
    }

    /** Forgets the server-time offset, so the next read fetches it again. */
    public void clearPendingState() {
        serverTimeOffset = null;
    }
}
