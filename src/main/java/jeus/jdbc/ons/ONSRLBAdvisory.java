/*
 * Parses one load-balancing advisory body into a list of ComponentDataSourceRACInfo entries. The
 * body is decoded as UTF-8 and split into tokens, where each key followed by "=" and a value sets
 * one field. Each "}" adds an entry if a key was seen since the last entry. The fields are not
 * reset between entries, so a block that lacks a key inherits the previous block's value.
 */
package jeus.jdbc.ons;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

public class ONSRLBAdvisory {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc.ons");

	/**
	 * Entries are kept in the order their closing braces appear in the body.
	 */
	private List<ComponentDataSourceRACInfo> componentDataSourceRACInfoList = new LinkedList<ComponentDataSourceRACInfo>();

	public ONSRLBAdvisory(String type, byte[] body) {
		StringTokenizer stringTokenizer = null;

		try {
			// Delimiters come back as tokens, so "{", "}", " " and "=" can each be seen and
			// handled on their own.
			stringTokenizer = new StringTokenizer(new String(body, "UTF-8"), "{} =", true);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.FINEST, "tokenizer encoding", e);
		}
		String instanceName = null;
		String dbUniqueName = null;
		int percent = 0;
		int flag = 0;

		boolean updateNecessary = false;
		String token = null;
		String key = null;
		String value = null;
		// Trace for "{instance=ORCL1 percent=40}": "instance" becomes the key; "=" reads "ORCL1"
		// and sets instanceName to "orcl1"; "percent=40" sets percent to 40; "}" adds the entry.
		while (stringTokenizer.hasMoreTokens()) {
			value = null;
			token = stringTokenizer.nextToken();

			if (token.equals("=")) {
				if (stringTokenizer.hasMoreTokens()) {
					value = stringTokenizer.nextToken();
				} else
					continue;
			} else if (token.equals("}")) {
				if (updateNecessary) {
					ComponentDataSourceRACInfo tmpInstance = new ComponentDataSourceRACInfo();
					tmpInstance.setDbUniqueName(dbUniqueName);
					tmpInstance.setInstanceName(instanceName);
					tmpInstance.setPercent(percent);
					tmpInstance.setFlag(flag);
					componentDataSourceRACInfoList.add(tmpInstance);
					updateNecessary = false;
				}
				continue;
			} else if (token.equals("{") || token.equals(" ")) {
				continue;
			} else {
				key = token;
				updateNecessary = true;
			}
			// Any version other than "1.0" stops parsing, and entries already added stay in the
			// list.
			if (key.equalsIgnoreCase("version") && value != null) {
				if (!value.equals("1.0")) {
					logger.log(Level.FINE, "Invalid Event version {0}", value);
					break;
				}
			} else if (key.equalsIgnoreCase("database") && value != null) {
				dbUniqueName = value.trim().toLowerCase();
			} else if (key.equalsIgnoreCase("instance") && value != null) {
				instanceName = value.trim().toLowerCase();
			} else if (key.equalsIgnoreCase("percent") && value != null) {
				try {
					percent = Integer.parseInt(value);
					// A zero percent becomes 1, so an instance still gets a small positive weight;
					// an unparsable value leaves the previous percent in place.
					if (percent == 0) {
						percent = 1;
					}
				} catch (NumberFormatException nfe) {
					logger.log(Level.FINE, "parseInt", nfe);
				}
			} else if (key.equalsIgnoreCase("flag") && value != null) {
				if (value.equalsIgnoreCase("good")) {
					flag = 1;
				} else if (value.equalsIgnoreCase("UNKNOWN")) {
					flag = 2;
				} else if (value.equalsIgnoreCase("violating")) {
					flag = 3;
				} else if (value.equalsIgnoreCase("NO_DATA")) {
					flag = 4;
				} else if (value.equalsIgnoreCase("BLOCKED")) {
					flag = 5;
				}
			}
		}
	}

	public List<ComponentDataSourceRACInfo> getComponentDataSourceRACInfoList() {
		return componentDataSourceRACInfoList;
	}
}
