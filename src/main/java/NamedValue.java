/**
 * Plain mutable holder pairing a string name with an integer value.
 */
public final class NamedValue
{

    public NamedValue()
    {
    }

    public String name;
    public int value;
}
