/*
 * Holds the source's domain plus per-index mobile tokens and vendor ids in two SparseArrays keyed
 * by configuration index. The copy constructor copies every entry into new arrays, so later puts
 * on the copy leave the original unchanged.
 */
package mapsource;

import android.util.SparseArray;

/** Inrix traffic source: domain, and mobile token / vendor id per NAIP configuration index. */
public class InrixConfig {

    private String domain;
    private final SparseArray<String> mobileTokens = new SparseArray<String>();
    private final SparseArray<String> vendorIds = new SparseArray<String>();

    /**
     * A null source yields an empty config with a null domain.
     */
    public InrixConfig(final InrixConfig copyFrom) {
        if (null != copyFrom) {
            this.domain = copyFrom.domain;
            for (int i = 0; i < copyFrom.mobileTokens.size(); i++) {
                this.mobileTokens.put(copyFrom.mobileTokens.keyAt(i), copyFrom.mobileTokens.valueAt(i));
            }
            for (int i = 0; i < copyFrom.vendorIds.size(); i++) {
                this.vendorIds.put(copyFrom.vendorIds.keyAt(i), copyFrom.vendorIds.valueAt(i));
            }
        }
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public String getMobileToken(final int index) {
        // SparseArray.get returns null when no token was stored at this index.
        return this.mobileTokens.get(index);
    }

    public void setMobileToken(final int index, final String mobileToken) {
        // Putting at an index that already has a token replaces it.
        this.mobileTokens.put(index, mobileToken);
    }

    public String getVendorId(final int index) {
        return this.vendorIds.get(index);
    }

    public void setVendorId(final int index, final String vendorId) {
        // Same rules as tokens: a null result for a missing index, replacement on repeat.
        this.vendorIds.put(index, vendorId);
    }
}
