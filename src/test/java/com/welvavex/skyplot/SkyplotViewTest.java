/*
 * Draws SkyplotView, inflated from fragment_skyplot, into bitmaps and samples one pixel near the
 * centre. The colour there is compared with the same point of the drawable the satellite should be
 * drawn with. One satellite is used, and the method name places it at the zenith. The second test
 * measures and draws the same view twice, the second time smaller, and samples the smaller
 * bitmap's centre.
 */
package com.welvavex.skyplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import com.renveren.android.space.R;
import com.welvavex.skyplot.common.Satellite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The sky plot views inflated from the app's layout draw the satellites they are given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyplotViewTest {

    private static final int SIZE = 400;

    private final Application app = RuntimeEnvironment.getApplication();

    private int drawOneSatelliteAtZenith(String type, boolean used) throws Exception {
        // The theme is set before inflating, so the layout's themed attributes resolve.
        app.setTheme(R.style.AppTheme);
        View root = LayoutInflater.from(app).inflate(R.layout.fragment_skyplot, null);
        SkyplotView skyplot = (SkyplotView) root.findViewById(R.id.view_skyplot);
        // Without measure and layout the view has no size to draw into.
        skyplot.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        skyplot.layout(0, 0, SIZE, SIZE);
        ArrayList<Satellite> satellites = new ArrayList<>();
        satellites.add(new Satellite(0, 90, 5, 45, 40, 0, type, used));
        skyplot.setsatellites(satellites);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        skyplot.draw(new Canvas(bitmap));
        // Samples six pixels left of the centre, at (194, 200).
        return bitmap.getPixel(SIZE / 2 - 6, SIZE / 2);
    }

    private int iconColour(int drawable) {
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), drawable);
        // Samples the same offset from the icon's own centre, so the two colours can be compared
        // directly.
        return icon.getPixel(icon.getWidth() / 2 - 6, icon.getHeight() / 2);
    }

    @Test
    public void usedAndUnusedGpsSatellitesAreDrawnWithTheirOwnIcons() throws Exception {
        assertEquals(iconColour(R.drawable.ic_gps_used), drawOneSatelliteAtZenith("GPS", true));
        int unused = drawOneSatelliteAtZenith("GPS", false);
        assertEquals(iconColour(R.drawable.ic_gps_unused), unused);
        // The Galileo unused icon differs at this point, which shows the sampled pixel can tell
        // the icons apart.
        assertNotEquals(iconColour(R.drawable.ic_galileo_unused), unused);
    }

    @Test
    public void aResizedPlotIsDrawnAroundItsNewCentre() throws Exception {
        app.setTheme(R.style.AppTheme);
        View root = LayoutInflater.from(app).inflate(R.layout.fragment_skyplot, null);
        SkyplotView skyplot = (SkyplotView) root.findViewById(R.id.view_skyplot);
        ArrayList<Satellite> satellites = new ArrayList<>();
        satellites.add(new Satellite(0, 90, 5, 45, 40, 0, "GPS", true));
        skyplot.setsatellites(satellites);
        // drawn once, then remeasured smaller and drawn again
        Bitmap bitmap = null;
        // The second size is 400 * 3 / 4 = 300.
        for (int size : new int[] {SIZE, SIZE * 3 / 4}) {
            skyplot.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
            skyplot.layout(0, 0, size, size);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            skyplot.draw(new Canvas(bitmap));
        }
        // The sample is taken at the 300-pixel bitmap's point (144, 150), six pixels left of its
        // centre.
        assertEquals(iconColour(R.drawable.ic_gps_used), bitmap.getPixel(bitmap.getWidth() / 2 - 6, bitmap.getHeight() / 2));
    }
}
