/*
 * Writes call results into the SIGMASTERISK table of a SQL Server database. The constructor reads
 * connection settings from DatabaseData, opens the connection and prepares one INSERT;
 * callRegister fills its three parameters and runs it, and can be called many times on the same
 * instance until close() shuts the connection.
 */
package br.com.zenlalin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class Database {

    private Connection con;
    private DatabaseData dbData;
    private PreparedStatement stmt;

     /**
      * Any failure here is only printed, leaving con or stmt null, so a later callRegister fails
      * with a NullPointerException.
      */
     public Database(){
         try {   
            //Seta o bd
            this.setDbData(new DatabaseData());

            //Faz o registro no bd
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            // The URL from DatabaseData carries user and password inside it, so no separate
            // credentials are passed.
            this.setCon(DriverManager.getConnection(this.getDbData().getConnectionUrl()));

            this.setStmt(this.getCon().prepareStatement("INSERT INTO SIGMASTERISK (IDEVENTO, CODIGORETORNO, HORA) VALUES (?, ?, ?)"));

        }catch (Exception e) {
             System.out.println(e.getMessage());
        }

     }

     public void callRegister(int idEvento, int codigoRetorno, String hora) throws Exception{
            

            this.getStmt().setInt(1, idEvento);
            this.getStmt().setInt(2, codigoRetorno);
            this.getStmt().setString(3, hora);

            // Reuses the one prepared statement, overwriting all three parameters, so each call
            // inserts exactly one row.
            stmt.executeUpdate(); 

     }

     public void close(){
         try {
             // Closing the connection also releases its statement, so callRegister cannot be used
             // after this.
             if (this.getCon() != null) this.getCon().close();
         } catch (Exception e) {
             System.out.println(e.getMessage());
         }
     }

     private String getConnectionUrl() {
          return getDbData().getUrl() + getDbData().getServerName() + ":"
                  + getDbData().getPortNumber() + ";databaseName=" + getDbData().getDatabaseName() + ";selectMethod="
                  + getDbData().getSelectMethod() + ";";
      }

    /**
     * @return the con
     */
    public Connection getCon() {
        return con;
    }

    /**
     * @param con the con to set
     */
    public void setCon(Connection con) {
        this.con = con;
    }

    /**
     * @return the dbData
     */
    public DatabaseData getDbData() {
        return dbData;
    }

    /**
     * @param dbData the dbData to set
     */
    public void setDbData(DatabaseData dbData) {
        this.dbData = dbData;
    }

    /**
     * @return the stmt
     */
    public PreparedStatement getStmt() {
        return stmt;
    }

    /**
     * @param stmt the stmt to set
     */
    public void setStmt(PreparedStatement stmt) {
        this.stmt = stmt;
    }
}
