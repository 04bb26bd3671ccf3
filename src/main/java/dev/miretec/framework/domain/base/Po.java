package dev.miretec.framework.domain.base;

/***
 * Persistence Entity
 */
public interface Po {

}
