/*
 * Contract that XMLUtil loads by class name to turn XML input into an XMLTree and to produce XML
 * from one; XMLUtil calls generate before write when it saves.
 */
package jeus.tool.common.xml;

import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.InputSource;

public interface ConfgParserWrapper {
    XMLTree parse(InputSource is, boolean checkType, String publicID, String systemID) throws Exception;

    XMLTree parse(InputSource is, boolean checkType, int engineType) throws Exception;

    void generate(XMLTree xmlTree, String publicID, String systemID) throws Exception;

    void generate(XMLTree xmlTree) throws Exception;

    void clear();

    void write(OutputStream os) throws IOException;
}
