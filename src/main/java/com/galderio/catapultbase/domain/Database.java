/*
 * Generic store: save objects, load one by id, or query lists.
 */
package com.galderio.catapultbase.domain;

import java.util.List;

public interface Database<T> {
	
	public void store(T object);

	public T load(String id);
	
	public List<T> findListByQuery(String query, String... selectionArgs);
}
