/*
 * Member-injection interface for the app's dependency graph: each method takes an object its
 * caller has already created and fills that object's injected fields from the bindings AppModule
 * supplies. The implementation is AppComponentImpl, which TourismApplication.onCreate builds with
 * builder().setModule(...).build() and then exposes through the static getAppComponent(). No
 * method here creates or returns an object; results show up only as fields set on the argument.
 * Calling the same method again on one object assigns its fields again.
 */
package my.tourism.app.di;

import my.tourism.actionlist.ActionListPresenter;
import my.tourism.api.ApiSelector;
import my.tourism.app.ConfigUpdater;
import my.tourism.amount.PaymentModel;
import my.tourism.bonus.offer.BonusOffersPresenter;
import my.tourism.currency.list.CurrencyRepository;
import my.tourism.feedback.FeedbackRepository;
import my.tourism.inda.history.HistoryModel;
import my.tourism.main.MainPresenter;
import my.tourism.mining.control.MiningDependencies;
import my.tourism.miner.upgradeshop.MinerUpgradeShopModel;
import my.tourism.minergame.payout.PayoutItemsProvider;
import my.tourism.minershop.MinerShopModel;
import my.tourism.navigation.ScreenNavigator;
import my.tourism.news.NewsDataSource;
import my.tourism.network.task.TaskApiProvider;
import my.tourism.onboarding.OnboardingConfig;
import my.tourism.password.ui.PasswordFragment;
import my.tourism.promocode.PromoCodeModel;
import my.tourism.promotion.PromotionModel;
import my.tourism.push.PushManager;
import my.tourism.rating.RatingDialog;
import my.tourism.services.ForegroundService;
import my.tourism.services.update_config.UpdateManager;
import my.tourism.task.auth.TaskAuthRepository;
import my.tourism.task.main.TaskRepository;
import my.tourism.taskoffer.TaskOfferModel;
import my.tourism.tasks.OnboardStore;
import my.tourism.tasks.WebViewFragment;
import my.tourism.ui.contacts.ContactsPresenter;
import my.tourism.ui.contacts.ContactsRepository;
import my.tourism.ui.main_menu_screen.MainMenuPresenter;
import my.tourism.ui.settings.pin_code.PinCodePresenter;
import my.tourism.ui.splash_screen.SplashScreenModel;
import my.tourism.ui.task.offer_list.OfferListModel;
import my.tourism.util.ConfigLoader;

/**
 * Callers reach this through TourismApplication.getAppComponent(), which returns null until the
 * application's onCreate has built the component, so any injection before then fails at the call
 * site.
 */
public interface AppComponent {

    void injectApiSelector(ApiSelector apiSelector);

    void injectTaskAuthRepository(TaskAuthRepository taskAuthRepository);

    void injectTaskRepository(TaskRepository taskRepository);

    void injectPaymentModel(PaymentModel paymentModel);

    void injectActionListPresenter(ActionListPresenter actionListPresenter);

    /**
     * This is my.tourism.currency.list.CurrencyRepository, a different class from the
     * my.tourism.network.crypto.CurrencyRepository that TourismApplication constructs directly.
     */
    void injectCurrencyRepository(CurrencyRepository currencyRepository);

    void injectPinCode(PinCodePresenter pinCodePresenter);

    void injectTaskOfferModel(TaskOfferModel taskOfferModel);

    void injectUpdateConfig(UpdateManager updateManager);

    void injectHistoryModel(HistoryModel historyModel);

    void injectMainMenuScreen(MainMenuPresenter mainMenuPresenter);

    void injectOnboardStore(OnboardStore onboardStore);

    void injectSplashScreen(SplashScreenModel splashScreen);

    void injectForegroundService(ForegroundService foregroundService);

    /**
     * ConfigUpdater also exposes a context field that ContextBinder.bindContext writes directly.
     */
    void injectConfigUpdater(ConfigUpdater configUpdater);

    void injectPushManager(PushManager pushManager);

    /**
     * ScreenNavigator can be injected here, yet TourismApplication also builds its own
     * ScreenNavigator with new; the two paths are separate.
     */
    void injectScreenNavigator(ScreenNavigator screenNavigator);

    void injectMinerShopModel(MinerShopModel minerShopModel);

    void injectBonusOffersPresenter(BonusOffersPresenter bonusOffersPresenter);

    void injectMinerUpgradeShopModel(MinerUpgradeShopModel minerUpgradeShopModel);

    void injectPromoCodeModel(PromoCodeModel promoCodeModel);

    void injectPayoutItemsProvider(PayoutItemsProvider payoutItemsProvider);

    void injectMiningDependencies(MiningDependencies miningDependencies);

    void injectRatingDialog(RatingDialog ratingDialog);

    void injectFeedbackRepository(FeedbackRepository feedbackRepository);

    void injectContactsPresenter(ContactsPresenter contactsPresenter);

    void injectConfigLoader(ConfigLoader configLoader);

    void injectContactsRepository(ContactsRepository contactsRepository);

    void injectPromotionModel(PromotionModel promotion);

    void injectTaskApiProvider(TaskApiProvider taskApiProvider);

    void injectPasswordFragment(PasswordFragment passwordFragment);

    void injectMainPresenter(MainPresenter mainPresenter);

    void injectNewsDataSource(NewsDataSource newsDataSource);

    void injectOnboardingConfig(OnboardingConfig onboardingConfig);

    void injectOfferList(OfferListModel offerListModel);

    /**
     * Unlike the other methods, this one is named only inject; its parameter type alone decides
     * which object it fills.
     */
    void inject(WebViewFragment result);
}
