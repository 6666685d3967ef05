package jeus.deploy.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import jeus.util.UnicodeInputStream;

public class PermissionsDescriptorFile extends DeploymentDescriptorFile {

    public static final String xsdFileName="permissions_7.xsd";
	
    public static final String SCHEMA_LOCATION = "http://xmlns.jcp.org/xml/ns/javaee/"+xsdFileName;

	private static final String ROOT_PERMISSIONS = "<permissions";
	
	private static final String VERSION_PERMISSIONS = "7";
	
    protected String getSchemaFileName() {
        return xsdFileName;
    }

	public PermissionsDescriptorFile(String target) {
		super("jeus.xml.binding.j2ee", target, "permissions.xml", VERSION_PERMISSIONS, SCHEMA_LOCATION, ROOT_PERMISSIONS);
	}

	@Override
    public InputStream getSchemaBasedStream(InputStream isInitial) throws IOException {
    	InputStream unicodeInputStream = getUnicodeInputStream(isInitial);
    	// This encoding is reused to encode the rewritten document.
    	String encoding = ((UnicodeInputStream) unicodeInputStream).getEncoding();
		PushbackInputStream is = new PushbackInputStream(unicodeInputStream, 4096);
		byte[] buffer = new byte[4096];
		int num;
		ByteArrayOutputStream bytesRead = new ByteArrayOutputStream();
		num = is.read(buffer);
		while (num >= 0) {
			bytesRead.write(buffer, 0, num);
			num = is.read(buffer);
		}
		String content = new String(bytesRead.toByteArray(), encoding);

		// The root tag is looked for in the whole document.
		int index = content.indexOf(ROOT_PERMISSIONS);
		int lastIndex = index+ROOT_PERMISSIONS.length();
		StringBuilder prev = new StringBuilder();
		prev.append(content.substring(index, lastIndex));
		String remained = content.substring(lastIndex);
		// The version and xmlns tests scan the whole rest of the document, not just the root
		// tag, so a match elsewhere suppresses the default.
		if (!remained.contains("version=\"")) {
			prev.append(" version=\"");
			prev.append(VERSION_PERMISSIONS);
			prev.append("\"");
		}
		if (!remained.contains("xmlns=\"")) {
			prev.append(" xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\"");
		}

		// correctifyContent runs on the rest of the document here and again on the whole text below.
		prev.append(correctifyContent(remained));

		buffer = new byte[2048];

		num = is.read(buffer);
		while(num >= 0) {
			prev.append(new String(buffer, 0, num));
			num = is.read(buffer);
		}

		is.close();
		
		String stringToWrite = correctifyContent(prev.toString());
		// Encoded back with the detected encoding, so bytes match the source's charset.
		return new ByteArrayInputStream(stringToWrite.getBytes(encoding));
	}
}
