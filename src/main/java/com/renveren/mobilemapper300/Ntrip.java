/*
 * Builds the text an NTRIP caster expects and parses its source table. buildRequest produces the
 * HTTP GET header block for a mount point, with optional Basic authentication. STRRecord splits
 * one semicolon-separated STR line and reads selected fields by position. buildGGA turns an
 * Android Location into a GGA sentence with checksum, the position report a stream may require
 * from the client, as isGGARequired tells.
 */
package com.renveren.mobilemapper300;

import android.location.Location;
import android.util.Base64;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * NTRIP protocol helper
 */
public class Ntrip {

    /**
     * With a null or empty mount point, the request line is GET / HTTP/1.1, the root path, which
     * NTRIP casters answer with their source table.
     */
    public static String buildRequest(String mountPoint, String login, String password)
    {
        String request = "GET /";
        if(mountPoint!=null && !mountPoint.isEmpty())
        {
            request+= mountPoint;
        }
        request+= " HTTP/1.1\r\n";
        request+= "User-Agent: NTRIP MM300\r\n";
        request+= "Accept: */*\r\n";
        request+= "Connection: close\r\n";

        // The Authorization header is added only when login and password are both non-null and
        // non-empty; otherwise the request goes out without credentials.
        if(login!=null)
        {
            if(password!=null)
            {
                if(!login.isEmpty() && !password.isEmpty())
                {
                    String auth = login + ":" + password;
                    // The CRLF flag makes the encoder end the header line itself
                    String encoded = Base64.encodeToString(auth.getBytes(), Base64.CRLF);
                    request += "Authorization: Basic " + encoded;
                }
            }
        }
        // This blank line ends the header block. With authentication it follows the CRLF that the
        // encoder put after the credentials; without authentication it follows the Connection
        // line.
        request += "\r\n";
        return request;
    }

    /**
     * Field positions count from 0; field 0, the record's leading field, is read by no getter.
     */
    public static class STRRecord {
        private static final int MOUNTPOINT = 1;
        private static final int FORMAT = 3;
        private static final int CARRIER = 5;
        private static final int NAV_SYSTEM = 6;
        private static final int NMEA = 11;
        private static final int SOLUTION = 12;
        private static final int AUTH = 15;
        String[] mRecord;

        public STRRecord(String record) throws InvalidParameterException
        {
            // String.split drops trailing empty fields, so a line ending in several empty fields
            // can count fewer than 17 and be rejected.
            mRecord = record.split(";");
            if(mRecord.length < 17)
            {
                throw new InvalidParameterException("String doesn't have enough parameters");
            }
        }

        public String getMountpoint()
        {
            return mRecord[MOUNTPOINT];
        }

        public String getFormat()
        {
            return mRecord[FORMAT];
        }

        /**
         * Numeric getters use Integer.parseInt and throw NumberFormatException on an empty or
         * non-numeric field; isGGARequired and isNetworkStation are true only for the value 1.
         */
        public int getCarrier()
        {
            return Integer.parseInt(mRecord[CARRIER]);
        }

        public String getNavSystem()
        {
            return mRecord[NAV_SYSTEM];
        }

        public boolean isGGARequired()
        {
            return (Integer.parseInt(mRecord[NMEA]) == 1);
        }

        public boolean isNetworkStation()
        {
            return (Integer.parseInt(mRecord[SOLUTION]) == 1);
        }

        /**
         * Returns the first character of the auth field; an empty field throws
         * StringIndexOutOfBoundsException.
         */
        public char getAuthType()
        {
            return mRecord[AUTH].charAt(0);
        }
    }

    public static String buildGGA(Location location)
    {
        String latNMEA;
        String lonNMEA;
        String utcTime;
        String ggaString;

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        long milliseconds = location.getTime();
        // A time of 0 leaves the calendar at the current moment, so a fix without a timestamp is
        // stamped with the time now.
        if(0 != milliseconds)
        {
            calendar.clear();
            calendar.setTimeInMillis(milliseconds);
        }
        utcTime = String.format(Locale.US, "%02d%02d%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));

        double latitude = location.getLatitude();
        // Converts decimal degrees to NMEA ddmm.mmm: for example, -33.5 gives S, 33 degrees and
        // 0.5*60 = 30 minutes, formatted as 3330.000,S. A value of exactly 0 takes S, because the
        // test is > 0.
        String latitudeDirection = (latitude > 0 ? "N" : "S"); latitude = Math.abs(latitude);
        int lat_intpart = (int) latitude; latitude -= lat_intpart; latitude *= 60.0;
        latNMEA = String.format(Locale.US, "%02d%06.3f,%s", lat_intpart, latitude, latitudeDirection);

        double longitude = location.getLongitude();
        String longitudeDirection = (longitude > 0 ? "E" : "W"); longitude = Math.abs(longitude);
        int long_intpart = (int) longitude; longitude -= long_intpart; longitude *= 60;
        // Longitude gets three degree digits; for example, 151.25 gives 15115.000,E.
        lonNMEA = String.format(Locale.US, "%03d%06.3f,%s", long_intpart, longitude, longitudeDirection);

        // Without an altitude, the sentence reports 0.
        double altitude = 0;
        if(location.hasAltitude())
        {
            altitude = location.getAltitude();
        }

        // Fix quality 1, 4 satellites, HDOP 1 and geoid separation 1. are fixed; time, position
        // and altitude come from the location, and the age and station id fields are left empty.
        ggaString = String.format(Locale.US, "$GPGGA,%s,%s,%s,1,4,1,%.3f,M,1.,M,,", utcTime, latNMEA, lonNMEA, altitude);

        // XORs every character after the leading $; the * is not appended yet, so it stays out of
        // the sum, as the NMEA checksum requires.
        int checksum=0;
        for (int index=1; index<ggaString.length(); index++)
        {
            checksum ^= ggaString.charAt(index);
        }

        // Written as two uppercase hex digits; for example, 0x5 becomes *05.
        ggaString += String.format(Locale.US, "*%02X", checksum);

        return ( ggaString + "\r\n");
    }
}
