package com.welvavex.android.skyplot;

public final class R {
    private R() {}

    public static final class attr {
        public static final int NumberOfAnglesInSkyplot=0x7f020000;
        public static final int SkyplotViewOffset=0x7f020001;
        public static final int backgroundShadeColor=0x7f020003;
        public static final int backgroundShadeWidth=0x7f020004;
        public static final int differentNotationForNotUsedSatellite=0x7f02000f;
        public static final int numberOfSkyplotCircle=0x7f020026;
        public static final int satelliteBeidouColor=0x7f020027;
        public static final int satelliteBeidouIcon=0x7f020028;
        public static final int satelliteBeidouNotUsedIcon=0x7f020029;
        public static final int satelliteCircleDiameter=0x7f02002a;
        public static final int satelliteCircleStrokeWidth=0x7f02002b;
        public static final int satelliteGalileoColor=0x7f02002c;
        public static final int satelliteGalileoIcon=0x7f02002d;
        public static final int satelliteGalileoNotUsedIcon=0x7f02002e;
        public static final int satelliteGlonassColor=0x7f02002f;
        public static final int satelliteGlonassIcon=0x7f020030;
        public static final int satelliteGlonassNotUsedIcon=0x7f020031;
        public static final int satelliteGpsColor=0x7f020032;
        public static final int satelliteGpsIcon=0x7f020033;
        public static final int satelliteGpsNotUsedIcon=0x7f020034;
        public static final int satelliteIconUsed=0x7f020035;
        public static final int satelliteIrnssColor=0x7f020036;
        public static final int satelliteIrnssIcon=0x7f020037;
        public static final int satelliteIrnssNotUsedIcon=0x7f020038;
        public static final int satelliteNumberOffset=0x7f020039;
        public static final int satelliteNumberStyle=0x7f02003a;
        public static final int satelliteNumberTextColor=0x7f02003b;
        public static final int satelliteNumberTextSize=0x7f02003c;
        public static final int satelliteOmnistarColor=0x7f02003d;
        public static final int satelliteOmnistarIcon=0x7f02003e;
        public static final int satelliteOmnistarNotUsedIcon=0x7f02003f;
        public static final int satelliteQzssIcon=0x7f020040;
        public static final int satelliteQzssNotUsedIcon=0x7f020041;
        public static final int satelliteRtxColor=0x7f020042;
        public static final int satelliteRtxIcon=0x7f020043;
        public static final int satelliteRtxNotUsedIcon=0x7f020044;
        public static final int satelliteSbasColor=0x7f020045;
        public static final int satelliteSbasIcon=0x7f020046;
        public static final int satelliteSbasNotUsedIcon=0x7f020047;
        public static final int satelliteTeriasatColor=0x7f020048;
        public static final int satelliteTeriasatIcon=0x7f020049;
        public static final int satelliteTeriasatNotUsedIcon=0x7f02004a;
        public static final int satelliteUnusedNumberTextColor=0x7f02004b;
        public static final int satelliteqzssColor=0x7f02004c;
        public static final int skyplotAngleOffset=0x7f02004d;
        public static final int skyplotAngleStyle=0x7f02004e;
        public static final int skyplotAngleTextColor=0x7f02004f;
        public static final int skyplotAngleTextSize=0x7f020050;
        public static final int skyplotBackgroundColor=0x7f020051;
        public static final int skyplotBackgroundShade=0x7f020052;
        public static final int skyplotCircleColor=0x7f020053;
        public static final int skyplotCircleStrokeWidth=0x7f020054;
        public static final int skyplotLineColor=0x7f020055;
        public static final int skyplotLineNumber=0x7f020056;
        public static final int skyplotLineStrokeWidth=0x7f020057;

        private attr() {}
    }
    public static final class bool {
        public static final int different_notation_used_for_unused_satellite=0x7f030000;
        public static final int isBackgroundShadeUsed=0x7f030001;
        public static final int is_icon_used=0x7f030002;

        private bool() {}
    }
    public static final class color {
        public static final int angle_text_color=0x7f040001;
        public static final int background_color=0x7f040002;
        public static final int background_shade=0x7f040003;
        public static final int beidou_satellite_color=0x7f040004;
        public static final int circle_color=0x7f040006;
        public static final int galileo_satellite_color=0x7f040021;
        public static final int glonass_satellite_color=0x7f040022;
        public static final int gps_satellite_color=0x7f040023;
        public static final int irnss_satellite_color=0x7f040027;
        public static final int line_color=0x7f04002c;
        public static final int omnistar_satellite_color=0x7f040031;
        public static final int qzss_satellite_color=0x7f040037;
        public static final int rtx_satellite_color=0x7f040039;
        public static final int satellite_number_color=0x7f04003a;
        public static final int sbas_satellite_color=0x7f04003b;
        public static final int teriasat_satellite_color=0x7f04003f;

        private color() {}
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int angle_offset=0x7f050002;
        public static final int angle_text_size=0x7f050003;
        public static final int background_area_diameter=0x7f050004;
        public static final int constellation_name_size=0x7f05001f;
        public static final int satellite_circle_diameter=0x7f050043;
        public static final int satellite_number_offset=0x7f050045;
        public static final int satellite_number_size=0x7f050046;
        public static final int shade_area_width=0x7f050047;
        public static final int skyplot_offset=0x7f05004a;

        private dimen() {}
    }
    public static final class drawable {
        public static final int ic_beidou_unused=0x7f060049;
        public static final int ic_beidou_used=0x7f06004a;
        public static final int ic_galileo_unused=0x7f060059;
        public static final int ic_galileo_used=0x7f06005a;
        public static final int ic_glonass_unused=0x7f06005c;
        public static final int ic_glonass_used=0x7f06005d;
        public static final int ic_gps_unused=0x7f06005f;
        public static final int ic_gps_used=0x7f060060;
        public static final int ic_irnss_unused=0x7f060062;
        public static final int ic_irnss_used=0x7f060063;
        public static final int ic_launcher=0x7f060064;
        public static final int ic_omnistar_unused=0x7f060067;
        public static final int ic_omnistar_used=0x7f060068;
        public static final int ic_qzss_unused=0x7f06006e;
        public static final int ic_qzss_used=0x7f06006f;
        public static final int ic_rtx_unused=0x7f060092;
        public static final int ic_rtx_used=0x7f060093;
        public static final int ic_sbas_unused=0x7f060095;
        public static final int ic_sbas_used=0x7f060096;
        public static final int ic_teria_unused=0x7f0600a2;
        public static final int ic_teria_used=0x7f0600a3;

        private drawable() {}
    }
    public static final class integer {
        public static final int angle_text_size=0x7f080000;
        public static final int circle_stroke_width=0x7f080002;
        public static final int line_stroke_width=0x7f080003;
        public static final int number_of_angles=0x7f080004;
        public static final int number_of_circles=0x7f080005;
        public static final int number_of_lines=0x7f080006;
        public static final int satellite_circle_stroke_width=0x7f080007;
        public static final int satellite_number_size=0x7f080008;

        private integer() {}
    }
    public static final class layout {
        public static final int sample_skyplot_view=0x7f09005a;

        private layout() {}
    }
    public static final class string {
        public static final int app_name=0x7f0b001d;
        public static final int beidou_signal_to_noise=0x7f0b0028;
        public static final int galileo_signal_to_noise=0x7f0b0089;
        public static final int glonass_signal_to_noise=0x7f0b0091;
        public static final int gps_signal_to_noise=0x7f0b0097;
        public static final int irnss_signal_to_noise=0x7f0b00a9;
        public static final int qzss_signal_to_noise=0x7f0b00f6;
        public static final int rtx_signal_to_noise=0x7f0b0117;
        public static final int sbas_signal_to_noise=0x7f0b0127;
        public static final int teriasat_signal_to_noise=0x7f0b0160;
        public static final int title_activity_skyplot_view=0x7f0b016c;

        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0007;
        public static final int AppTheme=0x7f0c0008;

        private style() {}
    }
    public static final class styleable {
        /** Attributes that can be used with a SkyplotView. */
        public static final int[] SkyplotView = {
            0x7f020000, 0x7f020001, 0x7f020003, 0x7f020004,
            0x7f02000f, 0x7f020026, 0x7f020027, 0x7f020028,
            0x7f020029, 0x7f02002a, 0x7f02002b, 0x7f02002c,
            0x7f02002d, 0x7f02002e, 0x7f02002f, 0x7f020030,
            0x7f020031, 0x7f020032, 0x7f020033, 0x7f020034,
            0x7f020035, 0x7f020036, 0x7f020037, 0x7f020038,
            0x7f020039, 0x7f02003a, 0x7f02003b, 0x7f02003c,
            0x7f02003d, 0x7f02003e, 0x7f02003f, 0x7f020040,
            0x7f020041, 0x7f020042, 0x7f020043, 0x7f020044,
            0x7f020045, 0x7f020046, 0x7f020047, 0x7f020048,
            0x7f020049, 0x7f02004a, 0x7f02004b, 0x7f02004c,
            0x7f02004d, 0x7f02004e, 0x7f02004f, 0x7f020050,
            0x7f020051, 0x7f020052, 0x7f020053, 0x7f020054,
            0x7f020055, 0x7f020056, 0x7f020057
        };
        public static final int SkyplotView_NumberOfAnglesInSkyplot = 0;
        public static final int SkyplotView_SkyplotViewOffset = 1;
        public static final int SkyplotView_backgroundShadeColor = 2;
        public static final int SkyplotView_backgroundShadeWidth = 3;
        public static final int SkyplotView_differentNotationForNotUsedSatellite = 4;
        public static final int SkyplotView_numberOfSkyplotCircle = 5;
        public static final int SkyplotView_satelliteBeidouColor = 6;
        public static final int SkyplotView_satelliteBeidouIcon = 7;
        public static final int SkyplotView_satelliteBeidouNotUsedIcon = 8;
        public static final int SkyplotView_satelliteCircleDiameter = 9;
        public static final int SkyplotView_satelliteCircleStrokeWidth = 10;
        public static final int SkyplotView_satelliteGalileoColor = 11;
        public static final int SkyplotView_satelliteGalileoIcon = 12;
        public static final int SkyplotView_satelliteGalileoNotUsedIcon = 13;
        public static final int SkyplotView_satelliteGlonassColor = 14;
        public static final int SkyplotView_satelliteGlonassIcon = 15;
        public static final int SkyplotView_satelliteGlonassNotUsedIcon = 16;
        public static final int SkyplotView_satelliteGpsColor = 17;
        public static final int SkyplotView_satelliteGpsIcon = 18;
        public static final int SkyplotView_satelliteGpsNotUsedIcon = 19;
        public static final int SkyplotView_satelliteIconUsed = 20;
        public static final int SkyplotView_satelliteIrnssColor = 21;
        public static final int SkyplotView_satelliteIrnssIcon = 22;
        public static final int SkyplotView_satelliteIrnssNotUsedIcon = 23;
        public static final int SkyplotView_satelliteNumberOffset = 24;
        public static final int SkyplotView_satelliteNumberStyle = 25;
        public static final int SkyplotView_satelliteNumberTextColor = 26;
        public static final int SkyplotView_satelliteNumberTextSize = 27;
        public static final int SkyplotView_satelliteOmnistarColor = 28;
        public static final int SkyplotView_satelliteOmnistarIcon = 29;
        public static final int SkyplotView_satelliteOmnistarNotUsedIcon = 30;
        public static final int SkyplotView_satelliteQzssIcon = 31;
        public static final int SkyplotView_satelliteQzssNotUsedIcon = 32;
        public static final int SkyplotView_satelliteRtxColor = 33;
        public static final int SkyplotView_satelliteRtxIcon = 34;
        public static final int SkyplotView_satelliteRtxNotUsedIcon = 35;
        public static final int SkyplotView_satelliteSbasColor = 36;
        public static final int SkyplotView_satelliteSbasIcon = 37;
        public static final int SkyplotView_satelliteSbasNotUsedIcon = 38;
        public static final int SkyplotView_satelliteTeriasatColor = 39;
        public static final int SkyplotView_satelliteTeriasatIcon = 40;
        public static final int SkyplotView_satelliteTeriasatNotUsedIcon = 41;
        public static final int SkyplotView_satelliteUnusedNumberTextColor = 42;
        public static final int SkyplotView_satelliteqzssColor = 43;
        public static final int SkyplotView_skyplotAngleOffset = 44;
        public static final int SkyplotView_skyplotAngleStyle = 45;
        public static final int SkyplotView_skyplotAngleTextColor = 46;
        public static final int SkyplotView_skyplotAngleTextSize = 47;
        public static final int SkyplotView_skyplotBackgroundColor = 48;
        public static final int SkyplotView_skyplotBackgroundShade = 49;
        public static final int SkyplotView_skyplotCircleColor = 50;
        public static final int SkyplotView_skyplotCircleStrokeWidth = 51;
        public static final int SkyplotView_skyplotLineColor = 52;
        public static final int SkyplotView_skyplotLineNumber = 53;
        public static final int SkyplotView_skyplotLineStrokeWidth = 54;

        private styleable() {}
    };
}
