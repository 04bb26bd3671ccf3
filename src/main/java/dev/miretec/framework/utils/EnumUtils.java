/*
 * Finds a code-based enum constant by a linear search over its constants. It returns the first one
 * whose getCode equals the code and throws NoSuchElementException naming the enum when none
 * matches.
 */
package dev.miretec.framework.utils;

import dev.miretec.framework.enums.CodeBasedEnum;

import java.util.NoSuchElementException;

public class EnumUtils {

    public static <E extends Enum<?> & CodeBasedEnum> E getByCode(int code, Class<E> enumClass) throws NoSuchElementException {
        for (E e : enumClass.getEnumConstants()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        throw new NoSuchElementException("找不到标识码[" + code + "]对应的枚举对象: [" + enumClass.getSimpleName() + "]");
    }

}
