/*
 * Checks that the converter reads its subject's BigDecimal as a Boolean (zero is false, any other
 * number is true, a non-BigDecimal is null) and writes a Boolean back as BigDecimal 1 or 0.
 */
package com.jgoodies.binding.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Test;

import com.jgoodies.binding.value.ValueHolder;

public class BigDecimalToBooleanConverterTest {

    @Test
    public void readsZeroAsFalseOtherNumbersAsTrueAndWritesOneOrZero() {
        ValueHolder subject = new ValueHolder(BigDecimal.ZERO);
        BigDecimalToBooleanConverter converter = new BigDecimalToBooleanConverter(subject);
        assertEquals(Boolean.FALSE, converter.getValue());
        // The converter reads its subject on every getValue, so a change made straight on the
        // subject shows without a new converter.
        subject.setValue(new BigDecimal("7"));
        assertEquals(Boolean.TRUE, converter.getValue());

        converter.setValue(Boolean.FALSE);
        // BigDecimal.equals also compares scale, so this expects a zero of scale 0.
        assertEquals(new BigDecimal(0), subject.getValue());
        converter.setValue(Boolean.TRUE);
        assertEquals(new BigDecimal(1), subject.getValue());
    }

    @Test
    public void readsNonBigDecimalAsNullAndWritesAnythingButTrueAsZero() {
        ValueHolder subject = new ValueHolder("7");
        BigDecimalToBooleanConverter converter = new BigDecimalToBooleanConverter(subject);
        assertNull(converter.getValue());
        // A null is written like FALSE, as zero.
        converter.setValue(null);
        assertEquals(new BigDecimal(0), subject.getValue());
    }
}
