/*
 * Places one outbound call through the Asterisk live API and records it in the database. Callers
 * fill the number, pass, coerPass, msgCode and eventId through the setters, then call run(), which
 * writes a row for the event, puts pass, coerPass and msgCode into channel variables and
 * originates from ZAP group g1 to the number into extension 888 of context default. A missing
 * channel writes a second row; a communication failure is rethrown. restartZap only prints the
 * output of a CLI status command.
 */
package asterisk;

import br.com.zenlalin.Database;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.asteriskjava.live.AsteriskChannel;
import org.asteriskjava.live.AsteriskServer;
import org.asteriskjava.live.DefaultAsteriskServer;
import org.asteriskjava.live.ManagerCommunicationException;
import org.asteriskjava.live.NoSuchChannelException;

public class Discador{

     private AsteriskServer asteriskServer;
     private String num2Call, pass, coerPass;
     private  int eventId;
     private String msgCode;

     public Discador(DefaultAsteriskServer server){
       asteriskServer = server;
       
     }


     public void run() throws ManagerCommunicationException {
         AsteriskChannel canal = null;
         // Values go in even when null, since HashMap accepts null values and the setters check
         // nothing.
         HashMap <String, String> chanVarsMap = new HashMap <String, String> ();

         //expot pra qual msg tocar
         chanVarsMap.put("msgCode", this.getMsgCode());
         chanVarsMap.put("pass", this.getPass());
         chanVarsMap.put("coerPass", this.getCoerPass());

         // This row is written before dialing, whatever the outcome; database errors are only
         // printed and never stop the call.
         Database db2 = new Database();

          try {
            db2.callRegister(this.getEventId(), 12, "agora");
          } catch (Exception ex) {
             ex.printStackTrace();
          }
          db2.close();
         
         try{
           /*originiateToExtension(numero que ser[a discado, contexto para o qual ele ser[a transferido quando
            * atendido, numero no contexto q ele cairÃ¡, prioridade dele em tal contexto, timeout, callerId, variaveis que ir[ao estar no canal ao ser atendido)*/
           canal = asteriskServer.originateToExtension("ZAP/g1/"+num2Call, "default", "888",1,45000L,null,
                 chanVarsMap);

         }catch(ManagerCommunicationException mce){
              System.out.println("NÃ£o consegui falar com o Asterisk =(");
              mce.printStackTrace();
              // Rethrown so the caller of run sees that Asterisk could not be reached; no extra
              // database row is written in this case.
              throw mce;

         }catch(NoSuchChannelException nsce){
           
          // Opens a separate connection for the failure row, independent of the one closed above.
          Database db = new Database();
          try{
             db.callRegister(this.getEventId(), 1234567, "hoje");
             System.out.println("passou no banco");
          }catch(Exception ex){
           ex.printStackTrace();
          }
          db.close();
         }
     }
                            

     public void setNum2Call(String num){
       num2Call = num;
     }
     public String getNum2Call(){
       return num2Call;
     }

    
     public void setPass(String pass){
       this.pass = pass;
     }
     public String getPass(){
       return pass;
     }

     public void setCoerPass(String coerPass){
       this.coerPass = coerPass;
     }
     public String getCoerPass(){
       return coerPass;
     }

     public void setMsgCode(String msgCode){
       this.msgCode = msgCode;
     }
     public String getMsgCode(){
       return msgCode;
     }
 
     public void restartZap() throws ManagerCommunicationException {
        List l =  asteriskServer.executeCliCommand("zap show status");

       Iterator it = l.iterator();

       while(it.hasNext())
         System.out.println((String) it.next());


     }

    /**
     * @return the eventId
     */
    public int getEventId() {
        return eventId;
    }

    /**
     * @param eventId the eventId to set
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

}
