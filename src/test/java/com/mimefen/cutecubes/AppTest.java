/*
 * Robolectric tests check that the build packaged the manifest and resource table. They check that
 * the manifest's label, icon, banner and theme point at the app's own resources, and that every
 * checked id in the app's and the listed libraries' R classes resolves under the app package. They
 * also check that the AdsAttrs styleable reads attributes back and that each style works as a
 * theme. The shared helper reflects over R's nested classes and compares each id with the resource
 * name the runtime reports.
 */
package com.mimefen.cutecubes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import java.lang.reflect.Field;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void buildPackagesTheResources() throws Exception {
        // The archive path is relative, so the test only finds it when run from the directory that
        // holds target.
        try (ZipFile apk = new ZipFile("target/cutecubes.ap_")) {
            assertNotNull(apk.getEntry("AndroidManifest.xml"));
            assertNotNull(apk.getEntry("resources.arsc"));
        }
    }

    @Test
    public void startsInHost() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        assertEquals("com.mimefen.cutecubes", app.getPackageName());
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals(R.drawable.app_icon, info.icon);
        assertEquals(R.drawable.app_banner, info.banner);
        assertEquals(R.style.UnityThemeSelector, info.theme);
    }

    @Test
    public void appRResolvesEveryId() throws Exception {
        assertResolves(R.class);
    }

    @Test
    public void libraryRsResolveEveryId() throws Exception {
        Class<?>[] libraries = {
            com.google.android.gms.admob.license.R.class,
            com.google.android.gms.admob.impl.license.R.class,
            com.google.android.gms.common.license.R.class,
            com.google.android.gms.gass.R.class,
            com.google.android.gms.gass.license.R.class,
            com.zenbevio.purchasing.R.class,
            com.zenbevio.purchasing.googleplay.R.class,
        };
        // Library R classes are held to the same check, so their ids must be merged into and named
        // under the app package.
        for (Class<?> library : libraries) {
            assertResolves(library);
        }
    }

    @Test
    public void adsAttrsReadBack() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adSize, "BANNER")
                .addAttribute(R.attr.adSizes, "BANNER,LARGE_BANNER")
                .addAttribute(R.attr.adUnitId, "unit")
                .build();
        // Values are read through the styleable's index constants rather than fixed positions, so
        // reordering the styleable array does not break the test.
        TypedArray a = RuntimeEnvironment.getApplication().obtainStyledAttributes(attrs, R.styleable.AdsAttrs);
        assertEquals("BANNER", a.getString(R.styleable.AdsAttrs_adSize));
        assertEquals("BANNER,LARGE_BANNER", a.getString(R.styleable.AdsAttrs_adSizes));
        assertEquals("unit", a.getString(R.styleable.AdsAttrs_adUnitId));
        a.recycle();
    }

    @Test
    public void eachStyleAppliesAsATheme() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Field field : R.style.class.getFields()) {
            Resources.Theme theme = res.newTheme();
            // Passing true lets the style override anything already set in the fresh theme.
            theme.applyStyle(field.getInt(null), true);
            assertTrue(field.getName(), theme.resolveAttribute(android.R.attr.windowBackground, new TypedValue(), true));
            TypedArray a = theme.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            // A style must be translucent exactly when its name ends in _Translucent; unset counts
            // as false through the default.
            assertEquals(field.getName(), field.getName().endsWith("_Translucent"), a.getBoolean(0, false));
            a.recycle();
        }
    }

    /** Checks that each id in the given R names, in the app's resources, the resource of its type and field name. */
    private static void assertResolves(Class<?> r) throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String type : new String[] {"attr", "drawable", "integer", "string", "style"}) {
            // Class.forName throws if the R class lacks any of these nested types, failing the
            // test rather than skipping that type.
            Class<?> own = Class.forName(r.getName() + "$" + type);
            for (Field field : own.getFields()) {
                int id = field.getInt(null);
                String name = field.getName();
                // Style resource names use dots where R fields use underscores, so a field A_B is
                // expected as com.mimefen.cutecubes:style/A.B.
                assertEquals(name, "com.mimefen.cutecubes:" + type + "/"
                        + (type.equals("style") ? name.replace('_', '.') : name), res.getResourceName(id));
            }
        }
        Class<?> styleable = Class.forName(r.getName() + "$styleable");
        int[] adsAttrs = (int[]) styleable.getField("AdsAttrs").get(null);
        for (String attr : new String[] {"adSize", "adSizes", "adUnitId"}) {
            // The index constant picks the attribute's slot in the styleable array, and that
            // slot's id must name the matching attr.
            int index = styleable.getField("AdsAttrs_" + attr).getInt(null);
            assertEquals("com.mimefen.cutecubes:attr/" + attr, res.getResourceName(adsAttrs[index]));
        }
        // The exact length ensures the styleable holds no attributes beyond the three checked
        // above.
        assertEquals(3, adsAttrs.length);
    }
}
