// Stand-in for the platform class oracle.portlet.client.persistenceimpl.mds.MDSPersistenceContext.
package oracle.portlet.client.persistenceimpl.mds;

public class MDSPersistenceContext {

    /** The path of the document that holds the object with this id. */
    public static String toMDSId(String id) {
        return id + ".xml";
    }
}
