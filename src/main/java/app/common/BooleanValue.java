/*
 * Wraps one boolean as a Value, reading a null constructor argument as false. Number conversion
 * gives 1.0 or 0.0 and text gives "true" or "false", while equality and hashing follow only the
 * wrapped boolean. The only method it accepts by name is toString, which returns the text as a
 * JsonString.
 */
package app.common;

import java.util.Iterator;
import java.util.List;

public final class BooleanValue implements Value
{
    private final boolean value;

    public BooleanValue(Boolean value)
    {
        // Unboxing a null Boolean would throw, so null is mapped to false first.
        this.value = value == null ? Boolean.FALSE : value;
    }

    @Override
    public final Value copy()
    {
        return new BooleanValue(this.value);
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        else if (!(o instanceof BooleanValue))
        {
            return false;
        }
        else
        {
            BooleanValue other = (BooleanValue)o;
            return this.value == other.value;
        }
    }

    @Override
    public final Double toNumber()
    {
        // true maps to 1.0 and false to 0.0.
        return true != this.value ? 0.0 : 1.0;
    }

    @Override
    public final Boolean toBoolean()
    {
        return this.value;
    }

    @Override
    public final String toText()
    {
        return Boolean.toString(this.value);
    }

    @Override
    public final int hashCode()
    {
        return Boolean.valueOf(this.value).hashCode();
    }

    @Override
    public final Iterator iterator()
    {
        return null;
    }

    @Override
    public final Value invokeMethod(String name, Scope scope, List arguments)
    {
        // Any other name throws; for example false with "size" gives "false.size is not a
        // function."
        if (!"toString".equals(name))
        {
            throw new IllegalArgumentException(String.format("%s.%s is not a function.", new Object[] {Boolean.toString(this.value), name}));
        }
        else
        {
            return new JsonString(Boolean.toString(this.value));
        }
    }

    @Override
    public final String toString()
    {
        return String.valueOf(this.value);
    }
}
