/*
 * Serializable holder for one alarm entry: a time string, an on/off flag, a frequency string and a
 * day-list string, all set by the constructor and replaceable through setters.
 */
package com.calnedex.babycaret6.bean;

import java.io.Serializable;

public class AlarmItemObject implements Serializable
{

	/**
	 * These initial values are always overwritten, because the single constructor assigns all four
	 * fields.
	 */
	private String time = null;
	private boolean openFlag = false;
	private String frequence = null;
	private String dayArrayString = null;

	public AlarmItemObject(String time, boolean openFlag, String frequence, String dayArrayString)
	{
		super();
		this.time = time;
		this.openFlag = openFlag;
		this.frequence = frequence;
		this.dayArrayString = dayArrayString;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public boolean isOpenFlag()
	{
		return openFlag;
	}

	public void setOpenFlag(boolean openFlag)
	{
		this.openFlag = openFlag;
	}

	public String getFrequence()
	{
		return frequence;
	}

	public void setFrequence(String frequence)
	{
		this.frequence = frequence;
	}

	public String getDayArrayString()
	{
		return dayArrayString;
	}

	public void setDayArrayString(String dayArrayString)
	{
		this.dayArrayString = dayArrayString;
	}

}
