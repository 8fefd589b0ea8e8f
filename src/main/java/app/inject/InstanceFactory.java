/*
 * Provider and Lazy that hands back one value fixed at creation; of passes it through
 * CursorUtils.checkNotNull before wrapping.
 */
package app.inject;

import app.market.CursorUtils;

public final class InstanceFactory<T> implements Factory<T>, dagger.Lazy<T> {
    private final T instance;

    private InstanceFactory(T instance) {
        this.instance = instance;
    }


    public static <T> Factory<T> of(T instance) {
        CursorUtils.checkNotNull(instance, "instance cannot be null");
        return new InstanceFactory<>(instance);
    }

    @Override
    public T get() {
        return this.instance;
    }
}
