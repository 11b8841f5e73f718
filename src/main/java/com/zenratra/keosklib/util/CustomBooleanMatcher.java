package com.zenratra.keosklib.util;

import com.zenratra.keosklib.XmlModel;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Custom transformation from xml values to booleans
 *
 * Used when the yes-values in the XML are written like
 * <tag>true</tag> or <tag>1</tag>
 */
public class CustomBooleanMatcher implements Matcher, XmlModel {

    @Override
    public Transform<?> match(Class type) throws Exception {
        // Only the boxed Boolean type is matched; returning null leaves every other type to the
        // default transforms.
        if(type == Boolean.class) {
            return new CustomBooleanTransform();
        }
        return null;
    }

    private static class CustomBooleanTransform implements Transform<Boolean> {

        @Override
        public Boolean read(final String value) throws Exception {
            // Accepts "1" or "true" in any case; everything else is false, including null, "yes"
            // and " true" with a space.
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }

        @Override
        public String write(final Boolean value) throws Exception {
            // Throws NullPointerException when given a null value.
            return value.toString();
        }
    }
}
