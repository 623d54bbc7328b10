/*
 * Abstract authentication strategy: subclasses write auth data and verifiers to an NDR stream and
 * read verifiers back, and a static factory chooses which subclass a caller gets.
 */
package com.lantelio.jintegra;

import java.io.IOException;

abstract class AuthHandler
{
    abstract void release();

    abstract void writeVerifier(NdrWriter writer) throws IOException;

    abstract void writeAuth(NdrWriter writer) throws IOException;

    abstract void readVerifier(NdrReader reader) throws IOException;

    AuthInfo getAuthInfo()
    {
        return null;
    }

    int getAuthLevel()
    {
        return AuthInfo.getDefaultAuthLevel();
    }

    /**
     * Falls back in order: the given AuthInfo, then the default AuthInfo, then native support,
     * then NullAuth, so it never returns null.
     */
    static AuthHandler create(AuthInfo authInfo)
    {
        if (authInfo != null)
            return new PureAuth(authInfo);
        else if (AuthInfo.getDefault() != null)
            return new PureAuth(AuthInfo.getDefault());
        else if (NativeAuth.isAvailable())
            return new NativeAuth();
        else
            return new NullAuth();
    }
}
