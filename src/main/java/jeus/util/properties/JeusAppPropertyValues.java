package jeus.util.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Values derived from JeusAppProperties.
 */
public class JeusAppPropertyValues {
	/**
	 * The compiler options of APP_COMPILER_OPTION, one argument each.
	 */
	public static final String[] APP_COMPILE_ARGS = split(JeusAppProperties.APP_COMPILER_OPTION);

	private static String[] split(String options) {
		List<String> args = new ArrayList<String>();
		// A missing property gives an empty array, never null.
		if (options != null) {
			// Splits on whitespace only and does not honour quotes: "-g -encoding UTF-8" gives
			// three arguments.
			StringTokenizer st = new StringTokenizer(options);
			while (st.hasMoreTokens())
				args.add(st.nextToken());
		}
		return args.toArray(new String[args.size()]);
	}
}
