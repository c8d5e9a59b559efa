/*
 * Pairs a reusable Specification, which turns one value into T, with an event. convert reads a
 * source param, passes it through the specification and writes any result under a target key.
 */
package com.renbelor.android.tracker;

/**
 * Rewrites one param of an event into another through a {@link Specification}.
 */
public class ParamConverter<T> {

    /**
     * Turns a param's value into the target type, or gives null when it cannot.
     */
    public interface Specification<T> {
        T convert(Object value);
    }

    private final Specification<T> mSpecification;

    public ParamConverter(Specification<T> specification) {
        mSpecification = specification;
    }

    /**
     * Writes the converted value of sourceKey under targetKey and returns true. When the value is
     * missing or does not convert, the event is left as it was and false is returned.
     */
    public boolean convert(TrackableEvent event, String sourceKey, String targetKey) {
        // A missing source param reaches the specification as null.
        T converted = mSpecification.convert(event.getParam(sourceKey));
        if (converted == null) {
            return false;
        }
        // The source param is kept; when targetKey equals sourceKey, the value is replaced in
        // place.
        event.addParam(targetKey, converted);
        return true;
    }
}
