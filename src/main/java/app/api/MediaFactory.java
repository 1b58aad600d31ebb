/*
 * Declares an empty generic interface with no methods.
 */
package app.api;

public interface MediaFactory<T> {}
