/*
 * Builds Tessera values by copying an existing one and overriding chosen fields. Each setter
 * returns the builder for chaining. Build makes a new Tessera from the current values, so one
 * builder can produce several variants in turn.
 */
package mapsource;

public class TesseraBuilder {

    private String domain;
    private String release;
    private String culture;
    private String memberId;
    private String mapId;

    /**
     * A null base leaves all five fields null, so build returns a Tessera of nulls unless setters
     * fill them.
     */
    public TesseraBuilder(final Tessera base) {
        if (null != base) {
            this.domain = base.domain;
            this.release = base.release;
            this.culture = base.culture;
            this.memberId = base.memberId;
            this.mapId = base.mapId;
        }
    }

    public TesseraBuilder setDomain(final String domain) {
        this.domain = domain;
        return this;
    }

    public TesseraBuilder setRelease(final String release) {
        this.release = release;
        return this;
    }

    public TesseraBuilder setCulture(final String culture) {
        this.culture = culture;
        return this;
    }

    public TesseraBuilder setMemberId(final String memberId) {
        this.memberId = memberId;
        return this;
    }

    public TesseraBuilder setMapId(final String mapId) {
        this.mapId = mapId;
        return this;
    }

    /**
     * Later setter calls do not affect instances already built.
     */
    public Tessera build() {
        return new Tessera(this.domain, this.release, this.culture, this.memberId, this.mapId);
    }
}
