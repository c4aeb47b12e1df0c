// Stand-in for the MSA OAID SDK's listener (com.bun.supplier.IIdentifierListener), an AAR that no
// registry serves: told whether the device gives ids, and the ids.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean support, IdSupplier idSupplier);
}
