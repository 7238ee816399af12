/*
 * Builds and serves a registry from integer message id to PacketHandler. Init scans a package for
 * classes annotated with MessageHandler. It gets an instance of each class either through the
 * no-arg constructor or by registering the class as a bean in a Spring context. It then reads
 * every field annotated with Handler and stores the field's value under the annotation's id.
 * ChannelMessageHandler looks handlers up through the singleton instance, so init has to run
 * before messages arrive; until then every lookup returns null.
 */
package com.mivevel.netty.handler;

import com.mivevel.netty.annotation.Handler;
import com.mivevel.netty.annotation.MessageHandler;
import com.mivevel.netty.utils.ClassUtil;
import com.mivevel.netty.utils.SpringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class HandlerMgr {
    private static final Logger log = LoggerFactory.getLogger(HandlerMgr.class);

    private static HandlerMgr instance = new HandlerMgr();

    /**
     * Filled only by parseHanlder; getHandler reads it without locking.
     */
    private Map<Integer, PacketHandler> handlerMap = new HashMap<>();

    public static HandlerMgr getInstance() {
        return instance;
    }

    public PacketHandler getHandler(int msgId) {
        // Returns null for an id that no annotated field registered.
        return handlerMap.get(msgId);
    }

    public void init(List<String> packagePathList) throws IllegalArgumentException {
        for (String packagePath : packagePathList) {
            init(packagePath);
        }
    }

    public void init(String packagePath) throws IllegalArgumentException {
        Set<Class<?>> classes = ClassUtil.getAllAnnoTopClassesByReflections(packagePath, MessageHandler.class);
        log.info("packagePath : {}, init handler number {}", packagePath, classes.size());
        for (Class<?> clazz : classes) {
            try {
                // Needs an accessible no-arg constructor; if instantiation fails, the error is
                // printed, that class is skipped and the scan continues.
                Object instance = clazz.newInstance();
                parseHanlder(clazz, instance);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        log.info("packagePath : {}, init handler : {}", packagePath, handlerMap);
    }

    public void init(List<String> basePackageList, ApplicationContext context) throws IllegalArgumentException {
        for (String packagePath : basePackageList) {
            init(packagePath, context);
        }
    }

    public void init(String packagePath, ApplicationContext applicationContext) throws IllegalArgumentException {
        Set<Class<?>> classes = ClassUtil.getAllAnnoTopClassesByReflections(packagePath, MessageHandler.class);
        log.info("packagePath : {}, init handler number {}", packagePath, classes.size());
        for (Class<?> clazz : classes) {
            try {
                // Only access errors are caught here; anything else thrown while registering the
                // bean propagates out of init.
                Object instance = SpringUtils.registerBean(applicationContext, clazz);
                parseHanlder(clazz, instance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        log.info("packagePath : {}, init handler : {}", packagePath, handlerMap);
    }

    public void parseHanlder(Class<?> clazz, Object instance) throws IllegalAccessException {
        // Only fields declared on the class itself are scanned, not inherited ones; private fields
        // are opened with setAccessible.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Handler.class)) {
                field.setAccessible(true);
                int msgId = field.getAnnotation(Handler.class).value();
                // The cast throws ClassCastException if an annotated field holds something other
                // than a PacketHandler; a null field value is stored as is.
                PacketHandler packetHandler =  (PacketHandler)field.get(instance);
                // A duplicate id, whether within one class or across classes and packages, aborts
                // init with IllegalArgumentException; handlers put earlier stay registered.
                if(handlerMap.containsKey(msgId)){
                    throw new IllegalArgumentException("messageId " + msgId + "已重复");
                }
                handlerMap.put(msgId, packetHandler);
            }
        }
    }
}
