package jeus.transaction.ots;

import java.util.Properties;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Environment;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.WrongTransaction;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHelper;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.IOP.Codec;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TransactionService;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * The ORB of the server (CommonProcessInitializer names it as org.omg.CORBA.ORBClass): the
 * GlassFish ORB with request interceptors that carry the OTS transaction context of each call in
 * the TransactionService service context, through the Sender and Receiver of
 * TSIdentificationImpl.
 */
public class JORB extends com.sun.corba.ee.impl.orb.ORBImpl {
	private static final String INITIALIZER_PROPERTY = "org.omg.PortableInterceptor.ORBInitializerClass.";

	public JORB() {
	}

	private static Properties withOTS(Properties props) {
		// The caller's Properties is copied, never changed.
		Properties p = new Properties();
		if (props != null)
			p.putAll(props);
		// The ORB runs the initializers named by properties with this prefix. Only the name
		// counts, so the value is empty.
		p.put(INITIALIZER_PROPERTY + Initializer.class.getName(), "");
		return p;
	}

	public void set_parameters(Properties props) {
		super.set_parameters(withOTS(props));
	}

	protected void set_parameters(String[] args, Properties props) {
		super.set_parameters(args, withOTS(props));
	}

	/**
	 * Registers the OTS interceptors with each ORB.
	 */
	public static class Initializer extends LocalObject implements ORBInitializer {
		public void pre_init(ORBInitInfo info) {
		}

		public void post_init(ORBInitInfo info) {
			try {
				Codec codec = info.codec_factory().create_codec(
						new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
				OTSInterceptor interceptor = new OTSInterceptor(codec);
				info.add_client_request_interceptor(interceptor);
				info.add_server_request_interceptor(interceptor);
			} catch (Exception e) {
				// A failure here aborts ORB initialization instead of leaving an ORB that cannot
				// carry transactions.
				throw new org.omg.CORBA.INITIALIZE(e.toString());
			}
		}
	}

	private static final class OTSInterceptor extends LocalObject implements ClientRequestInterceptor,
			ServerRequestInterceptor {
		private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

		private final Codec codec;
		/**
		 * One sender and receiver per interceptor, that is, per ORB.
		 */
		private final TSIdentificationImpl ts = new TSIdentificationImpl();
		/** true while the thread serves a request that came with a transaction context */
		private final ThreadLocal<Boolean> imported = new ThreadLocal<Boolean>();

		OTSInterceptor(Codec codec) {
			this.codec = codec;
		}

		public String name() {
			return "OTSInterceptor";
		}

		public void destroy() {
		}

		private static ORB orb() {
			ORB orb = Configuration.getORB();
			return orb != null ? orb : ORB.init();
		}

		private byte[] encode(PropagationContext ctx) throws Exception {
			Any any = orb().create_any();
			PropagationContextHelper.insert(any, ctx);
			return codec.encode_value(any);
		}

		private PropagationContext decode(byte[] data) throws Exception {
			return PropagationContextHelper.extract(codec.decode_value(data, PropagationContextHelper.type()));
		}

		public void send_request(ClientRequestInfo ri) {
			// Requests outside a transaction carry no context.
			if (!ts.isTxAssociated())
				return;
			PropagationContextHolder holder = new PropagationContextHolder();
			ts.getSender().sending_request(ri.request_id(), holder);
			// The sender may decline to propagate; then nothing is added.
			if (holder.value == null)
				return;
			try {
				// replace = true overwrites a TransactionService context already added to this
				// request.
				ri.add_request_service_context(new ServiceContext(TransactionService.value, encode(holder.value)), true);
			} catch (Exception e) {
				throw new org.omg.CORBA.INTERNAL(e.toString());
			}
		}

		public void send_poll(ClientRequestInfo ri) {
		}

		public void receive_reply(ClientRequestInfo ri) {
			ServiceContext sc;
			try {
				// BAD_PARAM means the reply came without a transaction context, so there is
				// nothing to check.
				sc = ri.get_reply_service_context(TransactionService.value);
			} catch (BAD_PARAM e) {
				return;
			}
			try {
				Environment env = orb().create_environment();
				ts.getSender().received_reply(ri.request_id(), decode(sc.context_data), env);
			} catch (WrongTransaction e) {
				// A reply for another transaction fails the call. Any other problem with the reply
				// context is only logged.
				throw new org.omg.CORBA.INVALID_TRANSACTION("the reply belongs to another transaction");
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "cannot read the reply transaction context", e);
			}
		}

		public void receive_exception(ClientRequestInfo ri) {
		}

		public void receive_other(ClientRequestInfo ri) {
		}

		public void receive_request_service_contexts(ServerRequestInfo ri) {
			// Clears a flag a previous request on this thread may have left, so an untransactional
			// request gets no reply context.
			imported.remove();
			ServiceContext sc;
			try {
				sc = ri.get_request_service_context(TransactionService.value);
			} catch (BAD_PARAM e) {
				return;
			}
			PropagationContext ctx;
			try {
				ctx = decode(sc.context_data);
			} catch (Exception e) {
				// A context that cannot be decoded fails the request rather than running it
				// outside its transaction.
				throw new org.omg.CORBA.MARSHAL(e.toString());
			}
			ts.getReceiver().received_request(ri.request_id(), ctx);
			// Set only after received_request returns. If it throws, the reply carries no context.
			imported.set(Boolean.TRUE);
		}

		public void receive_request(ServerRequestInfo ri) {
		}

		public void send_reply(ServerRequestInfo ri) {
			reply(ri);
		}

		public void send_exception(ServerRequestInfo ri) {
			reply(ri);
		}

		public void send_other(ServerRequestInfo ri) {
			reply(ri);
		}

		/**
		 * Called for every outcome (reply, exception, other), so the flag is cleared and the
		 * receiver told in each case.
		 */
		private void reply(ServerRequestInfo ri) {
			if (imported.get() == null)
				return;
			// Cleared before sending, so a failure below cannot leave it set.
			imported.remove();
			PropagationContextHolder holder = new PropagationContextHolder();
			try {
				ts.getReceiver().sending_reply(ri.request_id(), holder);
				if (holder.value != null)
					ri.add_reply_service_context(new ServiceContext(TransactionService.value, encode(holder.value)), true);
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "cannot send the reply transaction context", e);
			}
		}
	}
}
