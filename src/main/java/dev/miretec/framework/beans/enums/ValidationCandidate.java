/*
 * Turns the Jakarta, Hibernate and framework constraint annotations on a bean property into
 * BeanValidation descriptors. Each constant pairs a group of annotation types with a mapper that
 * writes that constraint's details into a BeanValidation. The static produce walks every constant
 * and annotation type in declaration order and looks each one up in the property's
 * MergedAnnotations. For each one found, the instance produce builds a base descriptor, adds group
 * conditions, and only then runs the mapper.
 */
package dev.miretec.framework.beans.enums;

import dev.miretec.framework.annotations.ConditionOn;
import dev.miretec.framework.beans.meta.BeanPropertyType;
import dev.miretec.framework.beans.meta.BeanValidation;
import dev.miretec.framework.validation.annotations.IdCard;
import dev.miretec.framework.validation.annotations.Money;
import dev.miretec.framework.validation.annotations.Phone;
import dev.miretec.framework.validation.annotations.UniqueField;
import dev.miretec.framework.validation.enums.PhoneType;

import jakarta.validation.constraints.Digits;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.Future;
import jakarta.validation.constraints.FutureOrPresent;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.Negative;
import jakarta.validation.constraints.NegativeOrZero;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Null;
import jakarta.validation.constraints.Past;
import jakarta.validation.constraints.PastOrPresent;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;
import jakarta.validation.constraints.Size;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;
import org.hibernate.validator.constraints.URL;
import org.springframework.core.annotation.MergedAnnotation;
import org.springframework.core.annotation.MergedAnnotations;

public enum ValidationCandidate {
    /**
     * Any of the three annotations just marks the property required; finding NotNull and NotBlank
     * together yields two REQUIRED descriptors, one per annotation.
     */
    REQUIRED((annotation, validation) -> validation.setRequired(true),
            NotBlank.class, NotEmpty.class, NotNull.class
    ),
    PATTERN((annotation, validation) -> validation.setPattern(annotation.getString("regexp")),
            Pattern.class
    ),
    NULL((annotation, validation) -> validation.setValidator("null"),
            Null.class
    ),
    LEN((annotation, validation) -> {
        // Range holds long bounds, Length and Size int ones.
        long min = ((Number) annotation.getValue("min").orElse(0)).longValue();
        long max = ((Number) annotation.getValue("max").orElse(0)).longValue();
        // Equal bounds mean an exact length: @Size(min = 11, max = 11) sets len 11, while
        // @Size(min = 2, max = 20) sets min 2 and max 20; @Size(min = 1) keeps the annotation's
        // default max, so both bounds are set.
        if (min == max) {
            validation.setLen(max);
        } else {
            validation.setMin(min).setMax(max);
        }
    }, Length.class, Size.class, Range.class),
    MIN((annotation, validation) -> validation.setMin(annotation.getLong("value")),
            Min.class
    ),
    MAX((annotation, validation) -> validation.setMax(annotation.getLong("value")),
            Max.class
    ),
    EMAIL((annotation, validation) -> validation.setType("email"),
            Email.class
    ),
    URL_ADDRESS((annotation, validation) -> validation.setType("url"),
            URL.class
    ),
    /**
     * Forces the number type over the property's base type and records the allowed integer and
     * fraction digit counts as properties.
     */
    DIGITS((annotation, validation) -> validation.setType("number").setValidator("digits")
            .prop("integer", annotation.getInt("integer"))
            .prop("fraction", annotation.getInt("fraction")),
            Digits.class
    ),
    DATE((annotation, validation) -> validation.setValidator("date")
            .prop("type", annotation.getType().getSimpleName()),
            Future.class, FutureOrPresent.class, Past.class, PastOrPresent.class
    ),
    NATURE((annotation, validation) -> validation.setType("number").setValidator("nature")
            .prop("type", annotation.getType().getSimpleName()),
            Negative.class, NegativeOrZero.class, Positive.class, PositiveOrZero.class
    ),
    MONEY((annotation, validation) -> validation.setValidator("currency"),
            Money.class
    ),
    /**
     * The PhoneType constant name is lowercased before it is stored as the type property.
     */
    PHONE((annotation, validation) -> validation.setValidator("phone")
            .prop("type", annotation.getEnum("type", PhoneType.class).name().toLowerCase()),
            Phone.class
    ),
    ID_CARD((annotation, validation) -> validation.setValidator("idCard"),
            IdCard.class
    ),
    UNIQUE_FIELD((annotation, validation) -> validation.setValidator("uniqueField")
            .prop("column", annotation.getString("value")),
            UniqueField.class
    );

    private final BiConsumer<MergedAnnotation<?>, BeanValidation> mapper;
    private final List<Class<? extends Annotation>> annotations;

    @SafeVarargs
    ValidationCandidate(BiConsumer<MergedAnnotation<?>, BeanValidation> mapper, Class<? extends Annotation>... annotations) {
        this.mapper = mapper;
        // The varargs array becomes a fixed-size list, in the same order as the annotations are
        // written above.
        this.annotations = Arrays.asList(annotations);
    }

    /**
     * Produces one descriptor for each annotation that is present, in enum declaration order, so
     * REQUIRED entries always come before PATTERN and LEN. An absent type gives a MergedAnnotation
     * whose isPresent is false, which the filter drops.
     */
    public static List<BeanValidation> produce(MergedAnnotations annotations, BeanPropertyType type) {
        return Arrays.stream(values())
                .flatMap(candidate -> candidate.annotations.stream().map(annotations::get)
                        .filter(MergedAnnotation::isPresent).map(annotation ->
                                candidate.produce(annotation, type))
                ).collect(Collectors.toList());
    }

    public BeanValidation produce(MergedAnnotation<?> annotation, BeanPropertyType type) {
        // The base type comes from the property type's validType, and the message from the
        // annotation's own message attribute; setters chain because each one returns the
        // BeanValidation.
        BeanValidation validation = new BeanValidation().setType(type.getValidType()).setMessage(annotation.getString("message"));
        Class<?>[] groups = annotation.getClassArray("groups");
        if (ArrayUtils.isNotEmpty(groups)) {
            // Only group classes annotated with ConditionOn add a condition expression; other
            // groups are skipped, and with no groups the conditions are left unset.
            List<String> conditions = Arrays.stream(groups).map(clazz -> clazz.getAnnotation(ConditionOn.class))
                    .filter(Objects::nonNull).map(ConditionOn::expression).collect(Collectors.toList());
            validation.setConditions(conditions);
        }
        // The mapper runs last, so it can replace the base type, as EMAIL does with "email" and
        // DIGITS with "number".
        mapper.accept(annotation, validation);
        return validation;
    }

    public BiConsumer<MergedAnnotation<?>, BeanValidation> getMapper() {
        return mapper;
    }

    public List<Class<? extends Annotation>> getAnnotations() {
        return annotations;
    }
}
