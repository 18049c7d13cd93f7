/*
 * Once Spring registers the provider as a bean, it calls setApplicationContext, which stores the
 * context in a static field read by the static getters. Before that call, getApplicationContext
 * returns null and getBean throws a NullPointerException.
 */
package org.cyberix.wifi.customer;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives static access to the Spring context, for classes that Spring does not create.
 */
public class SpringApplicationContextProvider implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return context;
    }

    public static <T> T getBean(Class<T> beanClass) {
        return context.getBean(beanClass);
    }
}
