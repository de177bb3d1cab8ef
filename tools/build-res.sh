#!/bin/bash
# Run by Maven at generate-sources: puts the AARs' classes on the class path, makes R (final ids)
# and the resource apk with one aapt call, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
base="$PWD"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    # aapt v1 reads neither <id name=.../> nor a format on android: attributes
    for values in "$dir"/res/values*/*.xml; do
      [ -e "$values" ] || continue
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
                 s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$values"
    done
  fi
  # support-compat (for material-calendarview's ViewPager) repeats androidx core's resources, whose
  # enum attrs aapt v1 refuses twice: only its classes are used
  [[ $name == support-compat-* ]] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mivedor.uticket
EOF

# The server stand-in's TLS certificate (CN/SAN localhost and 127.0.0.1), made once per build
# directory; the test JVM trusts it through javax.net.ssl.trustStore (pom.xml, surefire argLine).
tls="$target/tls"
if [ ! -f "$tls/trust.p12" ]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$tls/server.p12" \
    -storepass changeit -keypass changeit -noprompt >/dev/null 2>&1
  keytool -exportcert -alias server -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.cer" >/dev/null 2>&1
  keytool -importcert -alias server -file "$tls/server.cer" -storetype PKCS12 -keystore "$tls/trust.p12" \
    -storepass changeit -noprompt >/dev/null 2>&1
fi
