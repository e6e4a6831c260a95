/*
 * Pairs a start and end Calendar, kept by reference, as the bounds of a cycle.
 */
package app.action;

import java.io.Serializable;
import java.util.Calendar;

class DateRange implements Serializable
   {
       Calendar start;
       Calendar end;

       DateRange (Calendar low, Calendar high)
       {
           start = low;
           end = high;
       }
   }
