/*
 * Logs the life of every Asterisk channel the server reports and starts recording once a channel
 * is answered. After run() registers this object with the server, each new channel gets this same
 * object as its property-change listener, so propertyChange receives every property change of
 * every such channel. Each change is printed with the current time; a new value of UP starts
 * monitoring and prints the time since creation, and a HUNGUP state prints the channel's whole
 * lifetime.
 */
package asterisk;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import org.asteriskjava.live.AbstractAsteriskServerListener;
import org.asteriskjava.live.AsteriskChannel;
import org.asteriskjava.live.AsteriskServer;
import org.asteriskjava.live.ChannelState;
import org.asteriskjava.live.DefaultAsteriskServer;
import org.asteriskjava.live.ManagerCommunicationException;
import org.asteriskjava.live.NoSuchChannelException;

public class ChannelListener extends AbstractAsteriskServerListener implements PropertyChangeListener{

    private AsteriskServer asteriskServer;

    public ChannelListener(DefaultAsteriskServer server){
      asteriskServer = server;
    }


   @Override
   public void onNewAsteriskChannel(AsteriskChannel channel) {
       // Ties the channel to this listener; propertyChange only fires for channels passed through
       // here.
       channel.addPropertyChangeListener(this);
   }

   public void propertyChange(PropertyChangeEvent evt) {
       
       if(evt.getSource() instanceof AsteriskChannel){

           AsteriskChannel canal = (AsteriskChannel) evt.getSource();
           
           System.out.println("==========================================");
           System.out.println("Horario = " + new Date());
           System.out.println("Propriedade = "+evt.getPropertyName()+" mudou de " + evt.getOldValue() + " para " + evt.getNewValue());
           
           
           if(ChannelState.UP.equals(evt.getNewValue())){
             try {
               System.out.println("ComeÃ§o da gravaÃ§Ã£o");
               // Records to a file named after the channel id in wav format; the true flag asks
               // for both directions to be mixed into one file.
               canal.startMonitoring(canal.getId(), "wav", true);
             } catch (ManagerCommunicationException ex) {
               System.out.println("NÃ£o consigui monitorar o canal" + canal.getId() );
             } catch (NoSuchChannelException ex) {
               ex.printStackTrace();
             }
             System.out.println("Canal Atendido");
             // Runs even when monitoring failed, since both catches only log. Example: created at
             // 10000 ms and answered at 13500 ms prints 3500 ms.
             System.out.println("Demorou " + (new Date().getTime() - canal.getDateOfCreation().getTime()) + " ms");
           }
           System.out.println(evt.getOldValue() + " ==> "+evt.getNewValue());
           System.out.println("");
           System.out.println("Estado = " + canal.getState());
           System.out.println("");
           // Reads the channel's current state rather than the event value, so this can print on
           // any later property change of a hung-up channel too.
           if(canal.getState() == ChannelState.HUNGUP){
             System.out.println("O canal durou " + (canal.getDateOfRemoval().getTime() - canal.getDateOfCreation().getTime()) + " ms");
           }
           System.out.println("==========================================");
       }
   }


   /**
    * Must be called before any channel is watched, because onNewAsteriskChannel only fires once
    * this listener is registered.
    */
   public void run() throws ManagerCommunicationException {
       
        //Adiciona um listener para a classe.
       asteriskServer.addAsteriskServerListener(this);
   }
}
