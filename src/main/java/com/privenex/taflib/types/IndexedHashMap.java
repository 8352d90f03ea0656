/*
 * Keeps a LinkedHashMap alongside a list of its keys in insertion order, so entries can be read or
 * removed by position as well as by key; every mutating method updates both.
 */
package com.privenex.taflib.types;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IndexedHashMap<K,V> extends LinkedHashMap<K,V>
{
    // Keys in insertion order, used for index-based access
    private CopyOnWriteArrayList<K> mTags;
    public IndexedHashMap()
    {
        init();
    }

    /**
     * The given list is used as-is for key order, so its owner shares it with this map.
     */
    public IndexedHashMap(CopyOnWriteArrayList<K> mTags)
    {
        this.mTags = mTags;
    }

    private void init ()
    {
        mTags = new CopyOnWriteArrayList<>();
    }

    public V get(int index)
    {
        return super.get(mTags.get(index));
    }

    public V getByIndex(int index)
    {
        return super.get(mTags.get(index));
    }

    public V getByKey(K key)
    {
        return super.get(key);
    }


    public K getKey(int index)
    {
        return mTags.get(index);
    }

    public int getKeyIndex(K key)
    {
        return mTags.indexOf(key);
    }


    public V remove(int index)
    {
        // The key must be read from the list before its entry is removed there; otherwise the
        // index would point at the next key.
        V v =  super.remove(mTags.get(index));
        mTags.remove(index);
        return v;
    }

    /**
     * Values are compared with ==, so an equal but distinct object yields -1.
     */
    public int indexOf(Object value)
    {
        int index = -1;
        for (int i=0; i < this.size(); i++)
        {
            if(this.get(i) == value)
            {
                index  = i;
                break;
            }
        }

        return index;

    }


    @Override
    public V put(K key, V value)
    {
        // Only new keys are appended, so replacing a value keeps the key's original position.
        if (!containsKey(key))
        {
            mTags.add(key);
        }

        return super.put(key,value);
    }
    
    @Override
    public void putAll(Map<? extends K, ? extends V> map)
    {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet())
        {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear()
    {
        mTags.clear();
        super.clear();
    }

    @Override
    public V remove(Object key)
    {
        mTags.remove(key);
        return super.remove(key);
    }

}
