package lt.talrevio.readerFree;

/**
 * A helper class to programmatically construct permissions.
 */
public final class Manifest {

  /**
   * Name of the custom permission that receives C2D messages for this package.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="lt.talrevio.readerFree.permission.C2D_MESSAGE";
  }
}
