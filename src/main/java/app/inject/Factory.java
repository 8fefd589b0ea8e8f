package app.inject;

/**
 * Factory provider
 */
public interface Factory<T> extends javax.inject.Provider<T> {
}
