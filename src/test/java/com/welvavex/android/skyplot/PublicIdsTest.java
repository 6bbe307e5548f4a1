/*
 * Compares every static constant in the sky plot R class with the same-named constant in
 * com.renveren.android.space.R. Each nested class, such as drawable, is paired by its simple name.
 * Plain ids must also resolve, through Resources, to that type name and entry name. The final
 * count checks how many constants the kept R holds.
 */
package com.welvavex.android.skyplot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hand-kept sky plot R must name exactly the resources that aapt generated (pinned by
 * res/values/public.xml): same names, same ids, and each id resolves to that type and name.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicIdsTest {

    @Test
    public void everyConstantMatchesTheGeneratedR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> kept : R.class.getDeclaredClasses()) {
            Class<?> generated = Class.forName(
                    "com.renveren.android.space.R$" + kept.getSimpleName());
            for (Field field : kept.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = kept.getSimpleName() + "." + field.getName();
                Object expected = field.get(null);
                // If the generated class has no such field, getField throws and the test fails.
                Object actual = generated.getField(field.getName()).get(null);
                if (expected instanceof int[]) {
                    assertArrayEquals(name, (int[]) expected, (int[]) actual);
                } else {
                    assertEquals(name, expected, actual);
                    // Styleable ints are compared but not resolved as resources.
                    if (!"styleable".equals(kept.getSimpleName())) {
                        int id = (Integer) expected;
                        assertEquals(name, kept.getSimpleName(), res.getResourceTypeName(id));
                        assertEquals(name, field.getName(), res.getResourceEntryName(id));
                    }
                }
                checked++;
            }
        }
        // Any constant added to or removed from the kept R changes this count.
        assertEquals(184, checked);
    }
}
