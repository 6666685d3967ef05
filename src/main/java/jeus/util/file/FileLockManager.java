package jeus.util.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * Locks files with the operating system's file locks, so that two processes (two starts of one
 * server, two node managers) don't use the same files. A thread that holds a lock may take it
 * again; it is freed when released as many times.
 */
public class FileLockManager {
	private static final long RETRY_INTERVAL = 100L;

	private final long timeout;
	/**
	 * Keys are absolute files, not canonical ones, so "a/../b" and "b" are different entries.
	 */
	private final Map<File, Held> locks = new HashMap<File, Held>();

	private static final class Held {
		final RandomAccessFile file;
		final FileLock lock;
		final Thread owner;
		int count = 1;

		Held(RandomAccessFile file, FileLock lock, Thread owner) {
			this.file = file;
			this.lock = lock;
			this.owner = owner;
		}
	}

	/**
	 * @param timeout milliseconds to wait for a lock; 0 tries once
	 */
	private FileLockManager(long timeout) {
		this.timeout = timeout;
	}

	public static FileLockManager getNIOFileLockManager() {
		return new FileLockManager(0L);
	}

	public static FileLockManager getNIOFileLockManager(long timeout) {
		return new FileLockManager(timeout);
	}

	/**
	 * Takes the lock of the file (making the file if need be), waiting up to the timeout.
	 *
	 * @return false when another process or thread holds it
	 */
	public boolean acquireLock(File file) {
		File key = file.getAbsoluteFile();
		// A timeout of 0 puts the deadline at now, so there is one try.
		long deadline = System.currentTimeMillis() + timeout;
		while (true) {
			// The monitor is held only for the check and the try. Sleeping happens outside it, so
			// other threads can release meanwhile.
			synchronized (this) {
				Held held = locks.get(key);
				if (held != null && held.owner == Thread.currentThread()) {
					held.count++;
					return true;
				}
				// A lock held by another thread of this process is not taken; the caller waits for
				// it like any other.
				if (held == null && tryLock(key))
					return true;
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
				return false;
			try {
				// Sleeps no longer than the time left, so the wait ends near the deadline.
				Thread.sleep(Math.min(RETRY_INTERVAL, left));
			} catch (InterruptedException e) {
				// The interrupt status is restored and the wait gives up.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	private boolean tryLock(File key) {
		RandomAccessFile raf = null;
		try {
			File dir = key.getParentFile();
			if (dir != null && !dir.isDirectory())
				dir.mkdirs();
			raf = new RandomAccessFile(key, "rw");
			// The channel stays open while the lock is held, because closing it frees the lock.
			// tryLock gives null when another process holds it.
			FileLock lock = raf.getChannel().tryLock();
			if (lock == null) {
				raf.close();
				return false;
			}
			locks.put(key, new Held(raf, lock, Thread.currentThread()));
			return true;
		} catch (IOException | OverlappingFileLockException e) {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException ignored) {
				// nothing to free
			}
			return false;
		}
	}

	public synchronized void releaseLock(File file) {
		File key = file.getAbsoluteFile();
		Held held = locks.get(key);
		// Releasing a file that is not held does nothing.
		if (held == null)
			return;
		// Only the last of the nested releases frees the file.
		if (--held.count > 0)
			return;
		// The entry is removed first, so the manager forgets the lock even if release or close
		// fails.
		locks.remove(key);
		try {
			held.lock.release();
		} catch (IOException e) {
			// the channel is closed below anyway
		}
		try {
			held.file.close();
		} catch (IOException e) {
			// released with the close
		}
	}

	/**
	 * Whether this process holds the lock of the file.
	 */
	public synchronized boolean hasLock(File file) {
		// True for a lock held by any thread of this process, not only the caller.
		return locks.containsKey(file.getAbsoluteFile());
	}
}
