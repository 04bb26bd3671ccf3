/*
 * Maps a value to the validation group classes that apply to it.
 */
package dev.miretec.framework.validation.spi;

public interface ConditionalValidGroupProvider<T> {

    Class<?>[] provide(T value);

}
