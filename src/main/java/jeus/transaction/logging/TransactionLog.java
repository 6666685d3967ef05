package jeus.transaction.logging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.XidImpl;
import jeus.util.logging.JeusLogger;

/**
 * The recovery log of a transaction manager: one append-only file in the transaction log
 * directory. A decision record (commit, or prepared for an external transaction manager) is
 * forced to disk before any branch is committed; a done record follows once every branch has
 * finished. Records are length-prefixed, so a torn last record is ignored on reading. The file is
 * emptied whenever no transaction is left incomplete.
 */
public final class TransactionLog {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/**
	 * Must differ from IncompletedTx.COMMIT (1) and PREPARED (2), since the first byte of each
	 * record tells its kind.
	 */
	private static final byte DONE = 3;
	public static final String SUFFIX = ".txlog";

	private final File file;
	private final RandomAccessFile out;
	private final Map<GTID, IncompletedTx> incomplete = new LinkedHashMap<GTID, IncompletedTx>();

	/**
	 * Opens (creating if needed) the log of the named transaction manager in the directory and
	 * reads the transactions it leaves incomplete.
	 */
	public TransactionLog(File dir, String name) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create the transaction log directory " + dir);
		this.file = new File(dir, name + SUFFIX);
		// Read before opening for writing, because the "rw" open creates the file and read()
		// returns early when there is none.
		read();
		this.out = new RandomAccessFile(file, "rw");
		// New records go after the existing ones.
		out.seek(out.length());
	}

	public static File getLogFile(String dir, String name) {
		return new File(dir, name + SUFFIX);
	}

	public File getFile() {
		return file;
	}

	private void read() throws IOException {
		if (!file.exists())
			return;
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			while (true) {
				int length;
				try {
					length = in.readInt();
				} catch (EOFException e) {
					break;
				}
				byte[] body = new byte[length];
				try {
					in.readFully(body);
				} catch (EOFException e) {
					// a record torn by a crash was never acknowledged
					break;
				}
				// A body that cannot be parsed is skipped with a warning. The records after it are
				// still read.
				try {
					parse(body);
				} catch (Exception e) {
					logger.log(Level.WARNING, "unreadable record in " + file, e);
				}
			}
		} finally {
			in.close();
		}
	}

	private void parse(byte[] body) throws IOException, ClassNotFoundException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		byte type = in.readByte();
		GTID gtid = new GTID(readBytes(in));
		if (type == DONE) {
			// A done record drops the transaction read so far. A done record with no earlier
			// decision changes nothing.
			incomplete.remove(gtid);
			return;
		}
		Xid externalXid = in.readBoolean() ? readXid(in) : null;
		int n = in.readInt();
		Xid[] xids = new Xid[n];
		ReferenceInfo[] refs = new ReferenceInfo[n];
		for (int i = 0; i < n; i++) {
			xids[i] = readXid(in);
			String name = in.readBoolean() ? in.readUTF() : null;
			byte[] factoryBytes = readBytes(in);
			XAResourceFactory factory = null;
			// Zero factory bytes mean none was written (see serialize).
			if (factoryBytes.length > 0) {
				try {
					ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(factoryBytes));
					factory = (XAResourceFactory) oin.readObject();
				} catch (Exception e) {
					logger.log(Level.WARNING, "cannot read the recovery factory of " + name + " in " + file, e);
				}
			}
			refs[i] = new ReferenceInfo(name, factory);
		}
		// A later decision record for the same GTID replaces the earlier one, and its branches all
		// start pending again.
		incomplete.put(gtid, new IncompletedTx(gtid, externalXid, type, xids, refs));
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}

	private static Xid readXid(DataInputStream in) throws IOException {
		int formatId = in.readInt();
		byte[] gtrid = readBytes(in);
		byte[] bqual = readBytes(in);
		return new XidImpl(gtrid, bqual, formatId);
	}

	private static void writeXid(DataOutputStream out, Xid xid) throws IOException {
		out.writeInt(xid.getFormatId());
		writeBytes(out, xid.getGlobalTransactionId());
		writeBytes(out, xid.getBranchQualifier());
	}

	/**
	 * Forces the decision record of a transaction to disk.
	 */
	public synchronized void writeRecord(IncompletedTx tx) throws IOException {
		// Body layout: type byte, gtid as int length plus bytes, a flag with the optional external
		// xid, then the branch count n. Each of the n branches holds an xid, a flag with the
		// optional UTF name, and the factory as int length plus bytes. An xid is its format id
		// followed by gtrid and bqual, each length-prefixed. append adds a 4-byte length, so a
		// 40-byte body takes 44 bytes of file.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bytes);
		dout.writeByte(tx.getDecision());
		writeBytes(dout, tx.getGTID().toBytes());
		dout.writeBoolean(tx.getExternalXid() != null);
		if (tx.getExternalXid() != null)
			writeXid(dout, tx.getExternalXid());
		Xid[] xids = tx.getXids();
		ReferenceInfo[] refs = tx.getReferences();
		dout.writeInt(xids.length);
		for (int i = 0; i < xids.length; i++) {
			writeXid(dout, xids[i]);
			dout.writeBoolean(refs[i].getName() != null);
			if (refs[i].getName() != null)
				dout.writeUTF(refs[i].getName());
			writeBytes(dout, serialize(refs[i].getXAResourceFactory()));
		}
		// Forced to disk before the transaction is tracked. If the write throws, it is not kept as
		// incomplete.
		append(bytes.toByteArray(), true);
		incomplete.put(tx.getGTID(), tx);
	}

	private static byte[] serialize(XAResourceFactory factory) {
		if (factory == null)
			return new byte[0];
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oout = new ObjectOutputStream(bytes);
			oout.writeObject(factory);
			oout.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			// recovery then looks the factory up by the resource name
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "the recovery factory " + factory + " is not serializable", e);
			return new byte[0];
		}
	}

	/**
	 * Records that every branch of the transaction has finished.
	 */
	public synchronized void writeDone(GTID gtid) throws IOException {
		// An unknown or already finished GTID writes nothing.
		if (incomplete.remove(gtid) == null)
			return;
		// The last incomplete transaction is done, so the file is truncated rather than appended
		// to, and the truncation is synced. This keeps the file from growing without end.
		if (incomplete.isEmpty()) {
			out.setLength(0);
			out.getFD().sync();
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bytes);
		dout.writeByte(DONE);
		writeBytes(dout, gtid.toBytes());
		// Not forced: if this record is lost, the transaction is read back as incomplete and
		// recovered again.
		append(bytes.toByteArray(), false);
	}

	/**
	 * Keeps a transaction whose branches could not all finish for the recovery threads.
	 */
	public synchronized void keepIncomplete(IncompletedTx tx) {
		// Memory only. Its decision record is already on disk.
		incomplete.put(tx.getGTID(), tx);
	}

	private void append(byte[] body, boolean force) throws IOException {
		// Always appends at the current end, also after a truncation.
		out.seek(out.length());
		out.writeInt(body.length);
		out.write(body);
		if (force)
			out.getFD().sync();
	}

	public synchronized IncompletedTx find(GTID gtid) {
		return incomplete.get(gtid);
	}

	public synchronized List<IncompletedTx> getIncompleteTxs() {
		// A copy, so callers can iterate while other threads add or finish transactions.
		return new ArrayList<IncompletedTx>(incomplete.values());
	}

	public synchronized void close() {
		try {
			out.close();
		} catch (IOException e) {
			logger.log(Level.FINE, "closing " + file, e);
		}
	}
}
