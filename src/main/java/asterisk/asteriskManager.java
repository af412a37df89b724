/*
 * Places a call through a raw Asterisk manager connection after storing per-event values. The
 * constructor only builds the connection; each run() logs in, writes pass, coerPass and msgCode
 * into the Asterisk database under a family named by eventID, sets an eventID variable, originates
 * from ZAP group g1 to extension 888 of context entrada, and logs off.
 */
package asterisk;

import java.io.IOException;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.DbPutAction;
import org.asteriskjava.manager.action.OriginateAction;
import org.asteriskjava.manager.action.SetVarAction;
import org.asteriskjava.manager.response.ManagerResponse;

public class asteriskManager{

     private ManagerConnection managerConnection;

     public asteriskManager(String ip,String user,String pass)throws IOException{
       ManagerConnectionFactory factory = new ManagerConnectionFactory(ip, user, pass);
       managerConnection = factory.createManagerConnection();
     }


      public void run(String num, String pass, String coerPass, String eventCode, String eventID) throws IOException,
                 AuthenticationFailedException,
                 TimeoutException{

          String context = "entrada";
          String exten = "888";

          DbPutAction dbPutPass = new DbPutAction(eventID, "pass", pass);
          DbPutAction dbPutCoerPass = new DbPutAction(eventID,"coerPass", coerPass);
          DbPutAction dbPutEventCode= new DbPutAction(eventID,"msgCode",eventCode);

          // No channel is set on this action, so it is not tied to the call being placed.
          SetVarAction setEventIdAction= new SetVarAction("eventID",eventID);

          //Inicia o originateAction
          OriginateAction originateAction = new OriginateAction();
          originateAction.setChannel("ZAP/g1/" + num);
          originateAction.setContext(context);
          originateAction.setExten(exten);
          originateAction.setPriority(1);
          // 10000 ms is how long the originate may ring; the 30000 ms given to sendAction below is
          // how long the client waits for the reply.
          originateAction.setTimeout(10000L);
          originateAction.setActionId("action mutcho louca");
          //termina de ajustar o originateAction

          //Faz o login
          managerConnection.login();  
          // login sits outside the try, so a failed login throws without logoff; once logged in,
          // logoff runs even if a send throws.
          try {
          //envia a action
          managerConnection.sendAction(setEventIdAction);
          // The database writes and the variable are sent before the originate, so they are
          // already stored when the call is placed.
          managerConnection.sendAction(dbPutPass);
          managerConnection.sendAction(dbPutCoerPass);
          managerConnection.sendAction(dbPutEventCode);
          
          ManagerResponse originateResponse = managerConnection.sendAction( originateAction, 30000L );

          System.out.println(originateResponse.getActionId());
          } finally {
           // faz um logoff.
          managerConnection.logoff();
          }

          
      }
}
