/*
 * Keeps a set of email domains both as the original string and as a split list, and parcels both
 * together.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmailDomains implements MibetroParcelable {
    /**
     * Reads the string and then the stored list, in writeToParcel's order; the list is restored as
     * written, not split again.
     */
    public EmailDomains(ParcelReader in) {
        _domainsString = in.readString();
        _domainsList = in.readStringArrayList();
    }

    public EmailDomains(String domainsString) {
        _domainsString = domainsString;
        // An empty string gives an empty list without calling the splitter. The result is copied
        // into a new ArrayList to match the field type, and getList returns that stored list
        // itself.
        _domainsList = new ArrayList<String>(Tools.isEmpty(domainsString) ? Collections.<String>emptyList() : StringTools.splitDomainsList(domainsString));
    }

    public List<String> getList() {
        return _domainsList;
    }

    public String getString() {
        return _domainsString;
    }

    private final String _domainsString;
    private final ArrayList<String> _domainsList;

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeString(_domainsString);
        out.writeStringArrayList(_domainsList);
    }
}
