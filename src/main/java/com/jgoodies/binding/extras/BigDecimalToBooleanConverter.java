/*
 * Shows a BigDecimal model as a Boolean: an intValue of zero reads false, other BigDecimals read
 * true, and anything else reads null. Writing TRUE stores 1; any other value, null included,
 * stores 0.
 */
package com.jgoodies.binding.extras;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.math.BigDecimal;

public class BigDecimalToBooleanConverter extends AbstractConverter {

    public BigDecimalToBooleanConverter(ValueModel subject) {
        super(subject);
    }

    public Object convertFromSubject(Object subjectValue) {
        if (subjectValue instanceof BigDecimal) {
            BigDecimal bigDecimal = (BigDecimal) subjectValue;
            // intValue drops the fraction, so 0.5 also reads as false.
            if (bigDecimal.intValue() == 0) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        return null;
    }

    @Override
    public void setValue(Object newValue) {
        if (Boolean.TRUE.equals(newValue)) {
            subject.setValue(new BigDecimal(1));
        } else {
            subject.setValue(new BigDecimal(0));
        }
    }
}
