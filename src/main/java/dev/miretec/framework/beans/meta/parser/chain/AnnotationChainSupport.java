/*
 * Declares the calls that end a chain and hand control back to its parent annotations object.
 */
package dev.miretec.framework.beans.meta.parser.chain;

import dev.miretec.framework.beans.meta.parser.BeanPropertyAnnotations;

public interface AnnotationChainSupport {

    BeanPropertyAnnotations and();

    BeanPropertyAnnotations or();

    void end();
}
