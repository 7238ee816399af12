/*
 * Adds a class to a running Spring context as a new bean definition, then asks the context for the
 * instance, so beans can be created after startup.
 */
package com.mivevel.netty.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class SpringUtils {

    private  static  Logger logger = LoggerFactory.getLogger(SpringUtils.class);

    public static <T> T registerBean(ApplicationContext applicationContext,Class<T> clazz){
        // The casts only work when the context is configurable and its factory is a
        // DefaultListableBeanFactory; otherwise a ClassCastException is thrown.
        ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) applicationContext;
        DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) configurableApplicationContext.getBeanFactory();
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(clazz);
        // The bean name is the lowercased simple class name, e.g. JsonUtil gives "jsonutil", so
        // classes from different packages with the same simple name get the same key.
        String key = clazz.getSimpleName().toLowerCase();
        defaultListableBeanFactory.registerBeanDefinition(key,beanDefinitionBuilder.getRawBeanDefinition());
        // Fetching by that name and type makes the context build the bean from the new definition.
        T object = applicationContext.getBean(key, clazz);
        logger.info("spring register bean {}",object.toString());
        return object;
    }
}
