/*
 * Spring AOP before-advice: before each advised call it logs, at debug level on Log.BONNIE, the
 * method name and its argument array.
 */
package org.cyberix.wifi.customer.aop;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.cyberix.wifi.customer.logging.Log;
import org.springframework.aop.MethodBeforeAdvice;

/**
 * Перед каждым вызовом метода Bonnie логируем какой метод с какими параметрами
 */
public class BonnieBeforeAdvice implements MethodBeforeAdvice {

    @Override
    public void before(Method method, Object[] objects, Object target) throws Throwable {
        Log.BONNIE.debug(() -> "Call " + method.getName() + " with " + Arrays.toString(objects));
    }
}
