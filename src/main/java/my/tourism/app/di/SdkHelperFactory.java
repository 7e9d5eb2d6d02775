/*
 * Dagger Factory adapter around AppModule.provideApi, whose value comes from
 * ApiProvider.INSTANCE.getDefaultApi(). A null API makes Preconditions.checkNotNull throw
 * NullPointerException. Unlike the sibling factories, it offers only the constructor for building
 * an instance.
 */
package my.tourism.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import my.tourism.api.TourismApi;

/**
 * Provides TourismApi from AppModule.provideApi(). get() asks the module on every call and
 * caches nothing.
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
public final class SdkHelperFactory implements Factory<TourismApi> {

    public SdkHelperFactory(AppModule module) {
        this.module = module;
    }

    // Static form that lets callers take the API from a module directly, applying the same null
    // check.
    public static TourismApi provideApi(AppModule instance) {
        TourismApi p = instance.provideApi();
        Preconditions.checkNotNull(p, "Cannot return null from a non-@Nullable @Provides method");
        return p;
    }

    @Override
    public TourismApi get() {
        return provideApi(module);
    }

    private final AppModule module;

}
