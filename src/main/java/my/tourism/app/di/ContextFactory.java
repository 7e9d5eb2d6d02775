/*
 * Adapts AppModule.provideContext to a dagger Factory<Context>. get() hands the stored module to
 * the static provideContext, which passes the result through Preconditions.checkNotNull. A null
 * context therefore throws NullPointerException with the given message instead of reaching the
 * caller.
 */
package my.tourism.app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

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
public final class ContextFactory implements Factory<Context> {

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    public static ContextFactory create(AppModule module) {
        return new ContextFactory(module);
    }

    // Being static, this lets generated code take a context straight from a module without
    // building a factory; create is equivalent to the constructor.
    public static Context provideContext(AppModule instance) {
        Context p = instance.provideContext();
        Preconditions.checkNotNull(p, "Cannot return null from a non-@Nullable @Provides method");
        return p;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    private final AppModule module;

}
