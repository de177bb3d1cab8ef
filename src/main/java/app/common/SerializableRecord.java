/*
 * Serializable holder of four strings. In this class only label and detail have getters, and only
 * summary and note have setters.
 */
package app.common;

import java.io.Serializable;

public class SerializableRecord implements Serializable
{
    private String label;
    private String summary;
    private String detail;
    private String note;

    public String getDetail()
    {
        return detail;
    }

    public String getLabel()
    {
        return label;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
