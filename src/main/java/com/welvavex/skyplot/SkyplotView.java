/*
 * Draws a circular sky plot of satellites inside an Android view, placing each satellite by its
 * azimuth and elevation. The constructors first fill the styling fields from library resources in
 * initializeResources and then from layout XML attributes in init, so XML values win. onMeasure
 * stores the available size. Each onDraw derives the plot radius and centre from that size, keeps
 * the canvas in mCanvas and runs drawSkyplot, which paints shade, background, rings, radial lines,
 * angle labels and finally the satellites. Satellites come from setsatellites, which stores the
 * caller's list and requests a redraw; refresh and clearList drop that list again, and one shared
 * Paint is reconfigured by every drawing step.
 */
package com.welvavex.skyplot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welvavex.android.skyplot.R;
import com.welvavex.skyplot.common.Coordinate;
import com.welvavex.skyplot.common.Satellite;
import com.welvavex.skyplot.util.UtilClass;

import java.util.ArrayList;

/**
 * Custom View whose styling fields are set only during construction, except for the two typefaces;
 * afterwards the public methods change only the satellite list and those typefaces.
 */
public class SkyplotView extends View
{
    //TAG to used in logging
    public static final String TAG = "SkyplotView";

    /**
     * Prefix of the entry trace; methods build it as FUNCTION + method name + CALLED, giving for
     * example "FUNCTION: drawSkyplot CALLED".
     */
    private final static String FUNCTION = "FUNCTION: ";

    /**
     * Suffix placed after the method name in entry traces so they can be told apart from exit
     * traces.
     */
    private final static String CALLED = " CALLED";

    /**
     * Prefix of the exit trace, followed only by the method name, so entry and exit lines for one
     * method can be paired by name in the log.
     */
    private final static String EXITING_FUNCTION = "EXITING FUNCTION: ";

    /**
     * Log tag shared by all entry and exit traces, which are written only when
     * UtilClass.isDebuggable returns true for the context; other messages use TAG instead.
     */
    private static final String DEBUGGABLE = "Debuggable";

    // Unicode for the degree symbol
    private final String UNICODE_DEGREE = "\u00B0";

    // number of shade regions in the skyplot
    private final int NUMBER_OF_SHADE_REGION = 1;

    // For decoration of skyplot
    private final int SKYPLOT_BACKGROUND = 1;

    // Context accquired in the constructor
    private Context mContext = null;

    // Variable canvas to draw on
    private Canvas mCanvas = null;

    // Variable paint using canvas to draw
    private Paint mPaint = null;

    // List consisting of the satellite information to be drawn on the skyplot
    private ArrayList<Satellite> mSatelliteList = null;

    // Views Acutual height of view
    private float mViewHeight;

    // Actual width of the View
    private float mViewWidth;

    // Boolean containing whether to draw icon for satellite or circular ball
    private boolean mIsIconUsedForSatellites = false;

    // Offset of the plot from the window boundary
    private float mSkyplotOffset = 0;

    // Background color of skyplot
    private int mSkyplotBackgroundColor = Color.WHITE;

    // Flag indicating the presence of shaded background
    private boolean mIsSkyplotShaded = false;

    // Skyplot background shade color
    private int mSkyplotShadeColor = Color.WHITE;

    // Shade width from the background boundary of skyplot
    private float mShadeRegionWidth = 0;

    // Skyplot circle color
    private int mSkyplotCircleColor = Color.WHITE;

    // Number of concentric circle
    private int mNoOfConcetricCirclesInSkyplot = 0;

    // Concentric circle stroke width
    private int mCircleStrokeWidth = 0;

    // Number of line in the skyplot
    private int mNoOfLinesInSkyplot = 0;

    // Skyplot line color
    private int mSkyplotLineColor = Color.WHITE;

    // circle stroke width
    private int mSkyplotLineStrokeWidth = 0;

    // Color on the skyplot angle text
    private int mSkyplotAngleTextColor = Color.WHITE;

    // Number of angles to be drawn in skyplot
    private int mNoOfAnglesInSkyplot = 0;

    // Offset between the boundary of the skyplot and angle text
    private float mTextOffsetOfSkyplotAngle = 0;

    // Text size of skyplot angle
    private float mTextSizeOfSkyplotAngle = 0;

    // Text style of the angle
    private Typeface mTextStyleOfAngle = null;

    // Diameter of the satellite
    private float mSatelliteDiameter = 0;

    // Color of the GPS satellite
    private int mGpsColor = Color.WHITE;

    // Color of Glonass satellite
    private int mGlonassColor = Color.WHITE;

    // Color of Galileo satellite
    private int mGalileoColor = Color.WHITE;

    // Color of SBAS satellite
    private int mSbasColor = Color.WHITE;

    // Color of Omnistar satellite
    private int mOmnistarColor = Color.WHITE;

    // Color of Beidou satellite
    private int mBeidouColor = Color.WHITE;

    // Color of Qzss satellite
    private int mQzssColor = Color.WHITE;

    // Color of Teriasat satellite
    private int mTeriasatColor = Color.WHITE;

    // Color of RTX satellite
    private int mRtxColor = Color.WHITE;

    // Color of Irnss satellite
    private int mIrnssColor = Color.WHITE;

    // Variable to indicate whether the unused satellite should be drawn with different color
    private boolean mIsDifferentNotationUsedForUnusedSatellites = false;

    //Stroke width of the circluar satelilte
    private int mSatelliteCircleStrokeWidth = 0;

    // Res Id of the GPS used icon
    private int mResIdGps = -1;

    // Res Id of the Glonass used icon
    private int mResIdGlonass = -1;

    // Res Id of the Galileo used icon
    private int mResIdGalileo = -1;

    // Res Id of the Beidou used icon
    private int mResIdBeidou = -1;

    // Res Id of the Omnistar used icon
    private int mResIdOmnistar = -1;

    // Res Id of the Sbas used icon
    private int mResIdSbas = -1;

    // Res Id of the Qzss used icon
    private int mResIdQzss = -1;

    // Res Id of the Teriasat used icon
    private int mResIdTeriasat = -1;

    // Res Id of the Rtx used icon
    private int mResIdRtx = -1;

    // Res Id of the Irnss used icon
    private int mResIdIrnss = -1;

    // Res Id of the GPS not used icon
    private int mResIdGpsUnused = -1;

    // Res Id of the Glonass not used icon
    private int mResIdGlonassUnused = -1;

    // Res Id of the Galileo not used icon
    private int mResIdGalileoUnused = -1;

    // Res Id of the Beidou not used icon
    private int mResIdBeidouUnused = -1;

    // Res Id of the Omnistar not used icon
    private int mResIdOmnistarUnused = -1;

    // Res Id of the Sbas not used icon
    private int mResIdSbasUnused = -1;

    // Res Id of the Qzss not used icon
    private int mResIdQzssUnused = -1;

    // Res Id of the Teriasat not used icon
    private int mResIdTeriasatUnused = -1;

    // Res Id of the Rtx not used icon
    private int mResIdRtxUnused = -1;

    // Res Id of the Irnss not used icon
    private int mResIdIrnssUnused = -1;

    // Color of the satellite number
    private int mTextColorOfSatelliteNumber = Color.WHITE;

    // Color of the satellite number when it is not used by the receiver
    private int mTextColorOfUnusedSatelliteNumber = Color.WHITE;

    // Offset between the satellite and satellite number
    private float mTextOffsetOfSatelliteNumber = 0;

    // Text size of satellite number
    private float mTextSizeOfSatelliteNumber = 0;

    // Text style of the satellite number
    private Typeface mTextStyleOfSatelliteNumber = null;

    /**
     * Coordinates of he skyplot center
     */
    private Coordinate mSkyplotCenter;

    /**
     * Skyplot radius
     */
    private float mSkyplotRadius;

    /**
     * Constructor for creating the view from code: no attribute set is given, so only the resource
     * defaults from initializeResources apply. mContext has to be set before initializeResources
     * and init, because both pass it to UtilClass.isDebuggable and init reads styled attributes
     * through it.
     */
    public SkyplotView(Context context)
    {
        super(context);
        mContext = context;
        // The single anti-aliased paint is created here and reused by every drawing helper, each
        // of which sets the colour, style and size it needs before drawing.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Resource defaults are loaded before init so that values given in XML overwrite them;
        // with the two calls swapped the resource values would overwrite the XML ones.
        initializeResources();
        init(null, 0);
    }

    /**
     * Constructor used when the view is inflated from a layout; attrs carries the XML values that
     * init reads.
     */
    public SkyplotView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initializeResources();
        init(attrs, 0);
    }

    /**
     * Same set-up as the two-argument constructor, with the style also passed on to the View super
     * constructor.
     */
    public SkyplotView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initializeResources();
        init(attrs, defStyle);
    }

    /**
     * Call this method you want to change the default typeface of the satellite number.
     * This method will alter the actual value without restoring back to default value
     *
     * @param tf Typeface of the text
     */
    public void setTextStyleOfSatelliteNumber(Typeface tf)
    {
        // Only stored; nothing is redrawn here, so the typeface shows at the next draw, where
        // drawCircularSatellite hands it to the paint as given and drawSatelliteIcon applies it
        // only when it is not null.
        mTextStyleOfSatelliteNumber = tf;
    }

    /**
     * Call this method you want to change the default typeface of angle between 0 to 360*.
     * This method will alter the actual value without restoring back to default value
     *
     * @param tf Typeface of the text
     */
    public void setTextStyleOfAngle(Typeface tf)
    {
        // Only stored; writeAngleValues applies it at the next draw when it is not null, otherwise
        // the paint keeps whatever typeface it had from its last use.
        mTextStyleOfAngle = tf;
    }

    //private method used in the constructors -- set the default values to attributes
    private void initializeResources()
    {
        // Loads every default from the library resources: booleans, colours, integer counts and
        // stroke widths, and dimensions converted to pixels. Icons are kept as drawable resource
        // ids and turned into bitmaps only at draw time.
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + "initializeResources()" + CALLED);
        }
        mIsIconUsedForSatellites = getResources().getBoolean(R.bool.is_icon_used);
        mSkyplotBackgroundColor = getResources().getColor(R.color.background_color);
        mIsSkyplotShaded = getResources().getBoolean(R.bool.isBackgroundShadeUsed);
        mSkyplotShadeColor = getResources().getColor(R.color.background_shade);
        // getDimensionPixelSize returns whole pixels, so these float fields always start with
        // integral values.
        mShadeRegionWidth = getResources().getDimensionPixelSize(R.dimen.shade_area_width);
        mSkyplotOffset = getResources().getDimensionPixelSize(R.dimen.skyplot_offset);
        mSkyplotCircleColor = getResources().getColor(R.color.circle_color);
        mNoOfConcetricCirclesInSkyplot = getResources().getInteger(R.integer.number_of_circles);
        // Stroke widths and counts are read with getInteger, not as dimensions, so they are raw
        // pixel values that do not scale with screen density.
        mCircleStrokeWidth = getResources().getInteger(R.integer.circle_stroke_width);
        mNoOfLinesInSkyplot = getResources().getInteger(R.integer.number_of_lines);
        mSkyplotLineColor = getResources().getColor(R.color.line_color);
        mSkyplotLineStrokeWidth = getResources().getInteger(R.integer.line_stroke_width);
        mSkyplotAngleTextColor = getResources().getColor(R.color.angle_text_color);
        mNoOfAnglesInSkyplot = getResources().getInteger(R.integer.number_of_angles);
        mTextOffsetOfSkyplotAngle = getResources().getDimensionPixelSize(R.dimen.angle_offset);
        mTextSizeOfSkyplotAngle = getResources().getDimensionPixelSize(R.dimen.angle_text_size);
        // Null means the paint's current typeface is used until an XML style attribute or
        // setTextStyleOfAngle supplies one.
        mTextStyleOfAngle = null;
        mSatelliteDiameter = getResources().getDimensionPixelSize(R.dimen.satellite_circle_diameter);
        mGpsColor = getResources().getColor(R.color.gps_satellite_color);
        mGlonassColor = getResources().getColor(R.color.glonass_satellite_color);
        mGalileoColor = getResources().getColor(R.color.galileo_satellite_color);
        mSbasColor = getResources().getColor(R.color.sbas_satellite_color);
        mOmnistarColor = getResources().getColor(R.color.omnistar_satellite_color);
        mBeidouColor = getResources().getColor(R.color.beidou_satellite_color);
        mQzssColor = getResources().getColor(R.color.qzss_satellite_color);
        mTeriasatColor = getResources().getColor(R.color.teriasat_satellite_color);
        mIrnssColor = getResources().getColor(R.color.irnss_satellite_color);
        mRtxColor = getResources().getColor(R.color.rtx_satellite_color);
        mIsDifferentNotationUsedForUnusedSatellites = getResources().getBoolean(R.bool.different_notation_used_for_unused_satellite);
        mSatelliteCircleStrokeWidth = getResources().getInteger(R.integer.satellite_circle_stroke_width);
        // Drawable ids for the icons of enabled satellites; init may replace any of them with ids
        // given in XML.
        mResIdGps = R.drawable.ic_gps_used;
        mResIdGlonass = R.drawable.ic_glonass_used;
        mResIdGalileo = R.drawable.ic_galileo_used;
        mResIdBeidou = R.drawable.ic_beidou_used;
        mResIdOmnistar = R.drawable.ic_omnistar_used;
        mResIdSbas = R.drawable.ic_sbas_used;
        mResIdQzss = R.drawable.ic_qzss_used;
        mResIdTeriasat = R.drawable.ic_teria_used;
        mResIdRtx = R.drawable.ic_rtx_used;
        mResIdIrnss = R.drawable.ic_irnss_used;
        // Drawable ids for the icons of satellites that are not enabled, chosen in
        // drawSatelliteIcon when getEnabled is false.
        mResIdGpsUnused = R.drawable.ic_gps_unused;
        mResIdGlonassUnused = R.drawable.ic_glonass_unused;
        mResIdGalileoUnused = R.drawable.ic_galileo_unused;
        mResIdBeidouUnused = R.drawable.ic_beidou_unused;
        mResIdOmnistarUnused = R.drawable.ic_omnistar_unused;
        mResIdSbasUnused = R.drawable.ic_sbas_unused;
        mResIdQzssUnused = R.drawable.ic_qzss_unused;
        mResIdTeriasatUnused = R.drawable.ic_teria_unused;
        mResIdRtxUnused = R.drawable.ic_rtx_unused;
        mResIdIrnssUnused = R.drawable.ic_irnss_unused;
        mTextColorOfSatelliteNumber = getResources().getColor(R.color.satellite_number_color);
        // The unused-number colour starts as a copy of the number colour, so both match unless XML
        // sets satelliteUnusedNumberTextColor; setting only satelliteNumberTextColor in XML leaves
        // this copy at the resource colour.
        mTextColorOfUnusedSatelliteNumber = mTextColorOfSatelliteNumber;
        mTextOffsetOfSatelliteNumber = getResources().getDimensionPixelSize(R.dimen.satellite_number_offset);
        mTextSizeOfSatelliteNumber = getResources().getDimensionPixelSize(R.dimen.satellite_number_size);
        mTextStyleOfSatelliteNumber = null;
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + "initializeResources() ");
        }
    }

    /**
     * Overrides the resource defaults with the attributes given in layout XML. Each getter
     * receives the current field value as its fallback, so a field changes only when its attribute
     * can be read.
     */
    private void init(AttributeSet attrs, int defStyle)
    {
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + "init()" + CALLED + " -- initialising the members with the resources");
        }
        // The styleable array is resolved against the given attribute set and recycled at the end,
        // as every TypedArray must be once it has been read.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.SkyplotView);
        if (null != typedArray)
        {
            // getIndexCount and getIndex walk only the attributes actually present, so each pass
            // handles one given attribute and every other field keeps its resource default.
            final int attrsize = typedArray.getIndexCount();
            for (int i = 0; i < attrsize; i++)
            {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.SkyplotView_satelliteIconUsed)
                {
                    mIsIconUsedForSatellites = typedArray.getBoolean(R.styleable.SkyplotView_satelliteIconUsed, mIsIconUsedForSatellites);
                } else if (attr == R.styleable.SkyplotView_SkyplotViewOffset)
                {
                    // Dimension fallbacks are cast to int because getDimensionPixelSize takes and
                    // returns whole pixels.
                    mSkyplotOffset = typedArray.getDimensionPixelSize(R.styleable.SkyplotView_SkyplotViewOffset, (int) mSkyplotOffset);
                } else if (attr == R.styleable.SkyplotView_skyplotBackgroundColor)
                {
                    mSkyplotBackgroundColor = typedArray.getColor(R.styleable.SkyplotView_skyplotBackgroundColor, mSkyplotBackgroundColor);
                } else if (attr == R.styleable.SkyplotView_backgroundShadeColor)
                {
                    mSkyplotShadeColor = typedArray.getColor(R.styleable.SkyplotView_backgroundShadeColor, mSkyplotShadeColor);
                } else if (attr == R.styleable.SkyplotView_skyplotBackgroundShade)
                {
                    mIsSkyplotShaded = typedArray.getBoolean(R.styleable.SkyplotView_skyplotBackgroundShade, mIsSkyplotShaded);
                } else if (attr == R.styleable.SkyplotView_backgroundShadeWidth)
                {
                    mShadeRegionWidth = typedArray.getDimensionPixelSize(R.styleable.SkyplotView_backgroundShadeWidth, (int) mShadeRegionWidth);
                } else if (attr == R.styleable.SkyplotView_satelliteGpsColor)
                {
                    mGpsColor = typedArray.getColor(R.styleable.SkyplotView_satelliteGpsColor, mGpsColor);
                } else if (attr == R.styleable.SkyplotView_satelliteTeriasatColor)
                {
                    mTeriasatColor = typedArray.getColor(R.styleable.SkyplotView_satelliteTeriasatColor, mTeriasatColor);
                } else if (attr == R.styleable.SkyplotView_satelliteIrnssColor)
                {
                    mIrnssColor = typedArray.getColor(R.styleable.SkyplotView_satelliteIrnssColor, mIrnssColor);
                } else if (attr == R.styleable.SkyplotView_satelliteRtxColor)
                {
                    mRtxColor = typedArray.getColor(R.styleable.SkyplotView_satelliteRtxColor, mRtxColor);
                } else if (attr == R.styleable.SkyplotView_satelliteGlonassColor)
                {
                    mGlonassColor = typedArray.getColor(R.styleable.SkyplotView_satelliteGlonassColor, mGlonassColor);
                } else if (attr == R.styleable.SkyplotView_satelliteGalileoColor)
                {
                    mGalileoColor = typedArray.getColor(R.styleable.SkyplotView_satelliteGalileoColor, mGalileoColor);
                } else if (attr == R.styleable.SkyplotView_satelliteOmnistarColor)
                {
                    mOmnistarColor = typedArray.getColor(R.styleable.SkyplotView_satelliteOmnistarColor, mOmnistarColor);
                } else if (attr == R.styleable.SkyplotView_satelliteSbasColor)
                {
                    mSbasColor = typedArray.getColor(R.styleable.SkyplotView_satelliteSbasColor, mSbasColor);
                } else if (attr == R.styleable.SkyplotView_satelliteqzssColor)
                {
                    mQzssColor = typedArray.getColor(R.styleable.SkyplotView_satelliteqzssColor, mQzssColor);
                } else if (attr == R.styleable.SkyplotView_satelliteBeidouColor)
                {
                    mBeidouColor = typedArray.getColor(R.styleable.SkyplotView_satelliteBeidouColor, mBeidouColor);
                } else if (attr == R.styleable.SkyplotView_satelliteCircleDiameter)
                {
                    // Diameter of the circular satellite marker; drawSkyplot halves it because
                    // drawCircle takes a radius.
                    mSatelliteDiameter = typedArray.getDimensionPixelSize(R.styleable.SkyplotView_satelliteCircleDiameter, (int) mSatelliteDiameter);
                } else if (attr == R.styleable.SkyplotView_satelliteCircleStrokeWidth)
                {
                    // Stroke widths from XML are read as integers and stay raw pixel counts,
                    // matching the resource defaults.
                    mSatelliteCircleStrokeWidth = typedArray.getInteger(R.styleable.SkyplotView_satelliteCircleStrokeWidth, mSatelliteCircleStrokeWidth);
                } else if (attr == R.styleable.SkyplotView_differentNotationForNotUsedSatellite)
                {
                    mIsDifferentNotationUsedForUnusedSatellites = typedArray.getBoolean(R.styleable.SkyplotView_differentNotationForNotUsedSatellite, mIsDifferentNotationUsedForUnusedSatellites);
                } else if (attr == R.styleable.SkyplotView_satelliteGpsIcon)
                {
                    // Icon attributes yield a drawable resource id, with the current id as
                    // fallback when none can be read.
                    mResIdGps = typedArray.getResourceId(R.styleable.SkyplotView_satelliteGpsIcon, mResIdGps);
                } else if (attr == R.styleable.SkyplotView_satelliteGlonassIcon)
                {
                    mResIdGlonass = typedArray.getResourceId(R.styleable.SkyplotView_satelliteGlonassIcon, mResIdGlonass);
                } else if (attr == R.styleable.SkyplotView_satelliteGalileoIcon)
                {
                    mResIdGalileo = typedArray.getResourceId(R.styleable.SkyplotView_satelliteGalileoIcon, mResIdGalileo);
                } else if (attr == R.styleable.SkyplotView_satelliteBeidouIcon)
                {
                    mResIdBeidou = typedArray.getResourceId(R.styleable.SkyplotView_satelliteBeidouIcon, mResIdBeidou);
                } else if (attr == R.styleable.SkyplotView_satelliteOmnistarIcon)
                {
                    mResIdOmnistar = typedArray.getResourceId(R.styleable.SkyplotView_satelliteOmnistarIcon, mResIdOmnistar);
                } else if (attr == R.styleable.SkyplotView_satelliteSbasIcon)
                {
                    mResIdSbas = typedArray.getResourceId(R.styleable.SkyplotView_satelliteSbasIcon, mResIdSbas);
                } else if (attr == R.styleable.SkyplotView_satelliteQzssIcon)
                {
                    mResIdQzss = typedArray.getResourceId(R.styleable.SkyplotView_satelliteQzssIcon, mResIdQzss);
                } else if (attr == R.styleable.SkyplotView_satelliteTeriasatIcon)
                {
                    mResIdTeriasat = typedArray.getResourceId(R.styleable.SkyplotView_satelliteTeriasatIcon, mResIdTeriasat);
                } else if (attr == R.styleable.SkyplotView_satelliteRtxIcon)
                {
                    mResIdRtx = typedArray.getResourceId(R.styleable.SkyplotView_satelliteRtxIcon, mResIdRtx);
                } else if (attr == R.styleable.SkyplotView_satelliteIrnssIcon)
                {
                    mResIdIrnss = typedArray.getResourceId(R.styleable.SkyplotView_satelliteIrnssIcon, mResIdIrnss);
                } else if (attr == R.styleable.SkyplotView_satelliteGpsNotUsedIcon)
                {
                    mResIdGpsUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteGpsNotUsedIcon, mResIdGpsUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteGlonassNotUsedIcon)
                {
                    mResIdGlonassUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteGlonassNotUsedIcon, mResIdGlonassUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteGalileoNotUsedIcon)
                {
                    mResIdGalileoUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteGalileoNotUsedIcon, mResIdGalileoUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteBeidouNotUsedIcon)
                {
                    mResIdBeidouUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteBeidouNotUsedIcon, mResIdBeidouUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteOmnistarNotUsedIcon)
                {
                    mResIdOmnistarUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteOmnistarNotUsedIcon, mResIdOmnistarUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteSbasNotUsedIcon)
                {
                    mResIdSbasUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteSbasNotUsedIcon, mResIdSbasUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteQzssNotUsedIcon)
                {
                    mResIdQzssUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteQzssNotUsedIcon, mResIdQzssUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteTeriasatNotUsedIcon)
                {
                    mResIdTeriasatUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteTeriasatNotUsedIcon, mResIdTeriasatUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteRtxNotUsedIcon)
                {
                    mResIdRtxUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteRtxNotUsedIcon, mResIdRtxUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteIrnssNotUsedIcon)
                {
                    mResIdIrnssUnused = typedArray.getResourceId(R.styleable.SkyplotView_satelliteIrnssNotUsedIcon, mResIdIrnssUnused);
                } else if (attr == R.styleable.SkyplotView_satelliteUnusedNumberTextColor)
                {
                    // The two number colours are independent fields, so the order in which these
                    // attributes appear in XML does not matter.
                    mTextColorOfUnusedSatelliteNumber = typedArray.getColor(R.styleable.SkyplotView_satelliteUnusedNumberTextColor, mTextColorOfUnusedSatelliteNumber);
                } else if (attr == R.styleable.SkyplotView_satelliteNumberTextColor)
                {
                    mTextColorOfSatelliteNumber = typedArray.getColor(R.styleable.SkyplotView_satelliteNumberTextColor, mTextColorOfSatelliteNumber);
                } else if (attr == R.styleable.SkyplotView_satelliteNumberOffset)
                {
                    mTextOffsetOfSatelliteNumber = typedArray.getDimensionPixelSize(R.styleable.SkyplotView_satelliteNumberOffset, (int) mTextOffsetOfSatelliteNumber);
                } else if (attr == R.styleable.SkyplotView_satelliteNumberTextSize)
                {
                    mTextSizeOfSatelliteNumber = typedArray.getDimensionPixelSize(R.styleable.SkyplotView_satelliteNumberTextSize, (int) mTextSizeOfSatelliteNumber);
                } else if (attr == R.styleable.SkyplotView_satelliteNumberStyle)
                {
                    // The attribute holds an asset path string, and Typeface.createFromAsset loads
                    // the font from the app's assets; unlike the other branches there is no
                    // fallback value here.
                    mTextStyleOfSatelliteNumber = Typeface.createFromAsset(mContext.getAssets(),
                            typedArray.getString(R.styleable.SkyplotView_satelliteNumberStyle));
                } else if (attr == R.styleable.SkyplotView_skyplotCircleColor)
                {
                    mSkyplotCircleColor = typedArray.getColor(R.styleable.SkyplotView_skyplotCircleColor, mSkyplotCircleColor);
                } else if (attr == R.styleable.SkyplotView_numberOfSkyplotCircle)
                {
                    // Counts are read with getInt; a value of zero or less switches the matching
                    // drawing step off in drawSkyplot.
                    mNoOfConcetricCirclesInSkyplot = typedArray.getInt(R.styleable.SkyplotView_numberOfSkyplotCircle, mNoOfConcetricCirclesInSkyplot);
                } else if (attr == R.styleable.SkyplotView_skyplotCircleStrokeWidth)
                {
                    mCircleStrokeWidth = typedArray.getInteger(R.styleable.SkyplotView_skyplotCircleStrokeWidth, mCircleStrokeWidth);
                } else if (attr == R.styleable.SkyplotView_skyplotLineNumber)
                {
                    mNoOfLinesInSkyplot = typedArray.getInt(R.styleable.SkyplotView_skyplotLineNumber, mNoOfLinesInSkyplot);
                } else if (attr == R.styleable.SkyplotView_skyplotLineColor)
                {
                    mSkyplotLineColor = typedArray.getColor(R.styleable.SkyplotView_skyplotLineColor, mSkyplotLineColor);
                } else if (attr == R.styleable.SkyplotView_skyplotLineStrokeWidth)
                {
                    mSkyplotLineStrokeWidth = typedArray.getInteger(R.styleable.SkyplotView_skyplotLineStrokeWidth, mSkyplotLineStrokeWidth);
                } else if (attr == R.styleable.SkyplotView_skyplotAngleTextColor)
                {
                    mSkyplotAngleTextColor = typedArray.getColor(R.styleable.SkyplotView_skyplotAngleTextColor, mSkyplotAngleTextColor);
                } else if (attr == R.styleable.SkyplotView_NumberOfAnglesInSkyplot)
                {
                    mNoOfAnglesInSkyplot = typedArray.getInt(R.styleable.SkyplotView_NumberOfAnglesInSkyplot, mNoOfAnglesInSkyplot);
                } else if (attr == R.styleable.SkyplotView_skyplotAngleOffset)
                {
                    mTextOffsetOfSkyplotAngle = typedArray.getDimensionPixelSize(R.styleable.SkyplotView_skyplotAngleOffset, (int) mTextOffsetOfSkyplotAngle);
                } else if (attr == R.styleable.SkyplotView_skyplotAngleTextSize)
                {
                    mTextSizeOfSkyplotAngle = typedArray.getDimensionPixelSize(R.styleable.SkyplotView_skyplotAngleTextSize, (int) mTextSizeOfSkyplotAngle);
                } else if (attr == R.styleable.SkyplotView_skyplotAngleStyle)
                {
                    // Same asset-path loading as for satelliteNumberStyle, applied to the angle
                    // labels instead.
                    mTextStyleOfAngle = Typeface.createFromAsset(mContext.getAssets(),
                            typedArray.getString(R.styleable.SkyplotView_skyplotAngleStyle));
                } else
                {
                    // Any other SkyplotView attribute is ignored apart from this log line.
                    Log.d(TAG, "Not matched with the stylable resources");
                }
            }
            // The fields already hold the values read above, so the array is no longer needed.
            typedArray.recycle();
        }
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + "init()");
        }
    }

    /**
     * Recomputes radius and centre from the size stored by onMeasure on every draw, then paints
     * the whole plot. The canvas is kept in mCanvas so the private helpers can draw on it, and all
     * of them run within this call.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + "onDraw()" + CALLED);
        }
        // The helpers skip drawing while mCanvas is null; it is assigned only here, so nothing can
        // be drawn before the first onDraw.
        mCanvas = canvas;
        // Viewing aera considered is the square region in the view consisting of skyplot
        if (mIsSkyplotShaded)
        {
            // The smaller side bounds the plot. Shade width, plot offset and angle-text offset are
            // summed, multiplied by 1.5 and taken off that side before halving. Example: a
            // 1000x800 view with shade 20, offset 10 and text offset 30 gives (800 - 60 * 1.5) / 2
            // = 355 px radius.
            if (mViewHeight < mViewWidth)
            {
                mSkyplotRadius = (mViewHeight
                        - (NUMBER_OF_SHADE_REGION * (mShadeRegionWidth + mSkyplotOffset + mTextOffsetOfSkyplotAngle) * 1.5f))
                        / 2;
            } else
            {
                mSkyplotRadius = (mViewWidth
                        - (NUMBER_OF_SHADE_REGION * (mShadeRegionWidth + mSkyplotOffset + mTextOffsetOfSkyplotAngle) * 1.5f))
                        / 2;
            }
        } else
        {
            // Without shade the shade width is left out of the margin: the same view gives (800 -
            // 40 * 1.5) / 2 = 370 px. Both NUMBER_OF_SHADE_REGION and SKYPLOT_BACKGROUND are 1, so
            // they only multiply by one here.
            if (mViewHeight < mViewWidth)
            {
                mSkyplotRadius = (mViewHeight
                        - (SKYPLOT_BACKGROUND * (mSkyplotOffset + mTextOffsetOfSkyplotAngle) * 1.5f)) / 2;
            } else
            {
                mSkyplotRadius = (mViewWidth
                        - (SKYPLOT_BACKGROUND * (mSkyplotOffset + mTextOffsetOfSkyplotAngle) * 1.5f)) / 2;
            }
        }
        // The centre must be set before drawSkyplot, because every helper and
        // getSatellitePositionOnSkyplot read mSkyplotCenter.
        initCenterOfSkyplot();
        drawSkyplot();
        super.onDraw(canvas);
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + "onDraw()");
        }
    }

    /**
     * Stores the spec sizes whatever the measure mode and leaves the view's own measured size to
     * View.onMeasure; onDraw and initCenterOfSkyplot use these stored values rather than getWidth
     * or getHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Save the viewing area available
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // draw all the required attributes of the skyplots
    private void drawSkyplot()
    {
        // An anonymous class declared inside the method reports that method through
        // getEnclosingMethod, which supplies the name for the trace lines; a new instance is
        // created on every call.
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        // Layers are painted back to front. The shade disc has the plot radius plus the shade
        // width and is drawn first, so the background disc drawn next covers its middle and leaves
        // a ring of shade colour; radius 355 and shade 20 leave a 20 px ring.
        if (mIsSkyplotShaded)
        {
            DrawCircle(mSkyplotRadius + mShadeRegionWidth, mSkyplotShadeColor,
                    true, mCircleStrokeWidth, SKYPLOT_BACKGROUND);
        }
        // SKYPLOT_BACKGROUND is passed as the circle count, so DrawCircle fills exactly one disc
        // of the full radius.
        DrawCircle(mSkyplotRadius, mSkyplotBackgroundColor, true,
                mCircleStrokeWidth, SKYPLOT_BACKGROUND);
        // Ring outlines go over the filled background; three circles on a 355 px radius are
        // stroked at about 118, 237 and 355 px.
        if (mNoOfConcetricCirclesInSkyplot > 0)
        {
            DrawCircle(mSkyplotRadius, mSkyplotCircleColor, false,
                    mCircleStrokeWidth, mNoOfConcetricCirclesInSkyplot);
        }
        // Radial lines and angle labels follow the rings, so they are drawn on top of them.
        if (mNoOfLinesInSkyplot > 0)
        {
            DrawLinesInCrcle(mNoOfLinesInSkyplot, mSkyplotRadius,
                    mSkyplotLineStrokeWidth, mSkyplotLineColor);
        }
        if (mNoOfAnglesInSkyplot > 0)
        {
            writeAngleValues(mNoOfAnglesInSkyplot, mSkyplotRadius,
                    mTextSizeOfSkyplotAngle, mSkyplotAngleTextColor,
                    mTextStyleOfAngle, mTextOffsetOfSkyplotAngle);
        }
        // Satellites are drawn last, on top of the grid, either as bitmaps or as coloured discs
        // according to the satelliteIconUsed setting.
        if (mIsIconUsedForSatellites)
        {
            drawSatelliteIcon(mSkyplotRadius, mTextColorOfSatelliteNumber,
                    mTextOffsetOfSatelliteNumber, mTextStyleOfSatelliteNumber,
                    mTextSizeOfSatelliteNumber, mSatelliteList);
        } else
        {
            // The configured diameter is halved because the circle helper works with a radius.
            drawCircularSatellite(mSkyplotRadius, mSatelliteDiameter / 2,
                    mTextColorOfSatelliteNumber, mTextOffsetOfSatelliteNumber,
                    mTextStyleOfSatelliteNumber, mTextSizeOfSatelliteNumber, mSatelliteList);
        }
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later edits to it show at the next
     * redraw, and refresh or clearList empty it for the caller as well. A null list throws before
     * anything changes, so the previous list stays in place.
     */
    public void setsatellites(ArrayList<Satellite> satelliteList)
            throws NullPointerException
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        if (null == satelliteList)
        {
            throw new NullPointerException();
        }
        mSatelliteList = satelliteList;
        // invalidate only schedules onDraw; as with any View it has to be called from the UI
        // thread.
        invalidate();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    // Method used to initialise the center of skyplot
    private void initCenterOfSkyplot()
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        // The center is created on the first draw and updated from the measured size on every
        // draw, so a later change in view size moves it.
        if (null == mSkyplotCenter)
        {
            mSkyplotCenter = new Coordinate();
        }
        // The centre is the middle of the whole stored area, not of the square the plot needs:
        // 1000x800 gives (500, 400), leaving the spare space evenly on both sides of the wider
        // dimension.
        mSkyplotCenter.setXCoordinate(mViewWidth / 2);
        mSkyplotCenter.setYCoordinate(mViewHeight / 2);
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    // Method used to draw the concentric circles
    private void DrawCircle(double radius, int color, boolean drawBG,
            float circleStrokeWidth, int numberOfCircles)
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        // The stroke width is saved and put back after drawing because the paint is shared; colour
        // and style are left as this method set them.
        float temp = mPaint.getStrokeWidth();
        // Rings are evenly spaced from the centre: radius 300 with 3 circles gives delta 100 and
        // rings at 100, 200 and 300, so the outermost ring always matches the given radius.
        double delta = radius / numberOfCircles;
        double delRadius = 0;
        // Nothing is drawn before onDraw has stored a canvas, or for a count of zero or less.
        if (null != mCanvas && numberOfCircles > 0)
        {
            mPaint.setColor(color);
            // Fill mode is used for the shade and background discs; in stroke mode the given width
            // applies to the ring outlines, while fill mode leaves the stroke width as it was.
            if (drawBG)
            {
                mPaint.setStyle(Paint.Style.FILL);
            } else
            {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(circleStrokeWidth);
            }
            for (int i = 0; i < numberOfCircles; i++)
            {
                // The radius grows before drawing, so the first ring lies at delta rather than at
                // a radius of zero.
                delRadius = delRadius + delta;
                mCanvas.drawCircle(mSkyplotCenter.getXCoordinate(),
                        mSkyplotCenter.getYCoordinate(),
                        (float) (delRadius), mPaint);
            }
            mPaint.setStrokeWidth(temp);
        } else
        {
            if (UtilClass.isDebuggable(mContext))
            {
                Log.d(DEBUGGABLE, "No circle drawn - The number of circles is 0");
            }
        }
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    // Method used to draw radial lines for easy visualisation
    private void DrawLinesInCrcle(int numberOfLines, double radius,
            float lineStrokeWidth, int lineColor)
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        // Saved so the line width applies only to the radial lines and the paint gets its previous
        // stroke width back.
        float temp = mPaint.getStrokeWidth();
        if (null != mCanvas && numberOfLines > 0)
        {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(lineColor);
            mPaint.setStrokeWidth(lineStrokeWidth);
            // A full turn is divided evenly, so 8 lines are 45 degrees apart.
            double delta = (2 * Math.PI) / numberOfLines;
            double delAngle = 0;
            for (int i = 0; i < numberOfLines; i++)
            {
                delAngle = delAngle + delta;
                // Angles run clockwise from the top: x uses sin, and y uses cos and is subtracted
                // because screen y grows downward. Since the angle grows before use, 4 lines land
                // at 90, 180, 270 and 360 degrees, that is right, down, left and up.
                float x = ((float) radius * (float) Math.sin(delAngle));
                float y = ((float) radius * (float) Math.cos(delAngle));
                // Draw from center to boundary of the circle
                mCanvas.drawLine(mSkyplotCenter.getXCoordinate(),
                        mSkyplotCenter.getYCoordinate(),
                        mSkyplotCenter.getXCoordinate() + x,
                        mSkyplotCenter.getYCoordinate() - y, mPaint);
            }
            // Only the stroke width is restored; style stays STROKE and colour stays the line
            // colour until the next step sets its own.
            mPaint.setStrokeWidth(temp);
        } else
        {
            if (UtilClass.isDebuggable(mContext))
            {
                Log.d(DEBUGGABLE, "NO LINES DRAWN - Number of lines is 0");
            }
        }
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    // Method to write the angle
    private void writeAngleValues(int numberOfAngle, double radius,
            float textSize, int textColor, Typeface tf, float textOffsetFromSkyplot)
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        if (null != mCanvas && numberOfAngle > 0)
        {
            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            // The angle typeface is applied only when set; otherwise the paint keeps the typeface
            // from its last use, which can be the satellite-number typeface from an earlier draw.
            if (null != mTextStyleOfAngle)
            {
                mPaint.setTypeface(mTextStyleOfAngle);
            }
            // Centre alignment makes the computed x the middle of each label.
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setStyle(Paint.Style.FILL);
            // With 8 labels the steps are an eighth of a turn apart, the first one step clockwise
            // from the top and the last at the top itself.
            double delta = (2 * Math.PI) / numberOfAngle;
            double delAngle = 0;
            for (int i = 0; i < numberOfAngle; i++)
            {
                delAngle = delAngle + delta;
                // UtilClass.convertToDegree turns the step angle into the value that is printed.
                double angle = UtilClass.convertToDegree(delAngle);
                // Labels are placed outside the plot edge by the angle-text offset.
                double effectiveRadius = radius + textOffsetFromSkyplot;
                // Only the horizontal distance gets an extra half text size, so centre-aligned
                // labels at the left and right are pushed further out; near the top and bottom sin
                // is close to zero and the extra has little effect.
                float x = ((float) (effectiveRadius + (textSize / 2)) * (float) Math
                        .sin(delAngle));
                float y = ((float) effectiveRadius * (float) Math.cos(delAngle));
                // The last step completes a full turn. When the converted value rounds to 360, it
                // is shown as 0 so the top reads 0°.
                if (360 == Math.round(angle))
                {
                    angle = 0;
                }
                // The rounded value is printed as a whole number followed by the degree sign.
                int length = (int) Math.round(angle);
                String strText = String.valueOf(length) + UNICODE_DEGREE;
                // Adding half the text size to the baseline lowers the text so it sits about
                // centred on the computed point; text size 24 moves it 12 px down.
                mCanvas.drawText(strText, mSkyplotCenter.getXCoordinate() + x,
                        (mSkyplotCenter.getYCoordinate() - y) + (textSize / 2),
                        mPaint);
            }
        } else
        {
            if (UtilClass.isDebuggable(mContext))
            {
                Log.d(DEBUGGABLE, "NO ANGLE VALUES WRITTEN - Number of angles requested is 0");
            }
        }
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    // Method used to draw the Circular satellite
    private void drawCircularSatellite(double radius, float satelliteRadius,
            int numberColor, float numberOffset, Typeface tf,
            float numberTextSize, ArrayList<Satellite> satellitesToDraw)
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        // Saved because disabled satellites switch the paint to the satellite ring width.
        float temp = mPaint.getStrokeWidth();
        mSatelliteList = satellitesToDraw;
        // Without a list, before setsatellites or after refresh, no satellites are drawn and only
        // the grid remains.
        if (null != mCanvas && null != mSatelliteList)
        {
            // Satellites are drawn in list order, so a later one covers an earlier one at the same
            // spot.
            for (int i = 0; i < mSatelliteList.size(); i++)
            {
                Satellite satellite = mSatelliteList.get(i);
                // Satellites without signal or with a negative azimuth or elevation are skipped
                // completely, number included.
                if (isSatelliteTracked(satellite))
                {
                    // The position is derived from azimuth and elevation scaled to the current
                    // plot radius around the stored centre.
                    Coordinate value = getSatellitePositionOnSkyplot(
                            satellite.getAzimuth(), satellite.getElevation(),
                            radius);
                    // Enabled satellites become filled discs; the others are outlines drawn with
                    // mSatelliteCircleStrokeWidth.
                    if (satellite.getEnabled())
                    {
                        mPaint.setStyle(Paint.Style.FILL);
                    } else
                    {
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(mSatelliteCircleStrokeWidth);
                    }
                    // The disc colour follows the constellation type.
                    switch (satellite.getSatelliteType())
                    {
                        case GPS:
                        {
                            mPaint.setColor(mGpsColor);
                            break;
                        }
                        case GLONASS:
                        {
                            mPaint.setColor(mGlonassColor);
                            break;
                        }
                        case GALILEO:
                        {
                            mPaint.setColor(mGalileoColor);
                            break;
                        }
                        case BeiDou:
                        {
                            mPaint.setColor(mBeidouColor);
                            break;
                        }
                        case OMNISTAR:
                        {
                            mPaint.setColor(mOmnistarColor);
                            break;
                        }
                        case QZSS:
                        {
                            mPaint.setColor(mQzssColor);
                            break;
                        }
                        case SBAS:
                        {
                            mPaint.setColor(mSbasColor);
                            break;
                        }
                        case TERIAsat:
                        {
                            mPaint.setColor(mTeriasatColor);
                            break;
                        }
                        case RTX:
                        {
                            mPaint.setColor(mRtxColor);
                            break;
                        }
                        case IRNSS:
                        {
                            mPaint.setColor(mIrnssColor);
                            break;
                        }
                        default:
                        {
                            // For a type not listed here the paint keeps the colour from the
                            // previous drawing step.
                            Log.d(TAG, "Unknown satellite type");
                        }
                    }
                    mCanvas.drawCircle(value.getXCoordinate(),
                            value.getYCoordinate(), satelliteRadius, mPaint);
                    // Restored right after the disc so the ring width affects only the disc
                    // outline and not the number text.
                    mPaint.setStrokeWidth(temp);
                    mPaint.setTextSize(numberTextSize);
                    // The typeface is set even when null, which clears any typeface left on the
                    // paint by an earlier step.
                    mPaint.setTypeface(tf);
                    // The number colour tells enabled satellites apart from those not enabled.
                    if (satellite.getEnabled())
                    {
                        mPaint.setColor(numberColor);
                    } else
                    {
                        mPaint.setColor(mTextColorOfUnusedSatelliteNumber);
                    }
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    // RTX entries get a disc but no number.
                    if (satellite.getSatelliteType() != Satellite.SatelliteType.RTX)
                    {
                        // The baseline is raised by the number offset and lowered by half the text
                        // size: offset 20 and size 16 at y 300 put it at 300 - 20 + 8 = 288.
                        mCanvas.drawText(
                                String.valueOf(satellite.getSatelliteNumber()),
                                value.getXCoordinate(),
                                (value.getYCoordinate() - numberOffset)
                                        + (mTextSizeOfSatelliteNumber / 2),
                                mPaint);
                    }
                }
            }
        }
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    //check whether to draw the satellite - should be tracked, elevation of satellite is >=0, azimuth is >= 0
    boolean isSatelliteTracked(Satellite satellite)
    {
        // The satellite counts as tracked when any of the three SNR values is above zero and both
        // azimuth and elevation are zero or more. For example, SNRs 0, 35, 0 with azimuth 120 and
        // elevation 10 pass, while all-zero SNRs or an elevation of -2 cause the satellite to be
        // skipped.
        return !((satellite.getSatelliteSnrL1() <= 0
                && satellite.getSatelliteSnrL2() <= 0 && satellite
                .getSatelliteSnrL3() <= 0)
                || (satellite.getAzimuth() < 0) || (satellite.getElevation() < 0));
    }

    // Method used to draw the satellite according to the satellite type
    private void drawSatelliteIcon(double radius, int numberColor,
            float numberOffset, Typeface tf, float numberTextSize,
            ArrayList<Satellite> satellitesToDraw)
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        mSatelliteList = satellitesToDraw;
        if (null != mCanvas && null != mSatelliteList)
        {
            for (int i = 0; i < mSatelliteList.size(); i++)
            {
                Satellite satellite = mSatelliteList.get(i);
                if (isSatelliteTracked(satellite))
                {
                    Bitmap bmp = null;
                    Coordinate value = getSatellitePositionOnSkyplot(
                            satellite.getAzimuth(), satellite.getElevation(),
                            radius);
                    if (satellite.getEnabled())
                    {
                        switch (satellite.getSatelliteType())
                        {
                            case GPS:
                            {
                                // getResource decodes the drawable each time it is called, so this
                                // runs once per satellite on every draw.
                                bmp = getResource(mResIdGps);
                                break;
                            }
                            case GLONASS:
                            {
                                bmp = getResource(mResIdGlonass);
                                break;
                            }
                            case GALILEO:
                            {
                                bmp = getResource(mResIdGalileo);
                                break;
                            }
                            case BeiDou:
                            {
                                bmp = getResource(mResIdBeidou);
                                break;
                            }
                            case OMNISTAR:
                            {
                                bmp = getResource(mResIdOmnistar);
                                break;
                            }
                            case QZSS:
                            {
                                bmp = getResource(mResIdQzss);
                                break;
                            }
                            case SBAS:
                            {
                                bmp = getResource(mResIdSbas);
                                break;
                            }
                            case TERIAsat:
                            {
                                bmp = getResource(mResIdTeriasat);
                                break;
                            }
                            case RTX:
                            {
                                bmp = getResource(mResIdRtx);
                                break;
                            }
                            case IRNSS:
                            {
                                bmp = getResource(mResIdIrnss);
                                break;
                            }
                            default:
                        }
                    } else
                    {
                        // Satellites that are not enabled take the matching icon from the not-used
                        // set.
                        switch (satellite.getSatelliteType())
                        {
                            case GPS:
                            {
                                bmp = getResource(mResIdGpsUnused);
                                break;
                            }
                            case GLONASS:
                            {
                                bmp = getResource(mResIdGlonassUnused);
                                break;
                            }
                            case GALILEO:
                            {
                                bmp = getResource(mResIdGalileoUnused);
                                break;
                            }
                            case BeiDou:
                            {
                                bmp = getResource(mResIdBeidouUnused);
                                break;
                            }
                            case OMNISTAR:
                            {
                                bmp = getResource(mResIdOmnistarUnused);
                                break;
                            }
                            case QZSS:
                            {
                                bmp = getResource(mResIdQzssUnused);
                                break;
                            }
                            case SBAS:
                            {
                                bmp = getResource(mResIdSbasUnused);
                                break;
                            }
                            case TERIAsat:
                            {
                                bmp = getResource(mResIdTeriasatUnused);
                                break;
                            }
                            case RTX:
                            {
                                bmp = getResource(mResIdRtxUnused);
                                break;
                            }
                            case IRNSS:
                            {
                                bmp = getResource(mResIdIrnssUnused);
                                break;
                            }
                            default:
                        }
                    }
                    // The half sizes shift the bitmap so that its centre lands on the satellite
                    // position: a 24x24 icon at (200, 150) gets its top-left corner at (188, 138).
                    float halfWidth = 0;
                    float halfHeight = 0;
                    if (null != bmp)
                    {
                        halfWidth = bmp.getWidth() / 2.0f;
                        halfHeight = bmp.getHeight() / 2.0f;
                    }
                    // Draw the satellite icon centred on its position
                    mCanvas.drawBitmap(bmp,
                            value.getXCoordinate() - halfWidth,
                            value.getYCoordinate() - halfHeight, mPaint);
                    // The size is set at the start of each satellite's text step, so a shrink
                    // applied below does not carry over to the next satellite.
                    mPaint.setTextSize(numberTextSize);
                    // Unlike the circle path, a null typeface is not applied here, so the paint
                    // keeps its previous typeface.
                    if (null != mTextStyleOfSatelliteNumber)
                    {
                        mPaint.setTypeface(mTextStyleOfSatelliteNumber);
                    }
                    /*
                     * If the receiver has shown as enabled then currently that
                     * satellite is used for calculating the position fix If the
                     * receiver has shown as disabled but showing SNR then also
                     * it is being tracked by the receiver
                     */
                    if (satellite.getEnabled())
                    {
                        mPaint.setColor(numberColor);
                    } else
                    {
                        mPaint.setColor(mTextColorOfUnusedSatelliteNumber);
                    }
                    // Smaller text for numbers with more than two digits
                    if (String.valueOf(satellite.getSatelliteNumber()).length() > 2)
                    {
                        // For example, number 123 with text size 30 is drawn at size 25.
                        mPaint.setTextSize(numberTextSize - 5);
                    }
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    if (satellite.getSatelliteType() != Satellite.SatelliteType.RTX)
                    {
                        // Here the baseline adds a third of the configured text size instead of
                        // half: y 300, offset 20 and size 18 give 300 - 20 + 6 = 286. The
                        // configured size is used even when the text was shrunk.
                        mCanvas.drawText(
                                String.valueOf(satellite.getSatelliteNumber()),
                                value.getXCoordinate(),
                                value.getYCoordinate()
                                        - numberOffset
                                        + (mTextSizeOfSatelliteNumber / 3),
                                mPaint);
                    }
                }
            }
        }
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    //get the bitmap for the resource
    private Bitmap getResource(int resId)
    {
        // Creates a new Bitmap on each call; BitmapFactory returns null when the resource cannot
        // be decoded as an image.
        return BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    /**
     * @param azimuth   azimuth of the satellite in degrees
     * @param elevation elevation of the satellite in degrees
     * @param radius    radius of the skyplot
     * @return position of the satellite in view coordinates, relative to the
     *         skyplot center
     */
    public Coordinate getSatellitePositionOnSkyplot(double azimuth,
            double elevation, double radius)
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        // Reads mSkyplotCenter, which exists only after the first onDraw; the returned point
        // already includes the centre, so it is a position in view coordinates.
        Coordinate point = new Coordinate();
        // Subtracting from 90 turns azimuth 0 into angle 90 and azimuth 90 into angle 0; together
        // with the y flip below, azimuth therefore grows clockwise from the top, matching the
        // radial lines.
        double angle = 90 - azimuth;
        // The distance from the centre falls linearly with elevation: radius 300 gives 300 / 90 =
        // 3.33 px per degree, so elevation 30 lies 200 px out, elevation 90 at the centre and
        // elevation 0 on the rim. Elevations above 90 give a negative distance and land on the
        // opposite side.
        double conVal = radius / 90;
        double effectiveRadius = conVal * (90 - elevation);
        float xValue = (float) (effectiveRadius * Math.cos(UtilClass
                .converToRadians(angle)));
        float yValue = (float) (effectiveRadius * Math.sin(UtilClass
                .converToRadians(angle)));
        point.setXCoordinate(mSkyplotCenter.getXCoordinate() + xValue);
        // y is subtracted because screen y grows downward while the sin term grows upward.
        point.setYCoordinate(mSkyplotCenter.getYCoordinate() - yValue);
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
        return point;
    }

    /**
     * Empties the stored list, which is the caller's own list given to setsatellites, drops the
     * reference and schedules a redraw, so the next onDraw shows the grid with no satellites until
     * setsatellites is called again.
     */
    public void refresh()
    {
        String functionName = new Object() {
        }.getClass().getEnclosingMethod().getName();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, FUNCTION + functionName + CALLED);
        }
        // Clear the list since the satellites to be refreshed as the onDraw()
        // method will invoked.
        if (null != mSatelliteList)
        {
            mSatelliteList.clear();
        }
        mSatelliteList = null;
        invalidate();
        if (UtilClass.isDebuggable(mContext))
        {
            Log.d(DEBUGGABLE, EXITING_FUNCTION + functionName);
        }
    }

    /**
     * Clears the list the same way as refresh but without invalidate, so satellites already on
     * screen stay until something else triggers a redraw.
     */
    public void clearList()
    {
        if (null != mSatelliteList)
        {
            mSatelliteList.clear();
        }
        mSatelliteList = null;
    }
}
