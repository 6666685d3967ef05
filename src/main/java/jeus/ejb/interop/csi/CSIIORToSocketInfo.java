package jeus.ejb.interop.csi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.sun.corba.ee.impl.transport.DefaultIORToSocketInfoImpl;
import com.sun.corba.ee.spi.ior.IOR;
import com.sun.corba.ee.spi.ior.TaggedComponent;
import com.sun.corba.ee.spi.ior.iiop.IIOPAddress;
import com.sun.corba.ee.spi.ior.iiop.IIOPProfileTemplate;
import com.sun.corba.ee.spi.transport.SocketInfo;

/**
 * Tells the ORB where to connect for a reference: an SSL endpoint first when the reference carries
 * an SSL transport component (SSLIOP, tag 20) with a port, then the clear text addresses of the
 * reference.
 */
public class CSIIORToSocketInfo extends DefaultIORToSocketInfoImpl {

	/**
	 * SSLIOP::TAG_SSL_SEC_TRANS.
	 */
	private static final int TAG_SSL_SEC_TRANS = 20;

	@Override
	public List<? extends SocketInfo> getSocketInfo(IOR ior, List<? extends SocketInfo> previous) {
		List<? extends SocketInfo> clearText = super.getSocketInfo(ior, previous);
		// When previous already holds entries, only the clear text list is returned and no SSL
		// endpoints are added.
		if (!previous.isEmpty()) {
			return clearText;
		}
		IIOPProfileTemplate template = (IIOPProfileTemplate) ior.getProfile().getTaggedProfileTemplate();
		IIOPAddress primary = template.getPrimaryAddress();
		List<SocketInfo> result = new ArrayList<SocketInfo>();
		Iterator<TaggedComponent> components = template.iteratorById(TAG_SSL_SEC_TRANS);
		while (components.hasNext()) {
			byte[] data = components.next().getIOPComponent(ior.getORB()).component_data;
			int port = sslPort(data);
			if (port > 0) {
				// The SSL endpoint uses the primary address's host, lowercased, with the port
				// taken from the component.
				result.add(new Info(CSISocketFactoryFor5.SSL, primary.getHost().toLowerCase(), port));
			}
		}
		// SSL endpoints come first, so the ORB tries them before the clear text addresses.
		result.addAll(clearText);
		return result;
	}

	/**
	 * Reads the port of an SSLIOP::SSL structure (target_supports, target_requires, port, each an
	 * unsigned short) from its CDR encapsulation.
	 */
	private static int sslPort(byte[] data) {
		// Eight bytes cover the flag byte, the padding and three shorts. Shorter data yields -1,
		// which the caller skips.
		if (data == null || data.length < 8) {
			return -1;
		}
		// The first byte of a CDR encapsulation is the byte order, where 0 means big-endian. Any
		// nonzero value is read as little-endian.
		boolean littleEndian = data[0] != 0;
		// The port sits in bytes 6 and 7 after the flag, one pad byte and two shorts. For example,
		// big-endian 0x0B 0xB8 gives 3000.
		int hi = data[6] & 0xff;
		int lo = data[7] & 0xff;
		return littleEndian ? (lo << 8) | hi : (hi << 8) | lo;
	}

	private static class Info implements SocketInfo {
		private final String type;
		private final String host;
		private final int port;

		Info(String type, String host, int port) {
			this.type = type;
			this.host = host;
			this.port = port;
		}

		public String getType() {
			return type;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		public String toString() {
			return type + ":" + host + ":" + port;
		}
	}
}
