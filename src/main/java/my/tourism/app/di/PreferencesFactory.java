/*
 * Exposes AppModule.providePreferences as a dagger Factory<AppPrefs>. Each get() returns the
 * module's stored AppPrefs, the same instance TourismApplication loaded before building the
 * component. A null from the module makes Preconditions.checkNotNull throw NullPointerException.
 */
package my.tourism.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import my.tourism.app.prefs.AppPrefs;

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
public final class PreferencesFactory implements Factory<AppPrefs> {

    public PreferencesFactory(AppModule module) {
        this.module = module;
    }

    public static PreferencesFactory create(AppModule module) {
        return new PreferencesFactory(module);
    }

    // Static form used when no factory instance is needed; it applies the same null check as
    // get().
    public static AppPrefs providePreferences(AppModule instance) {
        AppPrefs p = instance.providePreferences();
        Preconditions.checkNotNull(p, "Cannot return null from a non-@Nullable @Provides method");
        return p;
    }

    @Override
    public AppPrefs get() {
        return providePreferences(module);
    }

    private final AppModule module;

}
