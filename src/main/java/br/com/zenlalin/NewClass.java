/*
 * Inserts one fixed row, event 999 with code 8 at "08:30", then closes the database connection.
 */
package br.com.zenlalin;

public class NewClass {

    public static void main(String[] args) {
       new NewClass();
    }

    public NewClass(){
        Database db = new Database();
              
        try {
            db.callRegister(999, 8, "08:30");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
    }
}
