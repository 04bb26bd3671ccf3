/*
 * Validates a small form with a default Bean Validation validator and checks which of its
 * properties the framework's constraint annotations refuse. Each field carries one constraint, and
 * invalid reduces the violations to a set of property names, so each test compares names only.
 */
package dev.miretec.project;

import dev.miretec.framework.validation.annotations.IdCard;
import dev.miretec.framework.validation.annotations.Money;
import dev.miretec.framework.validation.annotations.Password;
import dev.miretec.framework.validation.annotations.Phone;
import dev.miretec.framework.validation.enums.PhoneType;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The constraint validators of the web layer (with the two mended slips); the example's beans
 * use none of them.
 */
class ConstraintValidatorsTest {

    /**
     * The validator is built once from the default factory and shared by both tests.
     */
    static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    static class Form {
        @Password
        String password;
        @Money
        Long money;
        /**
         * The three phone fields differ only in type: MOBILE, TEL, and the default with no type
         * set.
         */
        @Phone(type = PhoneType.MOBILE)
        String mobile;
        @Phone(type = PhoneType.TEL)
        String tel;
        @Phone
        String phone;
        @IdCard
        String idCard;

        Form(String password, Long money, String mobile, String tel, String phone, String idCard) {
            this.password = password;
            this.money = money;
            this.mobile = mobile;
            this.tel = tel;
            this.phone = phone;
            this.idCard = idCard;
        }
    }

    /**
     * The path of a top-level field prints as its bare name, such as money, and the set drops any
     * repeats.
     */
    static Set<String> invalid(Form form) {
        return VALIDATOR.validate(form).stream().map(ConstraintViolation::getPropertyPath).map(Object::toString).collect(Collectors.toSet());
    }

    @Test
    void validatorsAcceptGoodValuesAndNulls() {
        // "_" lies between Z and a: once counted as a letter, so this password had only two kinds
        assertThat(invalid(new Form("abcdefg_1234", 5L, "13812345678", "010-12345678", "13812345678", "11010519491231002X"))).isEmpty();
        // Each null passes, money 0 passes, the untyped phone field accepts 01012345678, and the
        // id card accepts its last character in lower case.
        assertThat(invalid(new Form(null, 0L, null, null, "01012345678", "11010519491231002x"))).isEmpty();
        // Null in every field raises no violation at all.
        assertThat(invalid(new Form(null, null, null, null, null, null))).isEmpty();
    }

    @Test
    void validatorsRefuseBadValues() {
        // Each value is refused. The password has only letters and digits, money is below zero,
        // the mobile and tel fields hold values outside their type, the phone number is too short,
        // and the id card differs from the good one only in its last character.
        assertThat(invalid(new Form("abcdefgh1234", -1L, "12812345678", "13812345678", "12345", "110105194912310021")))
                .containsExactlyInAnyOrder("password", "money", "mobile", "tel", "phone", "idCard");
        // This second set is refused as well: the password is short, the mobile field holds a tel
        // number, the tel value is too long, and the phone number and id card are each too short.
        assertThat(invalid(new Form("ab_1", -1L, "010-12345678", "0101234567890123", "1381234567", "1101051949123100")))
                .containsExactlyInAnyOrder("password", "money", "mobile", "tel", "phone", "idCard");
    }
}
