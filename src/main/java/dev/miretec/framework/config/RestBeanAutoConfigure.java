/*
 * Spring import registrar that generates, compiles and registers beans for classes annotated with
 * @RestBean. registerBeanDefinitions reads the base packages from @EnableRestBeanDetect and scans
 * them. For each class, compile renders one template per supported RestBeanCandidate kind and
 * compiles the source at runtime. The compiled names come back grouped by kind: repositories are
 * loaded and handed to the RepositoryRegistrar, while the other kinds are loaded and registered as
 * plain singletons. Spring calls setResourceLoader and setEnvironment before
 * registerBeanDefinitions, which passes both on to the repository registrar.
 */
package dev.miretec.framework.config;

import dev.miretec.framework.beans.annotations.EnableRestBeanDetect;
import dev.miretec.framework.beans.enums.RestBeanCandidate;
import dev.miretec.framework.beans.meta.RestBean;
import dev.miretec.framework.beans.repository.RepositoryRegistrar;
import dev.miretec.framework.beans.resolver.DynamicRestBeanResolver;
import dev.miretec.framework.compiler.DynamicJavaCompiler;
import dev.miretec.framework.compiler.support.JavaSource;
import dev.miretec.framework.compiler.template.TemplateCompiler;
import dev.miretec.framework.domain.base.Vo;
import dev.miretec.framework.repository.DefaultReactiveRepository;
import dev.miretec.framework.repository.DefaultRepository;
import dev.miretec.framework.utils.Assert;
import dev.miretec.framework.utils.ClassPathResourceScanner;
import dev.miretec.framework.utils.StringFormats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;

import static dev.miretec.framework.beans.enums.RestBeanCandidate.*;

public class RestBeanAutoConfigure implements ImportBeanDefinitionRegistrar, ResourceLoaderAware, EnvironmentAware {

    private static final Logger log = LoggerFactory.getLogger(RestBeanAutoConfigure.class);

    /**
     * Built once per instance; each candidate maps to the template at /templates/<name>.tpl,
     * compiled into a function from JavaSource to Java source text.
     */
    private final Map<RestBeanCandidate, Function<JavaSource, String>> templates = Arrays.stream(RestBeanCandidate.values())
            .collect(Collectors.toMap(key -> key,
                    key -> TemplateCompiler.compile("/templates/" + key.getName() + ".tpl")));

    /**
     * Supplies the superclass of the generated code for each candidate from the annotation; kinds
     * without an entry fall back to noOp, which yields Object.
     */
    private final Map<RestBeanCandidate, Function<RestBean, Class<?>>> superClasses;

    private final Function<RestBean, Class<?>> noOp = (a) -> Object.class;

    private final DynamicJavaCompiler compiler = DynamicJavaCompiler.delegate();

    private ResourceLoader resourceLoader;

    private Environment environment;

    public RestBeanAutoConfigure() {
        superClasses = new HashMap<>();
        superClasses.put(RestBeanCandidate.CONTROLLER, RestBean::controllerClass);
        superClasses.put(RestBeanCandidate.REPOSITORY, RestBean::repoClass);
        superClasses.put(RestBeanCandidate.SERVICE, RestBean::serviceClass);
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry,
                                        BeanNameGenerator beanNameGenerator) {
        log.info("开始注册rest bean...");
        Set<String> basePackages = getBasePackages(metadata);

        // 注册spring data相关的动态repository接口
        final RepositoryRegistrar repositoryRegistrar = RepositoryRegistrar.newInstance(metadata)
                .init(metadata, resourceLoader, environment, registry, beanNameGenerator);

        // All generated code goes into one package: the first entry of the unordered set, or
        // dev.miretec.project when the set is empty, as it is when every given package is blank.
        String basePackage = basePackages.stream().findFirst().orElse("dev.miretec.project");
        Stream<Class<?>> classes = ClassPathResourceScanner.forAnnotation(RestBean.class).scan(basePackages);

        // Consumes the scanned stream; each entry of the result lists the fully qualified names
        // returned by the compiler.
        Map<RestBeanCandidate, List<String>> compiledClasses = compile(basePackage, classes);

        // 注册repository
        compiledClasses.getOrDefault(REPOSITORY, Collections.emptyList()).stream()
                .map(compiler::load)
                .forEach(repositoryRegistrar::register);
        // 注册service
        compiledClasses.getOrDefault(SERVICE, Collections.emptyList())
                .forEach(clazz -> this.registerBean(clazz, registry));

        // 注册controller
        compiledClasses.getOrDefault(CONTROLLER, Collections.emptyList())
                .forEach(clazz -> this.registerBean(clazz, registry));

        // 注册views controller
        compiledClasses.getOrDefault(VIEW_CONTROLLER, Collections.emptyList())
                .forEach(clazz -> this.registerBean(clazz, registry));

        // 注册reactive views controller
        compiledClasses.getOrDefault(REACTIVE_VIEW_CONTROLLER, Collections.emptyList())
                .forEach(clazz -> this.registerBean(clazz, registry));

        log.info("结束注册rest bean...");
    }

    /**
     * 编译动态生成的代码
     * @param basePackage 生成代码的包名
     * @param classes 类流
     * @return 按类型分组的编译后类名
     */
    private Map<RestBeanCandidate, List<String>> compile(String basePackage, Stream<Class<?>> classes) {
        // Kinds with no successful compile get no key, which is why the caller reads the result
        // with getOrDefault.
        Map<RestBeanCandidate, List<String>> compiled = new ConcurrentHashMap<>();

        classes.forEach(clazz -> {
            // Only a directly declared @RestBean counts; scanned classes without one are skipped.
            RestBean restBean = clazz.getDeclaredAnnotation(RestBean.class);
            if (null == restBean) {
                return;
            }
            // Recorded before any compile, so the class is listed in the resolver even if every
            // template for it fails.
            DynamicRestBeanResolver.register(restBean.value(), clazz);

            // A listViewClass equal to Vo itself is taken as no list view, and that blocks both
            // view controller kinds.
            boolean hasVo = !Vo.class.equals(restBean.listViewClass());

            // One JavaSource per class, shared by all of its candidates; superClass and className
            // are overwritten before each template is applied.
            JavaSource source = JavaSource.create()
                    .setBeanClass(clazz.getCanonicalName())
                    .setQueryBeanClass(restBean.queryClass().getCanonicalName())
                    .setListViewClass(hasVo ? restBean.listViewClass().getCanonicalName() : null)
                    .setPackageName(basePackage)
                    .setUri(makePath(clazz.getSimpleName(), restBean.value()));

            templates.forEach((type, template) -> {
                // Skips the view controller kinds that the annotation cannot back; see
                // testNotSupport.
                if (testNotSupport(restBean, type, hasVo)) {
                    return;
                }

                source.setSuperClass(superClasses.getOrDefault(type, noOp).apply(restBean).getCanonicalName());
                // For example, a class Order gives a generated class named Order followed by the
                // candidate's name.
                source.setClassName(clazz.getSimpleName() + type.getName());

                try {
                    log.info("尝试编译{}", source.getClassName());
                    // The returned class name, not the file name passed in, is what gets grouped
                    // and later loaded.
                    String className = compiler.compile(source.getClassName() + ".java", template.apply(source));
                    Assert.hasText(className, "【java编译器】源码中没有可以编译的类！");
                    compiled.computeIfAbsent(type, k -> new ArrayList<>()).add(className);
                } catch (IOException e) {
                    // Any failure is only logged: this candidate is dropped, and the remaining
                    // candidates and classes still compile.
                    log.error("编译{}时发生异常！", source.getClassName(), e);
                } catch (Exception e) {
                    log.error("编译{}警告！{}", source.getClassName(), e.getMessage(), e);
                }
            });
        });

        return compiled;
    }

    private void registerBean(String className, BeanDefinitionRegistry registry) {
        // Loads through the same compiler that produced the name; the assertion rejects a null
        // result.
        Class<?> clazz = compiler.load(className);
        Assert.notNull(clazz, "类加载失败:" + className);

        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(clazz);
        BeanDefinition beanDefinition = builder.getRawBeanDefinition();
        beanDefinition.setScope(BeanDefinition.SCOPE_SINGLETON);

        // Named like repositories, so OrderService registers as orderService, and two compiled
        // classes with the same simple name produce the same bean name.
        String beanName = StringUtils.uncapitalize(clazz.getSimpleName());
        log.info("注册bean：{}", beanName);
        registry.registerBeanDefinition(beanName, builder.getBeanDefinition());
    }


    private String makePath(String className, String uri) {
        // A non-blank annotation value is used unchanged as the URI; a blank one falls back to the
        // class name passed through camel2Line, with an s appended.
        return StringUtils.isBlank(uri) ? (StringFormats.camel2Line(className) + "s") : uri;
    }

    /**
     * 获取包路径
     *
     * @param metadata 主类注解信息
     * @return 包集合
     */
    private Set<String> getBasePackages(AnnotationMetadata metadata) {
        // Passing true asks Spring for class values as strings; the assertion requires
        // @EnableRestBeanDetect on the importing class, with a basePackages attribute.
        Map<String, Object> attrs = metadata.getAnnotationAttributes(EnableRestBeanDetect.class.getCanonicalName(), true);
        Assert.isTrue(null != attrs && attrs.containsKey("basePackages"), "【rest配置】未指定包路径！");

        String[] packages = (String[]) attrs.get("basePackages");
        if (ArrayUtils.isEmpty(packages)) {
            // With no packages given, the main class's package is used.
            return Stream.of(ClassUtils.getPackageName(metadata.getClassName())).collect(Collectors.toSet());
        } else {
            // Blank entries are dropped and duplicates merge, so a blank entry plus a.b twice
            // gives just a.b; if every entry is blank the set is empty.
            return Arrays.stream(packages).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        }
    }

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }


    /**
     * Both view controller kinds need a list view class and a repository base of the matching
     * style. For VIEW_CONTROLLER with a list view class and a repoClass assignable to
     * DefaultRepository, the result is false and the controller is generated; the method returns
     * false for every other kind.
     */
    private boolean testNotSupport(RestBean bean,final RestBeanCandidate type, final boolean hasVo) {
        Class<?> superClass = this.superClasses.get(REPOSITORY).apply(bean);

        switch (type) {
            case VIEW_CONTROLLER:
                return !hasVo || !DefaultRepository.class.isAssignableFrom(superClass);
            case REACTIVE_VIEW_CONTROLLER:
                return !hasVo || !DefaultReactiveRepository.class.isAssignableFrom(superClass);
            default:
                return false;
        }
    }
}
