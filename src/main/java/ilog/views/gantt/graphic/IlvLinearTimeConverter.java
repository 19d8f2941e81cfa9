package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

/**
 * A linear time converter.
 *
 * <p> This time converter maps a time to a number of units elapsed since a
 * reference time, where each unit lasts a fixed duration.
 */
public class IlvLinearTimeConverter implements IlvTimeConverter
{
    private Date referenceTime;
    /**
     * This caches the milliseconds of referenceTime. It is transient and rebuilt in readObject.
     */
    private transient long referenceMillis;
    private IlvDuration unitDuration;

    /**
     * Constructor.
     * @param referenceTime The reference time.
     * @param duration The duration of one time unit. Must not be null or zero.
     */
    public IlvLinearTimeConverter(Date referenceTime, IlvDuration duration)
    {
        setReferenceTime(referenceTime);
        setUnitDuration(duration);
    }

    /**
     * Constructor with no other parameters than the default
     * reference time (current time) and a time unit the equivalent
     * of an hour.
     */
    public IlvLinearTimeConverter()
    {
        // The default reference is the time of construction.
        setReferenceTime(new Date());
        setUnitDuration(IlvDuration.ONE_HOUR);
    }

    public double getUnits(Date time) {
        // Times before the reference give negative units. With the reference at 0 ms and one-hour
        // units, 5,400,000 ms gives 1.5.
        return (double) (time.getTime()-referenceMillis)/getUnitDuration().getMillis();
    }

    public Date getTime(double units) {
        double millis=units*getUnitDuration().getMillis();
        // The product is truncated toward zero to whole milliseconds, so getTime(getUnits(d)) can
        // differ from d by under one millisecond.
        IlvDuration duration=new IlvDuration((long)millis);
        return IlvTimeUtil.add(getReferenceTime(),duration);
    }

    public Date getReferenceTime()
    {
        return referenceTime;
    }

    public void setReferenceTime(Date time)
    {
        if (time == null)
        {
            throw new IllegalArgumentException("time can not be null");
        }
        referenceTime = time;
        // referenceMillis must always be set together with referenceTime, since getUnits reads
        // only the cached value.
        referenceMillis = referenceTime.getTime();
    }

    public IlvDuration getUnitDuration()
    {
        return unitDuration;
    }

    public void setUnitDuration(IlvDuration duration)
    {
        // A zero duration is also rejected, because getUnits divides by it.
        if (duration == null || duration.getMillis()==0)
        {
            throw new IllegalArgumentException("unit cannot be null");
        }
        unitDuration = duration;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // The transient cache is rebuilt from the deserialized referenceTime.
        referenceMillis = referenceTime.getTime();
    }
}
