package app.common;

final class DoubleFlag extends ConfigFlag {

    DoubleFlag(FlagSource provider, String str, Double d, boolean z) {
        // The name and default passed in are used as given; the flag passed in is replaced by
        // true.
        super(provider, str, d, true, null);
    }

    @Override
    final Object parseValue(Object obj) {
        try {
            return Double.valueOf(Double.parseDouble((String)obj));
        } catch (NumberFormatException unused) {
            String c = super.getName();
            String str = (String)obj;
            StringBuilder sb = new StringBuilder(44 + String.valueOf(c).length() + str.length());
            sb.append("Invalid double value for ");
            sb.append(c);
            sb.append(": ");
            sb.append(str);
            return null;
        }
    }
}
