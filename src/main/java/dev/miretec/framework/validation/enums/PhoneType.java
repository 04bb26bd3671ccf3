/*
 * Kinds of phone number accepted: landline, mobile, or both.
 */
package dev.miretec.framework.validation.enums;

public enum PhoneType {

    /**
     * 座机号
     */
    TEL,

    /**
     * 手机号
     */
    MOBILE,

    /**
     * 座机号+手机号
     */
    ALL
}
