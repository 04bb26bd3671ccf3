/*
 * Builds the property descriptions of a bean class by reflection. from walks the class hierarchy
 * top-down, keeps fields that have a getter and are not ignored, and hands each to of, which reads
 * the field's merged annotations through a chain of as/then steps; one value source among enum,
 * dict, DBRef and SubBean is chosen, with a fallback from the property type. SubBean fields
 * recurse into from for their columns, so nested beans follow the same rules.
 */
package dev.miretec.framework.beans.meta;

import dev.miretec.framework.annotations.ComputedProps;
import dev.miretec.framework.annotations.ConditionOn;
import dev.miretec.framework.annotations.DBRefValue;
import dev.miretec.framework.annotations.DictValue;
import dev.miretec.framework.annotations.EnumValue;
import dev.miretec.framework.annotations.FormItem;
import dev.miretec.framework.annotations.Generation;
import dev.miretec.framework.annotations.MappedTo;
import dev.miretec.framework.annotations.Order;
import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.beans.enums.ValidationCandidate;
import dev.miretec.framework.beans.meta.builtin.BeanUris;
import dev.miretec.framework.beans.meta.parser.BeanPropertyAnnotations;
import dev.miretec.framework.beans.meta.parser.SimpleBeanPropertyAnnotations;
import dev.miretec.framework.domain.base.IUser;
import dev.miretec.framework.enums.BlankEnum;
import dev.miretec.framework.utils.StringFormats;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.experimental.Accessors;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.annotation.MergedAnnotation;
import org.springframework.data.annotation.Transient;

/**
 * Description of one property of a bean class, read from the annotations of its field: title and
 * flags from Property, form settings, validations, and the keys of {@link BeanProps} in props.
 */
@Data
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeanProperty {

    /**
     * The field name; it keys the map in from, so a redeclared field replaces its super class's
     * entry.
     */
    private String key;

    /**
     * Starts as the field name and is replaced only by a non-blank Property title.
     */
    private String title;

    private String description;

    /**
     * Name of the BeanPropertyType.
     */
    private String type;

    private boolean readonly;

    private boolean inherited;

    /**
     * Set from Property and then from Order, which is read later and so wins when both are
     * present; from sorts by it.
     */
    private int order;

    /**
     * Trimmed to null when blank, so the NON_NULL rule leaves it out of the JSON.
     */
    private String group;

    /**
     * Normal unless a FormItem names a layout or the property is a list of SubBean, which gets the
     * table layout.
     */
    private String layout = BeanProps.LAYOUT_NORMAL;

    private List<BeanValidation> validations;

    /**
     * Left out of the JSON while empty; keys come from prop calls.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Map<String, Object> props = new LinkedHashMap<>();

    /**
     * A later call with the same key replaces the value, so a standalone MappedTo overwrites the
     * mapping set from Property's own mapping array.
     */
    public BeanProperty prop(String key, Object value) {
        props.put(key, value);
        return this;
    }

    /**
     * The properties of a class, in field order from the top super class down, sorted by order. A
     * property needs a field and a getter; static and transient fields, the JsonIgnore-marked ones,
     * the current user and the names a RestBean excludes are left out.
     */
    public static List<BeanProperty> from(Class<?> clazz) {
        // Read with getAnnotation on the described class; without a RestBean nothing is excluded.
        String[] excludes = Optional.ofNullable(clazz.getAnnotation(RestBean.class)).map(RestBean::exclude).orElse(new String[0]);
        // Collected from the class up to but not including Object and reversed by addFirst, so the
        // super classes' fields come before the class's own.
        LinkedList<Class<?>> hierarchy = new LinkedList<>();
        for (Class<?> type = clazz; null != type && Object.class != type; type = type.getSuperclass()) {
            hierarchy.addFirst(type);
        }
        // Re-putting an existing key keeps its first position, so an overridden field stays where
        // the super class declared it but takes the subclass's description.
        Map<String, BeanProperty> properties = new LinkedHashMap<>();
        hierarchy.stream().flatMap(type -> Arrays.stream(type.getDeclaredFields()))
                .filter(field -> !Modifier.isStatic(field.getModifiers()) && !ArrayUtils.contains(excludes, field.getName()))
                .forEach(field -> {
                    // The descriptor is looked up on the described class, not the declaring one,
                    // so accessors a subclass adds or overrides are the ones used.
                    PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(clazz, field.getName());
                    if (null != descriptor && null != descriptor.getReadMethod() && !ignored(field, descriptor)) {
                        properties.put(field.getName(), of(clazz, field, descriptor));
                    }
                });
        // The sort is stable on this ordered stream, so properties with equal order, such as all
        // left at 0, keep field order.
        return properties.values().stream().sorted(Comparator.comparingInt(BeanProperty::getOrder)).collect(Collectors.toList());
    }

    /**
     * Ignores Spring Data Transient fields, properties typed as IUser, and JsonIgnore on the
     * field, getter or setter; on methods the search also finds it as a meta-annotation or on
     * overridden methods.
     */
    private static boolean ignored(Field field, PropertyDescriptor descriptor) {
        return field.isAnnotationPresent(Transient.class) || IUser.class == descriptor.getPropertyType()
                || Stream.of(field, descriptor.getReadMethod(), descriptor.getWriteMethod()).filter(Objects::nonNull)
                .anyMatch(element -> element instanceof Method ? AnnotatedElementUtils.hasAnnotation((Method) element, JsonIgnore.class)
                        : ((Field) element).isAnnotationPresent(JsonIgnore.class));
    }

    private static BeanProperty of(Class<?> clazz, Field field, PropertyDescriptor descriptor) {
        BeanPropertyType type = Optional.ofNullable(BeanPropertyType.of(descriptor, clazz)).orElse(BeanPropertyType.OBJECT);
        BeanProperty property = new BeanProperty().setKey(field.getName()).setTitle(field.getName()).setType(type.getName());
        BeanPropertyAnnotations annotations = new SimpleBeanPropertyAnnotations(field);
        property.setValidations(ValidationCandidate.produce(annotations.annotations(), type));

        annotations.as(Property.class).then(annotation -> {
            property.setTitle(StringUtils.defaultIfBlank(annotation.getString("title"), field.getName()))
                    .setDescription(StringUtils.trimToNull(annotation.getString("description")))
                    .setReadonly(annotation.getBoolean("readonly")).setInherited(annotation.getBoolean("inherited"))
                    .setOrder(annotation.getInt("order")).setGroup(StringUtils.trimToNull(annotation.getString("group")));
            // Property's nested form, mapping and generated arrays go through the same steps as
            // the standalone annotations below, so either way the same props appear.
            Arrays.stream(annotation.getAnnotationArray("form", FormItem.class)).forEach(property::form);
            Arrays.stream(annotation.getAnnotationArray("mapping", MappedTo.class)).forEach(mapping -> property.prop(BeanProps.MAPPING, mapping.asMap()));
            Arrays.stream(annotation.getAnnotationArray("generated", Generation.class)).forEach(generation -> property.prop(BeanProps.GENERATED, generation.asMap()));
        }).and()
                .as(Order.class).then(order -> property.setOrder(order.getInt("value"))).and()
                .as(FormItem.class).then(property::form).and()
                .as(MappedTo.class).then(mapping -> property.prop(BeanProps.MAPPING, mapping.asMap())).and()
                .as(Generation.class).then(generation -> property.prop(BeanProps.GENERATED, generation.asMap())).and()
                .as(ConditionOn.class, ConditionOn.List.class).then(conditions -> property.prop(BeanProps.CONDITION, maps(conditions))).and()
                .as(ComputedProps.class, ComputedProps.List.class).then(computed -> property.prop("computed", maps(computed))).and()
                // 取值来源：枚举、字典、引用对象或子对象，只取第一个
                .as(EnumValue.class).then(annotation -> property.prop("enum", enumCode(annotation.getClass("value")))).or()
                .as(DictValue.class).then(annotation -> property.prop("dict", BlankEnum.class == annotation.getClass("enumType")
                        ? annotation.getString("value") : enumCode(annotation.getClass("enumType")))).or()
                .as(DBRefValue.class).then(annotation -> property.prop(BeanProps.LINKED, uri(annotation.getClass("value")))).or()
                .as(SubBean.class).then(annotation -> {
                    // For a list the element type is the collection's first generic; a raw list
                    // resolves to null and gets an empty column list.
                    Class<?> subType = BeanPropertyType.LIST == type ? ResolvableType.forField(field).asCollection().resolveGeneric(0) : field.getType();
                    // Sub beans are described by the same rules, recursively, and their properties
                    // become the columns.
                    property.prop(BeanProps.COLUMNS, null == subType ? new ArrayList<>() : from(subType));
                    if (BeanPropertyType.LIST == type) {
                        property.setLayout(BeanProps.LAYOUT_TABLE);
                    }
                })
                .empty(() -> {
                    // An enum field gets the code of its own type, and a DB_REF field the uri of
                    // its type; other types add nothing here.
                    if (BeanPropertyType.ENUM == type) {
                        property.prop("enum", enumCode(field.getType()));
                    } else if (BeanPropertyType.DB_REF == type) {
                        property.prop(BeanProps.LINKED, uri(field.getType()));
                    }
                });
        return property;
    }

    /**
     * Applied once per FormItem, from Property's form array and from a standalone FormItem; blank
     * component, help or layout keep the current value, and later props overwrite earlier keys.
     */
    private void form(MergedAnnotation<FormItem> form) {
        if (StringUtils.isNotBlank(form.getString("component"))) {
            prop(BeanProps.COMPONENT, form.getString("component"));
        }
        if (StringUtils.isNotBlank(form.getString("help"))) {
            prop(BeanProps.HELP, form.getString("help"));
        }
        if (StringUtils.isNotBlank(form.getString("layout"))) {
            setLayout(form.getString("layout"));
        }
        Arrays.stream(form.getAnnotationArray("props", FormItem.Prop.class)).forEach(item -> prop(item.getString("key"), item.getString("value")));
    }

    private static List<Map<String, Object>> maps(List<? extends MergedAnnotation<?>> annotations) {
        return annotations.stream().map(annotation -> annotation.asMap()).collect(Collectors.toList());
    }

    /**
     * The code EnumController serves the enum's values under.
     */
    private static String enumCode(Class<?> enumType) {
        // getShortClassName keeps the outer class for a nested enum, e.g. Outer.Status, before
        // camel2Line converts it.
        return StringFormats.camel2Line(ClassUtils.getShortClassName(enumType));
    }

    /**
     * The uri of a referenced bean: the built-in one, else as RestBeanAutoConfigure makes it.
     */
    private static String uri(Class<?> beanClass) {
        // Falls back first to a non-blank RestBean value, then to the simple name through
        // camel2Line with an s appended.
        return BeanUris.getUri(beanClass).orElseGet(() -> Optional.ofNullable(beanClass.getAnnotation(RestBean.class))
                .map(RestBean::value).filter(StringUtils::isNotBlank)
                .orElseGet(() -> StringFormats.camel2Line(beanClass.getSimpleName()) + "s"));
    }
}
