/*
 * Constructing NewClass must by itself leave exactly one SIGMASTERISK row for event 999, reading
 * '8 08:30'.
 */
import static org.junit.Assert.assertEquals;

import br.com.zenlalin.NewClass;
import org.junit.Test;

public class NewClassTest {

    @Test
    public void registraChamadaNoBanco() throws Exception {
        Stubs.inicia();
        new NewClass();
        assertEquals("8 08:30", Stubs.registro(999));
    }
}
