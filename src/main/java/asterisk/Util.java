/*
 * Checks whether a string is a valid HHMM time.
 */
package asterisk;

public class Util {

    //Método que valida se um horario (HHMM) é válido
    public static boolean validaHorario(String horario){

        // Requires exactly four digits, so null throws and "930" fails; then "2359" passes while
        // "2400" and "1260" fail.
        if (horario.matches("\\d{4}")){

            int hora = Integer.parseInt(horario.substring(0, 2));
            int minutos = Integer.parseInt(horario.substring(2, 4));

            if (hora > 23){
                return false;
            }

            if (minutos > 59){
                return false;
            }


            return true;
        }

        return false;
    }
}
