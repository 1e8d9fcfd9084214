/*
 * Immutable value of the basemap source's five settings. The constructor and fields are
 * package-private so TesseraBuilder can read each field when seeding a builder; outside the
 * package, instances come from TesseraBuilder.build.
 */
package mapsource;

/** Tessera basemap source: domain, release, culture, member id and map id. */
public class Tessera {

    final String domain;
    final String release;
    final String culture;
    final String memberId;
    final String mapId;

    Tessera(final String domain, final String release, final String culture, final String memberId,
            final String mapId) {
        this.domain = domain;
        this.release = release;
        this.culture = culture;
        this.memberId = memberId;
        this.mapId = mapId;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getRelease() {
        return this.release;
    }

    public String getCulture() {
        return this.culture;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public String getMapId() {
        return this.mapId;
    }
}
