/*
 * Adapts AppModule.provideSessionStore to a dagger Factory<SessionStore>. Each get() returns the
 * one SessionStore the module created in its constructor, so state written through it is visible
 * to every holder. A null from the module makes Preconditions.checkNotNull throw
 * NullPointerException.
 */
package my.tourism.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import my.tourism.app.SessionStore;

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
public final class ToolProviderFactory implements Factory<SessionStore> {

    public ToolProviderFactory(AppModule module) {
        this.module = module;
    }

    public static ToolProviderFactory create(AppModule module) {
        return new ToolProviderFactory(module);
    }

    // Static form used by generated code without a factory instance; same null check as get().
    public static SessionStore provideSessionStore(AppModule instance) {
        SessionStore p = instance.provideSessionStore();
        Preconditions.checkNotNull(p, "Cannot return null from a non-@Nullable @Provides method");
        return p;
    }

    @Override
    public SessionStore get() {
        return provideSessionStore(module);
    }

    private final AppModule module;

}
