/*
 * Parses one colon-separated alert record "id:state:active:time", such as "12:0:0:5000", into
 * integer fields and a millisecond time; SetAlarmsService builds one per entry.
 */
package com.obnelix.dailysuccess.services;

class AlertEntry
{
    int id;
    int state;
    int active;
    long time;

    public AlertEntry(String entryRaw)
    {
        String[] entryParts = entryRaw.split(":");
        if( entryParts.length > 0 )
        {
            id = Integer.parseInt(entryParts[0]);
            state = Integer.parseInt(entryParts[1]);
            active = Integer.parseInt(entryParts[2]);
            time = Long.parseLong(entryParts[3]);
        }
    }

    @Override
    public String toString()
    {
        return "Id: " + id + ", State: " + state + ", Active: " + active + ", Time: " + time;
    }
}
