/*
 * Adds storm-cell data on top of a single-point object: an id, an observation time, a direction, a
 * speed, a size and a display value. Its parcel form is the single-point fields followed by these
 * six in a fixed order, which the reading constructor repeats. Against other storm cells, sorting
 * puts newer cells first and breaks ties by id; any other object is ordered by type and position.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

abstract class AbstractStormCellBase extends AbstractSinglePointGeoObject implements StormCellBase {

    private final String id;
    private final Date time;
    private final float direction;
    private final float speed;
    private final int size;
    private final int display;

    AbstractStormCellBase(final Parcel source) {
        super(source);
        id = source.readString();
        // The time travels as epoch milliseconds and comes back as a new Date.
        time = new Date(source.readLong());
        direction = source.readFloat();
        speed = source.readFloat();
        size = source.readInt();
        display = source.readInt();
    }

    AbstractStormCellBase(final LatLng position, final StormCellType type, final String id, final Date time,
            final float direction, final float speed, final int size, final int display) {
        super(position, type);
        this.id = id;
        this.time = time;
        this.direction = direction;
        this.speed = speed;
        this.size = size;
        this.display = display;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Date getTime() {
        return time;
    }

    @Override
    public float getDirection() {
        return direction;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public int getSize() {
        return size;
    }

    /** Newer cells first, then by id. */
    @Override
    public int compareTo(final GeoObject another) {
        if (another instanceof StormCellBase) {
            final StormCellBase other = (StormCellBase) another;
            // The reversed operands put the newest first: another cell with a later time makes
            // byTime positive, so this cell sorts after it.
            final int byTime = other.getTime().compareTo(time);
            return 0 != byTime ? byTime : id.compareTo(other.getId());
        }
        return super.compareTo(another);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Super fields go first, so the reading constructor, which calls super(source) first,
        // finds them in place.
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeLong(time.getTime());
        dest.writeFloat(direction);
        dest.writeFloat(speed);
        dest.writeInt(size);
        dest.writeInt(display);
    }
}
