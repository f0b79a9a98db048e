/*
 * Holds the app's custom cloud-messaging permission name as a constant.
 */
package ar.com.talmedex.akoko;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ar.com.example.akoko.permission.C2D_MESSAGE";
  }
}
