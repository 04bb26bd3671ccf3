/*
 * Turns a query object's non-empty properties into one Spring Data MongoDB Criteria. A builder is
 * made with accept(qo). The with overloads then register per-property rules and free-standing
 * suppliers; each rule is a key naming a qo property, an optional stored field path and a function
 * that applies a condition. build() reads each registered property by reflection, resolves its
 * field, converts ObjectId references, applies the rule, and has combine join these conditions and
 * the supplier results into one and-ed condition. Builders holds ready-made rule functions for the
 * with calls.
 */
package dev.miretec.framework.mongodb.builder;

import com.mongodb.BasicDBList;

import dev.miretec.framework.context.DateContext;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.Qo;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ClassUtils;
import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.ObjectUtils;

public final class CriteriaBuilder<T extends Domain> {

    /**
     * Rule per qo property name, filled only through putIfAbsent, so the first rule registered for
     * a key wins and later ones are ignored.
     */
    private final Map<String, BiFunction<Criteria, Object, Criteria>> functionMap = new HashMap<>();
    /**
     * Maps a qo property name to the stored field path; a key with no entry is used as the field
     * name itself.
     */
    private final Map<String, String> keyMapper = new HashMap<>();
    /**
     * Set by accept; build reads its properties, so it must be non-null whenever any rule is
     * registered.
     */
    private Qo<T> qo;

    /**
     * Extra conditions, evaluated only inside build, in registration order and after the property
     * rules; a supplier returning null adds nothing.
     */
    private final List<Supplier<Criteria>> criterias = new ArrayList<>();

    public static <T extends Domain> CriteriaBuilder<T> accept(Qo<T> qo) {
        CriteriaBuilder<T> builder = new CriteriaBuilder<>();
        builder.qo = qo;
        return builder;
    }

    /**
     * Collects the document form of each criterion into a BasicDBList in argument order, giving a
     * plain BSON list of condition documents.
     */
    public static BasicDBList createCriteriaList(Criteria... criteria) {
        BasicDBList bsonList = new BasicDBList();
        for (Criteria c : criteria) {
            bsonList.add(c.getCriteriaObject());
        }
        return bsonList;
    }

    /**
     * 自定义查询规则
     *
     * @param key
     * @param function
     * @return
     */
    public CriteriaBuilder<T> with(String key, String field, BiFunction<Criteria, Object, Criteria> function) {
        // Both maps use putIfAbsent, so an earlier entry survives: with("ownerId", IS) followed by
        // with("ownerId", "owner.$id", IN) keeps IS as the rule but still records owner.$id as the
        // field.
        functionMap.putIfAbsent(key, function);
        keyMapper.putIfAbsent(key, field);
        return this;
    }

    /**
     * 自定义查询规则
     *
     * @param key
     * @param function
     * @return
     */
    public CriteriaBuilder<T> with(String key, BiFunction<Criteria, Object, Criteria> function) {
        // Records no field mapping, so the property name is the field unless an earlier
        // three-argument call mapped it.
        functionMap.putIfAbsent(key, function);
        return this;
    }

    /**
     * 设置查询字段名称，默认使用 is 规则处理
     *
     * @param key
     * @return
     */
    public CriteriaBuilder<T> with(String... key) {
        // Each name gets an equality rule unless it already has one.
        Arrays.stream(key).forEach(item -> functionMap.putIfAbsent(item, Criteria::is));
        return this;
    }

    public CriteriaBuilder<T> with(Supplier<Criteria> supplier) {
        criterias.add(supplier);
        return this;
    }

    /**
     * 应用描述规则
     *
     * @param criteriaDescriptors
     * @return
     */
    public CriteriaBuilder<T> with(List<CriteriaDescriptor> criteriaDescriptors) {
        // Each descriptor goes through the two-argument with, so its key serves as both property
        // and field name unless mapped earlier.
        criteriaDescriptors.forEach(criteriaDescriptor -> this.with(criteriaDescriptor.getKey(), criteriaDescriptor.getMapper()));
        return this;
    }

    public Criteria build() {

        // With no property rules the method returns null at once, and registered suppliers are not
        // consulted.
        if (!MapUtils.isEmpty(functionMap)) {
            Set<String> keySet = functionMap.keySet();

            // Only bean properties of the qo's runtime class whose names are registered keys are
            // read; a key with no matching property is silently skipped.
            List<Criteria> criteria = Arrays.stream(BeanUtils.getPropertyDescriptors(qo.getClass()))
                    .filter(propertyDescriptor -> keySet.contains(propertyDescriptor.getName()))
                    .map(propertyDescriptor -> {
                        try {

                            String key = propertyDescriptor.getName();
                            Object value = propertyDescriptor.getReadMethod().invoke(qo);
                            // ObjectUtils.isEmpty counts null, empty strings, collections, maps
                            // and arrays as empty, so an unset filter adds no condition at all.
                            if (ObjectUtils.isEmpty(value)) {
                                // 无需处理
                                return null;
                            }
                            // Example: key owners mapped to owner.$id on a List-typed property
                            // gives field owner, while a String-typed property keeps owner.$id.
                            String field = determineField(key, propertyDescriptor);
                            // The rule receives where(field) and the value after fixValue, and
                            // returns the finished condition.
                            return functionMap
                                    .getOrDefault(propertyDescriptor.getName(), Criteria::is)
                                    .apply(Criteria.where(field), fixValue(field, value));

                        } catch (IllegalAccessException | InvocationTargetException e) {
                            // A getter that cannot be called or throws is printed to standard
                            // error and its property adds nothing; the other conditions are still
                            // built.
                            e.printStackTrace();
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(this.criterias)) {
                for (Supplier<Criteria> supplier : this.criterias) {
                    Criteria built = supplier.get();
                    if (null != built) {
                        criteria.add(built);
                    }
                }
            }
            // Property conditions come first, then supplier conditions, in the order they were
            // collected.
            return combine(criteria);
        }
        return null;
    }

    /**
     * 修复id字段
     *
     * @param field
     * @param value
     * @return
     */
    private Object fixValue(String field, Object value) {
        // The field here is already the output of determineField. A single value is cast to String
        // and converted to an ObjectId; a collection becomes a new list in which ObjectId elements
        // are kept and every other element is cast to String and converted.
        if (field.contains(".$id")) {
            if (value instanceof Collection<?> collection) {
                return collection.stream().map(
                        item -> {
                            if (item instanceof ObjectId) {
                                return item;
                            }
                            return createObjectId((String) item);
                        }
                ).collect(Collectors.toList());
            } else {
                return createObjectId((String) value);
            }
        }
        return value;
    }

    /**
     * When the string is not a valid ObjectId the constructor throws, the exception is swallowed
     * and the original string is returned, so the id is still queried as plain text.
     */
    private Object createObjectId(String value) {
        try {
            return new ObjectId(value);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 确定字段名称
     * 规则：
     * 1. 通过属性名称获取配置的字段名称，没有配置则为属性名称
     * 2. 判定是否为集合类型，如果为集合类型则需要忽略 $id 关键字，不然无法查询
     *
     * @param key
     * @param propertyDescriptor
     * @return
     */
    private String determineField(String key, PropertyDescriptor propertyDescriptor) {
        // Example: keyMapper owner to owner.$id with a Collection-typed property yields owner; a
        // non-collection property keeps owner.$id.
        String field = this.keyMapper.getOrDefault(key, key);
        // 判定为集合类型
        if (ClassUtils.isAssignable(propertyDescriptor.getPropertyType(), Collection.class)) {
            field = field.replace(".$id", "");
        }
        return field;
    }

    private Criteria combine(List<Criteria> criteria) {
        // No conditions gives an empty Criteria, whose document is empty and therefore matches
        // every document.
        if (criteria.size() == 0) {
            return new Criteria();
        }
        // A single condition is returned as is, avoiding a one-element $and.
        if (criteria.size() == 1) {
            return criteria.get(0);
        }
        // Two or more are wrapped in $and, which also permits several conditions on the same
        // field.
        return new Criteria().andOperator(criteria);
    }

    /**
     * 描述
     */
    protected static class CriteriaDescriptor {
        private String key;
        private BiFunction<Criteria, Object, Criteria> mapper;

        public CriteriaDescriptor() {
        }

        public String getKey() {
            return key;
        }

        public BiFunction<Criteria, Object, Criteria> getMapper() {
            return mapper;
        }

        public void setKey(final String key) {
            this.key = key;
        }

        public void setMapper(final BiFunction<Criteria, Object, Criteria> mapper) {
            this.mapper = mapper;
        }
    }

    /**
     * 生成构造器
     */
    public interface Builders {

        /**
         * The value is quoted, so regex characters in user input match only themselves.
         */
        BiFunction<Criteria, Object, Criteria> LIKE = (criteria, o) -> criteria.regex(Pattern.quote((String) o));
        BiFunction<Criteria, Object, Criteria> IS = Criteria::is;
        BiFunction<Criteria, Object, Criteria> NE = Criteria::ne;
        BiFunction<Criteria, Object, Criteria> IN = (criteria, o) -> {
            // A collection is spread into the $in list; any other value becomes a one-element
            // list.
            return o instanceof Collection ? criteria.in((Collection) o) : criteria.in(o);
        };
        BiFunction<Criteria, Object, Criteria> NIN = (criteria, o) -> {
            return o instanceof Collection ? criteria.nin((Collection) o) : criteria.nin(o);
        };
        /**
         * Ignores the value and only requires the field to differ from null; since build drops
         * empty values, the qo property must still be non-empty for this rule to run.
         */
        BiFunction<Criteria, Object, Criteria> NOT_NULL = (criteria, o) -> criteria.ne(null);

        /**
         * For a List, the first element is the lower bound and the second the upper bound, both
         * inclusive; any other value leaves the criterion unchanged.
         */
        BiFunction<Criteria, Object, Criteria> RANGE = (criteria, o) -> {
            if (o instanceof List) {
                List list = (List) o;
                return criteria.gte(list.get(0))
                        .lte(list.get(1));
            }
            return criteria;
        };

        /**
         * Both one-sided date rules convert the value with DateContext.parse before comparing.
         */
        BiFunction<Criteria, Object, Criteria> DATE_GTE = (criteria, o) -> criteria.gte(DateContext.parse(o));
        BiFunction<Criteria, Object, Criteria> DATE_LTE = (criteria, o) -> criteria.lte(DateContext.parse(o));

        /**
         * Takes a two-element List or a two-element String array as inclusive from and to bounds;
         * any other shape adds no bounds.
         */
        BiFunction<Criteria, Object, Criteria> DATE_RANGE = (criteria, o) -> {
            if (o instanceof List<?> list) {
                if (list.size() == 2) {
                    criteria
                            .gte(DateContext.parse(list.get(0)))
                            .lte(DateContext.parse(list.get(1)));
                }
            } else if (o instanceof String[] array && array.length == 2) {
                criteria.gte(DateContext.parse(array[0])).lte(DateContext.parse(array[1]));
            }
            return criteria;
        };
    }


}
