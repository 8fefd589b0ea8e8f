/*
 * One shared Empty singleton stands for every absent value, and Present holds a non-null one.
 * Callers branch on isPresent or use orElse, which orNull and its aliases first and single build
 * on; get on Empty throws.
 */
package com.evernote.sync.query;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * A value that may be absent: {@link Empty#INSTANCE} when there is none, {@link #of} when there is.
 */
public abstract class Optional<T> {

    /**
     * Package-private, so only this package can add subclasses beyond Empty and Present.
     */
    Optional() {
    }

    @NonNull
    public static <T> Optional<T> of(@NonNull T value) {
        // A null value throws NullPointerException in the Present constructor rather than giving
        // an empty Optional.
        return new Present<>(value);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> Optional<T> empty() {
        // The unchecked cast holds because Empty never yields a T: get throws and orElse returns
        // the caller's fallback.
        return (Optional<T>) Empty.INSTANCE;
    }

    public abstract boolean isPresent();

    /**
     * @throws NoSuchElementException when there is no value
     */
    @NonNull
    public abstract T get();

    public T orElse(T other) {
        // get is reached only when isPresent is true, so this never throws.
        return isPresent() ? get() : other;
    }

    @Nullable
    public T orNull() {
        return orElse(null);
    }

    /** Other names of {@link #orNull} that callers use: the value, or null when there is none. */
    @Nullable
    public T first() {
        return orNull();
    }

    @Nullable
    public T single() {
        return orNull();
    }

    public static final class Empty extends Optional<Object> {
        @SuppressWarnings("rawtypes")
        public static final Optional INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public boolean isPresent() {
            return false;
        }

        @NonNull
        @Override
        public Object get() {
            throw new NoSuchElementException("No value present");
        }

        @Override
        public String toString() {
            return "Optional.Empty";
        }
    }

    private static final class Present<T> extends Optional<T> {
        private final T value;

        Present(T value) {
            if (value == null) {
                throw new NullPointerException("value");
            }
            this.value = value;
        }

        @Override
        public boolean isPresent() {
            return true;
        }

        @NonNull
        @Override
        public T get() {
            return value;
        }

        @Override
        public boolean equals(Object other) {
            // Two Present values are equal when their values are equal; an Empty never equals a
            // Present, and Empty keeps identity equality, which works because only one instance
            // exists.
            return other instanceof Present && value.equals(((Present<?>) other).value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "Optional.of(" + value + ")";
        }
    }
}
