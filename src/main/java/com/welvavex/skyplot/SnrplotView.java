package com.welvavex.skyplot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welvavex.android.skyplot.R;
import com.welvavex.skyplot.common.Satellite;
import com.welvavex.skyplot.util.SnrData;
import com.welvavex.skyplot.util.UtilClass;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * View to display the SnrPlot Bar for all constellations
 *
 */
@SuppressWarnings("SuspiciousNameCombination")
public class SnrplotView extends View {
    /**
     * Class Name for Debug
     */
    private static final String DEBUGGABLE = "Debuggable";
    /**
     * reference to context of the Activity where the View is contained
     */
    private Context mContext = null;
    /**
     * reference to Canvas object passed as parameter to onDraw()
     */
    private Canvas mCanvas = null;
    /**
     * reference to the constellation type to show in Snr plot
     */
    private Satellite.SatelliteType mCurrentConstellationType = Satellite.SatelliteType.GPS;
    /**
     * reference to the List of Satellite information to update the data for
     */
    private ArrayList<Satellite> mSatelliteList = null;
    /**
     * reference to the List of Snr information to update the data for
     */
    private Set<SnrData> mSnrData = null;
    /**
     * reference to Paint object for drawing
     */
    private Paint mPaint = null;

    /**
     * Color used for drawing Satellite Data for GPS satellite.Resource File
     * value used.
     */
    private int mGpsColorUsed = -1;
    /**
     * Color used for drawing Satellite Data for GLONASS satellite.Resource File
     * value used.
     */
    private int mGlonassColorUsed = -1;
    /**
     * Color used for drawing Satellite Data for Galileo satellite.Resource File
     * value used.
     */
    private int mGalileoColorUsed = -1;
    /**
     * Color used for drawing Satellite Data for SBAS satellite.Resource File
     * value used.
     */
    private int mSbasColorUsed = -1;
    /**
     * Color used for drawing Satellite Data for Beidou satellite.Resource File
     * value used.
     */
    private int mBeidouColorUsed = -1;

    /**
     * Color used for drawing Satellite Data for QZSS satellite.Resource File
     * value used.
     */
    private int mQzssColorUsed = -1;

    /**
     * Color used for drawing Satellite Data for IRNSS satellite.Resource File
     * value used.
     */
    private int mIrnssColorUsed = -1;

    /**
     * Color used for drawing Satellite Data for TERIAsat satellite. Resource File
     * value used.
     */
    private int mTeriasatColorUsed = -1;

    /**
     * Color used for drawing Satellite Data for RTX satellite.Resource File
     * value used.
     */
    private int mRtxColorUsed = -1;

    /**
     * Color used for drawing lines for plot.Resource File value used.
     */
    private int mSnrplotLineColor = -1;
    /**
     * Integer to accommodate the stroke width for the plot lines.
     * Resource File value used.
     */
    private int mSnrplotLineStrokeWidth = 0;
    /**
     * Color used as back ground color for plot.Resource File value used.
     */
    private int mSnrPlotbackGroundColor = 0;
    /**
     * View width as provided by measure spec
     */
    private float mViewWidth = 0.0f;
    /**
     * View Height as provided by measure spec
     */
    private float mViewHeight = 0.0f;
    /**
     * Reserved Left area for the axis value text
     */
    private float mMarginLeft = 0.0f;
    /**
     * Reserved Bottom Area for displaying text
     */
    private float mMarginBottom = 0.0f;
    /**
     * Reserved Top Area for displaying text
     */
    private float mMarginTop = 0.0f;
    /**
     * Offset of the header text above the plot area
     */
    private float mOffsetHeaderText = 0.0f;
    /**
     * Size of the Header text
     */
    private float mSizeTextHeader = 0.0f;
    /**
     * Typeface used for the text
     */
    private Typeface mTextStyle = null;

    /**
     * Constructor for creating instance programmatically
     */
    public SnrplotView(Context context) {
        super(context);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initializeResources();
        mSnrData = new TreeSet<SnrData>();
    }

    /**
     * SkyPlot with attributes. Constructor will be called when inflation from
     * the XML
     */
    public SnrplotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(attrs, 0);
        initializeResources();
        mSnrData = new TreeSet<SnrData>();
    }

    /**
     * SkyPlot with attributes. Constructor will be called when inflation from
     * the XML
     */
    public SnrplotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(attrs, defStyle);
        initializeResources();
        mSnrData = new TreeSet<SnrData>();
    }

    /**
     * Initialize the call with the resources from XML
     *
     * @param attrs    the attributes
     * @param defStyle the custom style
     */
    private void init(AttributeSet attrs, int defStyle) {
        if (UtilClass.isDebuggable(mContext)) {
            Log.d(DEBUGGABLE, "FUNCTION: init() CALLED -- initialising the members with the resources");
        }
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.SkyplotView);
        if (typedArray != null) {
            int attrCount = typedArray.getIndexCount();
            for (int count = 0; count < attrCount; count++) {
                int attr = typedArray.getIndex(count);
                // Only the skyplotAngleStyle attribute is read. Its string is used as an asset
                // path for the typeface applied to all text in this view.
                if (attr == R.styleable.SkyplotView_skyplotAngleStyle) {
                    mTextStyle = Typeface.createFromAsset(mContext.getAssets(),
                            typedArray.getString(R.styleable.SkyplotView_skyplotAngleStyle));
                }
            }
            typedArray.recycle();
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onDraw(Canvas canvas) {
        if (UtilClass.isDebuggable(mContext)) {
            Log.d(DEBUGGABLE, "FUNCTION: onDraw() CALLED");
        }
        mCanvas = canvas;
        calcMargins();
        // Paired with restore() so the translation does not carry into super.onDraw().
        canvas.save();
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        // Moves the origin to the lower-left corner of the plot area, so every draw method below
        // uses positive x to the right and negative y upward. calcMargins() must run before this
        // because the shift reads the margins.
        canvas.translate(mMarginLeft, canvas.getHeight() - mMarginBottom);
        drawAxes();
        // Sets no color of its own and reuses the line color left on the shared Paint by
        // drawAxes(), so it must stay after drawAxes().
        drawHeaderConstellation();
        drawSnrBars();
        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * Method to set the constellation type to show.
     *
     * @param currentCon     Current constellation type
     */
    public void setCurrentSatelliteType(Satellite.SatelliteType currentCon) {
        mCurrentConstellationType = currentCon;
    }

    /**
     * Method to set the Satellite Data.
     *
     * @param sats list of all Satellite
     * @param type constellation type
     */
    public void setsatellites(ArrayList<Satellite> sats, Satellite.SatelliteType type) throws NullPointerException {
        // A null list is rejected here rather than being stored for later draws.
        if (sats == null) {
            throw new NullPointerException();
        }
        // Stores the caller's list itself. Changes the caller makes later show up on the next
        // loadDataForCurrentConstellation().
        mSatelliteList = sats;
        setCurrentSatelliteType(type);
        loadDataForCurrentConstellation();
        invalidate();
    }

    /**
     * Refresh
     */
    public void refresh() {
        // The null check guards against a set that has not been created.
        if (mSnrData != null) {
            // Empties the set and redraws, so only the axes and header show until the data is
            // loaded again.
            mSnrData.clear();
        }
        invalidate();
    }

    /**
     * pull selective Snr values of the current constellation and store them in the set
     */
    public void loadDataForCurrentConstellation() {
        mSnrData.clear();
        if (mSatelliteList != null) {
            for (int count = 0; count < mSatelliteList.size(); count++) {
                Satellite satellite = mSatelliteList.get(count);
                int satId = satellite.getSatelliteNumber();

                // Keeps only satellites of the current constellation that have at least one
                // positive SNR. The set was cleared first, so entries from a previous
                // constellation never remain.
                if ((satellite.getSatelliteSnrL1() > 0 || satellite.getSatelliteSnrL2() > 0 || satellite.getSatelliteSnrL3() > 0)
                        && satellite.getSatelliteType() == mCurrentConstellationType) {
                    SnrData SnrData1 = new SnrData();
                    SnrData1.setSnrData(satId, satellite.getSatelliteSnrL1(), satellite.getSatelliteSnrL2(),
                            satellite.getSatelliteSnrL3(), satellite.getEnabled());
                    mSnrData.add(SnrData1);
                }
            }
        }
    }

    /**
     * Method to get the Constellation type.
     *
     * @param dataSVID SVID of the Satellite
     * @return always GPS
     */
    Satellite.SatelliteType getConstellationType(int dataSVID) {
        return Satellite.SatelliteType.GPS;
    }

    /**
     * Method to initialize resources during construction
     */
    private void initializeResources() {
        mGpsColorUsed = getResources().getColor(R.color.gps_satellite_color);
        mGlonassColorUsed = getResources().getColor(R.color.glonass_satellite_color);
        mGalileoColorUsed = getResources().getColor(R.color.galileo_satellite_color);
        mSbasColorUsed = getResources().getColor(R.color.sbas_satellite_color);
        mBeidouColorUsed = getResources().getColor(R.color.beidou_satellite_color);
        mQzssColorUsed = getResources().getColor(R.color.qzss_satellite_color);
        mIrnssColorUsed = getResources().getColor(R.color.irnss_satellite_color);
        mTeriasatColorUsed = getResources().getColor(R.color.teriasat_satellite_color);
        mRtxColorUsed = getResources().getColor(R.color.rtx_satellite_color);
        mSnrplotLineColor = getResources().getColor(R.color.line_color);
        mSnrplotLineStrokeWidth = getResources().getInteger(R.integer.line_stroke_width);
        mSnrPlotbackGroundColor = getResources().getColor(android.R.color.holo_blue_dark);
        mSizeTextHeader = getResources().getDimensionPixelSize(R.dimen.constellation_name_size);
    }

    /**
     * Method to get the Color value for the current Constellation
     *
     * @return color
     */
    int getColorUsedSatellite() {
        int ret_val = 0;
        switch (mCurrentConstellationType) {
            case GPS:
                ret_val = mGpsColorUsed;
                break;
            case GLONASS:
                ret_val = mGlonassColorUsed;
                break;
            case GALILEO:
                ret_val = mGalileoColorUsed;
                break;
            case SBAS:
                ret_val = mSbasColorUsed;
                break;
            case BeiDou:
                ret_val = mBeidouColorUsed;
                break;
            case QZSS:
                ret_val = mQzssColorUsed;
                break;
            case IRNSS:
                ret_val = mIrnssColorUsed;
                break;
            case TERIAsat:
                ret_val = mTeriasatColorUsed;
                break;
            case RTX:
                ret_val = mRtxColorUsed;
                break;
            default:
                ret_val = mIrnssColorUsed;
                break;
        }
        return ret_val;
    }

    /**
     * Here the dimensions of the view are determined.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These spec sizes drive all plot geometry in the draw methods.
        mViewWidth = (float) MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = (float) MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draw all Bars for Snr, assumed order 1,2,3(leftToRight)
     */
    public void drawSnrBars() {
        int satCount = mSnrData.size();
        int width, hPos, hStart, sizeText;
        float height;
        int colorUsed = getColorUsedSatellite();
        float plotHeight = mViewHeight - mMarginTop - mMarginBottom;
        float plotWidth = mViewWidth - mMarginLeft;
        // Bar width in pixels. Each satellite takes three bars, and satCount - 1 gaps are counted
        // between groups. Example: plotWidth 400 with 4 satellites gives (400 - 8) / (12 + 3) =
        // 392 / 15 = 26 after integer division.
        width = (int) (plotWidth - 2 * satCount);
        int nSpaces = satCount - 1;
        int nbars = 3;
        width = width / (nbars * satCount + nSpaces);
        // Pixels per dB on a fixed 0 to 60 dB scale. Example: plotHeight 300 gives 5 px per dB, so
        // an SNR of 45 draws a 225 px bar.
        float heightFactor = plotHeight / 60;  // assume max 60 dB
        hStart = 0;
        String formatedId;
        sizeText = getResources().getDimensionPixelSize(R.dimen.constellation_name_size);
        mPaint.setTextSize(sizeText);
        mPaint.setTextAlign(Paint.Align.LEFT);
        hPos = hStart;
        // The TreeSet returns entries in its own sort order, and entries that compare equal were
        // kept only once.
        for (SnrData data : mSnrData) {
            boolean isHighlighted = data.getUsed();
            float[] snr = data.getSnr();
            // Pads IDs to at least two digits: 7 becomes "07" and 123 stays "123".
            formatedId = data.getSatId() > 99 ? "%3d" : "%02d";
            String strId = String.format(formatedId, data.getSatId());
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTypeface(mTextStyle);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mSnrplotLineColor);
            // The ID is drawn at y = mMarginTop, which is below the bottom axis in the translated
            // canvas. RTX bars get no ID label.
            if(this.mCurrentConstellationType != Satellite.SatelliteType.RTX)
                mCanvas.drawText(strId, hPos, mMarginTop, mPaint);
            // A satellite that is not in use is drawn as an outline, and one in use is drawn as a
            // filled bar.
            if (!isHighlighted) {
                mPaint.setStrokeWidth(4);
                mPaint.setStyle(Paint.Style.STROKE);
            } else {
                mPaint.setStrokeWidth(0);
                mPaint.setStyle(Paint.Style.FILL);
            }
            mPaint.setColor(colorUsed);
            for (int count = 0; count < nbars; count++) {
                height = heightFactor * snr[count];
                // A zero or negative SNR draws a flat line on the axis, so the bar slot still
                // shows a mark.
                if (height > 0)
                    mCanvas.drawRect(hPos, -height, hPos + width, 0, mPaint);
                else
                    mCanvas.drawLine(hPos, 0, hPos + width, 0, mPaint);
                // Each bar advances by width + 1, and each satellite group is followed by one
                // extra width as the gap.
                ++hPos;
                hPos += width;
            }
            hPos += width;
        }
    } // drawSnrBars()

    /**
     * Draw the constellation header above the plot
     */
    void drawHeaderConstellation() {
        String text = getHeader();
        float hPos = 0, vPos = 0;
        mPaint.setTextSize(mSizeTextHeader);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(mTextStyle);
        mPaint.setStyle(Paint.Style.FILL);
        hPos = (mViewWidth - mMarginLeft) / 2;
        // Places the header baseline above the top grid line by mOffsetHeaderText. The plot height
        // is measured upward from the translated origin.
        vPos = -(mViewHeight - mMarginTop - mMarginBottom + mOffsetHeaderText);
        mCanvas.drawText(text, hPos, vPos, mPaint);
    }

    /**
     * Draw Axes
     */
    void drawAxes() {
        mPaint.setColor(mSnrplotLineColor);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(mSizeTextHeader);
        float plotHeight = mViewHeight - mMarginTop - mMarginBottom;
        float plotWidth = mViewWidth - mMarginLeft;
        // draw axes
        mCanvas.drawLine(0, 0, 0, -plotHeight, mPaint);  // left
        mCanvas.drawLine(0, 0, plotWidth, 0, mPaint); // bottom
        // The middle line marks 30 dB, half of the 0 to 60 dB scale used for the bars.
        mCanvas.drawLine(0, -plotHeight / 2, plotWidth, -plotHeight / 2, mPaint); // middle
        mCanvas.drawLine(0, -plotHeight, plotWidth, -plotHeight, mPaint); // top
        mCanvas.drawLine(plotWidth, 0, plotWidth, -plotHeight, mPaint); // right
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(mTextStyle);
        mPaint.setStyle(Paint.Style.FILL);
        // draw values
        mCanvas.drawText(" 0", -mMarginLeft, 0, mPaint); // bottom
        mCanvas.drawText("30", -mMarginLeft, -plotHeight / 2, mPaint); // middle
        mCanvas.drawText("60", -mMarginLeft, -plotHeight, mPaint); // top
    }

    /**
     * calculate margins. These will be dependent on text
     */
    void calcMargins() {
        mPaint.setTextSize(mSizeTextHeader);
        // Leaves room for the widest axis label "60" plus half its width again.
        mMarginLeft = 1.5f * mPaint.measureText("60");
        // ascent() is negative and descent() is positive. Example: ascent -18 and descent 4 give
        // |-14| * 2 = 28 for the top margin, 7 for the header offset and 28 for the bottom margin.
        mMarginTop = 2 * Math.abs((mPaint.ascent() + mPaint.descent()));
        mOffsetHeaderText = mMarginTop / 4;
        mMarginBottom = mMarginTop;
    }

    /**
     * Clear List
     */
    public void clearList() {
        if (mSnrData != null) {
            mSnrData.clear();
        }
        // After this, the set stays empty until the data is loaded again.
    }

    /**
     * Get Header String
     */
    String getHeader() {
        String string;
        switch (mCurrentConstellationType) {
            case GPS:
                string = mContext.getString(R.string.gps_signal_to_noise);
                break;
            case GLONASS:
                string = mContext.getString(R.string.glonass_signal_to_noise);
                break;
            case GALILEO:
                string = mContext.getString(R.string.galileo_signal_to_noise);
                break;
            case SBAS:
                string = mContext.getString(R.string.sbas_signal_to_noise);
                break;
            case BeiDou:
                string = mContext.getString(R.string.beidou_signal_to_noise);
                break;
            case QZSS:
                string = mContext.getString(R.string.qzss_signal_to_noise);
                break;
            case IRNSS:
                string = mContext.getString(R.string.irnss_signal_to_noise);
                break;
            case TERIAsat:
                string = mContext.getString(R.string.teriasat_signal_to_noise);
                break;
            case RTX:
                string = mContext.getString(R.string.rtx_signal_to_noise);
                break;
            default:
                string = "";
                break;
        }
        return string;
    }
} // SnrPlotView
