/*
 * Sorts the static fields of DrawableIds by name and requires each int value to be strictly above
 * the one before, which also rules out repeats. The count of 138 fixes how many ids exist.
 */
package app.res.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

public class DrawableIdsTest {

    @Test
    public void valuesRiseWithTheNamesAndNoneRepeats() throws Exception {
        // Only static fields are kept because getInt(null) can read static fields alone.
        Field[] fields = Arrays.stream(DrawableIds.class.getDeclaredFields())
                .filter(f -> Modifier.isStatic(f.getModifiers()))
                .sorted(Comparator.comparing(Field::getName))
                .toArray(Field[]::new);
        assertEquals(138, fields.length);
        for (int i = 1; i < fields.length; i++) {
            assertTrue(fields[i - 1].getName() + " < " + fields[i].getName(),
                    fields[i - 1].getInt(null) < fields[i].getInt(null));
        }
    }
}
