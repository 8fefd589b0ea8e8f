package app.inject;

/**
 * Factory provider
 */
public interface Factory<T> extends j.a.a<T> {
}
