/*
 * Immutable result for one permission: its name, whether it is granted, and whether a rationale
 * should be shown. Equality and hashing cover all three fields, so two results for the same name
 * with different flags are not equal.
 */
package com.eltator.gamesdk.twpermissions;

public class Permission {
  /** Name of the permission. */
  public final String name;

  /** True if the permission is granted, false otherwise. */
  public final boolean granted;

  public final boolean shouldShowRequestPermissionRationale;

  public Permission(String name, boolean granted) {
    // Delegates with the rationale flag false, so a result built this way never equals one built
    // with the flag set.
    this(name, granted, false);
  }

  public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
    this.name = name;
    this.granted = granted;
    this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || Permission.class != o.getClass()) {
      return false;
    }

    Permission that = (Permission) o;

    if (granted != that.granted) {
      return false;
    }

    if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale) {
      return false;
    }
    return name.equals(that.name) ? true : false;
  }

  @Override public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + (granted ? 1 : 0);
    result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
    return result;
  }

  @Override public String toString() {
    return Permission.class.getSimpleName()
        + "{"
        + "name='"
        + name
        + '\''
        + ", granted="
        + granted
        + ", shouldShowRequestPermissionRationale="
        + shouldShowRequestPermissionRationale
        + '}';
  }
}
