/*
 * REST endpoints under /beans that describe bean classes as BeanInfo, registered only when a
 * DynamicRestBeanResolver bean exists. A class is found either by a short name through the
 * resolver or by a fully qualified class name. getByClass fills BeanInfo from the RestBean
 * annotation when the class carries one, then adds the class's properties and property groups. The
 * list endpoint returns the canonical names of every class the resolver knows.
 */
package dev.miretec.framework.beans.meta;

import dev.miretec.framework.annotations.PropertyGroup;
import dev.miretec.framework.annotations.PropertyGroups;
import dev.miretec.framework.bean.Result;
import dev.miretec.framework.beans.resolver.DynamicRestBeanResolver;
import dev.miretec.framework.domain.base.Vo;
import dev.miretec.framework.utils.StringFormats;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("beans")
@ConditionalOnBean(DynamicRestBeanResolver.class)
public class BeanController {
    @Resource
    private DynamicRestBeanResolver dynamicRestBeanResolver;

    /**
     * A blank name, or one the resolver cannot map to a class, gives an empty result instead of an
     * error.
     */
    @GetMapping("{name}")
    public Result<BeanInfo> getByName(@PathVariable String name) {
        if (StringUtils.isBlank(name)) {
            return Result.empty();
        }
        Class<?> clazz = dynamicRestBeanResolver.getClass(name);
        if (null == clazz) {
            return Result.empty();
        }
        return Result.ok(getByClass(clazz));
    }

    @GetMapping("")
    public Result<BeanInfo> beanInfo(String className) {
        if (StringUtils.isBlank(className)) {
            return Result.empty();
        }
        try {
            // Passing false loads the class without running its static initializers; an unknown
            // name is logged and returned as an error result carrying the exception message.
            Class<?> clazz = ClassUtils.getClass(className, false);
            return Result.ok(getByClass(clazz));
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            return Result.error(e.getMessage());
        }
    }

    private BeanInfo getByClass(Class<?> clazz) {
        BeanInfo info = new BeanInfo();
        if (clazz.isAnnotationPresent(RestBean.class)) {
            RestBean annotation = clazz.getAnnotation(RestBean.class);
            info.setSuperType(clazz.getSuperclass().getSimpleName());
            info.setName(annotation.name());
            info.setCode(annotation.value());
            info.setSearch(BeanProperty.from(annotation.queryClass()));
            // Vo.class is RestBean's default, so columns are filled only when a concrete list view
            // class was declared.
            if (!Vo.class.equals(annotation.listViewClass())) {
                info.setColumns(BeanProperty.from(annotation.listViewClass()));
            }
            if (ArrayUtils.isNotEmpty(annotation.meta())) {
                Arrays.stream(annotation.meta()).forEach(meta -> {
                    String[] kv = meta.split("=");
                    // Only entries that split into exactly two parts are stored: "icon=user" sets
                    // icon to user, while "flag" or "a=b=c" are silently dropped.
                    if (kv.length == 2) {
                        info.set(kv[0], kv[1]);
                    }
                });
            }
        } else {
            // Classes without RestBean get only a code derived from their short class name, and no
            // name, search or columns.
            info.setCode(StringFormats.camel2Line(ClassUtils.getShortClassName(clazz)));
        }
        // Properties must be set before the group step below, because that step reads and changes
        // them.
        info.setProperties(BeanProperty.from(clazz));
        if (clazz.isAnnotationPresent(PropertyGroups.class)) {
            PropertyGroups groups = clazz.getAnnotation(PropertyGroups.class);
            info.setGroups(Arrays.stream(groups.value()).map(group -> new BeanPropertyGroup(group.name(), group.code(), group.icon())).collect(Collectors.toList()));
            // Only the first group marked initial is used; every property whose group is blank is
            // moved into it, and properties that already have a group keep it.
            Arrays.stream(groups.value()).filter(PropertyGroup::initial).findFirst()
                    .ifPresent(initial -> info.getProperties().stream().filter(property -> StringUtils.isBlank(property.getGroup()))
                            .forEach(property -> property.setGroup(initial.code())));
        }
        return info;
    }

    @GetMapping("list")
    public Result<List<String>> beanList() {
        return Result.accept(dynamicRestBeanResolver.getClasses().stream().map(ClassUtils::getCanonicalName).collect(Collectors.toList()));
    }
}
