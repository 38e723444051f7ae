// Stand-in for the platform class oracle.mds.naming.PackageName.
package oracle.mds.naming;

/** An absolute package path such as /oracle/adf/portlet. */
public class PackageName {

    private final String mPath;

    private PackageName(String path) {
        mPath = path;
    }

    public static PackageName createPackageName(String name)
            throws InvalidReferenceException, InvalidReferenceTypeException {
        if (name == null || !name.startsWith("/")) {
            throw new InvalidReferenceException("Not an absolute package name: " + name);
        }
        if (name.endsWith(".xml")) {
            throw new InvalidReferenceTypeException("The name of a document, not a package: " + name);
        }
        return new PackageName(name.length() > 1 && name.endsWith("/")
                ? name.substring(0, name.length() - 1) : name);
    }

    /** True for this package and every package below it. */
    public boolean includes(PackageName other) {
        return mPath.equals("/") || other.mPath.equals(mPath) || other.mPath.startsWith(mPath + "/");
    }

    @Override
    public String toString() {
        return mPath;
    }
}
