/*
 * Test support used by the test classes. inicia runs once per JVM, tees System.out into saida,
 * starts both servers on daemon threads and returns only when ports 1433 and 5038 accept
 * connections. Tests mark saida's size, read output past the mark with saida(marca), wait on
 * conditions with espera and read rows back through registro.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

// Inicia uma vez os dois stand-ins para os testes e guarda o que o projeto imprime.
public class Stubs {

    static final ByteArrayOutputStream saida = new ByteArrayOutputStream();
    static boolean iniciados;

    static synchronized void inicia() throws Exception {
        if (iniciados) {
            return;
        }
        iniciados = true;
        // Each byte goes to saida and then on to the real console. saida never shrinks, so marks
        // taken earlier stay valid offsets.
        System.setOut(new PrintStream(new FilterOutputStream(System.out) {
            @Override
            public void write(int b) throws IOException {
                saida.write(b);
                super.write(b);
            }
        }, true));
        AsteriskStub.daemon(() -> inicia("SqlServerStub"));
        AsteriskStub.daemon(() -> inicia("AsteriskStub"));
        for (int porta : new int[] {1433, 5038}) {
            espera(() -> {
                try (Socket s = new Socket("127.0.0.1", porta)) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    static void inicia(String stub) {
        try {
            Class.forName(stub).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void espera(BooleanSupplier condicao) throws InterruptedException {
        // Up to 50 polls 100 ms apart, about five seconds in all, then one final check whose
        // failure fails the test.
        for (int i = 0; i < 50 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condicao.getAsBoolean());
    }

    static String saida(int marca) {
        return saida.toString().substring(marca);
    }

    static String registro(int idEvento) throws Exception {
        // Rows for the event are joined in insertion order as 'CODIGORETORNO HORA', separated by
        // ', '; if there are no rows the result is null.
        PreparedStatement ps = SqlServerStub.h2.prepareStatement(
                "SELECT LISTAGG(CODIGORETORNO || ' ' || HORA, ', ') WITHIN GROUP (ORDER BY _ROWID_)"
                + " FROM SIGMASTERISK WHERE IDEVENTO = ?");
        ps.setInt(1, idEvento);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getString(1);
    }
}
