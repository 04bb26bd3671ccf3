/*
 * Accepts a String that fits the mobile pattern, the landline pattern or either. The type set in
 * initialize decides which patterns are tried.
 */
package dev.miretec.framework.validation.validators;

import dev.miretec.framework.validation.annotations.Phone;
import dev.miretec.framework.validation.enums.PhoneType;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.regex.Pattern;

/**
 * @see Phone
 */
public class PhoneValidator implements ConstraintValidator<Phone, String> {

    /**
     * 手机号: 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 座机号: optional area code (0 plus 2 or 3 digits, optional hyphen), 7 or 8 digits, optional
     * extension.
     */
    private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

    /**
     * Set once per annotated element in initialize, before any isValid call.
     */
    private PhoneType type;

    @Override
    public void initialize(Phone phone) {
        this.type = phone.type();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Presence is left to NotNull or similar constraints.
        if (null == value) {
            return true;
        }
        // For example, 13812345678 fits MOBILE. Under TEL it is rejected, because with no leading
        // 0 TEL allows only 7 or 8 digits plus an extension.
        boolean mobile = type != PhoneType.TEL && MOBILE.matcher(value).matches();
        // 010-12345678-123 fits TEL through its area code, number and extension.
        boolean tel = type != PhoneType.MOBILE && TEL.matcher(value).matches();
        return mobile || tel;
    }
}
