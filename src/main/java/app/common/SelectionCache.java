/*
 * Holds one process-wide static list of Models.SpayInfo records. Callers replace it, read it by
 * index, or search for the selected entry. Every accessor except indexOfSelected creates the list
 * on first use, so those never see null. indexOfSelected returns -1 while the list is absent or
 * empty.
 */
package app.common;

import java.util.ArrayList;

public abstract class SelectionCache
{
    private static ArrayList items;

    static public void ensureList()
    {
        if (items == null) items = new ArrayList();
    }

    static public void clear()
    {
        if (items == null) ensureList();
        items.clear();
    }

    static public void replaceAll(ArrayList list)
    {
        // Like the other methods this creates the list when no other method
        // ran first.
        if (items == null) ensureList();
        items.clear();
        // A null or empty list leaves the cache empty after the clear.
        if (list != null && list.size() > 0)
        {
            items.addAll(list);
        }
    }

    static public ArrayList getItems()
    {
        if (items == null) ensureList();
        // The live list is returned, so changes made by the caller change the cache.
        return items;
    }

    static public String getNameAt(int index)
    {
        if (items == null) ensureList();
        // An out-of-range index gives null here and -1 in getIdAt.
        if (index >= 0 && items.size() > index)
        {
            Models.SpayInfo record = ((Models.SpayInfo) items.get(index));
            return record.spayNm;
        }
        return null;
    }

    static public int getIdAt(int index)
    {
        if (items == null) ensureList();
        if (index >= 0 && items.size() > index)
        {
            Models.SpayInfo record = ((Models.SpayInfo) items.get(index));
            return record.spayCardNo;
        }
        return -1;
    }

    static public int indexOfSelected()
    {
        if (items == null || items.size() <= 0) return -1;
        for (int i = 0; i < items.size(); i++)
        {
            final String dtValue = ((Models.SpayInfo) items.get(i)).posYn;
            if (!PointFormatter.isNullOrEmpty(dtValue))
            {
                // The first record whose posYn is exactly "Y" wins; posYn values N, Y, Y give
                // index 1.
                if (dtValue.equals("Y")) return i;
            }
        }
        return -1;
    }
}
