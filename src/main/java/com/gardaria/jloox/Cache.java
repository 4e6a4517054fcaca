package com.gardaria.jloox;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

final class Cache
{
  interface Key
    extends Cloneable
  {
    
    Object clone();
    
  }
  
  private final HashMap _hash;
  private final ReferenceQueue _queue= new ReferenceQueue();

  public Cache()
  {
    this(101);
  }

  public Cache(int size)
  {
    _hash= new HashMap(size);
  }
  
  public Object get(Object key)
  {
    final WeakValue weakValue= (WeakValue)_hash.get(key);
    return weakValue!=null ? weakValue.get() : null;
  }
  
  public void put(Object key, Object value)
  {
    // Entries whose values were collected are removed before each insert, so the map does not keep
    // growing with dead references. An entry already replaced by a newer value for its key stays.
    for(WeakValue weakValue;(weakValue= (WeakValue)_queue.poll())!=null;)
      _hash.remove(weakValue._key, weakValue);
    // Key instances are cloned so later changes to the caller's key object cannot alter the stored
    // map key; the value keeps that stored clone to remove its entry by.
    final Object storedKey= key instanceof Key ? ((Key)key).clone() : key;
    _hash.put(storedKey, new WeakValue(value, storedKey, _queue));
  }
  
  private static final class WeakValue
    extends WeakReference
  {
    private final Object _key;

    private WeakValue(Object value, Object key, ReferenceQueue queue)
    {
      super(value, queue);
      
      _key= key;
    }
  }

}
