/*
 * Runs two Robolectric checks over the packaged resources. The first walks every nested type class
 * of the four R classes, looks up each static int field, and compares the entry name and type name
 * with the field. The second inflates every generated binding class found next to this test and
 * collects the failures so that all of them are reported at once.
 */
package de.belvezo.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The committed R classes keep fixed ids, and the aapt build (android-res) pins them: each id must
 * name the resource of that type and name in the packaged resources (anim and attr also check the
 * swap of their type ids after aapt), and each ViewBinding must find every view it binds in the
 * layout that it inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    private static final Class<?>[] R_CLASSES = {R.class, de.belvezo.messenger.qrvcard.R.class,
            de.belvezo.messenger.media.R.class, de.belvezo.messenger.mediapicker.R.class};

    @Test
    public void everyCommittedIdNamesItsResource() throws IllegalAccessException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> r : R_CLASSES) {
            for (Class<?> type : r.getDeclaredClasses()) {
                // styleable holds int arrays and attribute indices, not resource ids, so its
                // fields can't be looked up.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                        // Dots in resource names become underscores in field names, so a style
                        // Theme.App is compared with the field Theme_App.
                        String name = resources.getResourceEntryName(field.getInt(null)).replace('.', '_');
                        assertEquals(type.getSimpleName() + " " + field.getName(), field.getName(), name);
                        assertEquals(type.getSimpleName(), resources.getResourceTypeName(field.getInt(null)));
                    }
                }
            }
        }
        // An attribute id from a library R class must resolve in the app's own package.
        assertEquals("de.belvezo.messenger:attr/colorPrimary",
                resources.getResourceName(androidx.appcompat.R.attr.colorPrimary));
    }

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // This reads the compiled binding classes from the databinding folder next to this class,
        // so the classes must lie in a directory on the classpath.
        File folder = new File(ResourceIdsTest.class.getResource("databinding").toURI());
        List<String> failures = new ArrayList<>();
        String[] names = folder.list((dir, name) -> name.endsWith("Binding.class"));
        for (String name : names) {
            Class<?> binding = Class.forName("de.belvezo.messenger.databinding." + name.replace(".class", ""));
            Method inflate = binding.getMethod("inflate", LayoutInflater.class);
            try {
                inflate.invoke(null, inflater);
            } catch (InvocationTargetException e) {
                // getCause() yields the exception thrown by inflate itself rather than its
                // reflective wrapper.
                failures.add(binding.getSimpleName() + ": " + e.getCause());
            }
        }
        // This fails if the folder is found but nearly empty, which would otherwise let the empty
        // failures list pass; the message shows the count.
        assertTrue(String.valueOf(names.length), names.length > 60);
        assertEquals(List.of(), failures);
    }
}
