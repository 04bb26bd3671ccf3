/*
 * Gives each chain its parent annotations object and the three ways back to it.
 */
package dev.miretec.framework.beans.meta.parser.chain.impl;

import dev.miretec.framework.beans.meta.parser.BeanPropertyAnnotations;
import dev.miretec.framework.beans.meta.parser.chain.AnnotationChainSupport;

/**
 * 基础实现
 */
public class BasicAnnotationChainSupport implements AnnotationChainSupport {

    protected final BeanPropertyAnnotations parent;

    @Override
    public BeanPropertyAnnotations and() {
        // Clearing the flag lets the next as(...) on the parent look again; or() keeps it, so a
        // later as(...) is skipped once anything has matched.
        return parent.last(false);
    }

    @Override
    public BeanPropertyAnnotations or() {
        return parent;
    }

    @Override
    public void end() {
        parent.last(false);
    }

    public BasicAnnotationChainSupport(final BeanPropertyAnnotations parent) {
        this.parent = parent;
    }
}
