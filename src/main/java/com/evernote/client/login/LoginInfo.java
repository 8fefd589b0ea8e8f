/*
 * Holds a user's stored login details. Two LoginInfo objects are equal when their usernames and
 * service hosts match ignoring case, with the port left out, and hashCode follows the same
 * lowercase values.
 */
package com.evernote.client.login;

/**
 * the LoginInfo encapsulates all stored login details required to log in
 */
public class LoginInfo {

    private Integer servicePort;

    /**
     * The proper username for the user
     */
    private String username;

    /**
     * the service host name
     */
    private String serviceHost;

    private String dataDir;

    private String dbBasename;

    /**
     * With check true, throws IllegalArgumentException for a null or empty username or host, or
     * for a port that is null or outside 0..65535; for example, port 70000 throws. With check
     * false, any values, nulls included, are stored.
     */
    public LoginInfo(boolean check, String username, String dataDir,
                     String serviceHost, String dbBaseName, String l10nVersion,
                     Integer servicePort) {
        if (check) {
            if (username == null || username.length() < 1) {
                throw new IllegalArgumentException("Username is required");
            }
            if (serviceHost == null || serviceHost.length() < 1) {
                throw new IllegalArgumentException("Service host is required");
            }
            if (servicePort == null || servicePort < 0 || servicePort > 65535) {
                throw new IllegalArgumentException(
                        "Service port required & 16-bit");
            }
        }
        this.username = username;
        this.serviceHost = serviceHost;
        this.dataDir = null;
        this.dbBasename = null;
        this.servicePort = servicePort;
    }

    public String getServiceHost() {
        return this.serviceHost;
    }


    public String getUsername() {
        return this.username;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // Requires the exact class, so an instance of a subclass is never equal to a LoginInfo.
        if (!obj.getClass().equals(LoginInfo.class)) {
            return false;
        }

        LoginInfo o = (LoginInfo) obj;
        // If any of the four fields is null, the result is false, so an object with a null
        // username or host equals only itself.
        if (this.username != null && o.username != null && this.serviceHost != null && o.serviceHost != null) {
            if (!this.username.toLowerCase().equals(o.username.toLowerCase())) {
                return false;
            }
            return this.serviceHost.toLowerCase().equals(o.serviceHost.toLowerCase());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 when a field is null, matching equals, under which such objects equal only
        // themselves.
        if (this.username == null || this.serviceHost == null)
            return 0;
        // Lowercasing keeps this consistent with equals: "Bob" on "Host" and "bob" on "host"
        // produce the same code.
        int code = this.username.toLowerCase().hashCode();
        code += this.serviceHost.toLowerCase().hashCode() * 3;
        return code;
    }

    @Override
    public String toString() {
        return new StringBuilder("LoginInfo {")
                .append(" username=")
                .append(username)
                .append(" serviceHost=")
                .append(serviceHost)
                .append(" servicePort=")
                .append(servicePort)
                .append(" dataDir=")
                .append(dataDir)
                .append(" dbBasename=")
                .append(dbBasename)
                .append("}")
                .toString();
    }
}
