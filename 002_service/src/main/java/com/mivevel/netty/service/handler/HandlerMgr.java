/*
 * Builds a table from message id to Packet.PacketHandler by scanning packages for classes
 * annotated with MessageHandler. It creates each class through its no-argument constructor and
 * reads every declared field marked with Handler. The annotation value becomes the key and the
 * field's value becomes the handler. MessageHandler later looks handlers up through the shared
 * instance, so init has to finish before traffic is dispatched.
 */
package com.mivevel.netty.service.handler;

import com.mivevel.netty.service.annotation.Handler;
import com.mivevel.netty.service.packet.Packet;
import com.mivevel.netty.utils.ClassUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandlerMgr {
    private static final Logger log = LoggerFactory.getLogger(HandlerMgr.class);

    private static HandlerMgr instance = new HandlerMgr();

    public static HandlerMgr getInstance() {
        return instance;
    }

    public Packet.PacketHandler getHandler(int msgId) {
        return handlerMap.get(msgId);
    }

    /**
     * Filled only by init; getHandler returns null for an id that was never registered.
     */
    private Map<Integer, Packet.PacketHandler> handlerMap = new HashMap<>();

    public void init(List<String> basePackageList) throws IllegalArgumentException {
        for (String packagePath : basePackageList) {
            init(packagePath);
        }
    }

    public void init(String basePackage) throws IllegalArgumentException {
        Set<Class<?>> classes = ClassUtil.getAllAnnoTopClassesByReflections(basePackage,
                com.mivevel.netty.service.annotation.MessageHandler.class);
        System.out.println("int handle size " + classes.size());
        for (Class<?> clazz : classes) {
            try {
                // If construction or field access fails, the trace is printed and the loop moves
                // on to the next class; fields already stored for that class stay registered.
                Object instance = clazz.newInstance();
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    if (field.isAnnotationPresent(Handler.class)) {
                        field.setAccessible(true);
                        int msgId = field.getAnnotation(Handler.class).value();
                        System.out.println("init :" + msgId);
                        Packet.PacketHandler packetHandler = (Packet.PacketHandler) field.get(instance);
                        // A repeated id throws at once, ending the whole scan with the earlier
                        // entries kept in the map.
                        if (handlerMap.containsKey(msgId)) {
                            throw new IllegalArgumentException("messageId " + msgId + "已重复");
                        }
                        handlerMap.put(msgId, packetHandler);
                    }
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


}
