/*
 * Adapts AppModule.provideFeedbackApi to a dagger Factory<FeedbackApi>. Whether successive get()
 * calls return one object depends entirely on what FeedbackApiProvider.INSTANCE.feedbackApi()
 * returns. A null result makes Preconditions.checkNotNull throw NullPointerException rather than
 * letting the null reach the caller.
 */
package my.tourism.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import my.tourism.network.feedback.FeedbackApi;

/**
 * Provides FeedbackApi through AppModule.provideFeedbackApi(). Every get() calls
 * FeedbackApiProvider again and caches nothing here.
 */
@SuppressWarnings({
        "CheckReturnValue",
        "JavadocReference",
        "CatchAndPrintStackTrace",
        "CatchingUnchecked",
        "DiGenCallsSuperConstructor",
        "DiGenCollectionMutationCheck",
        "DoubleCheckedLocking",
        "Immutable",
        "InterfaceWithOnlyStatics",
        "JavaLangClash",
        "MutableCollectionLiteral",
        "OperatorPrecedence",
        "ThreadLocalUsage",
        "TypeParameterNaming"
})
public final class SettingsStoreFactory implements Factory<FeedbackApi> {

    public SettingsStoreFactory(AppModule module) {
        this.module = module;
    }

    public static SettingsStoreFactory create(AppModule module) {
        return new SettingsStoreFactory(module);
    }

    // Static form used without a factory instance; it does the same module call and null check as
    // get().
    public static FeedbackApi provideFeedbackApi(AppModule instance) {
        FeedbackApi p = instance.provideFeedbackApi();
        Preconditions.checkNotNull(p, "Cannot return null from a non-@Nullable @Provides method");
        return p;
    }

    @Override
    public FeedbackApi get() {
        return provideFeedbackApi(module);
    }

    private final AppModule module;

}
