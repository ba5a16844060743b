#!/usr/bin/env bash
# Run by Maven (generate-sources). Puts the AARs' classes on the class path, links the app's and
# the AARs' resources with Debian's aapt into R.java and the resource APK Robolectric reads, and
# makes what the stand-ins need: the hosts file, the TLS certificate and the native `landing` library.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/jni $t/tls

res=(-S src/main/res)
pkgs=()
for file in $t/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d $t/classes
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $t/classes; done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zendator.connect
EOF

# The university's host names, all answered by the stand-in server on this machine.
hosts="www.university.example www.portal.example portal.example www.campus.example www.campus-api.example
www.student-portal.example www.staffportal.example university-portal.example university.example
college.example www.campus-edu.example www.zendator.org"
echo "127.0.0.1 $(echo $hosts)" > $t/hosts
# A lookup on a thread that a disposed request interrupts can't read the hosts file and fails;
# the JVM would then refuse the name for 10 s, so failed lookups are not remembered.
echo "networkaddress.cache.negative.ttl=0" > $t/java.security

if [ ! -f $t/tls/trust.p12 ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -keystore $t/tls/server.p12 -storepass changeit -alias server -keyalg RSA \
    -dname CN=www.university.example -ext "san=${san%,}" -validity 3650 >/dev/null 2>&1
  keytool -exportcert -keystore $t/tls/server.p12 -storepass changeit -alias server -file $t/tls/server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $t/tls/trust.p12 -storepass changeit -alias server \
    -file $t/tls/server.cer >/dev/null 2>&1
fi

jhome=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$jhome/include" -I"$jhome/include/linux" stubs/landing/landing.c -o $t/jni/liblanding.so
