/*
 * Wraps a provider so its value is computed once and then cached, using double-checked locking.
 * The lazy and provider factories avoid wrapping twice: lazy returns any argument that is already
 * a Lazy, and provider returns an existing DoubleCheck unchanged. get reads the volatile instance
 * field without a lock, and takes the monitor only while it still holds the sentinel. Inside the
 * lock it reads the field again, calls the wrapped provider, runs reentrantCheck, stores the
 * result and drops the provider reference.
 */
package app.inject;

public final class DoubleCheck<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {
    /**
     * Sentinel meaning no value yet. Being a private object, it differs from every provider
     * result, so even a null result is cached as initialized.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Object instance = UNINITIALIZED;
    private volatile javax.inject.Provider<T> provider;

    private DoubleCheck(javax.inject.Provider<T> provider) {
        this.provider = provider;
    }

    public static <P extends javax.inject.Provider<T>, T> dagger.Lazy<T> lazy(P provider) {
        if (provider instanceof dagger.Lazy) {
            return (dagger.Lazy) provider;
        }
        if (provider == null) {
            throw new NullPointerException();
        }
        return new DoubleCheck<>(provider);
    }

    public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P provider) {
        if (provider == null) {
            throw new NullPointerException();
        }
        if (provider instanceof DoubleCheck) {
            return provider;
        }
        return new DoubleCheck<>(provider);
    }

    /**
     * Passes newInstance through unless currentInstance is already set to a different object, in
     * which case it throws IllegalStateException.
     */
    public static Object reentrantCheck(Object currentInstance, Object newInstance) {
        boolean isInitialized;
        if (currentInstance != UNINITIALIZED) {
            isInitialized = true;
        } else {
            isInitialized = false;
        }

        if (isInitialized && currentInstance != newInstance) {
            StringBuilder message = new StringBuilder();
            message.append("Scoped provider was invoked recursively returning different results: ");
            message.append(currentInstance);
            message.append(" & ");
            message.append(newInstance);
            message.append(". This is likely due to a circular dependency.");
            throw new IllegalStateException(message.toString());
        } else {
            return newInstance;
        }
    }

    @Override
    public T get() {
        Object current = this.instance;
        Object result = current;
        if (current == UNINITIALIZED) {
            synchronized (this) {
                current = this.instance;
                result = current;
                if (current == UNINITIALIZED) {
                    result = this.provider.get();
                    // The monitor is reentrant, so provider.get() may call get on this same object
                    // and store a value first; a different result here then throws.
                    reentrantCheck(this.instance, result);
                    this.instance = result;
                    // Later calls never read provider because instance is no longer the sentinel,
                    // so dropping it lets the provider be collected.
                    this.provider = null;
                }
            }
        }

        return (T) result;
    }
}
