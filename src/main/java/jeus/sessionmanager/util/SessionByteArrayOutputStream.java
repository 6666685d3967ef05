/*
 * ByteArrayOutputStream that exposes its live buffer and count so callers can patch bytes in
 * place, and that drops an oversized buffer back to its initial size when cleared.
 */
package jeus.sessionmanager.util;

import java.io.ByteArrayOutputStream;

import jeus.util.cnet.NetUtil;

public class SessionByteArrayOutputStream extends ByteArrayOutputStream
{
	private final int initSize;
	private final int maxSize;

	public SessionByteArrayOutputStream(int initSize, int maxSize)
	{
		super(initSize);

		this.initSize = initSize;
		// The cap must exceed initSize, otherwise it becomes ten times initSize; for example
		// (1024, 512) gives 10240.
		if(maxSize > initSize) this.maxSize = maxSize;
		else this.maxSize = initSize*10;
	}

	public int getCount()
	{
		return count;
	}

	public byte[] getByteArray()
	{
		// Returns the backing array itself, so only the first getCount() bytes are meaningful.
		return buf;
	}

	public void writeInt(int pos, int value)
	{
		NetUtil.writeInt(buf, pos, value);
	}

	public void clear()
	{
		reset();
		// A buffer that grew to 20000 bytes under a 10240 cap is replaced by a fresh initSize
		// array, while a smaller one is kept for reuse.
		if(buf.length > maxSize)
			buf = new byte[initSize];
	}

	public int getMaxSize()
	{
		return maxSize;
	}

}
