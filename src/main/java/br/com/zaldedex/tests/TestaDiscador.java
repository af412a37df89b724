/*
 * Manual driver that runs a ChannelListener and then a configured Discador against one shared
 * DefaultAsteriskServer, then waits for Enter before exiting.
 */
package br.com.zaldedex.tests;

import asterisk.ChannelListener;
import asterisk.Discador;

import java.util.Scanner;

import org.asteriskjava.live.DefaultAsteriskServer;
import org.asteriskjava.live.ManagerCommunicationException;

public class TestaDiscador {

	public static void main(String[] args) {

		// The host comes from the asterisk.host system property, falling back to the built-in
		// default.
		DefaultAsteriskServer servidorAsterisk = new DefaultAsteriskServer(System.getProperty("asterisk.host", "192.168.4.222"), 5038, "YOUR_AMI_USERNAME", "YOUR_AMI_PASSWORD");

		ChannelListener cl = new ChannelListener(servidorAsterisk);
		
		 // A connection failure here is only printed, so the Discador still runs afterward.
		 try {
		        cl.run();
		    }
		    catch(ManagerCommunicationException mce) {
		        mce.printStackTrace();
		    }
		
		
		try {
			
			Discador d = new Discador(servidorAsterisk);
			
			d.setNum2Call("86");
			d.setCoerPass("987654");
			d.setPass("123456");
			d.setMsgCode("2");
			d.setEventId(5555);

			d.run();
			
		} catch (ManagerCommunicationException mce) {
			System.out.println("N\u00c3\u00a3o foi possivel se conectar ao manager do Asterisk");
		}

		System.out.println("Tecle Enter para sair");
		// hasNextLine blocks until a line or end of input arrives.
		new Scanner(System.in).hasNextLine();
	}

}
