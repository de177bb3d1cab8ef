package app.common;

import android.os.Bundle;

/**
 * Helper class for Bundle data types.
 */
public abstract class BundleUtils {

  /**
   * Bundle에서 값을 반환한다. NULL이면 기본값을 반환 type이 일치하지 않으면 에러
   *
   * @param bundle       데이터가 들어 있는 번들
   * @param fieldName    참조하려는 값
   * @param expectedType 타입
   * @param defaultValue 참조값이 NULL이면 반환할 기본값
   * @return Bundle에서 참조한 값
   */
  public static Object getBundleValue(
      Bundle bundle,
      String fieldName,
      Class<?> expectedType,
      Object defaultValue) {

    Object value = bundle.get(fieldName);
    if (value == null) {
      return defaultValue;
    }
    // A subclass of the expected type is accepted; a null value never reaches this check.
    if (!expectedType.isAssignableFrom(value.getClass())) {
      throw new IllegalStateException(
          String.format(
              "Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
              fieldName,
              expectedType.getCanonicalName(),
              value.getClass().getCanonicalName()));
    }
    return value;
  }

  /**
   * 번들에 값을 추가한다.
   * @param bundle 번들
   * @param value  값
   */
  public static void putBundleValue(Bundle bundle, Object value) {
    // Double and Long keep their numeric type under the key "value"; anything else is stored as
    // its string, and null fails on toString.
    if (value instanceof Double) {
      bundle.putDouble("value", ((Double) value).doubleValue());
    } else if (value instanceof Long) {
      bundle.putLong("value", ((Long) value).longValue());
    } else {
      bundle.putString("value", value.toString());
    }
  }
}
