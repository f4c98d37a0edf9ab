/*
 * Starts the program by showing the DVR address window.
 */
package caltemex;

public class Main {

    public static void main(String[] args) {

        AddressInputFrame jf = new AddressInputFrame();
        jf.setVisible( true );

    }
}
