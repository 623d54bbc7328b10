package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.m;
import net.n3.nanoxml.q;

/**
 * This class is responsible for loading/parsing the license file.
 *
 */
class JintegraLicParser implements LicenseListener {
    /**
     * A crypto wrapper class
     */
    private JintegraCrypto m_crypto = null;
    private String m_str_licID = "";
    private static boolean m_bFirst = true;

    protected JintegraLicParser() {
    }

    /**
     * Parse the given license
     * @param strLogicalName name passed to the XML reader
     * @param input InputStream for the XML license
     */
    private void parseLicense(String strLogicalName, InputStream input) {
        try {
            net.n3.nanoxml.g parser = q.a();
            parser.a(m.a(strLogicalName, input));
            Enumeration e = ((net.n3.nanoxml.e) parser.e()).e();
            while (e.hasMoreElements()) {
                net.n3.nanoxml.e ix = (net.n3.nanoxml.e) e.nextElement();
                if (ix.c().equals(decode(""))) {
                    m_str_licID = ix.o();
                    initCrypto(m_str_licID);
                }
                if (ix.c().equals(decode(""))) {
                    // Get the entries under this element
                    Enumeration enLicenses = ix.e();
                    while (enLicenses.hasMoreElements()) {
                        ix = (net.n3.nanoxml.e) enLicenses.nextElement();
                        if (ix.c().equals(decode(""))) {
                            addLicenseEntry(ix.o(),
                                            ix.e(decode(""), ""));
                        }
                        if (ix.c().equals(decode(""))) {
                            JintegraHelpers.serializedData = com.dorrotor.
                                    license.
                                    Acme.Crypto.a.a(com.
                                                    dorrotor.license.Acme.Crypto.
                                                    a.b(m_crypto.decrypt(ix.o())));
                        }
                        if (ix.c().equals(decode(""))) {
                            parseProducts(ix);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            JintegraHelpers.logDebugError(e);
            throw new LicenseException(decode(""));
        }
    }

    /**
     * If not done yet this will parse the given license
     * @param str_LicensePath name passed to the XML reader
     * @param fs InputStream for the XML license
     */
    protected void loadLicense(String str_LicensePath,
                               InputStream fs) {
        try {
            if (m_bFirst) {
                parseLicense(str_LicensePath, fs);
                m_bFirst = false;
            }
        }
        catch (Exception e) {
            JintegraHelpers.logDebugError(e);
            throw new LicenseException(decode(""));
        }
    }

    /**
     * This method will parse the product specific licenses of the element.
     * @param child The element to parse
     */
    private void parseProducts(net.n3.nanoxml.e child) {
        try {
            SecureVector sv = new SecureVector();
            Enumeration enPSLs = child.e();
            while (enPSLs.hasMoreElements()) {
                net.n3.nanoxml.e xic = (net.n3.nanoxml.e) enPSLs.nextElement();
                if (xic.c().equals(decode(""))) {
                    JintegraProductSpecificLicenseImpl psl = new
                            JintegraProductSpecificLicenseImpl();
                    psl.sLicenseIdentifier = m_str_licID;

                    readAttributes(xic, psl);

                    readValue(xic, psl);

                    readFields(xic, psl);

                    sv.add(this, psl);
                }
            }
            Container.add(decode(""), sv);
        }
        catch (Exception e) {
            JintegraHelpers.logDebugError(e);
            throw new LicenseException(decode(""));
        }
    }

    /**
     * Cache the given LicenseInfo object in the license repository
     * @param content The content of this element
     * @param strAttrib value of the element's attribute, may be empty
     */
    private void addLicenseEntry(String content,
                                 String strAttrib) {
        content = m_crypto.decrypt(content);

        if (!strAttrib.equals("")) {
            strAttrib = m_crypto.decrypt(strAttrib);
        }

        LicenseInfo li = new LicenseInfo();
        StringTokenizer st = new StringTokenizer(content, "");
        int i = 1;
        while (st.hasMoreTokens()) {
            String cur = st.nextToken();
            switch (i++) {
                case 1 :
                    li.provider = cur;
                    break;
                case 2:
                    li.objectName = cur;
                    break;
            }
        }

        li.licenseKey = strAttrib;
        Container.add(decode(""), li);
    }

    /**
     * Init the crypto object with the key generated from the unique identifier
     * @param strLicenseIndentifier the license identifier
     */
    private void initCrypto(String strLicenseIndentifier) {
        JintegraConstants c = new JintegraConstants();
        String key = new StringBuffer().append(c.
                decode(decode(""), this))
                .append(c.decode(decode(""), this))
                .append(c.decode(decode(""), this))
                .append(c.decode(decode(""), this))
                .append(c.decode(decode(""), this))
                .append(c.decode(decode(""), this))
                .append(c.decode(decode(""), this))
                .append(decode(""))
                .append(strLicenseIndentifier).
                toString();
        m_crypto = new JintegraCrypto(key);
    }

    /**
     * Read the element attributes and store the in the given
     * ProductSpecificLicense object.
     * @param xic Element to read
     * @param psl Object to store the read data or populate
     */
    private void readAttributes(net.n3.nanoxml.e xic,
                                JintegraProductSpecificLicenseImpl psl) {
        String sCoClass = xic.e(decode(""), "");
        String sProxyClass = xic.e(decode(""), "");

        psl.sCoClassUID = sCoClass;
        psl.sProxyUID = sProxyClass;
    }

    /**
     * read the content of the element and store the in the given
     * ProductSpecificLicense object.
     * @param xic Element to read
     * @param psl Object to store the read data or populate
     */
    private void readValue(net.n3.nanoxml.e xic,
                           JintegraProductSpecificLicenseImpl psl) {
        Enumeration enXic = xic.e();
        while (enXic.hasMoreElements()) {
            net.n3.nanoxml.e xi = (net.n3.nanoxml.e) enXic.nextElement();
            if (xi.c().equals(decode(""))) {
                String strValue = xi.o();
                psl.setValue(m_crypto.decrypt(strValue));
            }
        }
    }

    /**
     * read the content of the element and store the in the given
     * ProductSpecificLicense object.
     * @param xic Element to read
     * @param psl Object to store the read data or populate
     */
    private void readFields(net.n3.nanoxml.e xic,
                            JintegraProductSpecificLicenseImpl psl) {
        Enumeration enXic = xic.e();
        while (enXic.hasMoreElements()) {
            net.n3.nanoxml.e xi = (net.n3.nanoxml.e) enXic.nextElement();
            if (xi.c().equals(decode(""))) {
                String strValue = xi.o();
                psl.m_vendorCLSID = m_crypto.decrypt(strValue);
            }
            if (xi.c().equals(decode(""))) {
                String str = xi.o();
                psl.m_packageAlias = m_crypto.decrypt(str);
            }
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String data) {
        char[] res = data.toCharArray();
        int len = res.length;
        for (int i = 0; i < len; i++) {
            final int me = res[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x19;
                    break;
                case 1:
                    key = 0x32;
                    break;
                case 2:
                    key = 0x10;
                    break;
                case 3:
                    key = 0x51;
                    break;
                default:
                    key = 0x56;
            }
            res[i] = (char) (me ^ key);
        }
        return new String(res);
    }
}
