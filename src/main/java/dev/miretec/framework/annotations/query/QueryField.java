/*
 * Field annotation describing how a field becomes a query condition: the comparison Type, a before
 * string, opening and closing Logistic connectors, and an order. Both nested enums implement
 * NamedEnum and keep a label that Lombok exposes through a generated getter.
 */
package dev.miretec.framework.annotations.query;

import dev.miretec.framework.enums.NamedEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.springframework.core.annotation.AliasFor;

@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface QueryField {
    /**
     * value and name alias each other only when read through Spring's annotation utilities; plain
     * reflection returns each as written.
     */
    @AliasFor("name")
    String value() default "";
    String name() default "";
    /**
     * With no explicit settings, a bare QueryField compares with EQ, opens with AND and closes
     * with NULL.
     */
    Type type() default Type.EQ;
    String before() default "";
    Logistic[] start() default {Logistic.AND}; //and,or,bracket start 支持多个嵌套
    Logistic[] end() default {Logistic.NULL}; //bracket end 支持多个嵌套
    int order() default 0; // 此属性使用场景是在多个逻辑符的时候，进行拼接后排序条件

    /**
     * Lombok generates the constructor that takes each constant's label and a getName accessor for
     * it.
     */
    @Getter
    @AllArgsConstructor
    enum Type implements NamedEnum {
        EQ("等于字段值"),
        NE("不等于字段值"),
        GT("大于字段值"),
        GTE("大于等于字段值"),
        LT("小于字段值"),
        LTE("小于等于字段值"),
        LIKE("模糊匹配字段值"),
        LIKE_LEFT("匹配左半部分字段值"),
        LIKE_RIGHT("匹配有半部分字段值"),
        IN("在字段值列表内"),
        NIN("不再字段值列表内"),
        NOT_NULL("不为空"),
        IS_NULL("为空"),
        BETWEEN("介于列表下标0和1的值之间"),
        DATE_GTE("日期大于字段值"),
        DATE_LTE("日期小于字段值");

        /**
         * Label passed in each constant's declaration; it is final, so it stays fixed per
         * constant.
         */
        private final String name;
    }

    @Getter
    @AllArgsConstructor
    enum Logistic implements NamedEnum {
        NULL("无"),
        AND("与"),
        OR("或"),
        BRACKET_START("左括号"),
        BRACKET_END("右括号");

        private final String name;
    }
}
