// Stand-in for the platform class oracle.mds.naming.InvalidReferenceTypeException.
package oracle.mds.naming;

public class InvalidReferenceTypeException extends Exception {

    public InvalidReferenceTypeException(String message) {
        super(message);
    }
}
