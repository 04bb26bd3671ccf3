/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package dev.miretec.framework.beans.meta.parser;

public class BeanPropertyAnnotationParser {
}
