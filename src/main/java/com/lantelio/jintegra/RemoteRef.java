/*
 * Wraps a StdObjRef: construction queries it for the IID_IENUM_CONNECTIONS interface with the
 * given AuthInfo, and sendInterfaceRequest then invokes a RefArrayRequest built from the flags
 * through that same interface.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemoteRef {

    private StdObjRef objRef;

    StdObjRef getObjRef() {
        return objRef;
    }

    RemoteRef(StdObjRef objRef, AuthInfo authInfo) throws IOException {
        this.objRef = objRef;
        objRef.queryInterface(ComConstants.IID_IENUM_CONNECTIONS, authInfo);
    }

    void sendInterfaceRequest(int iFlags, AuthInfo authInfo) throws IOException {
        RefArrayRequest request = new RefArrayRequest(iFlags);
        objRef.invoke(request, ComConstants.IID_IENUM_CONNECTIONS, authInfo);
    }
}
