/*
 * Holds one selected time as a long, read and written through a getter and setter.
 */
package com.fg114.main.service.dto;

public class ChatMsgSendSelectTime {

	long selectTime;

	public long getSelectTime() {
		return selectTime;
	}

	public void setSelectTime(long selectTime) {
		this.selectTime = selectTime;
	}
	
}
