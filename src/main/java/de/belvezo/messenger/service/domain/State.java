/*
 * Presence of a contact: an optional name plus a StateMode, which defaults to INEXISTENT when only
 * a name is given.
 */
package de.belvezo.messenger.service.domain;

import java.io.Serializable;

public class State implements Serializable
{
	private static final long serialVersionUID = -93876150032472185L;

    private String name;
	private StateMode mode = StateMode.INEXISTENT;

	/**
	 * Name stays null with this constructor.
	 */
	public State(StateMode mode)
	{
		this.mode = mode;
	}

	public State(String name)
	{
		this.name = name;
	}

	public State(String name, StateMode mode)
	{
		this.mode = mode;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public StateMode getMode()
	{
		return mode;
	}

	public void setMode(StateMode mode)
	{
		this.mode = mode;
	}
}
