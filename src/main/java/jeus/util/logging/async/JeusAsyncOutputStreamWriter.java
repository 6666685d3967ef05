/*
 * Writer that encodes text in a charset and writes the bytes to an OutputStream. Sizes below 64
 * write every message straight through; otherwise bytes collect in a fixed 4096-byte buffer until
 * it overflows or flush runs. requestFlush lets any thread have a message written and flushed on
 * the async logger thread and blocks until that completes. Messages from different threads
 * therefore reach the stream in ring order.
 */
package jeus.util.logging.async;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.ByteBuffer;

import com.lmax.disruptor.EventTranslator;
import jeus.util.properties.JeusBootstrapPropertyValues;

public class JeusAsyncOutputStreamWriter extends Writer {
	private final String charsetName;
	
	private static final int FIXED_BUFFER_SIZE = 4096;
	private static final int MIN_SIZE = 64;
	private final ByteBuffer buffer;
	private final OutputStream output; 

	private final boolean directFlush;
	
	public JeusAsyncOutputStreamWriter(OutputStream out, String charsetName, int size) {
		super(out);
		this.output = out;
		
		// A null charset falls back to the bootstrap file-encoding property.
		if(charsetName == null) charsetName = JeusBootstrapPropertyValues.FILE_ENCODING;
		// size only chooses the mode, so 32 gives direct writes and 100 still gets a 4096-byte
		// buffer.
		directFlush = size < MIN_SIZE;
		buffer = directFlush? ByteBuffer.allocate(1): ByteBuffer.allocate(FIXED_BUFFER_SIZE);
		this.charsetName = charsetName;
	}

	@Override
	public void flush() throws IOException {
		// flush only drains the local buffer to the stream and never calls output.flush().
		if(!directFlush) {
			buffer.flip();
			output.write(buffer.array(), 0, buffer.limit());
			buffer.clear();
		}
	}
	
	void requestFlush(String msg) throws IOException {
		// On the consumer thread, publishing and then waiting would deadlock, because the only
		// consumer would be waiting on itself. That thread therefore writes directly.
		boolean isLoggingT = "Async logger thread".equals(Thread.currentThread().getName());
		if(isLoggingT) {
			write(msg);
			flush();
		} else {
			FlushLock fLock = new FlushLock(new Object());
			// The lock is held while publishing and waiting, and the loop recheck covers spurious
			// wakeups. Interrupts are swallowed so the caller keeps waiting until the flush is
			// done.
			synchronized (fLock.lock) {
				JeusAsyncLogger.publishEvent(new AsyncWriterEventTranslator(this, msg, fLock));
				
				while(!fLock.flushFinished) {
					try { fLock.lock.wait();} catch (InterruptedException ignore) {}
				}
			}
		}
	}
	
	@Override
	public void close() {
		try {
			output.close();
		} catch (IOException ex) {}
	}

	@Override
	public void write(int c) throws IOException {
		byte[] msg = new String(new char[] { (char) c }).getBytes(charsetName);
		checkFlush(msg);
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		if (cbuf == null || cbuf.length == 0 || len == 0)
			return;
		
		byte[] msg = new String(cbuf, off, len).getBytes(charsetName);
		checkFlush(msg);
	}

	@Override
	public void write(char[] cbuf) throws IOException {
		if (cbuf == null || cbuf.length == 0)
			return;
		
		byte[] msg = new String(cbuf).getBytes(charsetName);
		checkFlush(msg);
	}

	@Override
	public void write(String str, int off, int len) throws IOException {
		if (str == null || str.length() == 0 || len == 0)
			return;
		
		byte[] msg = str.substring(off, off+len).getBytes(charsetName);
		checkFlush(msg);
	}

	@Override
	public void write(String str) throws IOException {
		if (str == null || str.length() == 0)
			return;
		
		byte[] msg = str.getBytes(charsetName);
		checkFlush(msg);
	}
	
	private void checkFlush(byte[] msg) throws IOException{
		int offset = 0;
		int len = msg.length;
		if(directFlush) {
			output.write(msg);
			return;
		}
		
		// For example, a 10000-byte message with 100 bytes already buffered flushes, copies 4096,
		// then flushes and copies 4096 again. It then flushes once more and copies 1808, which
		// stays buffered.
		do {
			if (len > buffer.remaining())
				flush();
			int chunk = Math.min(len, buffer.remaining());
			buffer.put(msg, offset, chunk);
			offset += chunk;
			len -= chunk;
		} while (len > 0);
	}
	
	/**
	 * Its translateTo runs on the publishing thread and copies the writer, message and lock into
	 * the claimed slot.
	 */
	private static class AsyncWriterEventTranslator implements EventTranslator<AsyncLogEvent> {
		private final JeusAsyncOutputStreamWriter aWriter;
		private final String msg;
		private final FlushLock flushLock;
		
		private AsyncWriterEventTranslator(JeusAsyncOutputStreamWriter aWriter, String msg, FlushLock flushLock) {
			this.aWriter = aWriter;
			this.msg = msg;
			this.flushLock = flushLock;
		}
		
		@Override
		public void translateTo(AsyncLogEvent event, long sequence) {
			event.setWriterInfo(aWriter, msg, flushLock);
		}
	}
	
	/**
	 * The consumer sets flushFinished and notifies on lock. It is volatile so the waiting thread
	 * reads the update.
	 */
	static class FlushLock {
		final Object lock;
		public volatile boolean flushFinished;
		
		private FlushLock(Object obj) {
			lock = obj;
		}
	}
}
