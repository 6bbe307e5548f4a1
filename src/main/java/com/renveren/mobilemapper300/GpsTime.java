/*
 * Converts time between calendar dates, Modified Julian Day numbers with a day fraction, and GPS
 * week plus seconds of week, returning results through one-element arrays used as out-parameters.
 * Calendar-to-GPS runs ymdhms_to_gps, day_of_year, ydhms_to_gps, ydhms_to_mjd, mjd_to_gps.
 * GPS-to-calendar runs gps_to_ymdhms, gps_to_ydhms, gps_to_mjd, fmjd_to_hms, month_and_day.
 * Callers must pass arrays of length at least one, since only index 0 is written.
 */
package com.renveren.mobilemapper300;

public class
GpsTime {
    public static void fmjd_to_hms(double fmjd, long[] hours, long[] minutes, double[] seconds)
    {
        // Day fraction 0.5 gives 12 h, 0 min, 0.0 s. Only the seconds keep a fraction.
        // A fraction within 1e-4 s (in days) below a whole minute counts as that minute, as in gps_to_mjd.
        hours[0] = (long)((fmjd + 1.1574074074074074e-09) * 24);
        minutes[0] = (long)((fmjd + 1.1574074074074074e-09) * 1440 - (hours[0] * 60));
        seconds[0] =  Math.max(0.0, fmjd * 86400 - (hours[0] * 3600) - (minutes[0] * 60));
    }

    public static void
    mjd_to_gps(
               long  mjd,
               double  fmjd,
               long[]  gps_week,
               double[]  sec_of_gps_week)
    {
        // 44244 is the MJD of the GPS epoch, and integer division gives whole weeks. For example,
        // mjd 60370 is 16126 days on, which is week 2303 with 5 days left, so the seconds are
        // 5*86400 plus fmjd*86400.
        gps_week[0] = (mjd - 44244) / 7;
        sec_of_gps_week[0] =  (((mjd - 44244) - gps_week[0] * 7) + fmjd) * 86400;
    }

    public static void
    gps_to_mjd(
               long     gps_week,
               double  sec_of_gps_week,
               long[]  mjd,
               double[]  fmjd)
    {
        // .00001157407407407407 is 1/86400, so this truncates the seconds to whole days; for
        // example, 43200 s gives 0 days and fmjd 0.5.
        long   remainder_days = (long)(sec_of_gps_week * .00001157407407407407);
         fmjd[0] = (sec_of_gps_week - remainder_days * 86400) * .00001157407407407407;
        mjd[0] = 44244 + gps_week * 7 + remainder_days;

        // A fraction within 1e-4 s of a full day is rolled into the next day, so fmjd_to_hms does
        // not produce 24 h from this result.
        if (1 - fmjd[0] < 1.1574074074074074e-09)
        {
            fmjd[0] = 0;
            mjd[0]++;
        }
    }

    public static void
    gps_to_ydhms(
                 long       gps_week,
                 double     sec_of_gps_week,
                 long[]    year,
                 long[]    doy,
                 long[]    hour,
                 long[]    min,
                 double[]  sec)
    {
        long[] mjd = new long[1];
        double[] fmjd = new double[1];
        long re;

        gps_to_mjd(gps_week, sec_of_gps_week, mjd, fmjd);
        // Counts days from MJD 15385, which this code maps to 1 January 1901. The 1461-day blocks
        // are four-year cycles whose fourth year is leap, so results hold only while every fourth
        // year is a leap year.
        re = mjd[0] - 15385;
        year[0] = re / 1461 * 4 + 1901;
        re = re-(re / 1461)*1461;
        // The re/1460 term handles the last day of a cycle: re 1460 gives 1460/365 = 4, less 1, so
        // the year gains 3 and doy is 1460 - 1095 + 1 = 366.
        year[0] += re / 365 - re / 1460;
        doy[0] = re - (re / 365 - re / 1460) * 365 + 1;
        fmjd_to_hms( fmjd[0], hour, min, sec);
    }

    public static void
    gps_to_ymdhms(
                  long     gps_week,
                  double  sec_of_gps_week,
                  long[]  year,
                  long[]  month,
                  long[]  day,
                  long[]  hour,
                  long[]  min,
                  double[]  sec)
    {
        long doy[] = new long[1];
        gps_to_ydhms(gps_week, sec_of_gps_week, year, doy, hour, min, sec);
        month_and_day(year[0],doy[0], month, day);
    }

    public static long day_of_year( long year, long month, long day)
    {
        // Row 0 holds the days before each month in a common year, and row 1 the same in a leap
        // year.
        final long ndays[][] = {
            {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334},
            {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335}
        };
        short  leap_year;

        leap_year = (short)
            ((   /* --- adjust for leap year --- */
                year % 4 == 0 &&
                ((year % 100 != 0) || 
                 (year == 2000))
                ) ? 1 : 0);

        // Month must be 1..12 or the index is out of range. For example, 2024, 3, 1 picks row 1
        // with 60 days before March, giving doy 61.
        return ndays[leap_year][(short)(month - 1)] + day;
    }

    public static void
    month_and_day( long year,  long doy,  long[] month, long[] day)
    {
        final long ndays[][] = {
            {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365},
            {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366}
        };
        short  leap_year;

        leap_year = (short)
            ((   /* --- adjust for leap year --- */
                year % 4 == 0 &&
                ((year % 100 != 0) ||(year== 2000))
                ) ? 1 : 0);

        // first guess of the month index, corrected by one if the day lies past its end
        long  gDay = (long)(((double)doy) * .032);
        // For example, leap-year doy 61: the guess is (long)1.952 = 1, r = 61 - 60 = 1 > 0, so the
        // index becomes 2, giving month 3 and day 61 - 60 = 1.
        long r = doy - ndays[leap_year][(int)gDay + 1];
        gDay += (r <= 0)? 0 : 1;
        month[0] = gDay + 1;
        day[0] = doy - ndays[leap_year][(short)gDay];
    }
    
    public static void ydhms_to_mjd(
            long year, 
            long doy, 
            long hour, 
            long minute, 
            double second,
            long[] mjd,
            double[] fmjd)
    {
        // For example, 2024 doy 61 gives 3*365 + 30*1461 + 15385 + 60 = 60370, and 1901 doy 1
        // gives 15385.
        mjd[0] = (long)(((year - 1) % 4) * 365 + ((year - 1901) / 4) * 1461
                + 15385 + doy - 1);
        fmjd[0] = (hour * 3600 + minute * 60 + second) * .00001157407407407407;

    }

    public static void ydhms_to_gps(
            long year, 
            long doy, 
            long hour, 
            long minute, 
            double second,
            long[] week, 
            double[] seconds)
    {
            long[] mjd =  new long[1];
            double[] fmjd =  new double[1];

            GpsTime.ydhms_to_mjd(year, doy, hour, minute, second, mjd, fmjd);
            GpsTime.mjd_to_gps(mjd[0], fmjd[0], week, seconds);
    }

    public static void ymdhms_to_gps(
            long year, 
            long month, 
            long day, 
            long hour, 
            long minute, 
            double second,
            long[] week, 
            double[] seconds)
    {
            long doy = GpsTime.day_of_year(year, month, day);
            GpsTime.ydhms_to_gps(year, doy, hour, minute, second, week, seconds);
    }


}
