/*
 * Dagger Factory adapter for AppModule.provideUserPrefs. Each get() returns the single UserPrefs
 * the module built in its constructor, so all callers share one instance.
 * Preconditions.checkNotNull turns a null into a NullPointerException.
 */
package my.tourism.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import my.tourism.app.prefs.UserPrefs;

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
public final class StorageFactory implements Factory<UserPrefs> {

    public StorageFactory(AppModule module) {
        this.module = module;
    }

    public static StorageFactory create(AppModule module) {
        return new StorageFactory(module);
    }

    // Static form with the same null check; create is equivalent to the constructor.
    public static UserPrefs provideUserPrefs(AppModule instance) {
        UserPrefs p = instance.provideUserPrefs();
        Preconditions.checkNotNull(p, "Cannot return null from a non-@Nullable @Provides method");
        return p;
    }

    @Override
    public UserPrefs get() {
        return provideUserPrefs(module);
    }

    private final AppModule module;

}
