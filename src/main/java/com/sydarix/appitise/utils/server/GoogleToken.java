/*
 * Holds the auth string returned by a ClientLogin request.
 */
package com.sydarix.appitise.utils.server;

public class GoogleToken {
  private String token;

  public GoogleToken(String theToken) {
    token = theToken;
  }
  
  public final String getToken() {
    return token;
  }
}
