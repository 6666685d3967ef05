/*
 * Parses the UTF-8 body of an ONS notification into typed fields and keeps the event type passed
 * in alongside them. The constructor does all the work by tokenizing key=value pairs. The getters
 * then expose the result, and toString formats it for logs.
 */
package jeus.jdbc.ons;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class ONSFailoverEvent {
	/** Logger for CP */
	protected static final JeusLogger logger =  JeusLogger.getLogger("jeus.connectionpool.jdbc.ons");
	
	private String type;	
	private String dbUniqueName;
	private String serviceName;
	private String instanceName;
	private String hostName;
	private String status;
	private int cardinality;
	private String reason;
		
	public ONSFailoverEvent(String type, byte[] body) {
		this.type = type;
		
		StringTokenizer stringTokenizer = null;
		try {
			String text = new String(body, "UTF-8");
			// Delimiters are returned as tokens, so a body like "VERSION=1.0 service=orcl" yields
			// VERSION, =, 1.0, space, service, =, orcl. The loop relies on seeing each = to pair a
			// value with the key before it.
			stringTokenizer = new StringTokenizer(text, "{} =", true);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this path is not expected.
			// It is rethrown unchecked rather than declared.
			throw new RuntimeException(e);
		}
		
		String token = null;
		String key = null;
		String value = null;

		while (stringTokenizer.hasMoreTokens()) {
			value = null;
			token = stringTokenizer.nextToken();

			// Any token other than = becomes the current key, including value tokens and
			// delimiters like a space or a brace, and those keys match no branch below. A value is
			// set only from the token right after =, and only on that pass is a field assigned.
			if (token.equals("=") && stringTokenizer.hasMoreTokens()) {
				value = stringTokenizer.nextToken();
			} 
			else key = token;

			if (key.equalsIgnoreCase("version")) // version
			{
				// A version other than 1.0 stops parsing at once. The fields read so far are kept,
				// and the rest stay at their defaults (null strings, cardinality 0).
				if (value != null && !value.equals("1.0")) {
					logger.log(Level.FINEST, JeusMessage_JDBC._505, value);
					break;
				}
			} 
			else if (key.equalsIgnoreCase("service") && value != null) {
				setServiceName(value);	
			}
			else if (key.equalsIgnoreCase("instance") && value != null && !value.equals(" ")) {
				// Instance, database, host and reason are trimmed and lowercased, while service
				// and status are kept exactly as sent.
				setInstanceName(value.trim().toLowerCase());
			}
			else if (key.equalsIgnoreCase("database") && value != null) {
				setDbUniqueName(value.trim().toLowerCase());	
			}
			else if (key.equalsIgnoreCase("host") && value != null) {
				setHostName(value.trim().toLowerCase());
			}
			else if (key.equalsIgnoreCase("status") && value != null) {
				setStatus(value);
			}
			else if (key.equalsIgnoreCase("card") && value != null) {
				// A non-numeric card value is ignored, and cardinality keeps its previous value,
				// which is 0 if none was parsed.
				try {
					setCardinality(Integer.parseInt(value));
				} catch (NumberFormatException nfe) {
					continue;
				}
			}
			else if (key.equalsIgnoreCase("reason") && value != null) {
				setReason(value.trim().toLowerCase());
			}
		}
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDbUniqueName() {
		return dbUniqueName;
	}

	public void setDbUniqueName(String dbUniqueName) {
		this.dbUniqueName = dbUniqueName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCardinality() {
		return cardinality;
	}

	public void setCardinality(int cardinality) {
		this.cardinality = cardinality;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}	
	
	/**
	 * Lists the fields on tab-indented lines for logging; the host name is not included.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\t[")
		  .append("event type")
		  .append(" : ")
		  .append(type)
		  .append("]")
		  
		  .append("\n\t[")
		  .append("DB unique name")
		  .append(" : ")
		  .append(dbUniqueName)
		  .append("]")
		  
		  .append("\n\t[")
		  .append("service name")
		  .append(" : ")
		  .append(serviceName)
		  .append("]")
		  
		  .append("\n\t[")
		  .append("instance name")
		  .append(" : ")
		  .append(instanceName)
		  .append("]")
		  
		  .append("\n\t[")
		  .append("status")
		  .append(" : ")
		  .append(status)
		  .append("]")
		  
		  .append("\n\t[")
		  .append("cardinality")
		  .append(" : ")
		  .append(cardinality)
		  .append("]")
		  
		  .append("\n\t[")
		  .append("reason")
		  .append(" : ")
		  .append(reason)
		  .append("]");
		return sb.toString();
	}

}
