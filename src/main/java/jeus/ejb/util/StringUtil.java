/*
 * Turns text into typed values for reflective method arguments, and gathers the output of a
 * spawned process. getArgumentObjectsFromString checks the argument count and converts each string
 * through getObjectFromString. That method handles primitives and String itself and passes array
 * types to getArrayObjectFromString, which splits a braced list and converts each element through
 * getObjectFromString again. getStringFromInputStream polls a running process's stdout and stderr
 * until the process exits or stays silent too long.
 */
package jeus.ejb.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jeus.ejb.ejbserver.EJBServerException;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusAppProperties;

import static jeus.util.message.JeusMessage_EJB11.*;
import static jeus.util.message.JeusMessage_EJB8.*;

public class StringUtil {

    public static Object getObjectFromString(Class cl, String s) throws EJBServerException
    {
        if(cl.isArray()) return getArrayObjectFromString(cl, s);

        // Only String values keep their whitespace, so " 42 " for int.class becomes Integer 42,
        // while " a" for String stays " a".
        if(cl != String.class)
            s = s.trim();

        if (cl == boolean.class) return Boolean.valueOf(s);
        else if (cl == byte.class) return new Byte(s);
        else if (cl == char.class)
        {
            // A value longer than one character is rejected; an empty string passes this check and
            // then fails at charAt(0).
            if (s.length() > 1)
                throw new EJBServerException(_5090, s);
            return new Character(s.charAt(0));
        }
        else if (cl == short.class) return new Short(s);
        else if (cl == int.class) return new Integer(s);
        else if (cl == long.class) return new Long(s);
        else if (cl == float.class) return new Float(s);
        else if (cl == double.class) return new Double(s);
        else if (cl == String.class) return s;
        else {
            // Wrapper classes such as Integer.class are not matched by the primitive checks and
            // end here.
            throw new EJBServerException(_5091, cl.toString());
        }
    }

    /**
     * Converts each argument string into an object of the corresponding argument type.<br>
     *
     * @param argTypes     background argument type
     * @param argsString   argument string
     * @return    object created from string
     * @throws EJBServerException  unknown data type
     */
    public static Object[] getArgumentObjectsFromString(Class[] argTypes, List argsString)
            throws EJBServerException
        {
            // A count mismatch raises an unchecked JeusRuntimeException rather than the declared
            // EJBServerException.
            if (argsString.size() != argTypes.length)
                throw new JeusRuntimeException("The number of arguments does not equal the number of arguments of the method.");

            Object[] ret = new Object[argTypes.length];
            for (int i=0; i<argTypes.length; i++)
            {
                Class argType = argTypes[i];
                // Each list element must be a String, or the cast throws ClassCastException.
                String argValue = (String) argsString.get(i);
                ret[i] = StringUtil.getObjectFromString(argType, argValue);
            }

        return ret;
    }

    private static Object getArrayObjectFromString(Class argType, String argValue) throws EJBServerException {
        // Only the text between the first '{' and the last '}' is used, so "{1,2,3}" yields
        // "1,2,3" and anything outside the braces is ignored.
        int startIndex = argValue.indexOf('{');
        int lastIndex = argValue.lastIndexOf('}');
        if (startIndex < 0 || lastIndex < 0) {
            throw new JeusRuntimeException("The argument is not a proper array expression: " + argValue);
        }

        String innerArray = argValue.substring(startIndex + 1, lastIndex);
        Class elementType = argType.getComponentType();

        // Nested arrays are rejected because elements are split on commas alone.
        if (elementType.isArray())
        {
            throw new JeusRuntimeException("Multidimensional arrays are not supported: " + argValue);
        }

        // StringTokenizer skips empty tokens, so "{1,,2}" gives two elements and "{}" gives a
        // zero-length array.
        StringTokenizer tokenizer = new StringTokenizer(innerArray, ",");
        ArrayList array = new ArrayList();

        while( tokenizer.hasMoreTokens() )
        {
            String token = tokenizer.nextToken();
            array.add(getObjectFromString(elementType, token));
        }

        // Array.set unwraps each element when the component type is primitive, so both
        // primitive and reference element types are filled here.
        Object result = Array.newInstance(elementType, array.size());
        for (int i = 0; i < array.size(); i++) {
            Array.set(result, i, array.get(i));
        }
        return result;
    }

    /**
     * Reading only what available() reports keeps each read from blocking, so both streams are
     * drained in turn within one thread.
     */
    public static String getStringFromInputStream(Process p) throws IOException {
        InputStream input = new BufferedInputStream(p.getInputStream(), 51200);
        InputStream errInput = new BufferedInputStream(p.getErrorStream(), 51200);

        StringBuffer strBuffer = new StringBuffer();
        byte[] buffer = new byte[51200];
        int len;
        // Counts consecutive polls that found no output on either stream; any output resets it to
        // zero.
        int retryCount = 0;

        while(true) {
            int stdInAvailable = input.available();
            if(stdInAvailable > 0) {
                len = input.read(buffer, 0, stdInAvailable);
                // Bytes are decoded with the platform default charset.
                String msg = new String(buffer, 0, len);
                strBuffer.append(msg);

                retryCount = 0;
            }

            int stdErrAvailable = errInput.available();
            if(stdErrAvailable > 0) {
                len = errInput.read(buffer, 0, stdErrAvailable);
                String msg = new String(buffer,0,len);
                strBuffer.append(msg);

                retryCount = 0;
            }

            if(stdInAvailable == 0 && stdErrAvailable == 0) {
                retryCount++;
            }

            // exitValue() throws IllegalThreadStateException while the process is still running; a
            // finished process with a non-zero code throws JeusException carrying the collected
            // output, and a zero code ends the loop.
            if(retryCount > 0) {
                try {
                    int exitValue = p.exitValue();

                    if(exitValue != 0) {
                        throw new JeusException("Execution terminated abnormally : "+strBuffer.toString());
                    }
                } catch(IllegalThreadStateException ex) {
                    // With a wait count of 3, the loop sleeps after silent polls one to three and
                    // gives up on the fourth.
                    if(retryCount <= JeusAppProperties.EJB_REMOTE_COMPILE_WAIT_COUNT) {
                        try {
                            Thread.sleep(JeusAppProperties.EJB_REMOTE_COMPILE_FLUSH_PERIOD);
                        } catch(InterruptedException e) { }
                        continue;
                    }

                    if(logger.isLoggable(_7190_LEVEL))
                        logger.log(_7190_LEVEL, _7190, JeusAppProperties.EJB_REMOTE_COMPILE_WAIT_COUNT+"");

                    // Giving up destroys the process and appends a note, and the method returns
                    // normally, so the caller gets the note as part of the output rather than an
                    // exception.
                    p.destroy();
                    strBuffer.append("The compiler process is forcely destroyed because of long silence");
                }
                break;
            }
        }

        return strBuffer.toString();
    }

    /**
     * Log output utility
     */
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.util");
}
