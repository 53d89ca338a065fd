/*
 * Wraps an Apache Commons Pool GenericObjectPool and records, in synchronized collections, every
 * object ever lent and the ones still out, so callers can list unreturned objects. setFactory must
 * run before any other method because it creates the internal pool. Borrowing discards objects
 * whose isValid() is false and tries again. A return is passed on only for objects currently
 * recorded as lent.
 */
package com.galroren.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * <p>Adds some management functionality to pooled objects.  Tracks Strings as pooled objects are passed out
 * into the program space, making it easy to review which objects are still out.  Only objects that are
 * currently borrowed are accepted back on return.</p>
 */
public class ManagedObjectPool<T extends Poolable> implements SimpleObjectPool<T> {
	
	/**
	 * Null until setFactory is called; every other method dereferences it.
	 */
	private GenericObjectPool internalPool;
	
	/**
	 * Each distinct object lent at least once and not since removed or cleared; it keeps
	 * objectNameList free of repeated names.
	 */
	private Set<T> objectSet = Collections.synchronizedSet(new HashSet<T>());
	
	/**
	 * Objects lent and not yet returned; returnObject ignores anything outside this set.
	 */
	private Set<T> unreturnedObjectSet = Collections.synchronizedSet(new HashSet<T>());
	
	/**
	 * Holds the toString() value taken at first borrow; removeObject deletes one entry equal to
	 * the object's toString() at the moment of removal.
	 */
	private List<String> objectNameList = Collections.synchronizedList(new ArrayList<String>());
	
	@SuppressWarnings("unchecked")
	@Override
	public T borrowObject() {
		T object = null;

		try {
			// Loops until a valid object is lent, and invalid ones are invalidated so the pool
			// destroys them instead of lending them again. Because blocking is off, an exhausted
			// pool throws here, and the catch below rewraps that exception.
			while (object == null || !object.isValid()) {
				object = (T) this.internalPool.borrowObject();
				
				if (!object.isValid()) {
					this.internalPool.invalidateObject(object);
				}
			}
			
			this.unreturnedObjectSet.add(object);
			// Set.add returns true only the first time, so each object's name is recorded once.
			if (this.objectSet.add(object)) {
				this.objectNameList.add(object.toString());
			}
			
			return object;
		} catch (Exception e) {
			throw new RuntimeException("Failed to borrow object from " + this, e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void returnObject(T object) {
		try {
			// Objects that are not currently lent, including a second return of the same object,
			// are ignored without error.
			if (this.unreturnedObjectSet.contains(object)) {
				this.internalPool.returnObject(object);
				
				this.unreturnedObjectSet.remove(object);
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to return object to " + this, e);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void removeObject(T object) {
		try {
			this.internalPool.invalidateObject(object);
			
			this.objectSet.remove(object);
			this.unreturnedObjectSet.remove(object);
			this.objectNameList.remove(object.toString());
		} catch (Exception e) {
			throw new RuntimeException("Failed to remove object from " + this, e);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void clear() {
		// Iterating a synchronized set requires holding its lock. Outstanding objects are
		// invalidated first so the pool stops counting them as active before clear() destroys the
		// idle ones.
		synchronized (this.unreturnedObjectSet) {
			for (T object : this.unreturnedObjectSet) {
				try {
					this.internalPool.invalidateObject(object);
				} catch (Exception e) {
					throw new RuntimeException("Failed to invalid object " + object);
				}
			}
		}
		
		this.internalPool.clear();
		
		this.objectSet.clear();
		this.objectNameList.clear();
		this.unreturnedObjectSet.clear();
	}
	
	public ArrayList<String> viewUnreturnedObjects() {
		ArrayList<String> unreturnedObjectList;
		synchronized (this.unreturnedObjectSet) {
			unreturnedObjectList = new ArrayList<String>(this.unreturnedObjectSet.size());
			for (T object : this.unreturnedObjectSet) {
				unreturnedObjectList.add(object.toString());
			}
		}
		
		// The result is a sorted snapshot of names, copied while holding the set's lock.
		Collections.sort(unreturnedObjectList);
		
		return unreturnedObjectList;
	}
	
	@SuppressWarnings("unchecked")
	public void setFactory(SimpleObjectFactory<T> factory) {
		this.internalPool = new GenericObjectPool(new ManagedPoolableObjectFactory<T>(factory));
		
		// Defaults: at most 20 objects in total, and borrowing throws rather than waits once all
		// of them are out.
		this.internalPool.setMaxTotal(20);
		this.internalPool.setBlockWhenExhausted(false);
	}
	
	public int getMaxActive() {
		return this.internalPool.getMaxTotal();
	}
	
	public void setMaxActive(int maxActive) {
		this.internalPool.setMaxTotal(maxActive);
	}
	
	/**
	 * Number of objects the internal pool currently counts as lent.
	 */
	public int getActiveCount() {
		return this.internalPool.getNumActive();
	}
	
	/**
	 * Adapts a SimpleObjectFactory to the Commons Pool factory interface. Only makeObject does
	 * work, wrapping each new object in a DefaultPooledObject.
	 */
	private class ManagedPoolableObjectFactory<FactoryType> implements PooledObjectFactory<FactoryType> {
		
		private SimpleObjectFactory<FactoryType> simpleObjectFactory;
		
		public ManagedPoolableObjectFactory(SimpleObjectFactory<FactoryType> simpleObjectFactory) {
			this.simpleObjectFactory = simpleObjectFactory;
			
			validateObject(null);
		}
		
		@Override
		public PooledObject<FactoryType> makeObject() throws Exception {
			return new DefaultPooledObject<FactoryType>(this.simpleObjectFactory.createObject());
		}

		@Override
		public void destroyObject(PooledObject<FactoryType> pooledObject) throws Exception {
		}

		@Override
		public boolean validateObject(PooledObject<FactoryType> pooledObject) {
			// Validity is checked through Poolable.isValid() when borrowing
			return false;
		}

		@Override
		public void activateObject(PooledObject<FactoryType> pooledObject) throws Exception {
			
		}

		@Override
		public void passivateObject(PooledObject<FactoryType> pooledObject) throws Exception {
		}
	}
}
