/*
 * Holds the settings for one database connection as strings: URL, server name, port, database
 * name, user name, password and select method. The constructor sets them once and getters read
 * them back; there are no setters. It is Serializable with a fixed serialVersionUID, so serialized
 * copies stay compatible while the fields stay the same.
 */
package br.com.zenlalin;

import java.io.Serializable;

public class DadosBd implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String serverName;
    private String portNumber;
    private String databaseName;
    private String userName;
    private String password;
    private String selectMethod;

    /**
     * Nothing is validated: null or empty arguments are kept and returned as given.
     */
    public DadosBd(String url, String serverName, String portNumber, String databaseName,
                   String userName, String password, String selectMethod) {
        this.url = url;
        this.serverName = serverName;
        this.portNumber = portNumber;
        this.databaseName = databaseName;
        this.userName = userName;
        this.password = password;
        this.selectMethod = selectMethod;
    }

    public String getUrl() {
        return url;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSelectMethod() {
        return selectMethod;
    }
}
