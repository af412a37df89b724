/*
 * Reports the outcome of an originated call on standard output, one callback per outcome, with no
 * state kept between calls.
 */
package asterisk;

import org.asteriskjava.live.AsteriskChannel;
import org.asteriskjava.live.LiveException;
import org.asteriskjava.live.NoSuchChannelException;
import org.asteriskjava.live.OriginateCallback;

public class myCallBack implements OriginateCallback {

    /**
     * Prints the channel id and the state it has when dialing starts.
     */
    public void onDialing(AsteriskChannel channel) {
        System.out.println("===========================================");
          System.out.println("Canal = " +channel.getId());
          System.out.println("Criado com sucesso");
          System.out.println("");
        System.out.println("O estado deste canal Ã© "+channel.getState());
        System.out.println("===========================================");
    }

    public void onSuccess(AsteriskChannel channel) {
        System.out.println("S u c e s s o");
    }

    public void onNoAnswer(AsteriskChannel channel) {
        System.out.println("Ninguem atendeu");
    }

    public void onBusy(AsteriskChannel channel) {
        System.out.println("Tava busy");
    }

    public void onFailure(LiveException cause) {
        // Only a NoSuchChannelException gets the extra message; every failure, of any type, then
        // has its stack trace printed.
        if(cause instanceof NoSuchChannelException){
          System.out.println("NÃºmero incorreto");
        }
        cause.printStackTrace();
    }


}
