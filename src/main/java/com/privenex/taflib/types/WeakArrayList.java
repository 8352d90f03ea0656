/*
 * Holds items through weak references in a copy-on-write list. Lookup and removal compare
 * referents by identity. Iteration yields only live items and prunes cleared references from the
 * backing list as it goes.
 */
package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeakArrayList<T> implements Iterable<T>
{
    private CopyOnWriteArrayList<WeakReference<T>> mList;


    public WeakArrayList()
    {
        init();
    }


    public WeakArrayList(CopyOnWriteArrayList<WeakReference<T>> list)
    {
        // The given list is used directly, so changes made through either one are seen by both.
        mList = list;
    }


    private void init()
    {
        mList = new CopyOnWriteArrayList<WeakReference<T>>();
    }


    public void add(T item)
    {
        mList.add(new WeakReference<T>(item));
    }


    public void addUnique(T item)
    {
        if (!contains(item)) mList.add(new WeakReference<T>(item));
    }


    public void clear()
    {
        mList.clear();
    }


    public boolean contains(T item)
    {
        Iterator<WeakReference<T>> it = mList.iterator();
        while (it.hasNext())
        {
            WeakReference<T> n = it.next();
            // Compares by identity, not equals; a cleared reference matches a null item.
            if (n.get() == item)
            {
                return true;
            }
        }
        return false;
    }


    public T get(int pos)
    {
        // Returns null if the referent was collected; positions also count cleared entries not yet
        // pruned.
        return mList.get(pos).get();
    }


    @Override
    public Iterator<T> iterator()
    {
        return new Iterator<T>()
        {
            // a copy, so that items added or removed while iterating shift no position
            final CopyOnWriteArrayList<WeakReference<T>> mItems = new CopyOnWriteArrayList<>(mList);
            // Index of the last item returned, starting before the first.
            int pos = -1;
            T nextItem = null;


            @Override
            public boolean hasNext()
            {
                nextItem = null;
                // With copy [a, cleared, b] and pos 0, the cleared entry is dropped, b moves to
                // index 1, and the method returns true.
                while (pos < (mItems.size() - 1))
                {
                    nextItem = mItems.get(pos + 1).get();
                    if (nextItem != null)
                    {
                        return true;
                    }
                    else
                    {
                        // remove from list the reference to the collected object
                        mList.remove(mItems.remove(pos + 1));
                    }
                }
                return false;
            }


            @Override
            public T next()
            {
                pos = pos + 1;
                // Relies on hasNext having skipped cleared entries just before this call.
                T temp = mItems.get(pos).get();
                nextItem = null;
                return temp;
            }


            @Override
            public void remove()
            {
            }
        };
    }


    public WeakReference<T> remove(int pos)
    {
        return mList.remove(pos);
    }


    public boolean remove(T item)
    {
        Iterator<WeakReference<T>> it = mList.iterator();
        while (it.hasNext())
        {
            WeakReference<T> n = it.next();
            if (n.get() == item)
            {
                // Only the first matching reference is removed.
                mList.remove(n);
                return true;
            }
        }
        return false;
    }


    public int size()
    {
        // Includes cleared references that no iteration has pruned yet.
        return mList.size();
    }
}
