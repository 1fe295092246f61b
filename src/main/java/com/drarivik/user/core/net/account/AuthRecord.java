/*
 * Holds a token, a secret and an integer type on top of the id from BaseRecord. Token and secret
 * start null, type starts at 0, and type has a setter only.
 */
package com.drarivik.user.core.net.account;

import com.drarivik.user.core.net.model.BaseRecord;

public final class AuthRecord extends BaseRecord
{
  private String token = null;
  private String secret = null;
  private int type = 0;
  
  public AuthRecord()
  {
  }
  
  public final void setToken(String token)
  {
    this.token = token;
  }

  public final void setSecret(String secret)
  {
    this.secret = secret;
  }

  public final String getToken()
  {
    return token;
  }

  public final String getSecret()
  {
    return secret;
  }

  public final void setType(int type)
  {
    this.type = type;
  }
}
