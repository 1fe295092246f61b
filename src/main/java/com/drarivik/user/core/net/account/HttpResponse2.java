/*
 * Mutable response holder that callers create empty per request, pass to a CloudHttpClient post
 * call, then read for its body. Headers and cookies start as empty maps and the status at 0.
 */
package com.drarivik.user.core.net.account;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class HttpResponse2
{
  private byte[] body = null;
  private InputStream stream;
  private Map<String, String> headers = new HashMap<String, String>();
  private Map<String, String> cookies = new HashMap<String, String>();
  private int statusCode = 0;
  
  public HttpResponse2()
  {
	  
  }
  
  public final void setBody(byte[] body) {
    this.body = body;
  }

  public final byte[] getBody() {
    return this.body;
  }

  public final void setStream(InputStream stream)
  {
    this.stream = stream;
  }

  public final int getStatusCode()
  {
    return this.statusCode;
  }

}
