/*
 * Turns BER-encoded bytes into AsnObject instances and renders ASN tags and byte arrays as text
 * for logging. extractAsnObject reads one element's tag byte, then its length through
 * AsnObject.readLength, then its content. It hands the content in a fresh in-memory stream to
 * createAsnObjectInstance, which picks the subclass by tag and stamps the read tag onto the
 * result. asnType2String, bytes2String and the toHex overloads share the hex_v digit table and
 * never touch a stream.
 */
package jeus.management.snmp.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AsnFactory {
    /**
     * 이 함수는 ASN타입의 정수값을 인자로 받고 해당 ASN타입을 설명하는 문자열을 리턴한다.
     * 
     * @param type ASN 타입의 정수값
     */
    public static String asnType2String(byte type) {
        // Each known tag maps to its constant name followed by two hex digits, so (byte)0xA0 gives
        // "GET_REQ_MSG(A0)".
        switch (type) {
		case AsnObject.ASN_BOOLEAN: 
			return "ASN_BOOLEAN(" + toHex(type) + ")";
		case AsnObject.ASN_INTEGER:
			return "ASN_INTEGER(" + toHex(type) + ")";
		case AsnObject.ASN_OCTET_STR:
			return "ASN_OCTET_STR(" + toHex(type) + ")";
		case AsnObject.ASN_BIT_STR:
			return "ASN_BIT_STR(" + toHex(type) + ")";
		case AsnObject.ASN_NULL:
			return "ASN_NULL(" + toHex(type) + ")";
		case AsnObject.ASN_OBJECT_ID:
			return "ASN_OBJECT_ID(" + toHex(type) + ")";
		case AsnObject.ASN_SET:	
			return "ASN_SET(" + toHex(type) + ")";
		case AsnObject.ASN_SEQUENCE:
			return "ASN_SEQUENCE(" + toHex(type) + ")";
		case AsnObject.ASN_CONSTRUCTOR:
			return "ASN_CONSTRUCTOR(" + toHex(type) + ")";
		case AsnObject.ASN_CONTEXT:
			return "ASN_CONTEXT(" + toHex(type) + ")";
		case AsnObject.ASN_PRIVATE:
			return "ASN_PRIVATE(" + toHex(type) + ")";
		case AsnObject.ASN_UNIVERSAL:
			return "ASN_UNIVERSAL(" + toHex(type) + ")";
		case AsnObject.IPADDRESS:
			return "IPADDRESS(" + toHex(type) + ")";
		case AsnObject.OPAQUE:
			return "OPAQUE(" + toHex(type) + ")";
		case AsnObject.COUNTER:
			return "COUNTER(" + toHex(type) + ")";
		case AsnObject.GAUGE:
			return "GAUGE(" + toHex(type) + ")";
		case AsnObject.TIMETICKS:
			return "TIMETICKS(" + toHex(type) + ")";
		case AsnObject.CONS_SEQ:
			return "CONS_SEQ(" + toHex(type) + ")";
		case AsnObject.GET_REQ_MSG:
			return "GET_REQ_MSG(" + toHex(type) + ")";
		case AsnObject.GETNEXT_REQ_MSG:
			return "GETNEXT_REQ_MSG(" + toHex(type) + ")";
		case AsnObject.GET_RSP_MSG:
			return "GET_RSP_MSG(" + toHex(type) + ")";
		case AsnObject.SET_REQ_MSG:
			return "SET_REQ_MSG(" + toHex(type) + ")";
		case AsnObject.TRP_REQ_MSG:
			return "TRP_REQ_MSG(" + toHex(type) + ")";
		case AsnObject.GET_BULK_MSG:
			return "GET_BULK_MSG(" + toHex(type) + ")";
		case AsnObject.ASN_EXTENSION_ID:
			return "ASN_EXTENSION_ID(" + toHex(type) + ")";
		}
		// Unknown tags are printed as the signed decimal byte, so (byte)0xFF gives "Unknown ASN
		// type '-1'".
		return "Unknown ASN type \'" + type + "\'";
    }
    
    /**
     * 이 함수는 byte 배열의 각 바이트를 문자로 바꾸어 쉼표로 이어 붙인 문자열을 리턴한다.
     * 공백 문자는 " "로 표시된다.
     */
    public static String bytes2String(byte values[]) {
    	StringBuffer retval = new StringBuffer();
    	// Every byte is followed by a comma, including the last, and an empty array yields an
    	// empty string; {'a', ' '} gives "a, ,".
    	for(int i = 0; i < values.length; i++) {
    		if (!Character.isWhitespace((char)values[i])) {
    			retval.append((char)values[i] + ",");
    		} else {
    			retval.append(" ,");
    		}
    	}
    	return retval.toString();
    }

    /**
     * 이 함수는 ASN타입과 INPUTSTREAM을 받아서 적당한 객체 리턴한다.
     */
    protected static AsnObject createAsnObjectInstance(InputStream in, byte type, int len) throws IOException {
		AsnObject object = null;
		// The stream passed in holds only this element's content bytes. Constructors that read
		// nothing, like the AsnNull chosen for booleans, bit strings, sets and unlisted tags,
		// therefore skip the content without disturbing the outer stream.
		switch(type) {
		    case AsnObject.ASN_OCTET_STR:
		    case AsnObject.IPADDRESS:
			    object = new AsnOctets(in, len);
			    break;
		    case AsnObject.ASN_INTEGER:
			    object = new AsnInteger(in, len);
			    break;
		    case AsnObject.ASN_OBJECT_ID:
			    object = new AsnOID(in, len); 
			    break;
		    case AsnObject.ASN_NULL:
			    object = new AsnNull(in, len);
			    break;
		    case AsnObject.ASN_NOSUCHINSTANCE:
			    object = new AsnNull(AsnObject.ASN_NOSUCHINSTANCE);
			    break;
		    case AsnObject.ASN_NOSUCHOBJECT:
			    object = new AsnNull(AsnObject.ASN_NOSUCHOBJECT);
			    break;
		    case AsnObject.COUNTER:
		    case AsnObject.GAUGE:
		    case AsnObject.COUNTER64:
		    case AsnObject.TIMETICKS:
			    object = new AsnUnsignedInteger(in, len); break;
		    case AsnObject.GET_REQ_MSG:
		    case AsnObject.GETNEXT_REQ_MSG:
		    case AsnObject.CONS_SEQ:
		    case AsnObject.SET_REQ_MSG:
		    case AsnObject.GET_BULK_MSG:
		    case AsnObject.GET_RSP_MSG:
		    case AsnObject.TRP_REQ_MSG:
		    case AsnObject.SNMPV2_TRAP:
		    case AsnObject.REPORT:
			    object = new AsnSequence(in, len);
			    break;
		    default:
		    case AsnObject.ASN_BOOLEAN:
		    case AsnObject.ASN_BIT_STR:
		    case AsnObject.ASN_SET:
		    	object = new AsnNull(in, len);
		    	break;
		}
		if (object != null)
			object.setType(type);
		return	object;
    }
    
    /**
	 * 이 함수는 Inputstream을 받아서 거기에 있는 BER instruction에 맞는 
	 * ASN객체를 만들어서 리턴한다.
     */
    public static AsnObject extractAsnObject(InputStream in) throws IOException {
		int	err = 0;
		AsnObject object = new AsnNull();	
		// Returns null only when the stream reports no available bytes; otherwise the tag and
		// length are always read, even if the content later turns out short.
		if(in.available() == 0)
		   return null;
		byte type = (byte)in.read();
		int len = AsnObject.readLength(in);
		if (len != 0) {
			byte bytes[] = new byte[len];
			if(len > 0)
		   	   err = in.read(bytes, 0, len);
	   		// A single read that returns fewer than len bytes leaves the default AsnNull in place
	   		// rather than a partly built object, yet those bytes are already consumed from in.
	   		if(err == len) {
			   ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
			   // Example: the bytes 02 01 05 give tag 0x02 and length 1, and the content {05}
			   // becomes an AsnInteger holding 5.
			   object = createAsnObjectInstance(bs, type, len);
		   } 
		} else if (type == AsnObject.ASN_NOSUCHOBJECT || type == AsnObject.ASN_NOSUCHINSTANCE
				|| type == AsnObject.ASN_ENDOFMIBVIEW) {
			// these exception values have no content but keep their tag
			object.setType(type);
		}
		return	object;
    }
    
    protected static final char hex_v[] = new char[] {'0', '1', '2', '3',
						      '4', '5', '6', '7',
						      '8', '9', 'A', 'B',
						      'C', 'D', 'E', 'F'};

    public static String toHex(byte v) {
		int low  = (v & 0x0f);
		// Masking with 0xf0 before shifting discards the byte's sign extension, so (byte)0xA7
		// gives high 10 and low 7, printed "A7".
		int high = (v & 0xf0) >> 4 ;
		return new String("" + hex_v[high] + hex_v[low]);
    }
    
    public static String toHex(byte[] v) {
    	StringBuffer retVal = new StringBuffer();
		// Each pair of digits is followed by a comma, so {0x30, 0x02} gives "30,02,".
		for(int i = 0; i < v.length; i++) 
		    retVal.append(toHex(v[i]) + ",");
		return retVal.toString();
    }
}
