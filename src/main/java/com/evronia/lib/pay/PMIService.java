/*
 * Process-wide registry of services keyed by string, kept in static maps. register stores either a
 * ready instance or a Class. getService returns an instance as is; for a Class it builds one with
 * the no-arg constructor and caches it only weakly, so the object can be collected and rebuilt on
 * a later call. check tests by name whether a class can be loaded.
 */
package com.evronia.lib.pay;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PMIService {

    private static HashMap<String, Object> mServiceHashMap;
    private static HashMap<String, WeakReference<Object>> mWeekServiceHashMap;

    /*
     * 服务存在性检查
     * check service class existence
     * @param serviceClass
     * @return if service not exist return false
     * */
    public static boolean check(String serviceClass) {
        // Class.forName also initializes the class, so a static block such as the one in
        // AlipaySandboxService runs and registers it during this check.
        boolean exist;

        try {
            Class.forName(serviceClass);
            exist = true;
        } catch (ClassNotFoundException e) {
            exist = false;
        }

        return exist;
    }

    /**
     * 获取service
     * 1.如果key所在value 是一个Class 则为懒加载方式获取
     * 2.如果key所在value 是实体对象，则为预加载方式(注册时就加载)
     */
    public static <T> T getService(String key) {
        if (mServiceHashMap == null) return null;
        Object service = mServiceHashMap.get(key);
        if (service == null) return null;
        if (service instanceof Class) {

            if (mWeekServiceHashMap == null) {
                mWeekServiceHashMap = new HashMap<>();
            }
            WeakReference<Object> serviceWeekRef = mWeekServiceHashMap.get(key);
            // A missing or cleared weak entry triggers a fresh instance from the Class, which
            // stays in the main map.
            if (serviceWeekRef == null || serviceWeekRef.get() == null) {
                try {
                    service = ((Class) service).newInstance();
                    mWeekServiceHashMap.put(key, new WeakReference<>(service));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    // Construction failure yields null, the same result as an unknown key.
                    service = null;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    service = null;
                }
            } else {
                return (T) serviceWeekRef.get();
            }
        }
        return (T) service;
    }

    /**
     * Returns the live map itself, so changes made through it alter the registry.
     */
    public static HashMap<String, Object> getServices() {
        if (mServiceHashMap == null) return null;
        return mServiceHashMap;
    }

    public static void register(String key, Object instance) {
        if (mServiceHashMap == null) {
            mServiceHashMap = new HashMap<>();
        }
        mServiceHashMap.put(key, instance);
    }

    public static void unregister(String key) {
        if (key == null) return;
        if (mServiceHashMap == null) {
            return;
        }
        mServiceHashMap.remove(key);
    }
}
