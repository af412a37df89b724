/*
 * Holds one shared DefaultAsteriskServer built from static host, port, user and pass settings.
 */
package asterisk;

import org.asteriskjava.live.DefaultAsteriskServer;

public class MyAsteriskServer extends DefaultAsteriskServer{

    private static DefaultAsteriskServer ref;
    private static String host;
    private static int port;
    private static String user;
    private static String pass;

    private MyAsteriskServer(){}

    /**
     * Creates the server on the first call and returns the same object afterwards; the setters
     * must run before that first call, since later changes never reach the existing instance.
     * synchronized keeps two threads from both seeing null and building two servers.
     */
    public synchronized static DefaultAsteriskServer getAsteriskServer(){
        if(ref == null){
            ref = new DefaultAsteriskServer(host,port,user,pass);
        }
        return ref;
    }

    //Overright no clone para impedir clones
    @Override
    public Object clone() throws CloneNotSupportedException{
      throw new CloneNotSupportedException();
    }


    public static void setHost(String host) {
        MyAsteriskServer.host = host;
    }

    public String getHost() {
        return host;
    }

    public static void setPort(int port) {
        MyAsteriskServer.port = port;
    }

    public int getPort() {
        return port;
    }

    public static void setUser(String user) {
        MyAsteriskServer.user = user;
    }

    public String getUser() {
        return user;
    }

    public static void setPass(String pass) {
        MyAsteriskServer.pass = pass;
    }

    public String getPass() {
        return pass;
    }
}
