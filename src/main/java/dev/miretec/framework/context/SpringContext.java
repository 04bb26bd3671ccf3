/*
 * Gives static access to Spring beans. Spring constructs this component, and the constructor
 * stores it in INSTANCE. Spring then calls setApplicationContext. getBean looks beans up by type
 * or name in that context. Calls made before construction fail the Assert check.
 */
package dev.miretec.framework.context;

import dev.miretec.framework.utils.Assert;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SpringContext implements ApplicationContextAware {

    private static SpringContext INSTANCE;

    private ApplicationContext applicationContext;

    public SpringContext() {
        INSTANCE = this;
    }

    public static <T> T getBean(Class<T> clazz) {
        // Requires setApplicationContext to have run already; the Assert only checks that the
        // instance exists.
        return getInstance().applicationContext.getBean(clazz);
    }

    public static Object getBean(String name) {
        return getInstance().applicationContext.getBean(name);
    }

    private static SpringContext getInstance() {
        Assert.notNull(INSTANCE, "spring工具类初始化失败！请检查该bean是否注入！");
        return INSTANCE;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
