/*
 * Pairs a fit score with a goal detail read from JSON and makes goals sortable by their detail's
 * order value.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Goal implements IModel, Serializable, Comparable<Goal> {

	private static final long serialVersionUID = 1L;

	@SerializedName("fit")
	private int fit;
	@SerializedName("goal")
	private GoalDetail goal;

	public int getFit() {
		return fit;
	}

	public void setFit(int fit) {
		this.fit = fit;
	}

	public GoalDetail getGoalDetail() {
		return goal;
	}

	public void setGoalDetail(GoalDetail goalDetail) {
		this.goal = goalDetail;
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void setId(long id) {
	}

	@Override
	public int compareTo(Goal compareItem) {
		int compareOrder = compareItem.getGoalDetail()
				.getOrder();

		// Sorts ascending: orders 2 and 5 give -3, so this goal comes first; a null detail on
		// either side throws NullPointerException.
		return this.goal.getOrder() - compareOrder;
	}
}
