// Stand-in for the MSA OAID SDK's id holder (com.bun.supplier.IdSupplier), an AAR from the mobile
// security alliance that no registry serves: the device's advertising ids.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
