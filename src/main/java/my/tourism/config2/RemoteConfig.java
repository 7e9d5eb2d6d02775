/*
 * Gson model of the miner game's settings, plus the arithmetic and text formatting built on them.
 * The calc methods combine the parsed values with live figures from a MinerStorage (balance, total
 * hashrate, hashrate target, days since install) to answer payout, progress and stop questions.
 * The format methods turn the whole-number amounts into display strings. Fields with an
 * initializer keep it when their key is missing, which matters for the divisors difficulty,
 * ext_difficulty and progress_value_divider and for the 100 of ref_percent. All other fields fall
 * back to 0, false or null.
 */
package my.tourism.config2;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import my.tourism.miner.MinerStorage;
import my.tourism.offer.model.Offer;

/**
 * Settings of the miner game: the "miner" block of the app config (AppConfig.data.miner). Start
 * values, catalogs and costs, mining speed, URLs and the texts of the miner screens, plus the
 * formatting of amounts: balances are whole numbers with currency_digits implied decimals, hashrates
 * with hashrate_digits.
 */
public class RemoteConfig {

    // ----- Start values, catalogs, referral codes

    @SerializedName("start_balance")
    private Long startBalance;

    /**
     * start_balance above and this are boxed, so an absent key gives null rather than 0.
     */
    @SerializedName("start_hashrate")
    private Long startHashrate;

    /**
     * The catalog lists start empty, so a config without them still gives lists to iterate.
     */
    @SerializedName("miners")
    private List<Miner> miners = new ArrayList<>();

    @SerializedName("shop")
    private List<Miner> shop = new ArrayList<>();

    @SerializedName("upgrade_shop")
    private List<Upgrade> upgradeShop = new ArrayList<>();

    @SerializedName("shop_levels")
    private List<ShopLevel> shopLevels = new ArrayList<>();

    @SerializedName("bonuses")
    private List<Offer> bonuses = new ArrayList<>();

    @SerializedName("bonus_load_delay")
    private long bonusLoadDelay;

    @SerializedName("ref_code_length")
    private int refCodeLength;

    @SerializedName("is_premium")
    private boolean premium;

    @SerializedName("use_link_ref")
    private boolean useLinkRef;

    @SerializedName("ref_hashrate")
    private long refHashrate;

    @SerializedName("ref_balance")
    private long refBalance;

    /** Percent of the referrals' new amounts that is credited to the user. */
    @SerializedName("ref_percent")
    private long refPercent = 100;

    @SerializedName("min_payout")
    private long minPayout;

    /**
     * Null turns shouldStopAndFinish off entirely; 0 makes it true from the very first day.
     */
    @SerializedName("stop_after_days")
    private Long stopAfterDays;

    @SerializedName("previews_build")
    private long previewsBuild;

    @SerializedName("show_rate_button_day")
    private long showRateButtonDay;

    @SerializedName("rate_button_days_after_click")
    private long rateButtonDaysAfterClick;

    // ----- Mining speed (PlaybackTimer)

    @SerializedName("mining_period")
    private long miningPeriod = 1000;

    /**
     * Like mining_period, it defaults to 1000 when the key is absent.
     */
    @SerializedName("mining_timeout")
    private long miningTimeout = 1000;

    /** Percent by which each tick's hashrate may vary up or down. */
    @SerializedName("hashrate_jitter")
    private long hashrateJitter;

    /**
     * difficulty and ext_difficulty both divide the day's hashes in balancePerDay. Their default
     * of 1 leaves the rate as it is, and setting either to 2 halves the balance per day.
     */
    @SerializedName("difficulty")
    private double difficulty = 1;

    @SerializedName("ext_difficulty")
    private double extDifficulty = 1;

    /**
     * Null has two effects: calcProgress divides by 1, and balancePerDay ignores
     * progress_value_divider.
     */
    @SerializedName("progress_divider")
    private Long progressDivider;

    /**
     * Applied only while progress_divider is set; the default of 1 changes nothing.
     */
    @SerializedName("progress_value_divider")
    private long progressValueDivider = 1;

    @SerializedName("override_progress")
    private boolean overrideProgress;

    @SerializedName("use_stored_hashrate")
    private boolean useStoredHashrate;

    // ----- Display and ads

    @SerializedName("currency_digits")
    private int currencyDigits;

    /**
     * currency_digits above and this give the number of implied decimals for amounts and
     * hashrates; both default to 0, which shows values as whole numbers.
     */
    @SerializedName("hashrate_digits")
    private int hashrateDigits;

    @SerializedName("force_gdpr")
    private boolean forceGDPR;

    @SerializedName("stats_scan_use_files")
    private boolean statsScanUseFiles;

    @SerializedName("show_ref_earnings")
    private boolean showRefEarnings;

    @SerializedName("show_copy_report")
    private boolean showCopyReport;

    @SerializedName("hide_copy_report_without_referrer")
    private boolean hideCopyReportWithoutReferrer;

    /**
     * These sets start empty, and repeated ids in the JSON list collapse into one entry.
     */
    @SerializedName("ad_ids_main")
    private Set<String> adIdsMain = new HashSet<>();

    @SerializedName("ad_ids_shop")
    private Set<String> adIdsShop = new HashSet<>();

    @SerializedName("ad_ids_referal")
    private Set<String> adIdsReferal = new HashSet<>();

    /**
     * Both nested blocks start as empty objects, so a config without the key still gives an object
     * whose fields read as null.
     */
    @SerializedName("ads")
    private AdLinks ads = new AdLinks();

    @SerializedName("balance_effects")
    private BalanceEffects balanceEffects = new BalanceEffects();

    // ----- Texts, titles, icons, screen ids and URLs

    @SerializedName("text_zero_hashrate")
    private String textZeroHashrate;
    @SerializedName("text_start_hint")
    private String textStartHint;
    @SerializedName("text_main_button_payout")
    private String textMainButtonPayout;
    @SerializedName("text_main_button_bonus")
    private String textMainButtonBonus;
    @SerializedName("text_main_button_referal")
    private String textMainButtonReferal;
    @SerializedName("text_main_button_shop")
    private String textMainButtonShop;
    @SerializedName("text_main_button_start")
    private String textMainButtonStart;
    @SerializedName("text_main_button_stop")
    private String textMainButtonStop;
    @SerializedName("text_main_button_go_shop")
    private String textMainButtonGoShop;
    @SerializedName("txt_main_button_get_bonus")
    private String txtMainButtonGetBonus;
    @SerializedName("icon_main_button_payout")
    private String iconMainButtonPayout;
    @SerializedName("icon_main_button_bonus")
    private String iconMainButtonBonus;
    @SerializedName("icon_main_button_referal")
    private String iconMainButtonReferal;
    @SerializedName("icon_main_button_shop")
    private String iconMainButtonShop;
    @SerializedName("icon_main_button_start")
    private String iconMainButtonStart;
    @SerializedName("icon_main_button_stop")
    private String iconMainButtonStop;
    @SerializedName("icon_switch_hand")
    private String iconSwitchHand;
    @SerializedName("title")
    private String title;
    @SerializedName("title_balance")
    private String titleBalance;
    @SerializedName("title_bonus")
    private String titleBonus;
    @SerializedName("title_payout")
    private String titlePayout;
    @SerializedName("title_referal")
    private String titleReferal;
    @SerializedName("title_shop")
    private String titleShop;
    @SerializedName("title_stats")
    private String titleStats;
    @SerializedName("title_ref_count")
    private String titleRefCount;
    @SerializedName("id_bonus")
    private String idBonus;
    @SerializedName("id_payout")
    private String idPayout;
    @SerializedName("id_referal")
    private String idReferal;
    @SerializedName("id_shop")
    private String idShop;
    @SerializedName("currency")
    private String currency;
    @SerializedName("hashrate_unit")
    private String hashrateUnit;
    @SerializedName("time_unit_hour")
    private String timeUnitHour;
    @SerializedName("time_unit_minute")
    private String timeUnitMinute;
    @SerializedName("timer_prefix")
    private String timerPrefix;
    @SerializedName("suffix_a")
    private String suffixA;
    @SerializedName("suffix_b")
    private String suffixB;
    @SerializedName("text_mining")
    private String textMining;
    @SerializedName("text_service_no_internet")
    private String textServiceNoInternet;
    @SerializedName("text_not_enough_balance")
    private String textNotEnoughBalance;
    @SerializedName("text_server_error")
    private String textServerError;
    @SerializedName("text_not_available")
    private String textNotAvailable;
    @SerializedName("not_loaded_text")
    private String notLoadedText;
    @SerializedName("empty_text")
    private String emptyText;
    @SerializedName("progress_text")
    private String progressText;
    @SerializedName("person_code")
    private String personCode;
    @SerializedName("upgrade_shop_id")
    private String upgradeShopId;
    @SerializedName("text_payout_limit")
    private String textPayoutLimit;
    @SerializedName("text_min_payout")
    private String textMinPayout;
    @SerializedName("url_payout")
    private String urlPayout;
    @SerializedName("bonuses_url")
    private String bonusesUrl;
    @SerializedName("text_stats_button")
    private String textStatsButton;
    @SerializedName("text_stats_copied")
    private String textStatsCopied;
    @SerializedName("text_stats_link_copied")
    private String textStatsLinkCopied;
    @SerializedName("text_stats_paste_error")
    private String textStatsPasteError;
    @SerializedName("text_stats_scan_error")
    private String textStatsScanError;
    @SerializedName("text_stats_is_you")
    private String textStatsIsYou;
    @SerializedName("text_stats_is_your_referral")
    private String textStatsIsYourReferral;
    @SerializedName("text_stats_is_your_referrer")
    private String textStatsIsYourReferrer;
    @SerializedName("hint_stats_ref_count")
    private String hintStatsRefCount;
    @SerializedName("hint_stats_video_count")
    private String hintStatsVideoCount;
    @SerializedName("hint_stats_refs_revenue")
    private String hintStatsRefsRevenue;
    @SerializedName("hint_stats_tasks_revenue")
    private String hintStatsTasksRevenue;
    @SerializedName("text_report_link")
    private String textReportLink;
    @SerializedName("url_report_link")
    private String urlReportLink;
    @SerializedName("url_ref_link")
    private String urlRefLink;
    @SerializedName("url_ref_count")
    private String urlRefCount;
    @SerializedName("url_set_ref")
    private String urlSetRef;
    @SerializedName("text_ref_code_copied")
    private String textRefCodeCopied;
    @SerializedName("text_ref_link_copied")
    private String textRefLinkCopied;
    @SerializedName("text_share_ref_code")
    private String textShareRefCode;
    @SerializedName("text_share_ref_code_hint")
    private String textShareRefCodeHint;
    @SerializedName("text_share_ref_code_hint_more")
    private String textShareRefCodeHintMore;
    @SerializedName("text_share_ref_code_hint_expanded")
    private String textShareRefCodeHintExpanded;
    @SerializedName("text_wrong_ref_code")
    private String textWrongRefCode;
    @SerializedName("text_gain_sefl_code")
    private String textGainSeflCode;
    @SerializedName("text_your_ref_code")
    private String textYourRefCode;
    @SerializedName("text_your_referer")
    private String textYourReferer;
    @SerializedName("text_copy_button")
    private String textCopyButton;
    @SerializedName("text_share_button")
    private String textShareButton;
    @SerializedName("text_enter_code_button")
    private String textEnterCodeButton;
    @SerializedName("text_enter_ref_code_title")
    private String textEnterRefCodeTitle;
    @SerializedName("text_enter_ref_code_hint")
    private String textEnterRefCodeHint;
    @SerializedName("text_enter_ref_code_description")
    private String textEnterRefCodeDescription;
    @SerializedName("text_rate_app_button")
    private String textRateAppButton;
    @SerializedName("text_get_ref_bonus")
    private String textGetRefBonus;
    @SerializedName("text_ref_count")
    private String textRefCount;
    @SerializedName("ref_hint_1")
    private String refHint1;
    @SerializedName("ref_hint_2")
    private String refHint2;
    @SerializedName("ref_hint_3")
    private String refHint3;
    @SerializedName("ref_hint_4")
    private String refHint4;
    @SerializedName("ref_hint_5")
    private String refHint5;

    public String getTextZeroHashrate() {
        return textZeroHashrate;
    }

    public String getTextStartHint() {
        return textStartHint;
    }

    public String getTextMainButtonPayout() {
        return textMainButtonPayout;
    }

    public String getTextMainButtonBonus() {
        return textMainButtonBonus;
    }

    public String getTextMainButtonReferal() {
        return textMainButtonReferal;
    }

    public String getTextMainButtonShop() {
        return textMainButtonShop;
    }

    public String getTextMainButtonStart() {
        return textMainButtonStart;
    }

    public String getTextMainButtonStop() {
        return textMainButtonStop;
    }

    public String getTextMainButtonGoShop() {
        return textMainButtonGoShop;
    }

    public String getTxtMainButtonGetBonus() {
        return txtMainButtonGetBonus;
    }

    public String getIconMainButtonPayout() {
        return iconMainButtonPayout;
    }

    public String getIconMainButtonBonus() {
        return iconMainButtonBonus;
    }

    public String getIconMainButtonReferal() {
        return iconMainButtonReferal;
    }

    public String getIconMainButtonShop() {
        return iconMainButtonShop;
    }

    public String getIconMainButtonStart() {
        return iconMainButtonStart;
    }

    public String getIconMainButtonStop() {
        return iconMainButtonStop;
    }

    public String getIconSwitchHand() {
        return iconSwitchHand;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleBalance() {
        return titleBalance;
    }

    public String getTitleBonus() {
        return titleBonus;
    }

    public String getTitlePayout() {
        return titlePayout;
    }

    public String getTitleReferal() {
        return titleReferal;
    }

    public String getTitleShop() {
        return titleShop;
    }

    public String getTitleStats() {
        return titleStats;
    }

    public String getTitleRefCount() {
        return titleRefCount;
    }

    public String getIdBonus() {
        return idBonus;
    }

    public String getIdPayout() {
        return idPayout;
    }

    public String getIdReferal() {
        return idReferal;
    }

    public String getIdShop() {
        return idShop;
    }

    public String getCurrency() {
        return currency;
    }

    public String getHashrateUnit() {
        return hashrateUnit;
    }

    public String getTimeUnitHour() {
        return timeUnitHour;
    }

    public String getTimeUnitMinute() {
        return timeUnitMinute;
    }

    public String getTimerPrefix() {
        return timerPrefix;
    }

    public String getSuffixA() {
        return suffixA;
    }

    public String getSuffixB() {
        return suffixB;
    }

    public String getTextMining() {
        return textMining;
    }

    public String getTextServiceNoInternet() {
        return textServiceNoInternet;
    }

    public String getTextNotEnoughBalance() {
        return textNotEnoughBalance;
    }

    public String getTextServerError() {
        return textServerError;
    }

    public String getTextNotAvailable() {
        return textNotAvailable;
    }

    public String getNotLoadedText() {
        return notLoadedText;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getProgressText() {
        return progressText;
    }

    public String getPersonCode() {
        return personCode;
    }

    public String getUpgradeShopId() {
        return upgradeShopId;
    }

    public String getTextPayoutLimit() {
        return textPayoutLimit;
    }

    public String getTextMinPayout() {
        return textMinPayout;
    }

    public String getUrlPayout() {
        return urlPayout;
    }

    public String getBonusesUrl() {
        return bonusesUrl;
    }

    public String getTextStatsButton() {
        return textStatsButton;
    }

    public String getTextStatsCopied() {
        return textStatsCopied;
    }

    public String getTextStatsLinkCopied() {
        return textStatsLinkCopied;
    }

    public String getTextStatsPasteError() {
        return textStatsPasteError;
    }

    public String getTextStatsScanError() {
        return textStatsScanError;
    }

    public String getTextStatsIsYou() {
        return textStatsIsYou;
    }

    public String getTextStatsIsYourReferral() {
        return textStatsIsYourReferral;
    }

    public String getTextStatsIsYourReferrer() {
        return textStatsIsYourReferrer;
    }

    public String getHintStatsRefCount() {
        return hintStatsRefCount;
    }

    public String getHintStatsVideoCount() {
        return hintStatsVideoCount;
    }

    public String getHintStatsRefsRevenue() {
        return hintStatsRefsRevenue;
    }

    public String getHintStatsTasksRevenue() {
        return hintStatsTasksRevenue;
    }

    public String getTextReportLink() {
        return textReportLink;
    }

    public String getUrlReportLink() {
        return urlReportLink;
    }

    public String getUrlRefLink() {
        return urlRefLink;
    }

    public String getUrlRefCount() {
        return urlRefCount;
    }

    public String getUrlSetRef() {
        return urlSetRef;
    }

    public String getTextRefCodeCopied() {
        return textRefCodeCopied;
    }

    public String getTextRefLinkCopied() {
        return textRefLinkCopied;
    }

    public String getTextShareRefCode() {
        return textShareRefCode;
    }

    public String getTextShareRefCodeHint() {
        return textShareRefCodeHint;
    }

    public String getTextShareRefCodeHintMore() {
        return textShareRefCodeHintMore;
    }

    public String getTextShareRefCodeHintExpanded() {
        return textShareRefCodeHintExpanded;
    }

    public String getTextWrongRefCode() {
        return textWrongRefCode;
    }

    public String getTextGainSeflCode() {
        return textGainSeflCode;
    }

    public String getTextYourRefCode() {
        return textYourRefCode;
    }

    public String getTextYourReferer() {
        return textYourReferer;
    }

    public String getTextCopyButton() {
        return textCopyButton;
    }

    public String getTextShareButton() {
        return textShareButton;
    }

    public String getTextEnterCodeButton() {
        return textEnterCodeButton;
    }

    public String getTextEnterRefCodeTitle() {
        return textEnterRefCodeTitle;
    }

    public String getTextEnterRefCodeHint() {
        return textEnterRefCodeHint;
    }

    public String getTextEnterRefCodeDescription() {
        return textEnterRefCodeDescription;
    }

    public String getTextRateAppButton() {
        return textRateAppButton;
    }

    public String getTextGetRefBonus() {
        return textGetRefBonus;
    }

    public String getTextRefCount() {
        return textRefCount;
    }

    public String getRefHint1() {
        return refHint1;
    }

    public String getRefHint2() {
        return refHint2;
    }

    public String getRefHint3() {
        return refHint3;
    }

    public String getRefHint4() {
        return refHint4;
    }

    public String getRefHint5() {
        return refHint5;
    }

    public Long getStartBalance() {
        return startBalance;
    }

    public Long getStartHashrate() {
        return startHashrate;
    }

    public List<Miner> getMiners() {
        return miners;
    }

    public List<Miner> getShop() {
        return shop;
    }

    public List<Upgrade> getUpgradeShop() {
        return upgradeShop;
    }

    public List<ShopLevel> getShopLevels() {
        return shopLevels;
    }

    public List<Offer> getBonuses() {
        return bonuses;
    }

    public long getBonusLoadDelay() {
        return bonusLoadDelay;
    }

    public int getRefCodeLength() {
        return refCodeLength;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isUseLinkRef() {
        return useLinkRef;
    }

    public long getRefHashrate() {
        return refHashrate;
    }

    public long getRefBalance() {
        return refBalance;
    }

    public long getMinPayout() {
        return minPayout;
    }

    public long getPreviewsBuild() {
        return previewsBuild;
    }

    public long getShowRateButtonDay() {
        return showRateButtonDay;
    }

    public long getRateButtonDaysAfterClick() {
        return rateButtonDaysAfterClick;
    }

    public long getMiningPeriod() {
        return miningPeriod;
    }

    public long getMiningTimeout() {
        return miningTimeout;
    }

    public double getDifficulty() {
        return difficulty;
    }

    public double getExtDifficulty() {
        return extDifficulty;
    }

    public Long getProgressDivider() {
        return progressDivider;
    }

    public long getProgressValueDivider() {
        return progressValueDivider;
    }

    public boolean isOverrideProgress() {
        return overrideProgress;
    }

    public boolean useStoredHashrate() {
        return useStoredHashrate;
    }

    public boolean isForceGDPR() {
        return forceGDPR;
    }

    public boolean isStatsScanUseFiles() {
        return statsScanUseFiles;
    }

    public boolean isShowRefEarnings() {
        return showRefEarnings;
    }

    public boolean isShowCopyReport() {
        return showCopyReport;
    }

    public boolean isHideCopyReportWithoutReferrer() {
        return hideCopyReportWithoutReferrer;
    }

    public Set<String> getAdIdsMain() {
        return adIdsMain;
    }

    public Set<String> getAdIdsShop() {
        return adIdsShop;
    }

    public Set<String> getAdIdsReferal() {
        return adIdsReferal;
    }

    public AdLinks getAds() {
        return ads;
    }

    public BalanceEffects getBalanceEffects() {
        return balanceEffects;
    }

    // ----- Mining rules

    /**
     * The hashrate of one tick: the given one, moved by up to hashrate_jitter percent either way.
     */
    public Long applyHashrateJitter(long hashrate) {
        // A jitter of 0 or less returns the input unchanged and draws no random number.
        if (hashrateJitter <= 0) return hashrate;
        // nextDouble lies in [0, 1), so the product lies in [0, 2j+1). Truncation gives a whole
        // number from 0 to 2j, and subtracting j gives a percent from -j to +j with each value
        // about equally likely. With j = 5, a draw of 0.5 gives (long) 5.5 = 5, minus 5, which is
        // 0 percent.
        long percent = (long) (new Random().nextDouble() * (2 * hashrateJitter + 1)) - hashrateJitter;
        // Long arithmetic that truncates toward zero: 1234 at +7 percent is 1234 + 8638 / 100 =
        // 1234 + 86 = 1320, and at -7 percent it is 1234 - 86 = 1148.
        return hashrate + hashrate * percent / 100;
    }

    /** Balance mined per day at the given hashrate, by the same rule as PlaybackTimer. */
    private double balancePerDay(long hashrate) {
        // 86400 is the number of seconds in a day, so the hashrate is taken as hashes per second.
        // Hashrate 50 with both difficulties at 2 gives 86400 * 50 / 2 / 2 = 1,080,000.
        double hashes = 86400.0 * hashrate / difficulty / extDifficulty;
        // With progress_divider set and progress_value_divider at 1000, the example above becomes
        // 1080 per day.
        return progressDivider == null ? hashes : hashes / progressValueDivider;
    }

    /**
     * Days until the balance reaches min_payout at the current total hashrate; 0 when it already
     * has, Long.MAX_VALUE when nothing is mined.
     */
    public long calcDaysToPayout(MinerStorage storage) {
        long missing = minPayout - storage.getBalance();
        if (missing <= 0) return 0;
        // Uses the current total hashrate, so the estimate assumes the hashrate stays the same for
        // the whole wait.
        double perDay = balancePerDay(storage.getTotalHashrate());
        // Checked before dividing, so a zero or negative rate never turns into an infinite or
        // negative day count.
        if (perDay <= 0) return Long.MAX_VALUE;
        // Rounded up so a partial day counts as a whole one: a shortfall of 2500 at 1080 per day
        // is about 2.31 days, reported as 3. A quotient too large for a long saturates at
        // Long.MAX_VALUE in the cast.
        return (long) Math.ceil(missing / perDay);
    }

    /** The ring shows the hashrate against progress_divider (1 when unset), at most full. */
    public float calcProgress(long hashrate) {
        // Float division, so 300 against a divisor of 1000 gives 0.3 instead of 0, and 2500 gives
        // 2.5, which the clamp below cuts to 1. There is no lower bound, so a negative hashrate
        // gives a negative value.
        float progress = (float) hashrate / (progressDivider != null ? progressDivider : 1L);
        return Math.min(1f, progress);
    }

    public long calcRefTransaction(long amount) {
        // The multiplication comes before the division, so little is lost to truncation: 999 at 15
        // percent is 14985 / 100 = 149. With the default of 100 the amount passes through
        // unchanged.
        return amount * refPercent / 100;
    }

    /** True once the stored hashrate target is set and the total hashrate has reached it. */
    public boolean isHashrateTargetReached(MinerStorage storage) {
        long target = storage.getHashrateTarget();
        // A target of 0 or less counts as unset and never reports as reached.
        return target > 0 && storage.getTotalHashrate() >= target;
    }

    /** True from stop_after_days days after install on, when the config sets it. */
    public boolean shouldStopAndFinish(MinerStorage storage) {
        // With stop_after_days set to 7, this becomes true once getDaysSinceInstall reports 7, and
        // it stays true for any later day.
        return stopAfterDays != null && storage.getDaysSinceInstall() >= stopAfterDays;
    }

    // ----- Formatting

    /**
     * prefix + value with the given number of implied decimals + suffix; trimZeros drops trailing
     * zeros of the fraction. For example (150, 2, "x", "", true) gives "x1.5".
     */
    public String formatMultiplier(long value, int digits, String prefix, String suffix, boolean trimZeros) {
        // valueOf(unscaled, scale) moves the decimal point left by digits without rounding: 150
        // with 2 digits is 1.50, and with 0 digits it stays 150.
        BigDecimal number = BigDecimal.valueOf(value, digits);
        if (trimZeros) {
            number = number.stripTrailingZeros();
            // stripTrailingZeros can leave a negative scale: 1500 with 0 digits becomes 15 with
            // scale -2. Resetting the scale to 0 turns it back into the integer 1500.
            if (number.scale() < 0) number = number.setScale(0);
        }
        // toPlainString uses neither exponent notation nor grouping separators, so 1234567 with 2
        // digits prints "12345.67".
        return prefix + number.toPlainString() + suffix;
    }

    public String formatAmount(long value) {
        // Keeps trailing zeros, so 1200 with 2 digits prints "12.00".
        return formatAmount(value, false);
    }

    public String formatAmount(long value, boolean trimZeros) {
        // 12345 with 2 currency digits prints "123.45"; 12300 with trimZeros prints "123".
        return formatMultiplier(value, currencyDigits, "", "", trimZeros);
    }

    public String formatCurrency(long value) {
        return formatCurrency(value, false);
    }

    public String formatCurrency(long value, boolean trimZeros) {
        // A null currency drops both the unit and its space: with currency "C", 12345 and 2 digits
        // give "123.45 C", and without a currency "123.45".
        return formatAmount(value, trimZeros) + (currency != null ? " " + currency : "");
    }

    public String formatShort(long value) {
        // Hashrates always lose trailing zeros: 2500 with 3 hashrate digits prints "2.5".
        return formatMultiplier(value, hashrateDigits, "", "", true);
    }

    public String formatHashrate(long value) {
        return formatHashrate(value, " ");
    }

    public String formatHashrate(long value, String separator) {
        // The separator is added only together with a unit, so a null hashrate_unit leaves the
        // bare number.
        return formatShort(value) + (hashrateUnit != null ? separator + hashrateUnit : "");
    }

    /** The offer's hashrate reward raised by increase percent; null when it gives none. */
    public String formatOfferDeposit(Offer offer, int increase) {
        Long value = offer.getCalculatedHashrate();
        if (value == null || value <= 0) return null;
        // Integer percent increase that truncates: 333 raised by 10 percent is 36630 / 100 = 366.
        // A negative increase lowers the value, and -100 gives 0.
        return formatHashrate(value * (100 + increase) / 100);
    }

    /** The offer's balance reward raised by increase percent; null when it gives none. */
    public String formatBonusAmount(Offer offer, boolean trimZeros, int increase) {
        Long value = offer.getCalculatedBalance();
        if (value == null || value <= 0) return null;
        // The same arithmetic as formatOfferDeposit, but formatted as currency with the unit
        // appended.
        return formatCurrency(value * (100 + increase) / 100, trimZeros);
    }

    /** Milliseconds as h:mm:ss. */
    public String formatTimer(long millis) {
        // Negative input is clamped to 0, and the part below one second is dropped: 3,725,999 ms
        // is 3725 s, printed as "1:02:05". Hours do not wrap, so 100 hours print as "100:00:00".
        long seconds = Math.max(0, millis) / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * text_payout_limit formatted with the minimal payout (%1$s) and the days left to it (%2$d).
     */
    public String formatPayoutLimit(MinerStorage storage) {
        // Without a configured pattern there is no text, and the day count is not computed.
        if (textPayoutLimit == null) return null;
        // The pattern needs a string conversion for argument 1 and an integer conversion for
        // argument 2; a mismatch such as %1$d throws IllegalFormatConversionException. The payout
        // is shown with trimmed zeros and the currency, so min_payout 50000 with 2 digits reads
        // "500" plus the unit.
        return String.format(textPayoutLimit, formatCurrency(minPayout, true), calcDaysToPayout(storage));
    }

    // ----- Nested blocks

    public static class ShopLevel {
        /**
         * Primitive, so a level without a price reads as 0.
         */
        @SerializedName("price")
        private long price;

        public long getPrice() {
            return price;
        }
    }

    /** Names of the effects played on the balance text. */
    public static class BalanceEffects {
        @SerializedName("active")
        private String active;

        @SerializedName("inactive")
        private String inactive;

        @SerializedName("rewarded")
        private String rewarded;

        public String getActive() {
            return active;
        }

        public String getInactive() {
            return inactive;
        }

        public String getRewarded() {
            return rewarded;
        }
    }
}
