/*
 * Wraps AppModule.provideOnboardStore in a dagger Factory<OnboardStore>. Because the module builds
 * a new OnboardStore on each call, every get() here yields a separate object rather than a shared
 * one. The result passes through Preconditions.checkNotNull, which throws NullPointerException on
 * null.
 */
package my.tourism.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import my.tourism.tasks.OnboardStore;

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
public final class ResultModelFactory implements Factory<OnboardStore> {

    public ResultModelFactory(AppModule module) {
        this.module = module;
    }

    public static ResultModelFactory create(AppModule module) {
        return new ResultModelFactory(module);
    }

    // Static form of get(), with the same null check and the same new-object-per-call result.
    public static OnboardStore provideOnboardStore(AppModule instance) {
        OnboardStore p = instance.provideOnboardStore();
        Preconditions.checkNotNull(p, "Cannot return null from a non-@Nullable @Provides method");
        return p;
    }

    @Override
    public OnboardStore get() {
        return provideOnboardStore(module);
    }

    private final AppModule module;

}
