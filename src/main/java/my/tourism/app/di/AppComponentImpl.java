/*
 * Wires the app's presenters, models, repositories and screens by hand. One AppModule goes in
 * through builder().setModule(...).build(), the private constructor turns it into seven providers
 * that stay fixed for the component's lifetime, and each inject method calls get() on them when it
 * runs. A target therefore receives whatever its provider yields at injection time, and the binder
 * classes hide from this component how each value lands in the target.
 */
package my.tourism.app.di;

import android.content.Context;

import javax.inject.Provider;

import my.tourism.actionlist.ActionListPresenter;
import my.tourism.amount.PaymentModel;
import my.tourism.api.ApiSelector;
import my.tourism.api.TourismApi;
import my.tourism.app.ContextBinder;
import my.tourism.app.ConfigUpdater;
import my.tourism.app.SessionStore;
import my.tourism.app.prefs.AppPrefs;
import my.tourism.app.prefs.UserPrefs;
import my.tourism.bonus.offer.BonusOffersPresenter;
import my.tourism.currency.list.CurrencyRepository;
import my.tourism.feedback.FeedbackRepository;
import my.tourism.inda.history.HistoryModel;
import my.tourism.main.MainPresenter;
import my.tourism.miner.upgradeshop.MinerUpgradeShopModel;
import my.tourism.miner.upgradeshop.SecondaryBinder;
import my.tourism.minergame.payout.PayoutItemsProvider;
import my.tourism.minershop.MinerShopModel;
import my.tourism.minershop.PrimaryBinder;
import my.tourism.mining.control.MiningDependencies;
import my.tourism.navigation.ScreenNavigator;
import my.tourism.network.feedback.FeedbackApi;
import my.tourism.network.task.TaskApiProvider;
import my.tourism.news.NewsDataSource;
import my.tourism.news.SettingsBinder;
import my.tourism.onboarding.OnboardingConfig;
import my.tourism.onboarding.RepositoryBinder;
import my.tourism.password.ui.PasswordFragment;
import my.tourism.password.ui.RouterBinder;
import my.tourism.promocode.PromoCodeModel;
import my.tourism.promocode.StoreCacheBinder;
import my.tourism.promotion.PromotionModel;
import my.tourism.push.PushManager;
import my.tourism.rating.AnalyticsBinder;
import my.tourism.rating.RatingDialog;
import my.tourism.services.ForegroundService;
import my.tourism.services.ServiceConfigBinder;
import my.tourism.services.update_config.ConfigUpdateBinder;
import my.tourism.services.update_config.UpdateManager;
import my.tourism.task.auth.StoreCoreBinder;
import my.tourism.task.auth.TaskAuthRepository;
import my.tourism.task.main.StoreContextBinder;
import my.tourism.task.main.TaskRepository;
import my.tourism.taskoffer.StoreLegacyBinder;
import my.tourism.taskoffer.TaskOfferModel;
import my.tourism.tasks.NavigationBinder;
import my.tourism.tasks.OnboardStore;
import my.tourism.tasks.SessionBinder;
import my.tourism.tasks.WebViewFragment;
import my.tourism.ui.contacts.ContactsPresenter;
import my.tourism.ui.contacts.ContactsRepository;
import my.tourism.ui.main_menu_screen.MainMenuBinder;
import my.tourism.ui.main_menu_screen.MainMenuPresenter;
import my.tourism.ui.settings.pin_code.PinCodeBinder;
import my.tourism.ui.settings.pin_code.PinCodePresenter;
import my.tourism.ui.splash_screen.SplashBinder;
import my.tourism.ui.splash_screen.SplashScreenModel;
import my.tourism.ui.task.offer_list.OfferListBinder;
import my.tourism.ui.task.offer_list.OfferListModel;
import my.tourism.util.ConfigLoader;
import my.tourism.util.MiscBinder;

/**
 * The hand-written component behind AppComponent: one provider per injected type, built from the
 * AppModule's factories. Each inject method fills the target's @Inject members through the
 * target's binder, or directly where the target has none.
 */
public final class AppComponentImpl implements AppComponent {

    /**
     * Assigned only in the constructor; every inject method reads these seven fields and nothing
     * else.
     */
    private final Provider<Context> contextProvider;
    private final Provider<AppPrefs> preferencesProvider;
    private final Provider<UserPrefs> userPrefsProvider;
    private final Provider<SessionStore> sessionStoreProvider;
    private final Provider<TourismApi> apiProvider;
    private final Provider<FeedbackApi> feedbackApiProvider;
    private final Provider<OnboardStore> onboardStoreProvider;

    /**
     * All seven come from the same module, so every target draws on one module's factories.
     */
    private AppComponentImpl(AppModule module) {
        contextProvider = ContextFactory.create(module);
        preferencesProvider = PreferencesFactory.create(module);
        userPrefsProvider = StorageFactory.create(module);
        sessionStoreProvider = ToolProviderFactory.create(module);
        // Made with the constructor rather than a static create call. Its TourismApi is given to
        // ActionListPresenter, PushManager, BonusOffersPresenter, ContactsRepository,
        // PromotionModel and NewsDataSource.
        apiProvider = new SdkHelperFactory(module);
        feedbackApiProvider = SettingsStoreFactory.create(module);
        onboardStoreProvider = ResultModelFactory.create(module);
    }

    /**
     * The only way to get an instance, because the constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AppModule module;

        private Builder() {
        }

        /**
         * A second call replaces the module; build uses the last one set.
         */
        public Builder setModule(AppModule module) {
            this.module = module;
            return this;
        }

        public AppComponent build() {
            // build fails at once when no module was set, before any provider is made.
            if (module == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponentImpl(module);
        }
    }

    /**
     * Empty: ApiSelector gets nothing, and the method exists only to satisfy the interface.
     */
    @Override
    public void injectApiSelector(ApiSelector apiSelector) {
    }

    @Override
    public void injectTaskAuthRepository(TaskAuthRepository taskAuthRepository) {
        // The task auth repository gets UserPrefs only, not AppPrefs.
        StoreCoreBinder.bindStore(taskAuthRepository, userPrefsProvider.get());
    }

    @Override
    public void injectTaskRepository(TaskRepository taskRepository) {
        // TaskRepository, TaskOfferModel and OfferListModel all get the same Context and UserPrefs
        // pair, each through its own binder.
        StoreContextBinder.bindContext(taskRepository, contextProvider.get());
        StoreContextBinder.bindStore(taskRepository, userPrefsProvider.get());
    }

    @Override
    public void injectPaymentModel(PaymentModel paymentModel) {
        // Only the context is set; PaymentModel gets no prefs or api here.
        paymentModel.context = contextProvider.get();
    }

    @Override
    public void injectActionListPresenter(ActionListPresenter actionListPresenter) {
        // Fills all four @Inject fields that ActionListPresenter declares. The presenter calls
        // this from its own init block, so a new presenter is ready before getItems.
        actionListPresenter.api = apiProvider.get();
        actionListPresenter.context = contextProvider.get();
        actionListPresenter.configHolder = sessionStoreProvider.get();
        actionListPresenter.prefs = preferencesProvider.get();
    }

    @Override
    public void injectCurrencyRepository(CurrencyRepository currencyRepository) {
        // CurrencyRepository, HistoryModel and ContactsPresenter each get only the context,
        // assigned to a field.
        currencyRepository.context = contextProvider.get();
    }

    @Override
    public void injectPinCode(PinCodePresenter pinCodePresenter) {
        // The PIN presenter takes AppPrefs through bindRepository and an OnboardStore through
        // bindSession.
        PinCodeBinder.bindContext(pinCodePresenter, contextProvider.get());
        PinCodeBinder.bindRepository(pinCodePresenter, preferencesProvider.get());
        PinCodeBinder.bindSession(pinCodePresenter, onboardStoreProvider.get());
    }

    @Override
    public void injectTaskOfferModel(TaskOfferModel taskOfferModel) {
        StoreLegacyBinder.bindContext(taskOfferModel, contextProvider.get());
        StoreLegacyBinder.bindStore(taskOfferModel, userPrefsProvider.get());
    }

    @Override
    public void injectUpdateConfig(UpdateManager updateManager) {
        // UpdateManager gets only the context, through ConfigUpdateBinder.
        ConfigUpdateBinder.bindContext(updateManager, contextProvider.get());
    }

    @Override
    public void injectHistoryModel(HistoryModel historyModel) {
        historyModel.context = contextProvider.get();
    }

    @Override
    public void injectMainMenuScreen(MainMenuPresenter mainMenuPresenter) {
        // The main menu gets only the SessionStore.
        MainMenuBinder.bindConfig(mainMenuPresenter, sessionStoreProvider.get());
    }

    @Override
    public void injectOnboardStore(OnboardStore onboardStore) {
        // OnboardStore is itself injected here with AppPrefs, while PinCodePresenter and
        // PasswordFragment receive an OnboardStore from onboardStoreProvider.
        SessionBinder.bindRepository(onboardStore, preferencesProvider.get());
    }

    @Override
    public void injectSplashScreen(SplashScreenModel splashScreen) {
        // The splash screen gets the session, the context and AppPrefs through three separate
        // binder calls.
        SplashBinder.bindConfig(splashScreen, sessionStoreProvider.get());
        SplashBinder.bindContext(splashScreen, contextProvider.get());
        SplashBinder.bindRepository(splashScreen, preferencesProvider.get());
    }

    @Override
    public void injectForegroundService(ForegroundService foregroundService) {
        // The foreground service gets only the SessionStore.
        ServiceConfigBinder.bindConfig(foregroundService, sessionStoreProvider.get());
    }

    @Override
    public void injectConfigUpdater(ConfigUpdater configUpdater) {
        // ConfigUpdater goes through ContextBinder and is bound to the context only.
        ContextBinder.bindContext(configUpdater, contextProvider.get());
    }

    @Override
    public void injectPushManager(PushManager pushManager) {
        // Unlike most targets here, PushManager also needs the api, along with AppPrefs and the
        // session.
        pushManager.preferences = preferencesProvider.get();
        pushManager.api = apiProvider.get();
        pushManager.configHolder = sessionStoreProvider.get();
    }

    /**
     * Empty: ScreenNavigator receives nothing from this component.
     */
    @Override
    public void injectScreenNavigator(ScreenNavigator screenNavigator) {
    }

    @Override
    public void injectMinerShopModel(MinerShopModel minerShopModel) {
        // MinerShopModel and MinerUpgradeShopModel get the same SessionStore and AppPrefs pair,
        // through PrimaryBinder and SecondaryBinder.
        PrimaryBinder.bindConfig(minerShopModel, sessionStoreProvider.get());
        PrimaryBinder.bindRepository(minerShopModel, preferencesProvider.get());
    }

    @Override
    public void injectBonusOffersPresenter(BonusOffersPresenter bonusOffersPresenter) {
        // BonusOffersPresenter is one of the few targets given all of session, AppPrefs, context
        // and api.
        bonusOffersPresenter.configHolder = sessionStoreProvider.get();
        bonusOffersPresenter.preferences = preferencesProvider.get();
        bonusOffersPresenter.context = contextProvider.get();
        bonusOffersPresenter.api = apiProvider.get();
    }

    @Override
    public void injectMinerUpgradeShopModel(MinerUpgradeShopModel minerUpgradeShopModel) {
        SecondaryBinder.bindConfig(minerUpgradeShopModel, sessionStoreProvider.get());
        SecondaryBinder.bindRepository(minerUpgradeShopModel, preferencesProvider.get());
    }

    @Override
    public void injectPromoCodeModel(PromoCodeModel promoCodeModel) {
        // PromoCodeModel gets UserPrefs only.
        StoreCacheBinder.bindStore(promoCodeModel, userPrefsProvider.get());
    }

    @Override
    public void injectPayoutItemsProvider(PayoutItemsProvider payoutItemsProvider) {
        // PayoutItemsProvider and MiningDependencies use the same field names and get the same two
        // providers.
        payoutItemsProvider.configHolder = sessionStoreProvider.get();
        payoutItemsProvider.preferences = preferencesProvider.get();
    }

    @Override
    public void injectMiningDependencies(MiningDependencies miningDependencies) {
        miningDependencies.configHolder = sessionStoreProvider.get();
        miningDependencies.preferences = preferencesProvider.get();
    }

    @Override
    public void injectRatingDialog(RatingDialog ratingDialog) {
        // The rating dialog gets only the SessionStore.
        AnalyticsBinder.bindConfig(ratingDialog, sessionStoreProvider.get());
    }

    @Override
    public void injectFeedbackRepository(FeedbackRepository feedbackRepository) {
        // The only target fed by feedbackApiProvider.
        feedbackRepository.api = feedbackApiProvider.get();
        feedbackRepository.context = contextProvider.get();
        feedbackRepository.configHolder = sessionStoreProvider.get();
    }

    @Override
    public void injectContactsPresenter(ContactsPresenter contactsPresenter) {
        contactsPresenter.context = contextProvider.get();
    }

    @Override
    public void injectConfigLoader(ConfigLoader configLoader) {
        // ConfigLoader gets the session, context and AppPrefs; ApiProvider.defaultApi later reads
        // its host through ConfigLoader.getBaseUrl.
        MiscBinder.bindConfig(configLoader, sessionStoreProvider.get());
        MiscBinder.bindContext(configLoader, contextProvider.get());
        MiscBinder.bindRepository(configLoader, preferencesProvider.get());
    }

    @Override
    public void injectContactsRepository(ContactsRepository contactsRepository) {
        contactsRepository.prefs = preferencesProvider.get();
        // ContactsRepository and PromotionModel take the api from the same provider as
        // ActionListPresenter.
        contactsRepository.api = apiProvider.get();
    }

    @Override
    public void injectPromotionModel(PromotionModel promotion) {
        promotion.api = apiProvider.get();
        promotion.prefs = preferencesProvider.get();
    }

    @Override
    public void injectTaskApiProvider(TaskApiProvider taskApiProvider) {
        // TaskApiProvider gets only UserPrefs, in its taskPrefs field.
        taskApiProvider.taskPrefs = userPrefsProvider.get();
    }

    @Override
    public void injectPasswordFragment(PasswordFragment passwordFragment) {
        // PasswordFragment takes the SessionStore and an OnboardStore through RouterBinder.
        RouterBinder.bindConfig(passwordFragment, sessionStoreProvider.get());
        RouterBinder.bindSession(passwordFragment, onboardStoreProvider.get());
    }

    @Override
    public void injectMainPresenter(MainPresenter mainPresenter) {
        mainPresenter.configHolder = sessionStoreProvider.get();
    }

    @Override
    public void injectNewsDataSource(NewsDataSource newsDataSource) {
        // NewsDataSource gets the api and AppPrefs through SettingsBinder.
        SettingsBinder.bindApi(newsDataSource, apiProvider.get());
        SettingsBinder.bindRepository(newsDataSource, preferencesProvider.get());
    }

    @Override
    public void injectOnboardingConfig(OnboardingConfig onboardingConfig) {
        // The onboarding config gets the session and AppPrefs through RepositoryBinder.
        RepositoryBinder.bindConfig(onboardingConfig, sessionStoreProvider.get());
        RepositoryBinder.bindRepository(onboardingConfig, preferencesProvider.get());
    }

    @Override
    public void injectOfferList(OfferListModel offerListModel) {
        // OfferListModel gets the context and UserPrefs through OfferListBinder.
        OfferListBinder.bindContext(offerListModel, contextProvider.get());
        OfferListBinder.bindStore(offerListModel, userPrefsProvider.get());
    }

    @Override
    public void inject(WebViewFragment result) {
        NavigationBinder.bindConfig(result, sessionStoreProvider.get());
        NavigationBinder.bindRepository(result, preferencesProvider.get());
    }
}
