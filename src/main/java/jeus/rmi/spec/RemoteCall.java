/*
 * Models one remote method call over a Connection, and doubles as an in-memory
 * ObjectOutput/ObjectInput that holds a single response value in typed fields instead of bytes. A
 * typed writeX stores into its field and the matching readX returns it. writeObject and readObject
 * pick the reference field from returnTypeNumber, so setInfo must run before either, with the same
 * number on both sides. Subclasses supply the real streams through the abstract getters. The
 * static helpers encode nullable primitive arrays and strings as a presence byte, a length and the
 * elements; the readers grow their buffers in chunks instead of trusting the declared length up
 * front.
 */
package jeus.rmi.spec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;
import java.util.Arrays;

import jeus.rmi.impl.transport.Connection;

public abstract class RemoteCall implements ObjectOutput, ObjectInput {

    protected boolean isSimpleParams;
    /**
     * Selects the field that writeObject and readObject use; it is assigned only by setInfo, and
     * its default 0 matches no case, so the call falls to the Object field.
     */
    protected byte returnTypeNumber;
    protected boolean isVoidReturn;
    protected Method method;


	/**
	 *	This RemoteCall object response already started or not.
	 */
	protected boolean resultStarted = false;

	/**
	 * underlying connection
	 */
	protected Connection conn;

	/**
	 * ObjectInput of this RemoteCall
	 */
    protected ObjectInput in = null;

	/**
	 * ObjectOutput of this RemoteCall
	 */
    protected ObjectOutput out = null;

	/**
	 * DataInput of this RemoteCall
	 */
	protected DataInput din = null;

	/**
	 * DataOutput of this RemoteCall
	 */
	protected DataOutput dout = null;

    /**
     * These codes are final instance fields initialised with constants, which is what lets them
     * serve as switch case labels. Codes 1 to 8 have no case in writeObject or readObject, so a
     * reference passed there with such a code goes to object_Response_Value.
     */
    public final byte INT_Response_Type = 1;
    /**
     * Each scalar value field is filled by its matching writeX and returned by its matching readX,
     * so one RemoteCall holds at most one value of each kind at a time.
     */
    public int int_Response_Value;
    public final byte BOOLEAN_Response_Type = 2;
    public boolean boolean_Response_Value;
    public final byte BYTE_Response_Type = 3;
    public byte byte_Response_Value;
    public final byte CHAR_Response_Type = 4;
    public char char_Response_Value;
    public final byte SHORT_Response_Type = 5;
    public short short_Response_Value;
    public final byte LONG_Response_Type = 6;
    public long long_Response_Value;
    public final byte FLOAT_Response_Type = 7;
    public float float_Response_Value;
    public final byte DOUBLE_Response_Type = 8;
    public double double_Response_Value;
    
    /**
     * Array values are set only through writeObject, when returnTypeNumber holds the matching
     * code.
     */
    public final byte INT_ARRARY_Response_Type = 9;
    public int[] int_ARRARY_Response_Value;
    public final byte BOOLEAN_ARRARY_Response_Type = 10;
    public boolean[] boolean_ARRARY_Response_Value;
    public final byte BYTE_ARRARY_Response_Type = 11;
    public byte[] byte_ARRARY_Response_Value;
    public final byte CHAR_ARRARY_Response_Type =12;
    public char[] char_ARRARY_Response_Value;
    public final byte SHORT_ARRARY_Response_Type =13;
    public short[] short_ARRARY_Response_Value;
    public final byte LONG_ARRARY_Response_Type = 14;
    public long[] long_ARRARY_Response_Value;
    public final byte FLOAT_ARRARY_Response_Type = 15;
    public float[] float_ARRARY_Response_Value;
    public final byte DOUBLE_ARRARY_Response_Type = 16;
    public double[] double_ARRARY_Response_Value;
    
    /**
     * A String result is also routed through writeObject and readObject, with code 17.
     */
    public final byte STRING_Response_Type = 17;
    public String string_Response_Value;

    public final byte OBJECT_Response_Type = 18;
    public Object object_Response_Value;

    /**
     * Caps the first allocation of a decoded array and is the smallest growth step, so a large
     * length read from the stream does not allocate its full size before any elements arrive.
     */
    private static final int ARRAY_CHUNK = 8192;
    
    /**
     * Both interceptors start as null and can only be replaced with non-null values through the
     * setters below.
     */
    private ClientInterceptor clientInterceptor;
    private ServerInterceptor serverInterceptor;


	/**
	 * A null argument is ignored, so once an interceptor is set it cannot be cleared through this
	 * method; the server setter behaves the same way.
	 */
	public void setClientIntercepter(ClientInterceptor _clientInterceptor) {
		if (_clientInterceptor != null) 
			clientInterceptor = _clientInterceptor;
	}

	public void setServerIntercepter(ServerInterceptor _serverInterceptor) {
		if (_serverInterceptor != null) 
			serverInterceptor = _serverInterceptor;
	}

	public boolean isSetClientIntercepter() {
		return clientInterceptor != null;
	}

	public boolean isSetServerIntercepter() {
		return serverInterceptor != null;
	}

	public ClientInterceptor getClientIntercepter() {
		return clientInterceptor;
	}

	public ServerInterceptor getServerIntercepter() {
		return serverInterceptor;
	}


    /**
     * Delegates with newObtain false; the meaning of that flag is left to the subclass.
     */
    public ObjectOutput getOutputStream() throws IOException {
        return getOutputStream(false);
    }

    /**
     * return the output stream for this call
     */
    public abstract ObjectOutput getOutputStream(boolean newObtain) throws IOException;

    /**
     * return the data output stream for this call
     */
    public abstract DataOutput getDataOutputStream() throws IOException;

    /**
     * release the output stream for this call
     */
    public abstract void releaseOutputStream() throws IOException;

    /**
     * return the input stream for this call
     */
    public abstract ObjectInput getInputStream() throws IOException;

    /**
     * return the data input stream for this call
     */
    public abstract DataInput getDataInputStream() throws IOException; 

    /**
     * release the input stream for this call
     */
    public void releaseInputStream() throws IOException {
        // Delegates the release to the connection, which must be non-null here.
        try {
            conn.releaseInputStream();
        } finally {
            // Runs in finally, so the cached input is dropped even when the connection's release
            // throws.
            this.in = null;
        }
    }

    /**
     * return the stream to write to the call responses
     */
    public abstract ObjectOutput getResultStream(boolean success) throws IOException, StreamCorruptedException;

    /**
     * execute the remote call
     */
    public abstract void executeCall() throws Exception;

    public Connection getConnection() {
        return conn;
    }
    
    /**
     * Records the method and how its result is carried; returnTypeNumber must be set here before
     * writeObject or readObject, or those calls use whatever number was set earlier.
     */
    public void setInfo(Method _method, byte _returnTypeNumber, boolean voidReturn, boolean simpleParams){
		method = _method;
		returnTypeNumber = _returnTypeNumber;
		isVoidReturn = voidReturn;
		isSimpleParams = simpleParams;
	}
        

    /**
     * Stores the result reference in the field picked by returnTypeNumber. A mismatched array type
     * throws ClassCastException, for example code 9 with a long[].
     */
    public void writeObject(Object obj) throws IOException {
        switch(returnTypeNumber) {
            case(INT_ARRARY_Response_Type):
                int_ARRARY_Response_Value = (int[])obj;
                break;
            case (BOOLEAN_ARRARY_Response_Type):
                boolean_ARRARY_Response_Value = (boolean[])obj;
                break;
            case (BYTE_ARRARY_Response_Type):
                byte_ARRARY_Response_Value = (byte[])obj;
                break;
            case (CHAR_ARRARY_Response_Type):
                char_ARRARY_Response_Value = (char[])obj;
                break;
            case (SHORT_ARRARY_Response_Type):
                short_ARRARY_Response_Value = (short[])obj;
                break;
            case (LONG_ARRARY_Response_Type):
                long_ARRARY_Response_Value = (long[])obj;
                break;
            case (FLOAT_ARRARY_Response_Type):
                float_ARRARY_Response_Value = (float[])obj;
                break;
            case (DOUBLE_ARRARY_Response_Type):
                double_ARRARY_Response_Value = (double[])obj;
                break;

            case (STRING_Response_Type):
                string_Response_Value = (String)obj;
                break;
            // Covers code 18, the scalar codes 1 to 8 and any unknown code.
            default:
                object_Response_Value = obj;
        }
	}

    public void write(int b) throws IOException {
    }

    public void write(byte b[]) throws IOException {
    }

    public void write(byte b[], int off, int len) throws IOException {
    }

    public void flush() throws IOException {
    }

    public void close() throws IOException {
    }

    /**
     * Each typed writer overwrites its single field, so a second write of the same type replaces
     * the first value.
     */
    public void writeBoolean(boolean v) throws IOException {
        boolean_Response_Value = v;   
    }

    /**
     * Narrows to the low 8 bits: writeByte(300) stores 44, and readByte then returns 44.
     * writeShort and writeChar narrow to 16 bits the same way.
     */
    public void writeByte(int v) throws IOException {
        byte_Response_Value = (byte)v;   
    }

    public void writeShort(int v) throws IOException {
        short_Response_Value = (short)v;
    }

    public void writeChar(int v) throws IOException {
        char_Response_Value = (char)v;
    }

    public void writeInt(int v) throws IOException {
        int_Response_Value = v;
    }

    public void writeLong(long v) throws IOException {
        long_Response_Value = v;
    }

    public void writeFloat(float v) throws IOException {
        float_Response_Value = v;
    }

    public void writeDouble(double v) throws IOException {
        double_Response_Value = v;
    }

    public void writeBytes(String s) throws IOException {
    }

    public void writeChars(String s) throws IOException {
    }

    public void writeUTF(String str) throws IOException {
    }

    /**
     * Reads back the field that writeObject filled for the same returnTypeNumber. If the number
     * changes between the write and the read, this returns a different field, which is often null.
     */
    public Object readObject() 
    throws ClassNotFoundException, IOException {
        switch(returnTypeNumber) {
            case(INT_ARRARY_Response_Type):
                return int_ARRARY_Response_Value;
            case (BOOLEAN_ARRARY_Response_Type):
                return boolean_ARRARY_Response_Value;
            case (BYTE_ARRARY_Response_Type):
                return byte_ARRARY_Response_Value;
            case (CHAR_ARRARY_Response_Type):
                return char_ARRARY_Response_Value;
            case (SHORT_ARRARY_Response_Type):
                return short_ARRARY_Response_Value;
            case (LONG_ARRARY_Response_Type):
                return long_ARRARY_Response_Value;
            case (FLOAT_ARRARY_Response_Type):
                return float_ARRARY_Response_Value;
            case (DOUBLE_ARRARY_Response_Type):
                return double_ARRARY_Response_Value;
            case (STRING_Response_Type):
                return string_Response_Value;
            default:
                return object_Response_Value;
        }
    }

    public int read() throws IOException {
		return -1;
	}

    public int read(byte b[]) throws IOException {
		return -1;
	}

    public int read(byte b[], int off, int len) throws IOException {
		return -1;
	}

    public long skip(long n) throws IOException {
		return -1;
	}

    public int available() throws IOException {
		return -1;
	}

    public void readFully(byte b[]) throws IOException {
	}

    public void readFully(byte b[], int off, int len) throws IOException {
	}

    public int skipBytes(int n) throws IOException {
		return -1;
	}

    /**
     * Returns whatever the last writeBoolean stored, or false if nothing has been written; the
     * other typed readers follow the same pattern with their own defaults.
     */
    public boolean readBoolean() throws IOException {
		return boolean_Response_Value;
	}

    public byte readByte() throws IOException {
        return byte_Response_Value;
	}

    public int readUnsignedByte() throws IOException {
		return -1;
	}

    public short readShort() throws IOException {
        return short_Response_Value;
	}

    public int readUnsignedShort() throws IOException {
		return -1;
	}

    public char readChar() throws IOException {
        return char_Response_Value;
	}

    public int readInt() throws IOException {
		return int_Response_Value;
	}

    public long readLong() throws IOException {
       return long_Response_Value;
	}

    public float readFloat() throws IOException {
       return float_Response_Value;
	}

    public double readDouble() throws IOException {
		return double_Response_Value;
	}

    public String readLine() throws IOException {
        return null;
	}

    public String readUTF() throws IOException {
		return null;
	}

	/**
	 * Wire format: byte 0 for null; otherwise byte 1, a four-byte length and then each element as
	 * writeInt. An empty array therefore writes 1 followed by a length of 0.
	 */
	public static void writeIntArray(DataOutput dout, int[] data) throws IOException {
		if(data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeInt(data.length);
			for(int i=0;i < data.length;i++) {
				int iVal = data[i];
				dout.writeInt(iVal);
			}
		}
	}

	/**
	 * Decodes the format written by writeIntArray. A length of 0 yields an empty, non-null array
	 * because the loop never runs.
	 */
	public static int[] readIntArray(DataInput din) throws IOException {
		int[] value = null;
		// Any nonzero flag counts as present, not just 1.
		byte isNull = din.readByte();
		if(isNull != 0) {
			// A negative length throws StreamCorruptedException before any allocation.
			int _length = readLength(din);
			// Starts at no more than ARRAY_CHUNK slots. For a length of 20000 it allocates 8192,
			// then grows to 16384 and then to 20000 as elements arrive.
			value = new int[initialCapacity(_length)];
			for(int i=0; i < _length; i++) {
				// Grows only when the buffer is full, so a stream that ends early fails in readInt
				// with at most about twice the received data allocated.
				if (i == value.length) {
					value = Arrays.copyOf(value, grow(i, _length));
				}
				value[i] = din.readInt();
			}
		}
		return value;
	}

	/**
	 * Same layout as the int array, with each element written by writeBoolean.
	 */
	public static void writeBooleanArray(DataOutput dout, boolean[] data) throws IOException {
		if(data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeInt(data.length);
			for(int i=0;i < data.length;i++) {
				boolean bVal = data[i];
				dout.writeBoolean(bVal);
			}
		}
	}
	
	public static boolean[] readBooleanArray(DataInput din) throws IOException {
		boolean[] value = null;
		byte isNull = din.readByte();
		if(isNull != 0) {
			int _length = readLength(din);
			value = new boolean[initialCapacity(_length)];
			for(int i=0; i < _length; i++) {
				if (i == value.length) {
					value = Arrays.copyOf(value, grow(i, _length));
				}
				value[i] = din.readBoolean();
			}
		}
		return value;
	}

	/**
	 * Same header as the other arrays, but the bytes go out in a single write call.
	 */
	public static void writeByteArray(DataOutput dout, byte[] data) throws IOException {
		if(data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeInt(data.length);
			// Skips the write call for an empty array; the length of 0 alone tells the reader
			// there is nothing to read.
			if (data.length != 0) {
				dout.write(data);
			}
		}
	}

	/**
	 * Fills the buffer in bulk with readFully, one chunk per pass instead of one byte at a time.
	 */
	public static byte[] readByteArray(DataInput din) throws IOException {
		byte[] value = null;
		byte isNull = din.readByte();
		if(isNull != 0) {
			int _length = readLength(din);
			// For a length of 20000 the first pass reads bytes 0 to 8192, the second reads up to
			// 16384 and the third reads up to 20000.
			value = new byte[initialCapacity(_length)];
			int filled = 0;
			while (filled < _length) {
				if (filled == value.length) {
					value = Arrays.copyOf(value, grow(filled, _length));
				}
				// readFully blocks until the rest of the current buffer is filled, or fails at end
				// of stream, which is why the next line can mark the whole buffer as filled.
				din.readFully(value, filled, value.length - filled);
				// The buffer never exceeds _length, because grow caps it there, so the loop ends
				// exactly when the last byte is read.
				filled = value.length;
			}
		}
		return value;
	}

	/**
	 * Each char is written as two bytes by writeChar, after the usual presence byte and length.
	 */
	public static void writeCharArray(DataOutput dout, char[] data) throws IOException {
		if(data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeInt(data.length);
			for(int i=0;i < data.length;i++) {
				char cVal = data[i];
				dout.writeChar(cVal);
			}
		}
	}
	
	/**
	 * Mirrors readIntArray, with chunked growth and a null result when the flag byte is 0.
	 */
	public static char[] readCharArray(DataInput din) throws IOException {
		char[] value = null;
		byte isNull = din.readByte();
		if(isNull != 0){
			int _length = readLength(din);
			value = new char[initialCapacity(_length)];
			for(int i=0; i < _length; i++) {
				if (i == value.length) {
					value = Arrays.copyOf(value, grow(i, _length));
				}
				value[i] = din.readChar();
			}
		}
		return value;
	}
	
	public static void writeShortArray(DataOutput dout, short[] data) throws IOException {
		if(data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeInt(data.length);
			for(int i=0;i < data.length;i++) {
				short sVal = data[i];
				dout.writeShort(sVal);
			}
		}
	}
	
	/**
	 * Same decoding pattern, reading two-byte shorts.
	 */
	public static short[] readShortArray(DataInput din) throws IOException {
		short[] value = null;
		byte isNull = din.readByte();
		if(isNull != 0) {
			int _length = readLength(din);
			value = new short[initialCapacity(_length)];
			for(int i=0; i < _length; i++) {
				if (i == value.length) {
					value = Arrays.copyOf(value, grow(i, _length));
				}
				value[i] = din.readShort();
			}
		}
		return value;
	}

	public static void writeLongArray(DataOutput dout, long[] data) throws IOException {
		if(data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeInt(data.length);
			for(int i=0;i < data.length;i++) {
				long lVal = data[i];
				dout.writeLong(lVal);
			}
		}
	}
	
	/**
	 * Same decoding pattern, reading eight-byte longs.
	 */
	public static long[] readLongArray(DataInput din) throws IOException{
		long[] value = null;
		byte isNull = din.readByte();
		if(isNull != 0) {
			int _length = readLength(din);
			value = new long[initialCapacity(_length)];
			for(int i=0; i < _length; i++) {
				if (i == value.length) {
					value = Arrays.copyOf(value, grow(i, _length));
				}
				value[i] = din.readLong();
			}
		}
		return value;
	}
	
	public static void writeFloatArray(DataOutput dout, float[] data) throws IOException {
		if(data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeInt(data.length);
			for(int i=0;i < data.length;i++) {
				float fVal = data[i];
				dout.writeFloat(fVal);
			}
		}
	}
	
	/**
	 * Same decoding pattern, reading four-byte floats.
	 */
	public static float[] readFloatArray(DataInput din) throws IOException {
		float[] value = null;
		byte isNull = din.readByte();
		if(isNull != 0) {
			int _length = readLength(din);
			value = new float[initialCapacity(_length)];
			for(int i=0; i < _length; i++) {
				if (i == value.length) {
					value = Arrays.copyOf(value, grow(i, _length));
				}
				value[i] = din.readFloat();
			}
		}
		return value;
	}
	
	public static void writeDoubleArray(DataOutput dout, double[] data) throws IOException {
		if(data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeInt(data.length);
			for(int i=0;i < data.length;i++) {
				double dVal = data[i];
				dout.writeDouble(dVal);
			}
		}
	}

	/**
	 * Same decoding pattern, reading eight-byte doubles.
	 */
	public static double[] readDoubleArray(DataInput din) throws IOException {
		double[] value = null;
		byte isNull = din.readByte();
		if(isNull != 0) {
			int _length = readLength(din);
			value = new double[initialCapacity(_length)];
			for(int i=0; i < _length; i++) {
				if (i == value.length) {
					value = Arrays.copyOf(value, grow(i, _length));
				}
				value[i] = din.readDouble();
			}
		}
		return value;
	}
	
	/**
	 * Shared by every array reader, so a negative length read from the stream throws
	 * StreamCorruptedException in all of them.
	 */
	private static int readLength(DataInput din) throws IOException {
		int length = din.readInt();
		if (length < 0) {
			throw new StreamCorruptedException("invalid array length: " + length);
		}
		return length;
	}

	/**
	 * A length of 0 gives a zero-length buffer, and anything up to 8192 is allocated exactly.
	 */
	private static int initialCapacity(int length) {
		return Math.min(length, ARRAY_CHUNK);
	}

	/**
	 * Doubles the current size but grows by at least ARRAY_CHUNK and never beyond the final
	 * length: grow(8192, 20000) is 16384 and grow(16384, 20000) is 20000.
	 */
	private static int grow(int current, int length) {
		// The long arithmetic keeps current * 2 from overflowing when current exceeds about one
		// billion; the result still fits in an int because it is capped at length.
		return (int) Math.min((long) length, Math.max((long) current * 2, (long) ARRAY_CHUNK));
	}

	/**
	 * Adds a presence byte before DataOutput.writeUTF, which uses modified UTF-8 with a two-byte
	 * length and throws UTFDataFormatException above 65535 encoded bytes.
	 */
	public static void writeUTF(DataOutput dout, String data) throws IOException {	
		if (data == null) {
			dout.writeByte(0);
		} else {
			dout.writeByte(1);
			dout.writeUTF(data);
		}
	}

	/**
	 * Mirrors the static writeUTF: a 0 flag gives null without reading further, and any other flag
	 * reads one modified UTF-8 string.
	 */
	public static String readUTF(DataInput din) throws IOException {
		byte isNull = din.readByte();
		if (isNull == 0) {
			return null;
		} else {
			return din.readUTF();
		}
	}
}
