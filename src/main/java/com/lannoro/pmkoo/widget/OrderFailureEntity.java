/*
 * A plain holder, with public fields and matching accessors, for whether the waiting list has an
 * order and the automatic cancel time as a text timestamp.
 */
package com.lannoro.pmkoo.widget;

/**
 * 门店等待订单实体类
 *
 */
public class OrderFailureEntity {
	/**
	 * 等待列表是否有订单
	 */
	public boolean hasValid;
	/**
	 * 自动取消时间  yyyy-MM-dd HH:mm
	 */
	public String returnTime;
	public boolean isHasValid() {
		return hasValid;
	}
	public void setHasValid(boolean hasValid) {
		this.hasValid = hasValid;
	}
	public String getReturnTime() {
		return returnTime;
	}
	public void setReturnTime(String returnTime) {
		this.returnTime = returnTime;
	}
	

	
}
