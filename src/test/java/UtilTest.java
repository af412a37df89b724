/*
 * Util.validaHorario must accept 2359 and reject 2400, 1260 and the three-digit 930.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import asterisk.Util;
import org.junit.Test;

public class UtilTest {

    @Test
    public void validaHorarioHHMM() {
        assertTrue(Util.validaHorario("2359"));
        assertFalse(Util.validaHorario("2400"));
        assertFalse(Util.validaHorario("1260"));
        assertFalse(Util.validaHorario("930"));
    }
}
