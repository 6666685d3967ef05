package jeus.scf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

import jeus.net.SocketID;
import jeus.net.SocketProxy;
import jeus.net.impl.NodeInfo;
import jeus.scf.event.Event;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.LeaderChange;
import jeus.scf.event.Leave;
import jeus.scf.event.Update;
import jeus.scf.event.UserMessage;
import jeus.scf.listener.FinegrainedMembershipListener;
import jeus.scf.listener.Listener;
import jeus.scf.listener.MembershipListener;
import jeus.scf.listener.MessageListener;
import jeus.scf.listener.annotations.DisableLoopback;
import jeus.scf.net.virtual.SocketIDProvider;
import jeus.transport.TransportException;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;
import jeus.util.logging.JeusLogger;

/**
 * One member of a group of the cluster framework. The members are those the SocketIDProvider
 * names; each is reached over the "SCF" service of its listen port. Every member sends the
 * others a heartbeat with its MemberInfo at a fixed interval: the first heartbeat of a member
 * makes it join, a changed MemberInfo is an update, and a member whose heartbeats stop for the
 * detection timeout has failed; a stopping member says that it leaves. The member with the
 * smallest name among those alive is the leader and holds the locks of the group. Events are
 * told to the listeners one at a time, in the order they happened.
 *
 * The base is the context of the whole group; createContext gives the context of a sub group,
 * which holds the members that name that sub group.
 */
public class SCFBase implements SCFContext {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.clustering.scf");

	/**
	 * The service id the Acceptor registers under, and the virtual id used when an address has
	 * none.
	 */
	static final String VIRTUAL_ID = "SCF";

	private static final long DEFAULT_HEARTBEAT_INTERVAL = 1000;
	/**
	 * With defaults and no verification time, 10000 ms is about ten missed heartbeats at the 1000
	 * ms interval.
	 */
	private static final long DEFAULT_DETECTION_TIMEOUT = 10000;
	private static final long DEFAULT_REQUEST_TIMEOUT = 5000;
	/**
	 * Each heartbeat goes out on its own sender thread, so a connect waiting this long delays only
	 * that member.
	 */
	private static final int CONNECT_TIMEOUT = 3000;
	private static final String DEFAULT_MULTICAST_ADDRESS = "239.255.30.1";
	private static final int DEFAULT_MULTICAST_PORT = 3030;

	private final SCFConfig config;
	private final SocketIDProvider provider;
	private final String groupName;
	private final long heartbeatInterval;
	private final long detectionTimeout;
	private final long requestTimeout;

	/**
	 * Replaced as a whole by updateMyInfo, so readers outside the lock see one complete info.
	 */
	private volatile MemberInfo myInfo;
	private final Map<String, Member> members = new ConcurrentHashMap<String, Member>();
	private final Context groupContext;
	private final Map<String, Context> contexts = new ConcurrentHashMap<String, Context>();

	private final Map<String, String> lockOwners = new ConcurrentHashMap<String, String>();
	private final Map<Long, CompletableFuture<Boolean>> lockRequests = new ConcurrentHashMap<Long, CompletableFuture<Boolean>>();
	private final AtomicLong requestIds = new AtomicLong();

	private volatile String leader;
	private volatile boolean running;
	private Thread heartbeatThread;
	private ExecutorService dispatcher;
	private UnifiedTransportServer transportServer;
	private VirtualTransportListener acceptor;
	private final List<Socket> accepted = new CopyOnWriteArrayList<Socket>();
	private final Map<String, SocketID> discovered = new ConcurrentHashMap<String, SocketID>();
	private MulticastSocket multicastSocket;
	private InetAddress multicastGroup;
	private int multicastPort;

	public SCFBase(SCFConfig config, SocketIDProvider provider) {
		this.config = config;
		this.provider = provider;
		this.groupName = config.getGroupName();
		this.heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;
		// Failure is declared after the detection time plus the verification time. With defaults
		// and no verification: 10000 + 0 = 10000 ms.
		this.detectionTimeout = SCFConfig.toMillis(config.getDetectionTimeout(), DEFAULT_DETECTION_TIMEOUT)
				+ SCFConfig.toMillis(config.getVerificationTimeout(), 0);
		this.requestTimeout = SCFConfig.toMillis(config.getDiscoveryTimeout(), DEFAULT_REQUEST_TIMEOUT);

		String name = config.getInstanceName();
		// The provider's address for this member wins. Otherwise the address is built from the
		// configured interface and TCP port with the SCF service id.
		SocketID address = provider.getCurrentInfos().get(name);
		if (address == null) {
			address = new NodeInfo(config.getInterfaceAddress(), config.getTcpPort(), VIRTUAL_ID, false);
		}
		MemberInfo info = new MemberInfo(name, address, ProcessHandle.current().pid(), config.getMemberType());
		Set<String> subGroups = new LinkedHashSet<String>();
		for (String subGroup : config.getSubGroupNames()) {
			subGroups.add(subGroup);
		}
		info.setSubGroups(subGroups);
		this.myInfo = info;
		this.groupContext = new Context(null);
		// A member is its own leader until others are heard; updateLeader then moves it.
		this.leader = name;
	}

	// ------------------------------------------------------------------ life cycle

	public synchronized void start() throws IOException {
		// A second start does nothing.
		if (running) {
			return;
		}
		running = true;
		// A single thread, so events and messages reach listeners one at a time in the order they
		// were queued. It is a daemon thread, so it does not keep the JVM alive.
		dispatcher = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "SCF-dispatcher-" + groupName);
			t.setDaemon(true);
			return t;
		});

		acceptor = new Acceptor();
		// the listen port of this member's own address, where the others send to it
		transportServer = UnifiedTransportServer.getUnifiedTransportServer(myInfo.getAddress().getBasePort());
		// With no transport server on that port nothing is accepted, but heartbeats are still
		// sent.
		if (transportServer != null) {
			transportServer.register(acceptor);
		}

		// Multicast discovery runs unless virtual multicast is set to true; null counts as not
		// set.
		if (!Boolean.TRUE.equals(config.getUseVirtualMulticast())) {
			startDiscovery();
		}

		heartbeatThread = new Thread("SCF-heartbeat-" + groupName) {
			@Override
			public void run() {
				heartbeatLoop();
			}
		};
		heartbeatThread.setDaemon(true);
		heartbeatThread.start();
	}

	public synchronized void stop() {
		if (!running) {
			return;
		}
		// Set first so that the loops and readers stop and send refuses everything except the
		// leave.
		running = false;
		Packet leave = packet(Packet.LEAVE);
		for (Member member : members.values()) {
			if (member.alive) {
				// The leave goes out before each connection is closed.
				send(member, leave);
			}
			member.close();
		}
		if (transportServer != null) {
			transportServer.unregister(acceptor);
		}
		for (Socket socket : accepted) {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
		accepted.clear();
		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
		}
		if (multicastSocket != null) {
			multicastSocket.close();
			multicastSocket = null;
		}
		// Queued events still run; fire and deliver drop anything later.
		dispatcher.shutdown();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * The context of a sub group; the same object for the same name.
	 */
	public SCFContext createContext(String subGroupName) {
		// computeIfAbsent gives concurrent callers the same Context for a name.
		return contexts.computeIfAbsent(subGroupName, Context::new);
	}

	public void addSubGroup(String subGroupName) {
		// Works on a clone; updateMyInfo swaps it in and raises the version.
		MemberInfo info = (MemberInfo) myInfo.getClone();
		Set<String> subGroups = info.getSubGroups();
		subGroups.add(subGroupName);
		info.setSubGroups(subGroups);
		updateMyInfo(info);
	}

	public void removeSubGroup(String subGroupName) {
		MemberInfo info = (MemberInfo) myInfo.getClone();
		Set<String> subGroups = info.getSubGroups();
		subGroups.remove(subGroupName);
		info.setSubGroups(subGroups);
		updateMyInfo(info);
	}

	// ------------------------------------------------------------------ the whole group as a context

	public String getName() {
		return groupContext.getName();
	}

	public MemberInfo getMyInfo() {
		return myInfo;
	}

	public synchronized void updateMyInfo(MemberInfo info) {
		// The version is the previous one plus one, so receivers fire Update. The caller's object
		// becomes the shared info.
		info.setVersion(myInfo.getVersion() + 1);
		myInfo = info;
		if (running) {
			// Sent at once so others need not wait for the next heartbeat round.
			Packet heartbeat = packet(Packet.HEARTBEAT);
			for (Member member : members.values()) {
				if (member.alive) {
					send(member, heartbeat);
				}
			}
		}
	}

	public Set<String> getCurrentAliveMemberNames() {
		return groupContext.getCurrentAliveMemberNames();
	}

	public Set<MemberInfo> getCurrentAliveMembers() {
		return groupContext.getCurrentAliveMembers();
	}

	public MemberInfo getCurrentMemberInfo(String memberName) {
		return groupContext.getCurrentMemberInfo(memberName);
	}

	public boolean isMemberAlive(String memberName) {
		return groupContext.isMemberAlive(memberName);
	}

	public void registerListener(Listener listener) {
		groupContext.registerListener(listener);
	}

	public void deregisterListener(Listener listener) {
		groupContext.deregisterListener(listener);
	}

	public void sendMessage(String componentName, byte[] message) throws IOException {
		groupContext.sendMessage(componentName, message);
	}

	public void sendMessage(String componentName, String targetMember, byte[] message) throws IOException {
		groupContext.sendMessage(componentName, targetMember, message);
	}

	public Lock getLock(String name, String componentName) {
		// The key is "component:name", so equal lock names under two components are separate
		// locks. GroupLock holds no state of its own, so two objects for one key are the same
		// lock.
		return new GroupLock(componentName + ":" + name);
	}

	// ------------------------------------------------------------------ membership

	/**
	 * The members known: those found by announcement and those the provider names; the
	 * provider's address wins.
	 */
	private Map<String, SocketID> knownMembers() {
		// Discovered entries are copied first, so the provider's entries overwrite them.
		Map<String, SocketID> known = new HashMap<String, SocketID>(discovered);
		known.putAll(provider.getCurrentInfos());
		return known;
	}

	private void startDiscovery() {
		try {
			multicastGroup = InetAddress.getByName(config.getMulticastAddr() != null ? config.getMulticastAddr()
					: DEFAULT_MULTICAST_ADDRESS);
			multicastPort = (int) SCFConfig.toMillis(config.getMulticastPort(), DEFAULT_MULTICAST_PORT);
			MulticastSocket socket = new MulticastSocket(multicastPort);
			// A TTL of 1 keeps announcements on the local network segment.
			socket.setTimeToLive(1);
			socket.joinGroup(multicastGroup);
			multicastSocket = socket;
		} catch (IOException e) {
			logger.log(Level.WARNING, "SCF: multicast discovery is not available; only the known members are reached", e);
			return;
		}
		Thread listener = new Thread("SCF-discovery-" + groupName) {
			@Override
			public void run() {
				// An announcement longer than 1024 bytes is cut short; reading it then fails with
				// an IOException, and that datagram is skipped.
				byte[] buffer = new byte[1024];
				while (running && multicastSocket != null) {
					try {
						DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
						multicastSocket.receive(datagram);
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(datagram.getData(), 0,
								datagram.getLength()));
						String group = in.readUTF();
						String name = in.readUTF();
						String host = in.readUTF();
						int port = in.readInt();
						String virtualId = in.readUTF();
						// Ignores other groups and this member's own announcement.
						if (equal(groupName, group) && !name.equals(myInfo.getName())) {
							discovered.put(name, new NodeInfo(host, port, virtualId, false));
						}
					} catch (IOException e) {
						// Closing the socket in stop makes receive throw; the listener ends then.
						// Other errors only skip the datagram.
						if (!running) {
							return;
						}
					}
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
	}

	private void announce() {
		MulticastSocket socket = multicastSocket;
		if (socket == null) {
			return;
		}
		try {
			SocketID address = myInfo.getAddress();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The field order must match the reads in the discovery listener.
			out.writeUTF(groupName == null ? "" : groupName);
			out.writeUTF(myInfo.getName());
			out.writeUTF(address.getHost());
			out.writeInt(address.getBasePort());
			out.writeUTF(address.getVirtualID() == null ? VIRTUAL_ID : address.getVirtualID());
			byte[] data = bytes.toByteArray();
			socket.send(new DatagramPacket(data, data.length, multicastGroup, multicastPort));
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "SCF: announcement failed", e);
			}
		}
	}

	private void heartbeatLoop() {
		while (running) {
			announce();
			Packet heartbeat = packet(Packet.HEARTBEAT);
			for (Map.Entry<String, SocketID> entry : knownMembers().entrySet()) {
				// The provider may list this member itself.
				if (entry.getKey().equals(myInfo.getName())) {
					continue;
				}
				Member member = getMember(entry.getKey());
				// Refreshed each round, but a new address is only used at the next connect.
				member.socketID = entry.getValue();
				// each member is sent to on its own thread, so one whose connect waits does not hold up the others
				if (member.sending.compareAndSet(false, true)) {
					Thread sender = new Thread("SCF-heartbeat-" + groupName + "-" + member.name) {
						@Override
						public void run() {
							try {
								send(member, heartbeat);
							} finally {
								member.sending.set(false);
							}
						}
					};
					sender.setDaemon(true);
					sender.start();
				}
			}
			// Checked once per round, so a failure is noticed between the timeout and the timeout
			// plus one interval after the last heartbeat: with defaults, 10 to 11 s.
			checkFailures(System.currentTimeMillis());
			try {
				Thread.sleep(heartbeatInterval);
			} catch (InterruptedException e) {
				// stop interrupts the sleep so the loop ends promptly.
				return;
			}
		}
	}

	private Member getMember(String name) {
		return members.computeIfAbsent(name, Member::new);
	}

	/**
	 * Shares the lock with receive, so a heartbeat cannot revive a member while it is being
	 * failed.
	 */
	private synchronized void checkFailures(long now) {
		for (Member member : members.values()) {
			if (member.alive && now - member.lastHeard > detectionTimeout) {
				member.alive = false;
				member.close();
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "SCF member failed: " + member.name);
				}
				// Frees the failed member's locks in this member's table; only the leader's table
				// is asked for locks.
				releaseLocksOf(member.name);
				fire(new Fail(member.info), member.info);
				if (config.isCleanupFailed()) {
					// With cleanup the entry goes away, so a later heartbeat creates a fresh
					// Member whose Join reports it as not known before.
					members.remove(member.name);
				}
				updateLeader();
			}
		}
	}

	/**
	 * Synchronized, so membership, leader and lock changes happen one at a time together with
	 * checkFailures.
	 */
	private synchronized void receive(Packet packet) {
		// Drops packets after stop, from other groups, and from this member itself.
		if (!running || packet.sender == null || !equal(groupName, packet.group)
				|| packet.sender.getName().equals(myInfo.getName())) {
			return;
		}
		Member member = getMember(packet.sender.getName());
		switch (packet.type) {
		case Packet.HEARTBEAT:
			boolean known = member.info != null;
			// -1 stands for a member not seen before.
			long oldVersion = known ? member.info.getVersion() : -1;
			boolean wasAlive = member.alive;
			member.info = packet.sender;
			member.lastHeard = System.currentTimeMillis();
			// The first heartbeat, or one after a fail or leave, is a Join. The known flag tells
			// whether this info had been seen before.
			if (!wasAlive) {
				member.alive = true;
				fire(new Join(member.info, known), member.info);
				updateLeader();
			} else if (packet.sender.getVersion() != oldVersion) {
				fire(new Update(member.info), member.info);
			}
			break;
		case Packet.LEAVE:
			if (member.alive) {
				member.alive = false;
				member.info = packet.sender;
				member.close();
				releaseLocksOf(member.name);
				fire(new Leave(member.info), member.info);
				updateLeader();
			}
			break;
		case Packet.MESSAGE:
			// A message for a sub group whose context was never created here is dropped.
			Context context = packet.context == null ? groupContext : contexts.get(packet.context);
			if (context != null) {
				context.deliver(new UserMessage(packet.sender, packet.component, packet.data));
			}
			break;
		case Packet.LOCK_REQUEST:
			Packet reply = packet(Packet.LOCK_REPLY);
			reply.requestId = packet.requestId;
			// Any member answers a lock request from its own table; the requester sends it to the
			// member it takes for leader.
			reply.granted = acquireLocal(packet.lockKey, packet.sender.getName());
			send(member, reply);
			break;
		case Packet.LOCK_REPLY:
			// A reply that comes after the timeout finds no future, because tryLock removed it,
			// and is dropped.
			CompletableFuture<Boolean> future = lockRequests.remove(packet.requestId);
			if (future != null) {
				future.complete(packet.granted);
			}
			break;
		case Packet.UNLOCK:
			// Removed only if the sender still owns the lock.
			lockOwners.remove(packet.lockKey, packet.sender.getName());
			break;
		default:
			break;
		}
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The leader is the smallest name by String.compareTo among this member and the alive ones.
	 * With self "d" and "b" and "c" alive, "b" leads.
	 */
	private void updateLeader() {
		String newLeader = myInfo.getName();
		for (Member member : members.values()) {
			if (member.alive && member.name.compareTo(newLeader) < 0) {
				newLeader = member.name;
			}
		}
		if (!newLeader.equals(leader)) {
			leader = newLeader;
			// This member's own info when it leads itself, else the new leader's last info.
			MemberInfo info = newLeader.equals(myInfo.getName()) ? myInfo : members.get(newLeader).info;
			fire(new LeaderChange(info), info);
		}
	}

	private void fire(final Event event, final MemberInfo concerned) {
		// Events after stop are dropped.
		if (dispatcher == null || dispatcher.isShutdown()) {
			return;
		}
		// Targets are picked now, from the concerned member's sub groups at the time of the event.
		final List<Context> targets = new ArrayList<Context>();
		targets.add(groupContext);
		for (Context context : contexts.values()) {
			if (concerned.isInSubGroup(context.name)) {
				targets.add(context);
			}
		}
		dispatcher.execute(() -> {
			for (Context context : targets) {
				context.deliverMembership(event);
			}
		});
	}

	// ------------------------------------------------------------------ transport

	private Packet packet(int type) {
		Packet packet = new Packet();
		packet.type = type;
		packet.group = groupName;
		packet.sender = myInfo;
		return packet;
	}

	private boolean send(Member member, Packet packet) {
		// Locking on the member keeps one writer per stream and orders writes against close, which
		// locks it too.
		synchronized (member) {
			// once stopped, only the leave goes out: a late heartbeat would read as a rejoin
			if (!running && packet.type != Packet.LEAVE) {
				return false;
			}
			try {
				// The connection is opened on first use and reused. Any IOException closes it, so
				// the next send reconnects.
				if (member.out == null) {
					// The address comes from the known-members entry first, then the member's
					// info, then a fresh lookup.
					SocketID address = member.socketID != null ? member.socketID
							: member.info != null ? member.info.getAddress() : knownMembers().get(member.name);
					if (address == null) {
						return false;
					}
					String virtualId = address.getVirtualID() != null ? address.getVirtualID() : VIRTUAL_ID;
					member.socket = SocketProxy.getConnection(address.getHost(), address.getBasePort(), virtualId,
							CONNECT_TIMEOUT, false, null);
					member.out = new ObjectOutputStream(member.socket.getOutputStream());
				}
				member.out.writeObject(packet);
				// reset makes each packet carry its objects in full. Without it the stream would
				// send back-references to an info already written, and the receiver would keep its
				// old version.
				member.out.reset();
				member.out.flush();
				return true;
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "SCF: cannot reach " + member.name, e);
				}
				member.close();
				return false;
			}
		}
	}

	private void read(Socket socket) {
		try {
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			// Only jeus and java classes may be read; any other class is rejected.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("jeus.**;java.**;!*"));
			while (running) {
				Object object = in.readObject();
				if (object instanceof Packet) {
					receive((Packet) object);
				}
			}
		} catch (Exception e) {
			if (running && logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "SCF: connection closed " + socket.getRemoteSocketAddress(), e);
			}
		} finally {
			// Runs however the loop ended, so stop does not close this socket twice through the
			// list.
			accepted.remove(socket);
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}

	private class Acceptor implements VirtualTransportListener {
		public boolean isActive() {
			return running;
		}

		public String getId() {
			return VIRTUAL_ID;
		}

		public String[] getAliases() {
			return null;
		}

		public String getExposeName() {
			return "SCF";
		}

		public void onTransport(VirtualServerTransport transport) throws TransportException {
			transport.separate();
			final Socket socket = transport.getSocket();
			accepted.add(socket);
			Thread reader = new Thread("SCF-reader-" + socket.getRemoteSocketAddress()) {
				@Override
				public void run() {
					read(socket);
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		public void processException() {
		}
	}

	// ------------------------------------------------------------------ locks

	private boolean acquireLocal(String key, String owner) {
		// The same owner gets true again, but without a count: one unlock frees the lock however
		// many times it was taken.
		String current = lockOwners.putIfAbsent(key, owner);
		return current == null || current.equals(owner);
	}

	private void releaseLocksOf(String owner) {
		// Removes every key the owner holds.
		lockOwners.values().removeIf(owner::equals);
	}

	private class GroupLock implements Lock {
		private final String key;

		GroupLock(String key) {
			this.key = key;
		}

		public boolean tryLock() {
			// The leader is read once, so the check and the lookup use the same name.
			String leaderName = leader;
			if (leaderName.equals(myInfo.getName())) {
				return acquireLocal(key, leaderName);
			}
			Member member = members.get(leaderName);
			if (member == null) {
				return false;
			}
			// The id pairs the reply with this call.
			long id = requestIds.incrementAndGet();
			CompletableFuture<Boolean> future = new CompletableFuture<Boolean>();
			lockRequests.put(id, future);
			Packet request = packet(Packet.LOCK_REQUEST);
			request.requestId = id;
			request.lockKey = key;
			try {
				if (!send(member, request)) {
					return false;
				}
				// Waits up to requestTimeout; a timeout lands in the catch below and returns
				// false.
				return future.get(requestTimeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			} catch (Exception e) {
				return false;
			} finally {
				lockRequests.remove(id);
			}
		}

		public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
			// Retries, sleeping at most 100 ms and at least 1 ms: with 250 ms left it sleeps 100,
			// with 30 left it sleeps 30.
			long deadline = System.currentTimeMillis() + unit.toMillis(time);
			while (true) {
				if (tryLock()) {
					return true;
				}
				if (System.currentTimeMillis() >= deadline) {
					return false;
				}
				Thread.sleep(Math.min(100, Math.max(1, deadline - System.currentTimeMillis())));
			}
		}

		public void lock() {
			// Not interruptible: an interrupt is remembered and restored once the lock is held.
			boolean interrupted = false;
			while (!tryLock()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}

		public void lockInterruptibly() throws InterruptedException {
			while (!tryLock()) {
				Thread.sleep(100);
			}
		}

		public void unlock() {
			// Goes to whoever is leader now; the removal only happens where this member is the
			// recorded owner.
			String leaderName = leader;
			if (leaderName.equals(myInfo.getName())) {
				lockOwners.remove(key, leaderName);
				return;
			}
			Member member = members.get(leaderName);
			if (member != null) {
				Packet unlock = packet(Packet.UNLOCK);
				unlock.lockKey = key;
				send(member, unlock);
			}
		}

		public Condition newCondition() {
			throw new UnsupportedOperationException();
		}
	}

	// ------------------------------------------------------------------ parts

	private static class Member {
		final String name;
		volatile MemberInfo info;
		volatile SocketID socketID;
		volatile boolean alive;
		volatile long lastHeard;
		final AtomicBoolean sending = new AtomicBoolean();
		/**
		 * socket and out are guarded by this Member's lock.
		 */
		Socket socket;
		ObjectOutputStream out;

		Member(String name) {
			this.name = name;
		}

		synchronized void close() {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
			socket = null;
			out = null;
		}
	}

	/**
	 * What members send each other.
	 */
	static class Packet implements Serializable {
		/**
		 * Must match on every member, or packets fail to deserialize.
		 */
		private static final long serialVersionUID = -1754460815211087652L;

		/**
		 * Wire codes sent between members; changing one breaks exchange with running members.
		 */
		static final int HEARTBEAT = 1;
		static final int LEAVE = 2;
		static final int MESSAGE = 3;
		static final int LOCK_REQUEST = 4;
		static final int LOCK_REPLY = 5;
		static final int UNLOCK = 6;

		int type;
		String group;
		MemberInfo sender;
		String context;
		String component;
		byte[] data;
		long requestId;
		String lockKey;
		boolean granted;
	}

	/**
	 * The group, or one of its sub groups, with the listeners registered on it.
	 */
	private class Context implements SCFContext {
		private final String name;
		private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

		Context(String name) {
			this.name = name;
		}

		boolean includes(MemberInfo info) {
			// A null name is the whole group and includes everyone.
			return name == null || info.isInSubGroup(name);
		}

		public String getName() {
			return name == null ? groupName : name;
		}

		public MemberInfo getMyInfo() {
			return SCFBase.this.myInfo;
		}

		public void updateMyInfo(MemberInfo info) {
			SCFBase.this.updateMyInfo(info);
		}

		public Set<MemberInfo> getCurrentAliveMembers() {
			Set<MemberInfo> alive = new LinkedHashSet<MemberInfo>();
			if (includes(myInfo)) {
				alive.add(myInfo);
			}
			for (Member member : members.values()) {
				if (member.alive && includes(member.info)) {
					alive.add(member.info);
				}
			}
			return alive;
		}

		public Set<String> getCurrentAliveMemberNames() {
			Set<String> names = new HashSet<String>();
			for (MemberInfo info : getCurrentAliveMembers()) {
				names.add(info.getName());
			}
			return names;
		}

		public MemberInfo getCurrentMemberInfo(String memberName) {
			if (myInfo.getName().equals(memberName)) {
				// This member counts only if it is in the sub group.
				return includes(myInfo) ? myInfo : null;
			}
			Member member = members.get(memberName);
			return member != null && member.alive && includes(member.info) ? member.info : null;
		}

		public boolean isMemberAlive(String memberName) {
			return getCurrentMemberInfo(memberName) != null;
		}

		public void registerListener(Listener listener) {
			// No duplicates. The copy-on-write list lets the dispatcher iterate a snapshot while
			// listeners register.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void deregisterListener(Listener listener) {
			listeners.remove(listener);
		}

		public void sendMessage(String componentName, byte[] message) {
			Packet packet = message(componentName, message);
			// Send failures to single members are ignored here.
			for (Member member : members.values()) {
				if (member.alive && includes(member.info)) {
					send(member, packet);
				}
			}
			// The local copy goes through the dispatcher like remote messages, so it keeps the
			// same order.
			deliver(new UserMessage(myInfo, componentName, message));
		}

		public void sendMessage(String componentName, String targetMember, byte[] message) throws IOException {
			// A message to this member itself is delivered locally without the network.
			if (myInfo.getName().equals(targetMember)) {
				deliver(new UserMessage(myInfo, componentName, message));
				return;
			}
			Member member = members.get(targetMember);
			if (member == null || !member.alive || !includes(member.info)) {
				throw new IOException("SCF member " + targetMember + " is not alive in " + getName());
			}
			if (!send(member, message(componentName, message))) {
				throw new IOException("SCF member " + targetMember + " cannot be reached");
			}
		}

		private Packet message(String componentName, byte[] message) {
			Packet packet = packet(Packet.MESSAGE);
			packet.context = name;
			packet.component = componentName;
			packet.data = message;
			return packet;
		}

		public Lock getLock(String lockName, String componentName) {
			return SCFBase.this.getLock(lockName, componentName);
		}

		/**
		 * Tells the message to the listeners of its component, one at a time in arrival order;
		 * the member's own message skips the listeners that disable loopback.
		 */
		void deliver(final UserMessage message) {
			if (dispatcher == null || dispatcher.isShutdown()) {
				return;
			}
			// A message is this member's own if its sender name matches.
			final boolean own = message.getConcerned().getName().equals(myInfo.getName());
			dispatcher.execute(() -> {
				for (Listener listener : listeners) {
					if (!(listener instanceof MessageListener)) {
						continue;
					}
					MessageListener messageListener = (MessageListener) listener;
					// Compared with equal, so a null component name matches only null.
					if (!equal(messageListener.getComponentName(), message.getComponentName())) {
						continue;
					}
					if (own && listener.getClass().isAnnotationPresent(DisableLoopback.class)) {
						continue;
					}
					// A failing listener is logged, and the rest still get the message.
					try {
						messageListener.onMessage(message);
					} catch (Throwable t) {
						logger.log(Level.WARNING, "SCF listener " + listener + " failed on " + message, t);
					}
				}
			});
		}

		void deliverMembership(Event event) {
			for (Listener listener : listeners) {
				try {
					// Update and LeaderChange go only to fine-grained listeners; Join, Leave and
					// Fail go to any membership listener.
					if (event instanceof Update || event instanceof LeaderChange) {
						if (listener instanceof FinegrainedMembershipListener) {
							if (event instanceof Update) {
								((FinegrainedMembershipListener) listener).memberUpdated((Update) event);
							} else {
								((FinegrainedMembershipListener) listener).leaderChanged((LeaderChange) event);
							}
						}
					} else if (listener instanceof MembershipListener) {
						MembershipListener membershipListener = (MembershipListener) listener;
						if (event instanceof Join) {
							membershipListener.memberJoined((Join) event);
						} else if (event instanceof Leave) {
							membershipListener.memberLeft((Leave) event);
						} else if (event instanceof Fail) {
							membershipListener.memberFailed((Fail) event);
						}
					}
				} catch (Throwable t) {
					logger.log(Level.WARNING, "SCF listener " + listener + " failed on " + event, t);
				}
			}
		}
	}
}
