// Stand-in for the platform class oracle.mds.naming.InvalidReferenceException.
package oracle.mds.naming;

public class InvalidReferenceException extends Exception {

    public InvalidReferenceException(String message) {
        super(message);
    }
}
