/*
 * Builds an 8-byte trace id plus an int sequence number. A GID comes either from a shared counter
 * combined with a per-process uniqueID or from given ints or bytes. The static methods keep one
 * GID per thread in a ThreadLocal, only when the tmax.apm.useGID system property is true. They
 * advance its sequence or branch number and serialize it as 12 bytes: 8 id bytes, then 4 sequence
 * bytes.
 */
package jeus.util.trace;

import java.io.Serializable;

import jeus.util.ByteUtil;

/**
 * An 8-byte global id plus a sequence number, optionally tracked per thread.
 */
public class GID implements Serializable {
  private final static long serialVersionUID = 5732754365746778465L;

  /**
   * Holds the current thread's GID; the setters fill it only when useGID is true, so otherwise the
   * getters return null.
   */
  private static final ThreadLocal currentGID = new ThreadLocal();

  public static final boolean useGID = Boolean.getBoolean("tmax.apm.useGID");

  private static final int uniqueID;
  private int[] gid;
  private int seqNumber;

  public static final int GID_LENGTH = 8;
  public static final int SEQ_LENGTH = 4;
  public static final int GID_TOTAL_LENGTH = GID_LENGTH + SEQ_LENGTH;

  /**
   * 0x10000 is 65536, so increaseBranchNumber adds to the upper 16 bits of the sequence while
   * increaseSeqNumber adds 1. For example, sequence 3 becomes 65539 after a branch step.
   */
  private final static int BRANCH_UNIT = 0x10000;

  private String gidString;
  private byte[] gidBytes = new byte[GID_LENGTH];

  static {
    String gidPropertiesClass;
    try {
      // A SecurityException from reading the property is treated like an unset property, which
      // selects the default class.
      gidPropertiesClass = System.getProperty("gid.class");
    } catch (Exception e) {
      gidPropertiesClass = null;
    }
    if (gidPropertiesClass == null) {
      gidPropertiesClass = "jeus.util.trace.GIDProperties";
    }
    String uniqueName;
    int id;
    try {
      // Any failure to load the class or read its two static fields becomes a RuntimeException, so
      // GID fails to initialize.
      Class properties = GID.class.getClassLoader().loadClass(gidPropertiesClass);
      uniqueName = (String) properties.getField("UNIQUE_NAME").get(null);
      id = properties.getField("PRODUCT_ID").getInt(null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // Masking with 0xFFF0 keeps bits 4 to 15 of the hash and clears the low 4 bits for the product
    // id. For example, hash 0x12345 gives 0x2340 + 3 = 0x2343.
    uniqueID = (uniqueName.hashCode() & 0xFFF0) + id;
  }

  private static class SynchronizedInt {
    private int value;

    public SynchronizedInt(int i) {
      this.value = i;
    }

    /**
     * Under the lock, replaces value with defaultValue only when it equals compareValue; otherwise
     * value stays unchanged.
     */
    public synchronized void commit(int compareValue, int defaultValue) {
      value = (value == compareValue) ? defaultValue : value;
    }

    public synchronized int increment() {
      return ++value;
    }
  }

  /**
   * Shared by every GID created with the no-argument constructor; it starts at 0, so the first id
   * uses counter value 1.
   */
  private static final SynchronizedInt clientID = new SynchronizedInt(0);

  public GID() {
    // wrap the counter back to 0 before it overflows
    clientID.commit(Integer.MAX_VALUE, 0);
    gid = new int[] {clientID.increment(), uniqueID};
    applyGID();
  }

  /**
   * The array is stored as given and needs at least two elements. Later changes to it alter getGid
   * but not the cached bytes or string.
   */
  public GID(int[] gid) {
    this.gid = gid;
    applyGID();
  }

  public GID(int[] gid, int seqNumber) {
    this(gid);
    this.seqNumber = seqNumber;
  }

  public GID(byte[] gid, int seqNumber) {
    this(gid);
    this.seqNumber = seqNumber;
  }

  /**
   * Refreshes gidBytes and gidString from gid[0] and gid[1]; toBytes and toString read only these
   * cached values.
   */
  private void applyGID() {
    ByteUtil.putInt(gidBytes, 0, gid[0]);
    ByteUtil.putInt(gidBytes, 4, gid[1]);
    updateGIDString();
  }

  private void updateGIDString() {
    gidString = "0x" + ByteUtil.toHexString(gidBytes) + '-';
  }

  /**
   * Reads two ints from the first 8 bytes, so the array needs at least GID_LENGTH bytes.
   */
  public GID(byte[] gid) {
    this.gid = new int[] {ByteUtil.convertToInt(gid, 0), ByteUtil.convertToInt(gid, 4)};
    applyGID();
  }

  public int[] getGid() {
    return gid;
  }

  public int getSeqNumber() {
    return seqNumber;
  }

  /**
   * Copies the cached id bytes, so each call returns a new 12-byte array.
   */
  public byte[] toBytes() {
    byte[] bytes = new byte[GID_TOTAL_LENGTH];
    System.arraycopy(gidBytes, 0, bytes, 0, GID_LENGTH);
    ByteUtil.putInt(bytes, GID_LENGTH, seqNumber);
    return bytes;
  }

  public static GID getCurrentGID() {
    return (GID) currentGID.get();
  }

  public static String getCurrentGIDString() {
    Object gid = currentGID.get();
    return gid == null ? null : gid.toString();
  }

  public static void setCurrentGID(GID gid) {
    if (useGID)
      currentGID.set(gid);
  }

  public static void createCurrentGID() {
    if (useGID)
      currentGID.set(new GID());
  }

  /**
   * Splits a 12-byte value from toBytes back into an 8-byte id and the sequence int at offset 8.
   */
  public static void setCurrentGID(byte[] gidTotal) {
    if (useGID) {
      byte[] gid = new byte[GID_LENGTH];
      System.arraycopy(gidTotal, 0, gid, 0, GID_LENGTH);
      int seqNumber = ByteUtil.convertToInt(gidTotal, GID_LENGTH);
      currentGID.set(new GID(gid, seqNumber));
    }
  }

  public static byte[] getCurrentGIDBytes() {
    GID gid = (GID) currentGID.get();
    if (gid == null) {
      return null;
    } else {
      return gid.toBytes();
    }
  }

  public static void increaseSeqNumber() {
    if (useGID) {
      increaseSeqNumber(1);
    }
  }

  /**
   * Changes only the thread's current GID and does nothing if the thread has none. The int sum
   * wraps around on overflow.
   */
  private static void increaseSeqNumber(int increment) {
    GID gid = (GID) currentGID.get();
    if (gid == null)
      return;

    int seq = gid.getSeqNumber();
    seq += increment;
    gid.setSeqNumber(seq);
  }

  public static void increaseBranchNumber() {
    if (useGID) {
      increaseSeqNumber(BRANCH_UNIT);
    }

  }

  public void setSeqNumber(int newSeq) {
    seqNumber = newSeq;
  }

  public String toString() {
    return gidString + seqNumber;
  }

  public static void main(String[] args) {
    // Because setCurrentGID checks useGID, this stores the GID only when the property is true.
    GID gid = new GID(new int[] {28, 48});
    GID.setCurrentGID(gid);
  }

}
