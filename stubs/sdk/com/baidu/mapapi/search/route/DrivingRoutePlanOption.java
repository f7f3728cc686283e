// Stand-in for the Baidu search SDK's DrivingRoutePlanOption.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	/**
	 * Only ECAR_FEE_FIRST; the SDK defines more policies.
	 */
	public enum DrivingPolicy { ECAR_FEE_FIRST }

	PlanNode from, to;
	DrivingPolicy policy;

	public DrivingRoutePlanOption from(PlanNode n) { from = n; return this; }
	public DrivingRoutePlanOption to(PlanNode n) { to = n; return this; }
	public DrivingRoutePlanOption policy(DrivingPolicy p) { policy = p; return this; }
}
