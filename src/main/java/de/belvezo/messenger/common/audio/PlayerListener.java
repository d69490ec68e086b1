/*
 * Delete callback, serializable so it fits into fragment arguments.
 */
package de.belvezo.messenger.common.audio;

import java.io.Serializable;

public interface PlayerListener extends Serializable {
	void delete();
}
