package com.framework.library.model;

/**
 * A model with a numeric id, as stored by an {@link com.framework.library.db.IDao}.
 */
public interface IModel {

	/**
	 * The id under which a DAO stores the model.
	 */
	long getId();

	void setId(long id);
}
