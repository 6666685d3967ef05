/*
 * Runs a transport server that echoes requests. main builds it from a transport name and an
 * address, and start binds a server through the TransportFactory for that name. Each accepted
 * Transport gets this object as its listener and is started. A request is answered with its own
 * message, one-way messages and exceptions are dropped, and main stops the server when 'q' or end
 * of input is read.
 */
package jeus.transport.jeus.echo;

import jeus.transport.MessageTransportListener;
import jeus.transport.Request;
import jeus.transport.Transport;
import jeus.transport.TransportAcceptListener;
import jeus.transport.TransportConfig;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;
import jeus.sessionmanager.LifeCycleSupport;

public class EchoServer extends LifeCycleSupport implements TransportAcceptListener, MessageTransportListener
{
	private final String transport;
	private final String address;

	private TransportServer server;

	public EchoServer(String transport, String address)
	{
		this.transport = transport;
		this.address = address;
	}

	protected void doStart(Object[] params) throws Throwable
	{
		System.out.println("Starting EchoServer.");

		final TransportFactory factory = TransportFactory.getTransportFactory(transport);
		final TransportConfig config = factory.createTransportConfig(address);

		server = factory.bind(config);
		// The accept listener is registered before start() so accepted connections are routed to
		// onAccept.
		server.setAcceptListener(this);

		server.start();
	}

	protected void doStop(Object[] params) throws Throwable
	{
		System.out.println("Stopping EchoServer.");

		server.stop();
	}

	@Override
	public void onAccept(TransportServer transportServer, Transport transport)
	{
		// The listener is set before start() so messages are routed here; a start failure is only
		// printed and the transport is left as it is.
		transport.setTransportListener(this);

		try
		{
			transport.start();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	@Override
	public void onMessage(Transport transport, Object message) throws Exception
	{
	}

	@Override
	public Object onRequest(Transport transport, Request request) throws Exception
	{
		// Replies with the request's own message.
		return request.getMessage();
	}

	@Override
	public void onException(Transport transport, Exception error)
	{
	}

	public static void main(String[] args) throws Throwable
	{
		if (args.length != 2)
		{
			System.out.println("[Usage] EchoServer transport address");
			return;
		}

		// Arguments are trimmed so surrounding spaces do not reach the factory lookup or the
		// address.
		EchoServer server = new EchoServer(args[0].trim(), args[1].trim());

		server.start();

		// 'q' or the end of the input stops the server
		int command;
		while ((command = System.in.read()) != 'q' && command != -1)
		{
		}

		server.stop();
	}
}
