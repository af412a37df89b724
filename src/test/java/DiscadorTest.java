/*
 * JUnit 4 tests that run TestaDiscador and the asterisk package classes against AsteriskStub's AMI
 * server and SqlServerStub's database, both started once by Stubs.inicia. They then check what
 * those servers kept: originated channels and their variables, AstDB and global values,
 * recordings, SIGMASTERISK rows and printed output. The servers and the output buffer live for the
 * whole run, so each test first notes the output length or a connection or session count and
 * compares against that, which leaves out what earlier tests left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import asterisk.ChannelListener;
import asterisk.Discador;
import asterisk.MyAsteriskServer;
import asterisk.asteriskManager;
import asterisk.myCallBack;
import br.com.zaldedex.tests.TestaDiscador;
import java.io.ByteArrayInputStream;
import java.util.Map;
import org.asteriskjava.live.DefaultAsteriskServer;
import org.asteriskjava.live.ManagerCommunicationException;
import org.junit.BeforeClass;
import org.junit.Test;

public class DiscadorTest {

    /**
     * One AMI connection shared by the tests that do not build their own; inicia creates it only
     * after Stubs has seen port 5038 accept connections.
     */
    static DefaultAsteriskServer servidor;

    @BeforeClass
    public static void inicia() throws Exception {
        Stubs.inicia();
        servidor = new DefaultAsteriskServer("127.0.0.1", 5038, AsteriskStub.user, AsteriskStub.secret);
    }

    @Test
    public void testaDiscadorDiscaGravaERegistra() throws Exception {
        // With conexoes noted, the later espera waits until every SQL connection opened during
        // this run has been closed again.
        int marca = Stubs.saida.size(), conexoes = SqlServerStub.abertas.get();
        System.setProperty("asterisk.host", "127.0.0.1");
        System.setIn(new ByteArrayInputStream("\n".getBytes()));
        TestaDiscador.main(new String[0]);

        AsteriskStub.Canal canal = AsteriskStub.canais.get(AsteriskStub.canais.size() - 1);
        assertEquals("ZAP/g1/86 default 888", canal.pedido.get("channel") + " " + canal.pedido.get("context")
                + " " + canal.pedido.get("exten"));
        // AsteriskStub strips leading underscores from Originate variable names, so the names
        // compare here without them.
        assertEquals(Map.of("msgCode", "2", "pass", "123456", "coerPass", "987654"), canal.variaveis);
        assertEquals("12 agora", Stubs.registro(5555));
        Stubs.espera(() -> SqlServerStub.abertas.get() == conexoes);

        // espera allows about five seconds. The stub hangs up roughly 1.8 s after the Originate
        // arrives (four 200 ms steps plus 1000 ms), which fits within that wait.
        Stubs.espera(() -> Stubs.saida(marca).contains("O canal durou"));
        // The stub stores Monitor's file and format as file.format under the channel name, so the
        // recording must carry the channel's Uniqueid and the wav format.
        assertEquals(canal.id + ".wav", AsteriskStub.gravacoes.get(canal.nome));
        assertTrue(Stubs.saida(marca).matches("(?s).*Canal Atendido\\s+Demorou \\d+ ms.*"));
    }

    @Test
    public void discadorRegistraNumeroInvalidoEAvisaSemAsterisk() throws Exception {
        int conexoes = SqlServerStub.abertas.get();
        Discador d = new Discador(servidor);
        d.setNum2Call("");
        d.setEventId(4321);
        d.run();
        assertEquals("12 agora, 1234567 hoje", Stubs.registro(4321));
        Stubs.espera(() -> SqlServerStub.abertas.get() == conexoes);

        int marca = Stubs.saida.size();
        try {
            // A wrong secret makes the stub's login fail. run must print the message and throw
            // ManagerCommunicationException, and fail() catches a normal return.
            new Discador(new DefaultAsteriskServer("127.0.0.1", 5038, AsteriskStub.user, "errada")).run();
            fail();
        } catch (ManagerCommunicationException e) {
            assertTrue(Stubs.saida(marca).contains("consegui falar com o Asterisk"));
        }
    }

    @Test
    public void restartZapImprimeStatus() throws Exception {
        int marca = Stubs.saida.size();
        new Discador(servidor).restartZap();
        assertTrue(Stubs.saida(marca).contains("Span 1 (g1)"));
    }

    @Test
    public void asteriskManagerOriginaComAstDb() throws Exception {
        int marca = Stubs.saida.size(), sessoes = AsteriskStub.sessoes.size();
        new asteriskManager("127.0.0.1", AsteriskStub.user, AsteriskStub.secret).run("86", "123456", "987654", "2", "5555");
        assertEquals("5555", AsteriskStub.globais.get("eventID"));
        assertEquals("123456 987654 2", AsteriskStub.astDb.get("5555/pass") + " " + AsteriskStub.astDb.get("5555/coerPass")
                + " " + AsteriskStub.astDb.get("5555/msgCode"));
        assertTrue(Stubs.saida(marca).contains("action mutcho louca"));
        Stubs.espera(() -> AsteriskStub.canais.stream().anyMatch(c -> "entrada".equals(c.pedido.get("context"))));
        Stubs.espera(() -> AsteriskStub.sessoes.size() == sessoes);
    }

    @Test
    public void myCallBackRelataChamada() throws Exception {
        int marca = Stubs.saida.size();
        // The stub answers a channel ending in digits, while one ending in '/' gets an
        // OriginateResponse Failure, so each callback outcome is awaited in turn.
        servidor.originateToExtensionAsync("ZAP/g1/86", "default", "888", 1, 45000L, new myCallBack());
        Stubs.espera(() -> Stubs.saida(marca).matches("(?s).*Criado com sucesso.*S u c e s s o.*"));
        servidor.originateToExtensionAsync("ZAP/g1/", "default", "888", 1, 45000L, new myCallBack());
        Stubs.espera(() -> Stubs.saida(marca).contains("mero incorreto"));
    }

    @Test
    public void myAsteriskServerEntregaUmServidor() throws Exception {
        MyAsteriskServer.setHost("127.0.0.1");
        MyAsteriskServer.setPort(5038);
        MyAsteriskServer.setUser(AsteriskStub.user);
        MyAsteriskServer.setPass(AsteriskStub.secret);
        DefaultAsteriskServer s = MyAsteriskServer.getAsteriskServer();
        assertSame(s, MyAsteriskServer.getAsteriskServer());
        assertTrue(s.executeCliCommand("show version").get(0).startsWith("Asterisk"));
    }
}
