/*
 * Stand-in for the Asterisk PBX, which cannot run here; it is not Asterisk. It serves the Asterisk
 * Manager Interface on 127.0.0.1:5038 with what asterisk-java 0.3.1 sends for Back end, and keeps
 * real state: the channels that Originate creates with their variables, AstDB (DBPut), the globals
 * (SetVar) and the channels being recorded (Monitor). A number of digits is answered and hung up
 * about a second later; any other number cannot be placed.
 * Uso: AsteriskStub [usuario senha], por padrao os de TestaDiscador.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsteriskStub {

    static class Canal {
        String id, nome, estado = "Down";
        Map<String, String> pedido, variaveis = new HashMap<>();
    }

    static String user = "YOUR_AMI_USERNAME", secret = "YOUR_AMI_PASSWORD";
    static final List<Canal> canais = new CopyOnWriteArrayList<>();
    static final Map<String, String> astDb = new ConcurrentHashMap<>(), globais = new ConcurrentHashMap<>(),
            gravacoes = new ConcurrentHashMap<>();
    static final List<Writer> sessoes = new CopyOnWriteArrayList<>();
    static int seq;

    public static void main(String[] args) throws Exception {
        if (args.length == 2) {
            user = args[0];
            secret = args[1];
        }
        ServerSocket ss = new ServerSocket(5038, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Asterisk (stand-in) ouvindo em 127.0.0.1:5038");
        while (true) {
            Socket s = ss.accept();
            daemon(() -> atende(s));
        }
    }

    static void atende(Socket s) {
        Writer w = null;
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            w = new OutputStreamWriter(s.getOutputStream());
            envia(w, "Asterisk Call Manager/1.0\r\n");
            String desafio = null, linha;
            Map<String, String> a = new HashMap<>();
            while ((linha = in.readLine()) != null) {
                int i = linha.indexOf(": ");
                if (i > 0) {
                    a.merge(linha.substring(0, i).toLowerCase(), linha.substring(i + 2), (x, y) -> x + "|" + y);
                    continue;
                }
                if (a.isEmpty()) {
                    continue;
                }
                // No action here requires a prior login, unlike Asterisk, which refuses actions
                // from an unauthenticated session. Login succeeds only with an MD5 Key from a
                // Challenge, while Asterisk also takes a plain Secret.
                String acao = a.get("action").toLowerCase();
                System.out.println("AMI " + a);
                if (acao.equals("challenge")) {
                    desafio = "" + (100000000 + new Random().nextInt(900000000));
                    responde(w, a, "Success", "Challenge: " + desafio);
                } else if (acao.equals("login") && user.equals(a.get("username"))
                        && md5(desafio + secret).equals(a.get("key"))) {
                    responde(w, a, "Success", "Message: Authentication accepted");
                    sessoes.add(w);
                } else if (acao.equals("login")) {
                    responde(w, a, "Error", "Message: Authentication failed");
                } else if (acao.equals("command")) {
                    envia(w, "Response: Follows\r\nPrivilege: Command\r\nActionID: " + a.get("actionid") + "\r\n"
                            + comando(a.get("command")) + "--END COMMAND--\r\n\r\n");
                } else if (acao.equals("status") || acao.equals("queuestatus")) {
                    // Status and QueueStatus list no entries in this stub, only the Complete
                    // event, unlike Asterisk, which first sends one event per channel or queue.
                    responde(w, a, "Success", "Message: Status will follow");
                    envia(w, "Event: " + a.get("action") + "Complete\r\nActionID: " + a.get("actionid") + "\r\n\r\n");
                } else if (acao.equals("getvar") || acao.equals("setvar") || acao.equals("monitor")) {
                    Canal c = canal(a.get("channel"));
                    Map<String, String> vars = c == null ? globais : c.variaveis;
                    String v = vars.get(a.get("variable"));
                    if (a.get("channel") != null && (c == null || c.estado.equals("Hungup"))) {
                        responde(w, a, "Error", "Message: No such channel");
                    } else if (acao.equals("getvar")) {
                        responde(w, a, "Success", "Variable: " + a.get("variable") + "\r\nValue: " + (v == null ? "" : v));
                    } else if (acao.equals("setvar")) {
                        vars.put(a.get("variable"), a.get("value"));
                        responde(w, a, "Success", "Message: Variable Set");
                    } else {
                        // Monitor records no audio here; it only notes the file name, while
                        // Asterisk writes the recording.
                        gravacoes.put(c.nome, a.get("file") + "." + a.get("format"));
                        responde(w, a, "Success", "Message: Started monitoring channel");
                    }
                } else if (acao.equals("dbput")) {
                    astDb.put(a.get("family") + "/" + a.get("key"), a.get("val"));
                    responde(w, a, "Success", "Message: Updated database successfully");
                } else if (acao.equals("originate")) {
                    responde(w, a, "Success", "Message: Originate successfully queued");
                    Map<String, String> pedido = a;
                    daemon(() -> origina(pedido));
                } else if (acao.equals("logoff")) {
                    responde(w, a, "Goodbye", "Message: Thanks for all the fish.");
                    break;
                } else {
                    // Any other action, Hangup included, is refused as unknown here, though
                    // Asterisk implements it.
                    responde(w, a, "Error", "Message: Invalid/unknown command");
                }
                a = new HashMap<>();
            }
        } catch (Exception e) {
            // conexao encerrada pelo cliente
        }
        sessoes.remove(w);
    }

    static void origina(Map<String, String> a) {
        String pedido = a.get("channel"), num = pedido.substring(pedido.lastIndexOf('/') + 1);
        String resposta = "Event: OriginateResponse\r\nActionID: " + a.get("actionid") + "\r\nChannel: " + pedido;
        pausa(200);
        if (!num.matches("\\d+")) {
            evento(resposta + "\r\nResponse: Failure\r\nReason: 0");
            return;
        }
        Canal c = new Canal();
        synchronized (canais) {
            c.id = System.currentTimeMillis() / 1000 + "." + ++seq;
            c.nome = pedido.charAt(0) + pedido.substring(1, pedido.indexOf('/')).toLowerCase() + "/" + seq + "-1";
        }
        c.pedido = a;
        for (String v : a.getOrDefault("variable", "").split("\\|")) {
            if (v.contains("=")) {
                c.variaveis.put(v.substring(0, v.indexOf('=')).replaceFirst("^_+", ""), v.substring(v.indexOf('=') + 1));
            }
        }
        canais.add(c);
        evento("Event: Newchannel\r\nChannel: " + c.nome + "\r\nState: Down\r\nCallerIDNum: " + num + "\r\nUniqueid: " + c.id);
        // The answered call never runs the requested context and extension here, unlike Asterisk,
        // which sends an answered Originate into that dialplan.
        for (String estado : new String[] {"Ringing", "Up"}) {
            pausa(200);
            c.estado = estado;
            evento("Event: Newstate\r\nChannel: " + c.nome + "\r\nState: " + estado + "\r\nUniqueid: " + c.id);
        }
        pausa(200);
        evento(resposta + "\r\nResponse: Success\r\nReason: 4\r\nUniqueid: " + c.id);
        pausa(1000);
        c.estado = "Hungup";
        evento("Event: Hangup\r\nChannel: " + c.nome + "\r\nUniqueid: " + c.id + "\r\nCause: 16\r\nCause-txt: Normal Clearing");
    }

    static String comando(String c) {
        switch (c) {
            case "show version files pbx.c":
                return "File                 Revision\r\npbx.c                Revision: 1.4 (stand-in)\r\n";
            case "show version":
                return "Asterisk 1.4.0 (stand-in)\r\n";
            case "zap show status":
                return "Description                              Alarms     IRQ    bpviol     CRC4\r\n"
                        + "Span 1 (g1)                              OK         0      0          0\r\n";
            // Only these three CLI commands are known in this stub; Asterisk answers many more.
            default:
                return "No such command '" + c + "' (type 'help' for help)\r\n";
        }
    }

    static Canal canal(String nome) {
        for (Canal c : canais) {
            if (c.nome.equals(nome)) {
                return c;
            }
        }
        return null;
    }

    static void responde(Writer w, Map<String, String> a, String resposta, String linhas) throws Exception {
        envia(w, "Response: " + resposta + "\r\nActionID: " + a.get("actionid") + "\r\n" + linhas + "\r\n\r\n");
    }

    static void evento(String linhas) {
        // Every logged-in session gets every event, whatever Events setting it gave at login,
        // unlike Asterisk.
        for (Writer w : sessoes) {
            try {
                envia(w, linhas + "\r\n\r\n");
            } catch (Exception e) {
                sessoes.remove(w);
            }
        }
    }

    static void envia(Writer w, String texto) throws Exception {
        synchronized (w) {
            w.write(texto);
            w.flush();
        }
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
    }

    static void pausa(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }
}
