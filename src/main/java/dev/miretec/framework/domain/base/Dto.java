package dev.miretec.framework.domain.base;

/***
 * Data Transfer Object
 *
 * @param <T> Type
 */
public interface Dto<T> {


}
