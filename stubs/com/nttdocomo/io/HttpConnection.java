// Stand-in for the DoJa phone platform: DoJa's HTTP connection (connect() sends the request).
package com.nttdocomo.io;

import java.io.IOException;

import javax.microedition.io.ContentConnection;

public interface HttpConnection extends ContentConnection {
	String GET = "GET";
	String POST = "POST";
	String HEAD = "HEAD";

	void connect() throws IOException;
	String getURL();
	void setRequestMethod(String method) throws IOException;
	void setRequestProperty(String key, String value) throws IOException;
	int getResponseCode() throws IOException;
	String getResponseMessage() throws IOException;
	String getHeaderField(String name);
	long getExpiration();
	long getDate();
	long getLastModified();
	void setIfModifiedSince(long time);
}
