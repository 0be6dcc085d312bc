/*
 * Snapshot control a poker view offers: deleting its snapshot and switching snapshotting on or
 * off.
 */
package org.qtproject.qt5.android.bindings;

public interface IPokerView
{
	void removeSnapshot();
	void enableSnapshooting(boolean a_isEnabled);
}
