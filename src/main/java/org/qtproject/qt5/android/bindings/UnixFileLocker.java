/*
 * Holds an exclusive lock on the file at a path. tryLock opens the file read-write, creating it if
 * needed, and keeps both file and lock until unlock releases and closes them.
 */
package org.qtproject.qt5.android.bindings;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class UnixFileLocker
{
	private final String m_path;
	private RandomAccessFile m_file;
	private FileLock m_lock;

	public UnixFileLocker(String a_path)
	{
		m_path = a_path;
	}

	// An exclusive lock, which the native side's fcntl locks see: 0 once locked; -1 when the file is locked elsewhere (this process included) or can't be opened.
	public int tryLock()
	{
		try {
			m_file = new RandomAccessFile(m_path, "rw");
			m_lock = m_file.getChannel().tryLock();
			if (m_lock != null)
				return 0;
		} catch (Exception e) {
		}
		// Closes a file that opened but could not be locked.
		unlock();
		return -1;
	}

	public void unlock()
	{
		try {
			if (m_lock != null)
				m_lock.release();
			if (m_file != null)
				m_file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_lock = null;
		m_file = null;
	}
}
