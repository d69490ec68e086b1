/*
 * Presence modes; contains checks this constant against the given list and returns false when the
 * list is empty.
 */
package de.belvezo.messenger.service.domain;

import java.util.Arrays;

public enum StateMode
{
	ONLINE, OFFLINE, DISCONNECT, NO_FRIENDS, INEXISTENT, OWNER;

	public static boolean isOwner(StateMode stateMode)
	{
		return stateMode == StateMode.OWNER;
	}

	public boolean contains(StateMode... stateModes)
	{
		return Arrays.asList(stateModes).contains(this);
	}
}
