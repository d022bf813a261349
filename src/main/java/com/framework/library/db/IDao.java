/*
 * Generic data-access contract for model types: count, list, look up by numeric id, string uuid or
 * example model, insert one or many, update, delete, and map a Cursor row to a model.
 */
package com.framework.library.db;

import android.database.Cursor;

import com.framework.library.model.IModel;

import java.util.List;

public interface IDao <Type extends IModel> {

	public static final String _ID = "_id";
	public static final String ID = "id";

	public long count();

	public List<Type> getAll();

	public Type get(long id);

	public Type get(String uuid);

	public Type get(Type model);

	public Type add(Type model);

	public List<Type> addAll(List<Type> models);

	public int update(Type model);

	public int delete(long id);

	public int delete(Type model);
	
	Type cursorToType(Cursor cursor);

}
