/*
 * A shared, stateless converter that ParamConverter uses to read ticket sizes as Integer.
 */
package com.renbelor.android.tracker;

/**
 * A ticket size is a number or numeric text; it converts to a whole Integer.
 */
public class TicketSizeSpecification implements ParamConverter.Specification<Integer> {

    private static final TicketSizeSpecification INSTANCE = new TicketSizeSpecification();

    private TicketSizeSpecification() {}

    public static TicketSizeSpecification getInstance() {
        return INSTANCE;
    }

    @Override
    public Integer convert(Object value) {
        if (value instanceof Number) {
            // intValue truncates toward zero: 12.9 becomes 12.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Text is parsed as a double after trimming, so " 12.5 " gives 12, and "1e10"
                // clamps to Integer.MAX_VALUE under Java's narrowing rule.
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Null and values of any other type give null, so ParamConverter leaves the event
        // unchanged.
        return null;
    }
}
