/*
 * Loads the database connection settings from an encrypted file and builds JDBC URLs from them.
 * The constructor reads a serialized SealedObject from config/sysgm, decrypts it with DES into a
 * DadosBd, and every getter then delegates to that object.
 */
package br.com.zenlalin;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

public class DatabaseData {

  private DadosBd dadosDb;

  public DatabaseData() {

        try {
            // The key is built from the bytes of a fixed string in the platform default charset.
            byte[] desKeyData = "CHANGEME".getBytes();

            SecretKeySpec chave = new SecretKeySpec(desKeyData, "DES");

            FileInputStream in = new FileInputStream("config/sysgm");
            ObjectInputStream s = new ObjectInputStream(in);

            SealedObject so = (SealedObject) s.readObject();

            Cipher ci = Cipher.getInstance("DES");
            ci.init(Cipher.DECRYPT_MODE, chave);
            this.setDadosDb((DadosBd)so.getObject(ci));
            s.close();
            in.close();
            
        
        } catch (Exception e) {
            // On any failure dadosDb stays null and every getter below throws
            // NullPointerException.
            System.out.println(e.getMessage());
        }
  }

  public String getUrl() {
      return getDadosDb().getUrl();
  }

  public String getServerName() {
      return getDadosDb().getServerName();
  }

  public String getPortNumber() {
      return getDadosDb().getPortNumber();
  }

  public String getDatabaseName() {
      return getDadosDb().getDatabaseName();
  }

  public String getUserName() {
      return getDadosDb().getUserName();
  }

  public String getPassword() {
      return getDadosDb().getPassword();
  }

  /**
   * @return the dadosDb
   */
  public DadosBd getDadosDb() {
      return dadosDb;
  }

  /**
   * @param dadosDb the dadosDb to set
   */
  public void setDadosDb(DadosBd dadosDb) {
      this.dadosDb = dadosDb;
  }

  public String getSelectMethod() {
      return getDadosDb().getSelectMethod();
  }

  /**
   * With example parts url "U", server "S", port "1", database "D", user "N" and password "P" this
   * yields "US:1;databaseName=D;user=N;password=P;".
   */
  public String getConnectionUrl() {
      return getUrl() + getServerName() + ":" + getPortNumber() + ";databaseName="
              + getDatabaseName() + ";user=" + getUserName() + ";password="
              + getPassword() + ";";
  }
    
  /**
   * Same layout as getConnectionUrl without user and password.
   */
  public String getConnectionUrlHibernate() {
        
        return getUrl() + getServerName() + ":" + getPortNumber() + ";databaseName="
        + getDatabaseName() + ";";
  }
  
}
