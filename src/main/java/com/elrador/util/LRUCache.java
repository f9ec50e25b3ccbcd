package com.elrador.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe cache of at most max entries; the least recently used one is dropped first.
 */
public class LRUCache<K, V>
{
    private final Map<K, V> map;

    public LRUCache(final int max)
    {
        map = new LinkedHashMap<K, V>(16, 0.75f, true)
        {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
            {
                return size() > max;
            }
        };
    }

    public synchronized V get(K key)
    {
        return map.get(key);
    }

    public synchronized void put(K key, V value)
    {
        map.put(key, value);
    }

    public synchronized void invalidate(K key)
    {
        map.remove(key);
    }
}
