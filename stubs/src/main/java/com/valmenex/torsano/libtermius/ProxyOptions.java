// Stand-in for the native SSH library's proxy settings (libtermius ProxyOptions).
package com.valmenex.torsano.libtermius;

public class ProxyOptions {
    public static final int TYPE_HTTP = 1;
    public static final int TYPE_SOCKS4 = 2;
    public static final int TYPE_SOCKS5 = 3;

    private String host;
    private int port;
    private String username;
    private String password;
    private int type = TYPE_HTTP;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    /** One of the TYPE constants. */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
